/*
 * Per-mode lobby that shows the ranking for the mode from the "Game Mode" extra and starts
 * GameActivity at stage 0 from the start button. A negative "Stage Index" extra makes onCreate
 * launch GameActivity at once with stage -1, before the layout is set. Results with request code 1
 * redraw the ranking. The mode also picks the title, and any value other than 1 is labelled as
 * normal.
 */
package jp.zenralia.ringtap_base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.zenralia.ringtap.R;

public class PlayGameActivity extends SettingsActivity {
  private int gameMode;

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case 1:
      // スコアを再表示
      RankingView rv = (RankingView)findViewById(R.id.ranking);
      // invalidate only schedules onDraw, which reads scores from the store again, so no data has
      // to be passed back.
      rv.invalidate();
      break;
    default:
      break;
    }
  }

  public void onClick(View v) {
    super.onClick(v);
    Intent intent = null;

    switch (v.getId()) {
    case R.id.button_start:
      {
        GameProgress progress = Application.getMainManager();
        // Sounds held by the shared progress manager are released before the game screen opens.
        progress.releaseSounds();
      }
      intent = new Intent(this, GameActivity.class);
      intent.putExtra("Game Mode", gameMode);
      intent.putExtra("Stage Index", 0);
      break;
    default:
      break;
    }
    
    if (intent != null) {
      try {
        // Request code 1 is what onActivityResult matches to refresh the ranking.
        startActivityForResult(intent, 1);
      } catch (Exception e) {
      }
    }
  }

  public void onCreate(Bundle icicle) {
    KeyguardManager keyguardManager =
        (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
    Intent intent = getIntent();
    gameMode = intent.getIntExtra("Game Mode", 0);
    // 負のステージ番号ならすぐにゲーム画面を開く
    if (intent.getIntExtra("Stage Index", 0) < 0) {
      Intent intent0 = new Intent(this, GameActivity.class);
      intent0.putExtra("Game Mode", gameMode);
      intent0.putExtra("Stage Index", -1);
      startActivityForResult(intent0, R.id.game);
    }
    setContentView(R.layout.play_game);
    ((Button)findViewById(R.id.button_start)).setOnClickListener(this);
    ((Button)findViewById(R.id.button_sound)).setOnClickListener(this);
    ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
    RankingView rv = (RankingView)findViewById(R.id.ranking);
    // RankingView reads mode on every draw, so it is set here before the view is first drawn.
    rv.mode = gameMode;
    TextView v = (TextView)findViewById(R.id.title);
    int id;
    switch (gameMode) {
    // default falls through to case 0, so an unknown mode shows the normal title.
    default:
    case 0:
      id = R.string.mode_normal;
      break;
    case 1:
      id = R.string.mode_spike;
      break;
    }
    v.setText(id);
    super.onCreate(icicle);
  }
}

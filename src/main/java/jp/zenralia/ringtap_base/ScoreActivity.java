/*
 * Result screen shown after a game: it lets the player share the latest score as plain text and
 * closes when the score view is tapped. When Google Play Games is enabled and the shared
 * GameHelper is already signed in, the helper is kept. It is then connected in onStart, scores are
 * submitted on each start, and activity results are forwarded to it.
 */
package jp.zenralia.ringtap_base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.example.games.basegameutils.GameHelper;

import jp.zenralia.ringtap.R;
import jp.zenralia.spcert.LicenseChecker;

public class ScoreActivity extends SettingsActivity {
  private GameHelper gamesClient = null;
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (gamesClient != null) {
      gamesClient.onActivityResult(requestCode, resultCode);
    }
  }

  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
    case R.id.button_share:
      {
        RingGame game = Application.getMainManager().getGame();
        // The shared text has four lines: app name, score label with score, share message, and the
        // store URL (market_base_url plus this package name) followed by the share tag.
        String string = getString(R.string.app_name)+"\n";
        // The score comes from game.getScore(), the same call ScoreView uses for the score it
        // shows.
        string += getString(R.string.score_name)+" "+game.getScore()+"\n";
        string += getString(R.string.share_score_msg)+"\n";
        string += Uri.parse(getString(R.string.market_base_url)+
                            getPackageName());
        string += " "+getString(R.string.share_score_tag);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string);
        try {
          // The chooser lets the user pick a target app. If none can handle the intent, the
          // exception is ignored and nothing is shared.
          startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
        } catch(ActivityNotFoundException e) {
        }
      }
      break;
    case R.id.score:
      // A tap on the score view closes this screen.
      finish();
      break;
    default:
      break;
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, which Android requires for window
    // features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.score);
    findViewById(R.id.score).setOnClickListener(this);
    findViewById(R.id.button_share).setOnClickListener(this);
    findViewById(R.id.button_sound).setOnClickListener(this);
    findViewById(R.id.button_back).setOnClickListener(this);
    ((TextView)findViewById(R.id.title)).setText(R.string.score_title);
    GameProgress progress = Application.getMainManager();
    if (!LicenseChecker.isGoogleGamesDisabled(this)) {
      GameHelper client = progress.getGamesClient(this);
      // The client is kept only when games are enabled and client.isSignedIn() is true. Otherwise
      // gamesClient stays null and every games call here is skipped.
      if (client.isSignedIn()) {
        gamesClient = client;
        // setup(null) registers no listener, so sign-in results are not reported back to this
        // activity.
        gamesClient.setup(null);
      }
    }
  }

  protected void onStart() {
    super.onStart();
    if (gamesClient != null) {
      gamesClient.onStart(this);
      GameProgress progress = Application.getMainManager();
      // Runs on every start while the helper is kept, so coming back to this screen submits the
      // scores again.
      progress.submitScores();
    }
  }

  protected void onStop() {
    super.onStop();
    if (gamesClient != null) {
      gamesClient.onStop();
    }
  }

  protected void onResume() {
    super.onResume();
  }

  protected void onDestroy() {
    super.onDestroy();
  }
}

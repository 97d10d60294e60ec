/*
 * Screen for signing in and out of Google Play Games and opening the leaderboards. Every handler
 * fetches the shared GameHelper through Application.getMainManager().getGamesClient(this), so the
 * sign-in state lives in that helper, not in the activity. The helper reports back through
 * onSignInSucceeded and onSignInFailed, which switch the buttons through setSignedIn. The helper
 * must be set up in onCreate before onStart hands it the activity, and activity results are
 * forwarded to it so that it can finish a sign-in that needed another screen.
 */
package jp.zenralia.ringtap_base;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import jp.zenralia.ringtap.R;

public class GoogleGSActivity extends SettingsActivity implements
    GameHelper.GameHelperListener {

  private Button signInButton;
  private Button signOutButton;

  /**
   * Exactly one of the sign-in and sign-out buttons is visible at a time, and GONE lets the
   * visible one take the other's space. Leaderboards stay disabled unless signed in, because their
   * intent is built from the helper's API client.
   */
  private void setSignedIn(boolean in) {
    if (in) {
      signInButton.setVisibility(View.GONE);
      signOutButton.setVisibility(View.VISIBLE);
    } else {
      signInButton.setVisibility(View.VISIBLE);
      signOutButton.setVisibility(View.GONE);
    }
    findViewById(R.id.leaderboards).setEnabled(in);
  }

  /**
   * GameHelper calls this when a sign-in attempt fails, and the screen falls back to the
   * signed-out buttons.
   */
  public final void onSignInFailed() {
    setSignedIn(false);
  }

  public final void onSignInSucceeded() {
    setSignedIn(true);
  }

  protected void onActivityResult(int requestCode, int responseCode,
      Intent intent) {
    super.onActivityResult(requestCode, responseCode, intent);
    GameProgress progress = Application.getMainManager();
    // Leaderboard screen results (request 5001) also pass through here to the helper.
    progress.getGamesClient(this).onActivityResult(requestCode, responseCode);
  }

  public void onClick(View v) {
    super.onClick(v);
    GameProgress progress = Application.getMainManager();
    GameHelper gamesClient = progress.getGamesClient(this);

    switch (v.getId()) {
    case R.id.signin:
      // Starts an interactive sign-in. The outcome arrives later through onSignInSucceeded or
      // onSignInFailed, not here.
      gamesClient.beginUserInitiatedSignIn();
      break;
    case R.id.signout:
      gamesClient.signOut();
      // The buttons switch to signed-out right away after signOut().
      setSignedIn(false);
      break;
    case R.id.leaderboards:
      // Scores are submitted first, then the all-leaderboards screen opens with request code 5001.
      progress.submitScores();
      startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
          gamesClient.getApiClient()), 5001);
      break;
    default:
      break;
    }
  }

  public void onCreate(Bundle icicle) {
    setContentView(R.layout.google_gs);
    Resources res = getResources();
    // Both drawables are sized to a square icon_size box. setCompoundDrawables, unlike its
    // WithIntrinsicBounds variant, uses the bounds as set, so a drawable without bounds would not
    // show.
    int iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
    Drawable p = res.getDrawable(R.drawable.google_p);
    p.setBounds(0, 0, iconSize, iconSize);
    signInButton = (Button)findViewById(R.id.signin);
    signInButton.setOnClickListener(this);
    // The same sized drawable is put on both the sign-in and the sign-out button.
    signInButton.setCompoundDrawables(p, null, null, null);
    signOutButton = (Button)findViewById(R.id.signout);
    signOutButton.setOnClickListener(this);
    signOutButton.setCompoundDrawables(p, null, null, null);
    Button leaderboardsButton = (Button)findViewById(R.id.leaderboards);
    leaderboardsButton.setOnClickListener(this);
    Drawable bar = res.getDrawable(R.drawable.ranking);
    bar.setBounds(0, 0, iconSize, iconSize);
    leaderboardsButton.setCompoundDrawables(bar, null, null, null);
    ((Button)findViewById(R.id.button_sound)).setOnClickListener(this);
    ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
    ((TextView)findViewById(R.id.title)).setText(R.string.google_gs_title);
    GameProgress progress = Application.getMainManager();
    // setup(this) registers this activity as the helper's listener, and it must run before onStart
    // passes the activity to the helper.
    progress.getGamesClient(this).setup(this);
    super.onCreate(icicle);
    // The screen starts signed out, and a successful sign-in later flips it through
    // onSignInSucceeded.
    setSignedIn(false);
  }

  protected void onStart() {
    super.onStart();
    GameProgress progress = Application.getMainManager();
    // Paired with the client's onStop() in onStop, so the client gets this activity on every start.
    progress.getGamesClient(this).onStart(this);
  }

  protected void onStop() {
    super.onStop();
    GameProgress progress = Application.getMainManager();
    // Disconnects the shared helper whenever this screen stops.
    progress.getGamesClient(this).onStop();
  }
}

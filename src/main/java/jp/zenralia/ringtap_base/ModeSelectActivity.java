/*
 * Mode selection screen that launches PlayGameActivity with a "Game Mode" extra of 0 for normal or
 * 1 for spike, and can open the Google Play Games screen. LicenseChecker.isGoogleGamesDisabled is
 * checked in onCreate, to hide the Google button or wire its listener, and again on click, so
 * GoogleGSActivity is never started while the feature is disabled.
 */
package jp.zenralia.ringtap_base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.zenralia.ringtap.R;
import jp.zenralia.spcert.LicenseChecker;

public class ModeSelectActivity extends SettingsActivity {
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onClick(View v) {
    super.onClick(v);
    Intent intent = null;

    switch (v.getId()) {
    case R.id.mode_normal:
      intent = new Intent(this, PlayGameActivity.class);
      intent.putExtra("Game Mode", 0);
      break;
    case R.id.mode_spike:
      intent = new Intent(this, PlayGameActivity.class);
      intent.putExtra("Game Mode", 1);
      break;
    default:
      // Any other id, such as the sound or back button, leaves intent null, so nothing is started
      // here.
      if (!LicenseChecker.isGoogleGamesDisabled(this)
          && v.getId() == R.id.button_google) {
        intent = new Intent(this, GoogleGSActivity.class);
      }
      break;
    }
    
    if (intent != null) {
      // Launch failures are swallowed, so a tap that cannot open the screen simply does nothing.
      try {
        startActivity(intent);
      } catch (Exception e) {
      }
    }
  }

  public void onCreate(Bundle icicle) {
    KeyguardManager keyguardManager =
        (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
    setContentView(R.layout.mode_select);
    findViewById(R.id.button_sound).setOnClickListener(this);
    findViewById(R.id.button_back).setOnClickListener(this);
    findViewById(R.id.mode_normal).setOnClickListener(this);
    findViewById(R.id.mode_spike).setOnClickListener(this);
    View button = findViewById(R.id.button_google);
    if (!LicenseChecker.isGoogleGamesDisabled(this)) {
      button.setOnClickListener(this);
    } else {
      button.setVisibility(View.GONE);
    }
    ((TextView)findViewById(R.id.title)).setText(R.string.mode_select_title);
    super.onCreate(icicle);
  }
}

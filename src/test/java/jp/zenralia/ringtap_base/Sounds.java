package jp.zenralia.ringtap_base;

import android.content.Context;

import jp.zenralia.ringtap.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Gives Robolectric's MediaPlayer the media info of the raw sounds, as a device's decoder would. */
final class Sounds {
  private Sounds() {
  }

  static void decodable(Context context) {
    for (int id : new int[] {R.raw.knot, R.raw.gameover_s, R.raw.button70, R.raw.snare04,
        R.raw.snare03, R.raw.snare02, R.raw.wood_block01}) {
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
          new ShadowMediaPlayer.MediaInfo(100, 0));
    }
  }
}

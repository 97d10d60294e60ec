package jp.zenralia.ringtap_base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: runs the app in Robolectric from its launcher activity, as Android would, and writes
 * the title menu as target/title-menu.png. Not part of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    StandInServer.start();
    Support.decodableSounds(RuntimeEnvironment.getApplication());
    Opening opening = Robolectric.buildActivity(Opening.class).setup().get();
    // The splash fades its logo in on its own thread, then posts LaunchTask.
    opening.loopThread.join();
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(opening).getNextStartedActivity();
    Activity menu = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
        .setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Splash closed: " + opening.isFinishing() + "; now showing " + menu);

    View decor = menu.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File png = new File("target/title-menu.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Title menu written to " + png.getAbsolutePath());
    StandInServer.stop();
  }
}

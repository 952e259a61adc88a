package gps.devineuf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher does: the launcher intent opens LoadingScreenActivity, its
 * splash plays to the end and the main menu opens; a PNG of the main menu is written to target/.
 * Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    LoadingScreenActivity splash = Robolectric.buildActivity(LoadingScreenActivity.class, launch).setup().get();
    System.out.println("Launcher intent opens: " + launch.getComponent().getClassName());
    shadowOf(Looper.getMainLooper()).idle();

    Intent next = shadowOf(splash).getNextStartedActivity();
    System.out.println("Splash opened: " + next.getComponent().getClassName());
    MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    View root = menu.getWindow().getDecorView().getRootView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/main-menu.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Main menu shown: " + menu.getClass().getSimpleName() + ", picture in " + png);
  }
}

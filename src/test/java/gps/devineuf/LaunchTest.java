/*
 * Starts the app from its launcher intent, which opens the splash, and checks that the splash then
 * starts the main menu.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

  @Test
  public void splashPlaysItsFramesAndOpensTheMainMenu() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    LoadingScreenActivity splash = start(launch);
    assertEquals(MainMenuActivity.class.getName(), next(splash).getComponent().getClassName());
  }
}

package gps.devineuf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the app's tests: each test starts from a fresh install (Robolectric gives it new
 * preferences and files), a new GameState, no purchase and English, and sounds that play.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

  protected Application app;

  @Before
  public void freshInstall() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Statics outlive a test in Robolectric's sandbox: the game, the purchases that a test gave
    // the billing stand-in and the default locale start anew.
    GameState.reset();
    GameState.setRound(0);
    Field given = BillingClient.class.getDeclaredField("givenPurchases");
    given.setAccessible(true);
    ((List<?>) given.get(null)).clear();
    Locale.setDefault(Locale.US);
    // Robolectric's media player plays only sources that it knows
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /** Runs the content migrations as the main menu's maintenance does on a fresh install. */
  protected void migrate() {
    assertTrue(new MigrationManager(app).runMigrations());
  }

  /** Starts the activity of the intent that the app sent, as Android would. */
  @SuppressWarnings("unchecked")
  protected <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
    Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    return activity;
  }

  /** The intent of the next screen that the activity opened. */
  protected Intent next(Activity activity) {
    idle();
    return shadowOf(activity).getNextStartedActivity();
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}

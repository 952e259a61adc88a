package gps.devineuf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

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
    GameState.setAdCounter(0);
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

  /** The game settings' Next, then the slides shown before the first game. */
  protected Intent handOver(GameSettingsP2Activity settings) throws Exception {
    click(settings, R.id.bottom_menu_btn_next);
    FirstScreenActivity slides = start(next(settings));
    ViewPager pager = slides.findViewById(R.id.pager);
    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
      pager.setCurrentItem(page);
    }
    return next(slides);
  }

  /** Plays a turn from the hand-over screen, finding the first answers; returns the screen that follows. */
  protected Intent play(Intent handOver, int found) throws Exception {
    GoActivity go = start(handOver);
    go.findViewById(R.id.bottom_menu_btn_play).performClick();
    QuestionActivity question = start(next(go));
    ViewGroup answers = question.findViewById(R.id.layout_basic_container);
    for (int i = 0; i < found; i++) {
      answers.getChildAt(i).performClick();
    }
    return proceed(question);
  }

  /** Opens the scores and waits until the next question is drawn and Next is enabled. */
  protected ScoresActivity scores(Intent intent) throws Exception {
    ScoresActivity scores = start(intent);
    View next = scores.findViewById(R.id.bottom_menu_btn_next);
    for (int i = 0; i < 1000 && !next.isEnabled(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(next.isEnabled());
    return scores;
  }

  /** Taps the screen's Next; returns the screen that it opened. */
  protected Intent proceed(Activity screen) {
    screen.findViewById(R.id.bottom_menu_btn_next).performClick();
    return next(screen);
  }

  /** Clicks a view that the person can see and use. */
  protected void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    assertTrue(view.isEnabled() && view.isShown());
    view.performClick();
    idle();
  }

  /** Presses and releases a view, for the screens that act on touch. */
  protected void touch(View view) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    idle();
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}

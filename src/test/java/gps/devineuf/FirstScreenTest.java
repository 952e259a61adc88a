/*
 * Follows a fresh install from the launcher through the splash to the main menu, checking that the
 * first Play shows the four slides, that only reaching the last one opens the team settings, and
 * that the next Play skips them.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FirstScreenTest extends AppTestCase {

  @Test
  public void firstGameSlidesEndOnTheTeamSettingsAndAreNotShownAgain() throws Exception {
    FirstScreenActivity slides = start(play(menu()));
    ViewPager pager = slides.findViewById(R.id.pager);
    assertEquals(4, pager.getAdapter().getCount());
    pager.setCurrentItem(1);
    pager.setCurrentItem(2);
    // On the third of four slides nothing has opened yet.
    assertNull(next(slides));
    pager.setCurrentItem(3);
    assertEquals(GameSettingsP1Activity.class.getName(), next(slides).getComponent().getClassName());

    // the next Play goes straight to the team settings
    assertEquals(GameSettingsP1Activity.class.getName(), play(menu()).getComponent().getClassName());
  }

  /** The main menu as the splash opens it, its maintenance run in place. */
  private MainMenuActivity menu() throws Exception {
    // Background tasks run inline, so the menu's maintenance is done before the menu is used.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launcher's activity opens the main menu next.
    return start(next(start(launch)));
  }

  private Intent play(MainMenuActivity menu) {
    View play = menu.findViewById(R.id.play_btn);
    play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    return next(menu);
  }
}

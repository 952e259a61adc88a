/*
 * Tests the main menu as the splash opens it: the loading dialog during first-run migrations, Play
 * with and without a saved game, the other buttons, and the click sound after the menu comes back
 * to the front. Before each test, AsyncTask work is set to run inline; the migration test swaps in
 * a paused executor to hold it. Buttons act on a down and up touch pair, which touch() sends
 * before reading the started intent.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MainMenuTest extends AppTestCase {

  @Before
  public void maintenanceRunsInPlace() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void freshInstallShowsTheLoadingDialogWhileTheMigrationsRun() throws Exception {
    // The paused executor holds the migration task so the dialog can be seen open. runAll() and
    // then idle() let the task finish and the dialog close.
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    MigrationManager migrations = new MigrationManager(app);
    // A fresh install starts with migrations needed.
    assertTrue(migrations.isMigrationNeeded());

    menu();
    Dialog loading = ShadowDialog.getLatestDialog();
    assertTrue(loading.isShowing());
    background.runAll();
    idle();
    assertFalse(loading.isShowing());
    assertFalse(migrations.isMigrationNeeded());
    // A completed migration also leaves maintenance not due.
    assertFalse(GameUtils.isMaintenanceDue(app.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE)));
  }

  @Test
  public void playOpensTheFirstGameSlidesThenTheNewOrPreviousPopup() throws Exception {
    MainMenuActivity menu = menu();
    Intent slides = touch(menu, R.id.play_btn);
    assertEquals(FirstScreenActivity.class.getName(), slides.getComponent().getClassName());
    // Play gives case 20 with no saved game, against 10 for the rules button.
    assertEquals(20, slides.getIntExtra("slides_case_key", 0));
    assertTrue(menu.isFinishing());

    // a saved game makes Play ask first
    GameState.getInstance().createTeams(app, 2);
    // A saved game with two teams makes Play open a popup instead of a screen, hence the null
    // below.
    GameUtils.saveGame(app);
    menu = menu();
    assertNull(touch(menu, R.id.play_btn));
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    popup.getContentView().findViewById(R.id.previous_games_layout).performClick();
    // Choosing previous games closes the popup before the list opens.
    assertFalse(popup.isShowing());
    assertEquals(PreviousGamesActivity.class.getName(), next(menu).getComponent().getClassName());

    menu = menu();
    touch(menu, R.id.play_btn);
    popup = shadowOf(app).getLatestPopupWindow();
    popup.getContentView().findViewById(R.id.new_game_layout).performClick();
    assertEquals(GameSettingsP1Activity.class.getName(), next(menu).getComponent().getClassName());
  }

  @Test
  public void theOtherButtonsOpenTheirScreens() throws Exception {
    MainMenuActivity menu = menu();
    assertEquals(OptionsActivity.class.getName(), touch(menu, R.id.options_btn).getComponent().getClassName());
    assertEquals(StoreActivity.class.getName(), touch(menu, R.id.store_btn).getComponent().getClassName());
    assertEquals(InfoActivity.class.getName(), touch(menu, R.id.sec_btn_info).getComponent().getClassName());
    Intent rules = touch(menu, R.id.rules_btn);
    assertEquals(FirstScreenActivity.class.getName(), rules.getComponent().getClassName());
    assertEquals(10, rules.getIntExtra("slides_case_key", 0));
    // a touch that is cancelled opens nothing
    View options = menu.findViewById(R.id.options_btn);
    // A down followed by a cancel starts nothing, because buttons open their screen only on
    // release.
    options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    assertNull(next(menu));

    // the rules slides end back on the main menu
    FirstScreenActivity slides = start(rules);
    ViewPager pager = slides.findViewById(R.id.pager);
    // The rules slides have 8 pages; reaching page 7, the last, leads back to the menu.
    assertEquals(8, pager.getAdapter().getCount());
    pager.setCurrentItem(7);
    assertEquals(MainMenuActivity.class.getName(), next(slides).getComponent().getClassName());
  }

  @Test
  public void theClickSoundPlaysAgainWhenThePersonComesBackToTheMenu() throws Exception {
    ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
    SoundPool released = clickSounds(controller.get());
    // another app comes in front, then the menu again
    controller.pause().stop().restart().start().resume();
    // The controller took the menu from pause through resume. The pool read now is a different
    // object, so the click sounds are rebuilt on return.
    SoundPool sounds = clickSounds(controller.get());
    assertNotSame(released, sounds);
    // Marking the click sound as loaded lets the shadow record its playback.
    shadowOf(sounds).notifyResourceLoaded(R.raw.sound1, true);
    touch(controller.get(), R.id.options_btn);
    assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound1));
  }

  /** The sound pool that the menu's buttons click with. */
  private SoundPool clickSounds(MainMenuActivity menu) throws Exception {
    // Reads private fields by name, so renaming soundPlayer or soundPool breaks this helper.
    Field player = MainMenuActivity.class.getDeclaredField("soundPlayer");
    player.setAccessible(true);
    Field pool = SoundPlayer.class.getDeclaredField("soundPool");
    pool.setAccessible(true);
    return (SoundPool) pool.get(player.get(menu));
  }

  /** The main menu as the splash opens it. */
  private MainMenuActivity menu() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The splash started by the launcher intent hands on the menu's intent.
    return start(next(start(launch)));
  }

  /** Presses and releases a menu button; returns the screen that it opened, if any. */
  private Intent touch(MainMenuActivity menu, int id) {
    View button = menu.findViewById(id);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    return next(menu);
  }
}

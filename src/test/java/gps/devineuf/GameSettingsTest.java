/*
 * Drives the second game settings screen through three paths: pressing Next after choosing the
 * rounds, editing the category choice, and tapping a locked mode. gameSettings() reaches the
 * screen from a fresh team settings screen and its Next. questions() snapshots each question's
 * text, language, theme and play count, so a test can compare the database before and after a
 * draw. The checks read the shared GameState after each action, so the order of the clicks follows
 * the game's own steps.
 */
package gps.devineuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameSettingsTest extends AppTestCase {

  @Test
  public void nextDrawsTheFirstQuestionAndHandsOverWithTheRoundsThroughItsSlidesOnce() throws Exception {
    // migrate() runs before anything that reads the questions; the purchase test below reads none
    // and skips it.
    migrate();
    GameSettingsP2Activity settings = gameSettings();
    click(settings, R.id.nb_rounds_btn3);
    // This snapshot is taken before Next so the drawn question's play count can be compared after
    // the draw. Each row holds text, language, theme and play count.
    Map<Integer, String[]> before = questions();
    click(settings, R.id.bottom_menu_btn_next);
    Intent slides = next(settings);
    assertEquals(FirstScreenActivity.class.getName(), slides.getComponent().getClassName());
    // Here the first game's slides get case 30, while MainMenuTest sees 20 from Play and 10 from
    // the rules button.
    assertEquals(30, slides.getIntExtra("slides_case_key", 0));
    // A least played English question of a chosen theme, marked played and used
    String title = GameState.getInstance().getQuestionText();
    int id = GameState.getInstance().getQuestionId();
    assertTrue(GameState.getInstance().getUsedQuestionIds().contains(id));
    // drawn is the pre-draw row of the question now in GameState. Its text must match, its
    // language must be "2" and its theme must not be "12".
    String[] drawn = before.get(id);
    assertEquals(title, drawn[0]);
    assertEquals("2", drawn[1]);
    assertFalse(drawn[2].equals("12"));
    // Every other question of the same language and theme must have been played at least as often,
    // so the draw took a lowest count. Ties pass: with counts 0, 0 and 3, either 0 is allowed.
    for (String[] other : before.values()) {
      if (other[1].equals("2") && other[2].equals(drawn[2])) {
        assertTrue(Integer.parseInt(other[3]) >= Integer.parseInt(drawn[3]));
      }
    }
    // A fresh snapshot shows the count went up by exactly one, for example from 0 to 1.
    assertEquals(Integer.parseInt(drawn[3]) + 1, Integer.parseInt(questions().get(id)[3]));

    FirstScreenActivity firstTime = start(slides);
    ViewPager pager = firstTime.findViewById(R.id.pager);
    // Page 0 is already shown, so the loop walks pages 1 to the last. Reaching the last page
    // starts the hand-over that next(firstTime) reads.
    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
      pager.setCurrentItem(page);
    }
    GoActivity go = start(next(firstTime));
    // The 15 rounds come from nb_rounds_btn3; GoTest, which picks no rounds button, sees 10.
    assertEquals("Round 1/15", ((TextView) go.findViewById(R.id.rounds_textview)).getText().toString());
    assertEquals(title, ((TextView) go.findViewById(R.id.question)).getText().toString());

    // The slides were seen: the next game goes straight to the hand-over
    GameSettingsP2Activity again = gameSettings();
    click(again, R.id.bottom_menu_btn_next);
    assertEquals(GoActivity.class.getName(), next(again).getComponent().getClassName());
  }

  @Test
  public void theCategoriesChoiceIsKeptOnlyWhenCheckedAndFillsTheThemeQueue() throws Exception {
    migrate();
    GameSettingsP2Activity settings = gameSettings();
    touch(settings.findViewById(R.id.categories_button));
    CategoriesActivity categories = start(next(settings));
    LinearLayout rows = categories.findViewById(R.id.categories_layout);
    touch(rows.getChildAt(1));
    touch(rows.getChildAt(2));
    click(categories, R.id.bottom_menu_btn_check);
    assertTrue(categories.isFinishing());

    touch(settings.findViewById(R.id.categories_button));
    CategoriesActivity dropped = start(next(settings));
    // The second visit toggles row 3 but leaves with Previous, so the expected array is the state
    // the first visit kept.
    touch(((LinearLayout) dropped.findViewById(R.id.categories_layout)).getChildAt(3));
    click(dropped, R.id.bottom_menu_btn_previous);
    assertTrue(dropped.isFinishing());
    assertArrayEquals(new boolean[] {false, false, true, true, true, true, true, true, false},
        GameState.getInstance().getThemeChosen());

    click(settings, R.id.bottom_menu_btn_next);
    List<Integer> queue = new ArrayList<>();
    // The buffer can hold null slots, so those are skipped. Sorting makes the check ignore the
    // order in which themes were queued.
    for (Integer theme : GameState.getInstance().themeQueue.buffer) {
      if (theme != null) {
        queue.add(theme);
      }
    }
    Collections.sort(queue);
    assertEquals(Arrays.asList(4, 5, 7, 8, 9, 11, 11), queue);
    assertTrue(queue.contains(Integer.valueOf(questions().get(GameState.getInstance().getQuestionId())[2])));
  }

  @Test
  public void thePurchasePromptOfALockedModeEndsUnpaid() throws Exception {
    GameSettingsP2Activity settings = gameSettings();
    touch(settings.findViewById(R.id.button_img_foot));
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Would you like to buy the Football pack, which adds the football mode and the Football category?",
        ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    // Unlike the paid cases in OptionsTest, no purchase is given to the billing client here, so
    // confirming ends in the failure toast.
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(app.getString(R.string.iap_fail), ShadowToast.getTextOfLatestToast());
    assertFalse(GameState.getInstance().getFootballPurchased());
    assertFalse(app.getSharedPreferences("devineuf_custom_prefs", 0).contains("app_football_purchased"));
    // While the mode is unpaid, its switch is absent from the layout and the lock image stays
    // visible.
    assertNull(settings.findViewById(R.id.football_on_off_switch));
    assertTrue(settings.findViewById(R.id.button_img_foot).isShown());
  }

  /** The team settings as the main menu opens them, then their Next. */
  private GameSettingsP2Activity gameSettings() throws Exception {
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    click(teams, R.id.bottom_menu_btn_next);
    return start(next(teams));
  }

  /** Text, language, theme and play count of every question in the content database. */
  private Map<Integer, String[]> questions() {
    SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
    // The inner join keeps only questions that have a row in questions_numplayed. The database is
    // opened and closed on each call, so snapshots don't share state.
    Cursor c = db.rawQuery("SELECT questions.id, question, lang, theme, num_played"
        + " FROM questions, questions_numplayed WHERE questions.id = questions_numplayed.id", null);
    Map<Integer, String[]> rows = new HashMap<>();
    while (c.moveToNext()) {
      rows.put(c.getInt(0), new String[] {c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
    }
    c.close();
    db.close();
    return rows;
  }
}

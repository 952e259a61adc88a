/*
 * Drives the question screen through Robolectric, from the team settings' Next through the game
 * settings and the hand-over, and checks its rows against the answers table read straight from the
 * content database. The played helper rewrites questions_numplayed so that the next draw lands on
 * a question with or without a special (type 2) answer, which decides whether nine or ten rows
 * appear. Taps on rows toggle their points. Next then goes to the scores or, on a final tie, to
 * sudden death, and each test reads the outcome from the shared GameState singleton.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QuestionTest extends AppTestCase {

  @Test
  public void nineAnswersFromTheDatabaseHighestFirstAndTapsAddAndRemoveTheirPoints() throws Exception {
    migrate();
    played("IN");
    // With default settings, this reaches team 1's first question of the game.
    QuestionActivity question = start(play(handOver(gameSettings())));
    LinearLayout rows = question.findViewById(R.id.layout_basic_container);
    List<String[]> answers = assertAnswers(rows, 9);
    rows.getChildAt(0).performClick();
    rows.getChildAt(3).performClick();
    // Tapping row 0 a second time takes its points back off, so only row 3 counts: if row 3 is
    // worth 10, the team ends on 10.
    rows.getChildAt(0).performClick();
    click(question, R.id.bottom_menu_btn_next);
    assertEquals(ScoresActivity.class.getName(), next(question).getComponent().getClassName());
    Team team = GameState.getInstance().getTeams()[0];
    assertEquals(Integer.parseInt(answers.get(3)[1]), team.getScore());
    // On the team's first turn its whole score comes from this turn, so the two values match.
    assertEquals(team.getScore(), team.getTurnScore());
  }

  @Test
  public void theSpecialAnswerComesLastAndCostsPoints() throws Exception {
    migrate();
    played("NOT IN");
    QuestionActivity question = start(play(handOver(gameSettings())));
    LinearLayout rows = question.findViewById(R.id.layout_basic_container);
    List<String[]> answers = assertAnswers(rows, 10);
    // The answers query sorts by type first, so the special answer is the tenth entry and the
    // tenth row.
    View special = rows.getChildAt(9);
    assertEquals(answers.get(9)[0], text(special, R.id.answer_string_textview));
    // The row shows a fixed -5 instead of its stored score, and the grenade image marks it.
    assertEquals("-5", text(special, R.id.answer_points_textview));
    assertEquals(View.VISIBLE, special.findViewById(R.id.grenade_img).getVisibility());
    special.performClick();
    rows.getChildAt(1).performClick();
    click(question, R.id.bottom_menu_btn_next);
    // Row 1's points minus the special answer's 5, e.g. 20 - 5 = 15.
    assertEquals(Integer.parseInt(answers.get(1)[1]) - 5, GameState.getInstance().getTeams()[0].getScore());
  }

  @Test
  public void thePlusTwoJokerShowsAndCountsItsBonusWithAndWithoutASpecialAnswer() throws Exception {
    migrate();
    played("NOT IN");
    // Registers an owned jokers purchase so the joker prompt succeeds and the jokers switch can
    // then be turned on.
    BillingClient.givePurchase("jokers_0", "jokers-token");
    GameSettingsP2Activity settings = gameSettings();
    touch(settings.findViewById(R.id.button_img_joker));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    click(settings, R.id.jokers_on_off_switch);
    // With jokers on, the intent from handOver opens the jokers screen, which is what plusTwo
    // expects.
    QuestionActivity question = plusTwo(handOver(settings));
    LinearLayout rows = question.findViewById(R.id.layout_basic_container);
    List<String[]> answers = answers();
    int first = Integer.parseInt(answers.get(0)[1]);
    int last = Integer.parseInt(answers.get(8)[1]);
    assertEquals(first + " + 2", text(rows.getChildAt(0), R.id.answer_points_textview));
    assertEquals(last + " + 2", text(rows.getChildAt(8), R.id.answer_points_textview));
    // The +2 bonus also applies to the special answer, turning its -5 into -3.
    assertEquals("-3", text(rows.getChildAt(9), R.id.answer_points_textview));
    rows.getChildAt(0).performClick();
    rows.getChildAt(8).performClick();
    rows.getChildAt(9).performClick();
    // This is rewritten before Next so that the question drawn for team 2 has no special answer;
    // the nine-row check below depends on this order.
    played("IN");
    click(question, R.id.bottom_menu_btn_next);
    // For example, rows worth 30 and 5 give 32 + 7 - 3 = 36.
    assertEquals(first + 2 + last + 2 - 3, GameState.getInstance().getTeams()[0].getScore());

    // The second team's question has no special answer
    question = plusTwo(scoresNext(next(question)));
    rows = question.findViewById(R.id.layout_basic_container);
    assertEquals(9, rows.getChildCount());
    // answers() now reads team 2's question, because the question id in GameState has moved on.
    last = Integer.parseInt(answers().get(8)[1]);
    assertEquals(last + " + 2", text(rows.getChildAt(8), R.id.answer_points_textview));
    rows.getChildAt(8).performClick();
    click(question, R.id.bottom_menu_btn_next);
    assertEquals(last + 2, GameState.getInstance().getTeams()[1].getScore());
  }

  @Test
  public void nextOnTheLastTurnOpensSuddenDeathOnATieAndTheScoresOtherwise() throws Exception {
    migrate();
    GameSettingsP2Activity settings = gameSettings();
    click(settings, R.id.nb_rounds_btn1);
    Intent go = handOver(settings);
    // Five rounds of two teams: nine turns without points
    for (int turn = 1; turn < 10; turn++) {
      QuestionActivity question = start(play(go));
      click(question, R.id.bottom_menu_btn_next);
      go = scoresNext(next(question));
    }
    // The tenth turn's question intent is kept and started twice, once with a row tapped and once
    // with none.
    Intent last = play(go);
    QuestionActivity leads = start(last);
    ((LinearLayout) leads.findViewById(R.id.layout_basic_container)).getChildAt(0).performClick();
    click(leads, R.id.bottom_menu_btn_next);
    // With one team ahead after the last turn, Next goes to the scores.
    assertEquals(ScoresActivity.class.getName(), next(leads).getComponent().getClassName());

    QuestionActivity tied = start(last);
    click(tied, R.id.bottom_menu_btn_next);
    // With both teams still on zero, Next opens sudden death and sets the flag in GameState.
    assertEquals(SuddenDeathActivity.class.getName(), next(tied).getComponent().getClassName());
    assertTrue(GameState.getInstance().getSuddenDeath());
  }

  /** The game settings, reached from the team settings' Next. */
  private GameSettingsP2Activity gameSettings() throws Exception {
    // Default names and colours, so Next is enabled at once.
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    click(teams, R.id.bottom_menu_btn_next);
    return start(next(teams));
  }

  /** The hand-over's play button. */
  private Intent play(Intent handOver) throws Exception {
    GoActivity go = start(handOver);
    click(go, R.id.bottom_menu_btn_play);
    return next(go);
  }

  /** The jokers screen's +2 joker, its Next and the hand-over's play. */
  private QuestionActivity plusTwo(Intent jokersScreen) throws Exception {
    // joker_2_layout is the +2 joker; Next leads to the hand-over, whose play button opens the
    // question.
    PlayerAnsweringQuestionActivity jokers = start(jokersScreen);
    click(jokers, R.id.joker_2_layout);
    click(jokers, R.id.bottom_menu_btn_next);
    return start(play(next(jokers)));
  }

  /** The scores' Next, once they have loaded the next question. */
  private Intent scoresNext(Intent scoresScreen) throws Exception {
    ScoresActivity scores = start(scoresScreen);
    View next = scores.findViewById(R.id.bottom_menu_btn_next);
    // Polls for up to 10 seconds, sleeping 10 ms and idling on each pass, while Next stays
    // disabled during the background load; once time runs out it clicks regardless.
    for (long end = System.currentTimeMillis() + 10000; !next.isEnabled() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      idle();
    }
    click(scores, R.id.bottom_menu_btn_next);
    return next(scores);
  }

  /** Marks played the questions IN (or NOT IN) those with a special answer, so the others are drawn. */
  private void played(String in) {
    SQLiteDatabase db = new ContentDatabase(app).getWritableDatabase();
    // Each matching question gets its own id as its play count: IN targets the questions with a
    // type 2 answer, NOT IN the ones without.
    db.execSQL("UPDATE questions_numplayed SET num_played = id " + in
        + " (SELECT question FROM answers WHERE type = 2)");
    db.close();
  }

  /** Text and score of the current question's answers, highest first and the special one last. */
  private List<String[]> answers() {
    SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
    // Sorting by type before score puts ordinary answers first, highest score first, and the type
    // 2 answer last, which is the order the screen shows.
    Cursor c = db.rawQuery("SELECT answer, score FROM answers WHERE question = ? ORDER BY type, score DESC",
        new String[] {String.valueOf(GameState.getInstance().getQuestionId())});
    List<String[]> answers = new ArrayList<>();
    while (c.moveToNext()) {
      answers.add(new String[] {c.getString(0), c.getString(1)});
    }
    c.close();
    db.close();
    return answers;
  }

  private List<String[]> assertAnswers(LinearLayout rows, int count) {
    List<String[]> answers = answers();
    assertEquals(count, answers.size());
    assertEquals(count, rows.getChildCount());
    // Only the first nine rows are compared; a tenth, special row shows a fixed cost instead of
    // its stored score, so the callers check it themselves.
    for (int i = 0; i < 9; i++) {
      assertEquals(answers.get(i)[0], text(rows.getChildAt(i), R.id.answer_string_textview));
      assertEquals(answers.get(i)[1], text(rows.getChildAt(i), R.id.answer_points_textview));
    }
    return answers;
  }

  private String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}

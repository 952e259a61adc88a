/*
 * Checks the hand-over screen shown before a team answers: team name, header colour, round,
 * question, and the line saying who holds the device. One test renames and recolours team 1, plays
 * a turn through the question and scores screens, and checks that the roles swap. The other runs
 * on a French device. handOver(GameSettingsP1Activity) takes the team settings through the game
 * settings to the hand-over intent.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class GoTest extends AppTestCase {

  @Test
  public void handOverShowsTheTeamItsColourTheQuestionAndWhoHoldsTheDeviceThenPlays() throws Exception {
    migrate();
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    ((EditText) teams.findViewById(R.id.settings_edittext_name_team1)).setText("Lions");
    ((RadioGroup) teams.findViewById(R.id.settings_radiogroup_colors_team1)).getChildAt(3).performClick();
    GoActivity go = start(handOver(teams));
    // Radio child 3 gives team 1 colours[3]; team 2 keeps colours[1], as seen after the turn.
    int[] colours = app.getResources().getIntArray(R.array.team_colors);
    // In the first turn, team 2 holds the device while team 1 answers.
    assertShows(go, "Lions", colours[3], "Round 1/10",
        "Team 2 holds the device but it's team Lions who answers to the question!");

    click(go, R.id.bottom_menu_btn_play);
    Intent play = next(go);
    assertEquals(QuestionActivity.class.getName(), play.getComponent().getClassName());
    // The hand-over screen finishes as it opens the question screen.
    assertTrue(go.isFinishing());
    QuestionActivity question = start(play);
    assertEquals(GameState.getInstance().getQuestionText(), text(question, R.id.question));

    // After the turn the device goes back to the first team
    click(question, R.id.bottom_menu_btn_next);
    ScoresActivity scores = start(next(question));
    View scoresNext = scores.findViewById(R.id.bottom_menu_btn_next);
    // Next on the scores screen is enabled only later. Each pass sleeps 10 ms and runs the main
    // looper, until Next is enabled or 10 seconds pass. If the deadline passes, the click below
    // still runs and the test fails on what follows.
    for (long end = System.currentTimeMillis() + 10000; !scoresNext.isEnabled() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      idle();
    }
    click(scores, R.id.bottom_menu_btn_next);
    // The roles swap for the next turn: team 2 answers while Lions holds the device.
    assertShows(start(next(scores)), "Team 2", colours[1], "Round 1/10",
        "Team Lions holds the device but it's Team 2 who answers to the question!");
  }

  @Test
  @Config(qualifiers = "fr")
  public void onAFrenchDeviceTheHandOverIsInFrenchWithAFrenchQuestion() throws Exception {
    // The default locale is set, together with the resource qualifier, before migrate() and the
    // draw.
    Locale.setDefault(Locale.FRANCE);
    migrate();
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    GoActivity go = start(handOver(teams));
    int[] colours = app.getResources().getIntArray(R.array.team_colors);
    assertShows(go, "Equipe 1", colours[0], "Manche 1/10",
        "L'Equipe 2 prend en main l'appareil mais c'est l'Equipe 1 qui répond à la question!");
    // The first question was drawn in French
    SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
    Cursor c = db.rawQuery("SELECT lang FROM questions WHERE id = ?",
        new String[] {String.valueOf(GameState.getInstance().getQuestionId())});
    assertTrue(c.moveToFirst());
    // This language is 1, against "2" for the English draws checked in GameSettingsTest.
    assertEquals(1, c.getInt(0));
    c.close();
    db.close();
  }

  /** From the team settings, the game settings' Next and the slides shown before the first game. */
  private Intent handOver(GameSettingsP1Activity teams) throws Exception {
    click(teams, R.id.bottom_menu_btn_next);
    GameSettingsP2Activity settings = start(next(teams));
    return handOver(settings);
  }

  private void assertShows(GoActivity go, String team, int colour, String round, String help) {
    assertEquals(team, text(go, R.id.team_name));
    // The header background must be a ColorDrawable, or the cast throws.
    assertEquals(colour, ((ColorDrawable) go.findViewById(R.id.team_header_layout).getBackground()).getColor());
    assertEquals(round, text(go, R.id.rounds_textview));
    assertEquals(GameState.getInstance().getQuestionText(), text(go, R.id.question));
    // Without this, an empty question text would pass the equality check above.
    assertTrue(text(go, R.id.question).length() > 0);
    assertEquals(help, text(go, R.id.help_question));
  }

  private String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}

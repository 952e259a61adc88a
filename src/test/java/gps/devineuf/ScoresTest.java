package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;

public class ScoresTest extends AppTestCase {

  @Test
  public void turnsAndRoundsPassTheGameIsSavedAndTheSingleLeaderWins() throws Exception {
    migrate();
    SharedPreferences saves = app.getSharedPreferences("devineuf_custom_prefs", 0);
    // two teams, five rounds; team 1 finds all nine answers (100 points) in its first turn
    ScoresActivity scores = scores(play(newGame(), 9));
    assertEquals(1, GameState.getInstance().getCurrentTeam());
    assertEquals(1, GameState.getInstance().getCurrentRound());
    assertEquals("0;", saves.getString("app_games_order_key", ""));
    GameState saved = new Gson().fromJson(saves.getString("0", "").split(";;;")[5], GameState.class);
    assertEquals(1, saved.getCurrentTeam());
    assertEquals(100, saved.getTeams()[0].getScore());
    // the save holds the question that team 2 plays next
    assertEquals(GameState.getInstance().getQuestionText(), saved.getQuestionText());
    Intent handOver = proceed(scores);
    GoActivity go = start(handOver);
    assertEquals("Team 2", ((TextView) go.findViewById(R.id.team_name)).getText().toString());

    // team 2 ends the first round: team 1 starts the second, in the same save slot
    scores = scores(play(handOver, 0));
    assertEquals(0, GameState.getInstance().getCurrentTeam());
    assertEquals(2, GameState.getInstance().getCurrentRound());
    assertEquals("0;", saves.getString("app_games_order_key", ""));
    // nobody scores in rounds 2 to 5
    for (int turn = 0; turn < 8; turn++) {
      scores = scores(play(proceed(scores), 0));
    }
    // after the last round team 1 leads alone: its save is dropped and the winner screen opens
    assertEquals(0, GameState.getInstance().getWinnerIndex());
    assertEquals("", saves.getString("app_games_order_key", ""));
    assertFalse(saves.contains("0"));
    assertEquals(WinnerActivity.class.getName(), proceed(scores).getComponent().getClassName());
  }

  /** Sets up two teams and five rounds on the settings screens; the first game's slides end on the hand-over. */
  private Intent newGame() throws Exception {
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    GameSettingsP2Activity settings = start(proceed(teams));
    settings.findViewById(R.id.nb_rounds_btn1).performClick();
    FirstScreenActivity slides = start(proceed(settings));
    ((ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(2, false);
    return next(slides);
  }
}

package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import gps.devineuf.game.GameUtils;

import org.junit.Test;

public class PreviousGamesTest extends AppTestCase {

  @Test
  public void listsSavesNewestFirstLoadsOneWhereItStoppedAndTheBinDeletesOne() throws Exception {
    migrate();
    SharedPreferences saves = app.getSharedPreferences("devineuf_custom_prefs", 0);
    // a two-team game, saved by the scores once team 1 has played
    scores(play(newGame(R.id.nb_teams_btn1), 0));
    // the main menu starts each new game from a fresh state: a three-team game, saved the same way
    GameUtils.loadSecretSettings(app);
    scores(play(newGame(R.id.nb_teams_btn2), 0));
    assertEquals("1;0;", saves.getString("app_games_order_key", ""));

    // the main menu's popup opens the list with a plain intent
    PreviousGamesActivity previous = start(new Intent(app, PreviousGamesActivity.class));
    ViewGroup list = previous.findViewById(R.id.layout_basic_container);
    assertEquals(2, list.getChildCount());
    ViewGroup newest = (ViewGroup) list.getChildAt(0);
    ViewGroup oldest = (ViewGroup) list.getChildAt(1);
    assertEquals(View.VISIBLE, newest.findViewById(R.id.color_team_3).getVisibility());
    assertEquals(View.GONE, oldest.findViewById(R.id.color_team_3).getVisibility());

    // the two-team game loads at team 2's turn of round 1
    oldest.getChildAt(0).performClick();
    previous.findViewById(R.id.bottom_menu_btn_play).performClick();
    GoActivity go = start(next(previous));
    assertEquals(2, GameState.getInstance().getTeamCount());
    assertEquals(1, GameState.getInstance().getCurrentRound());
    assertEquals("Team 2", ((TextView) go.findViewById(R.id.team_name)).getText().toString());
    // leaving it for the main menu reloads its save, which becomes the newest
    go.findViewById(R.id.bottom_menu_btn_home).performClick();
    assertEquals("0;1;", saves.getString("app_games_order_key", ""));

    // the bin deletes the three-team game and empties its row
    ((ViewGroup) newest.getChildAt(1)).getChildAt(0).performClick();
    assertEquals(0, newest.getChildCount());
    assertEquals("0;", saves.getString("app_games_order_key", ""));
    assertFalse(saves.contains("1"));
  }

  @Test
  public void aSixthGameTakesTheSlotOfTheOldestAndFiveAreListed() throws Exception {
    for (int game = 0; game < 6; game++) {
      // a new game as the main menu and the team settings set it up, saved as the scores save it
      GameUtils.loadSecretSettings(app);
      start(new Intent(app, GameSettingsP1Activity.class));
      GameUtils.saveGame(app);
    }
    assertEquals("0;4;3;2;1;", app.getSharedPreferences("devineuf_custom_prefs", 0).getString("app_games_order_key", ""));
    PreviousGamesActivity previous = start(new Intent(app, PreviousGamesActivity.class));
    ViewGroup list = previous.findViewById(R.id.layout_basic_container);
    assertEquals(5, list.getChildCount());
    int[] newestFirst = {0, 4, 3, 2, 1};
    for (int row = 0; row < 5; row++) {
      assertEquals(newestFirst[row], ((ViewGroup) list.getChildAt(row)).getChildAt(0).getId());
    }
  }

  @Test
  public void aNameWithTheSeparatorLoadsWholeAndPlayLoadsNoBinnedGame() throws Exception {
    GameUtils.loadSecretSettings(app);
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    ((EditText) teams.findViewById(R.id.settings_edittext_name_team1)).setText("Lions;;;Tigres");
    GameUtils.saveGame(app);
    PreviousGamesActivity previous = start(new Intent(app, PreviousGamesActivity.class));
    ViewGroup row = (ViewGroup) ((ViewGroup) previous.findViewById(R.id.layout_basic_container)).getChildAt(0);
    row.getChildAt(0).performClick();
    previous.findViewById(R.id.bottom_menu_btn_play).performClick();
    GoActivity go = start(next(previous));
    assertEquals("Lions;;;Tigres", ((TextView) go.findViewById(R.id.team_name)).getText().toString());

    // the selected game goes to the bin: Play then loads nothing
    previous = start(new Intent(app, PreviousGamesActivity.class));
    row = (ViewGroup) ((ViewGroup) previous.findViewById(R.id.layout_basic_container)).getChildAt(0);
    row.getChildAt(0).performClick();
    ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    previous.findViewById(R.id.bottom_menu_btn_play).performClick();
    assertNull(next(previous));
  }

  /** Sets up a game of five rounds on the settings screens; returns the hand-over intent. */
  private Intent newGame(int teamsButton) throws Exception {
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    teams.findViewById(teamsButton).performClick();
    GameSettingsP2Activity settings = start(proceed(teams));
    settings.findViewById(R.id.nb_rounds_btn1).performClick();
    Intent next = proceed(settings);
    if (next.getComponent().getClassName().equals(FirstScreenActivity.class.getName())) {
      // the first game's slides end on the hand-over
      FirstScreenActivity slides = start(next);
      ((ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(2, false);
      next = next(slides);
    }
    return next;
  }
}

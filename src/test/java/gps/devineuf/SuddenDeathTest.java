package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SuddenDeathTest extends AppTestCase {

  @Test
  public void tiedTeamsPlayOnUntilOneLeadsWhileTheOthersDropOut() throws Exception {
    migrate();
    // three teams, five rounds: teams 1 and 2 find all nine answers (100 points) in the first round
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    teams.findViewById(R.id.nb_teams_btn2).performClick();
    GameSettingsP2Activity settings = start(proceed(teams));
    settings.findViewById(R.id.nb_rounds_btn1).performClick();
    FirstScreenActivity slides = start(proceed(settings));
    ((ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(2, false);
    Intent next = next(slides);
    for (int turn = 0; turn < 14; turn++) {
      next = proceed(scores(play(next, turn < 2 ? 9 : 0)));
    }
    // 100, 100 and 0 after the last turn: sudden death between teams 1 and 2, its first question drawn already
    next = play(next, 0);
    assertEquals(SuddenDeathActivity.class.getName(), next.getComponent().getClassName());
    SuddenDeathActivity death = start(next);
    assertTrue(death.findViewById(R.id.bottom_menu_btn_next).isEnabled());
    assertTrue(team(0).getInSuddenDeath());
    assertTrue(team(1).getInSuddenDeath());
    assertFalse(team(2).getInSuddenDeath());
    assertEquals(0, GameState.getInstance().getCurrentTeam());

    // neither scores: team 3 is passed over and both play on
    death = suddenDeath(play(proceed(death), 0));
    assertEquals(1, GameState.getInstance().getCurrentTeam());
    assertEquals(2, ((ViewGroup) death.findViewById(R.id.team_layouts_container)).getChildCount());
    death = suddenDeath(play(proceed(death), 0));
    assertEquals(0, GameState.getInstance().getCurrentTeam());
    // team 1 scores, team 2 does not: team 1 leads and the winner screen follows
    death = suddenDeath(play(proceed(death), 9));
    assertEquals(1, GameState.getInstance().getCurrentTeam());
    death = suddenDeath(play(proceed(death), 0));
    assertEquals(0, GameState.getInstance().getWinnerIndex());
    assertFalse(team(1).getInSuddenDeath());
    assertEquals("", app.getSharedPreferences("devineuf_custom_prefs", 0).getString("app_games_order_key", ""));
    assertEquals(WinnerActivity.class.getName(), proceed(death).getComponent().getClassName());
  }

  private Team team(int index) {
    return GameState.getInstance().getTeams()[index];
  }

  /** Opens the sudden death scores, whose Next waits until the next question is drawn in the background. */
  private SuddenDeathActivity suddenDeath(Intent intent) throws Exception {
    ActivityController<SuddenDeathActivity> controller = Robolectric.buildActivity(SuddenDeathActivity.class, intent).create();
    View next = controller.get().findViewById(R.id.bottom_menu_btn_next);
    assertFalse(next.isEnabled());
    controller.start().postCreate(null).resume().visible();
    for (int i = 0; i < 1000 && !next.isEnabled(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(next.isEnabled());
    return controller.get();
  }
}

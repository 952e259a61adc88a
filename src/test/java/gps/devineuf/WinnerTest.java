/*
 * Plays one game through the app's screens, starting each screen from the Intent the previous one
 * produced, and checks the winner screen. Team 2 is named Lions with the fourth colour and is the
 * only team to score, so the winner's name, texts and points bar must all show that colour. Resume
 * must then reset the shared GameState and lead back to team settings.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class WinnerTest extends AppTestCase {

  @Test
  public void showsTheWinningTeamInItsColourAndResumeOpensTheTeamSettings() throws Exception {
    migrate();
    // team 2 takes the fourth colour (yellow) and a name of its own
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    ((RadioGroup) teams.findViewById(R.id.settings_radiogroup_colors_team2)).getChildAt(3).performClick();
    ((EditText) teams.findViewById(R.id.settings_edittext_name_team2)).setText("Lions");
    GameSettingsP2Activity settings = start(proceed(teams));
    settings.findViewById(R.id.nb_rounds_btn1).performClick();
    FirstScreenActivity slides = start(proceed(settings));
    ((ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(2, false);
    // five rounds; only team 2 scores, in its first turn
    Intent next = next(slides);
    for (int turn = 0; turn < 10; turn++) {
      next = proceed(scores(play(next, turn == 1 ? 9 : 0)));
    }
    WinnerActivity winner = start(next);
    // Index 3 matches the fourth radio button chosen for team 2, so the expected colour comes from
    // the same resource array.
    int yellow = winner.getResources().getIntArray(R.array.team_colors)[3];
    TextView name = winner.findViewById(R.id.winner_team_name);
    assertEquals("Lions", name.getText().toString());
    assertEquals(yellow, name.getCurrentTextColor());
    assertEquals(yellow, ((TextView) winner.findViewById(R.id.congratulations_text)).getCurrentTextColor());
    assertEquals(yellow, ((ColorDrawable) winner.findViewById(R.id.team_points_bar).getBackground()).getColor());

    // resume starts a new game from a fresh state on the team settings
    winner.findViewById(R.id.bottom_menu_btn_resume).performClick();
    Intent resume = next(winner);
    assertEquals(GameSettingsP1Activity.class.getName(), resume.getComponent().getClassName());
    // Null teams and a saved id of -1 show that resume reset GameState before the next screen
    // starts.
    assertNull(GameState.getInstance().getTeams());
    assertEquals(-1, GameState.getInstance().getSavedGameId());
    teams = start(resume);
    // Starting team settings again fills in default teams, so team 2 no longer carries the name
    // Lions.
    assertEquals("Team 2", GameState.getInstance().getTeams()[1].getName());
  }
}

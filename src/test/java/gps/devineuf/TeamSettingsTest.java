/*
 * Opens the team settings the way the app does after launch and checks its validation. A duplicate
 * name hides Next and shows a toast, two teams on one colour disable Next and turn that team's
 * colour label magenta, and fixing either brings Next back. The test then switches to three teams,
 * moves on, and starts the game settings from a reset GameState to check that each team's name and
 * colour index arrived there.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TeamSettingsTest extends AppTestCase {

  @Test
  public void namesAndColoursAreCheckedAndReachTheNextScreen() throws Exception {
    GameSettingsP1Activity settings = start(teamSettings());
    View nextButton = settings.findViewById(R.id.bottom_menu_btn_next);
    // Next starts enabled with the default names and colours.
    assertTrue(nextButton.isEnabled());

    // a duplicate name hides Next, a different one shows it again
    name(settings, R.id.settings_edittext_name_team1, "Lions");
    name(settings, R.id.settings_edittext_name_team2, "Lions");
    assertEquals(View.INVISIBLE, nextButton.getVisibility());
    assertEquals("Les équipes doivent avoir des noms différents!", ShadowToast.getTextOfLatestToast());
    name(settings, R.id.settings_edittext_name_team2, "Tigres");
    assertEquals(View.VISIBLE, nextButton.getVisibility());

    // two teams on one colour disable Next and mark the colour magenta
    colour(settings, R.id.settings_radiogroup_colors_team2, 0);
    assertFalse(nextButton.isEnabled());
    assertEquals(settings.getResources().getColor(R.color.app_magenta),
        ((TextView) settings.findViewById(R.id.team2_color_textview)).getCurrentTextColor());
    // Index 3 is the position of the radio button within team 2's group.
    colour(settings, R.id.settings_radiogroup_colors_team2, 3);
    assertTrue(nextButton.isEnabled());

    // three teams: the third keeps its default colour and its name is the field's hint
    settings.findViewById(R.id.nb_teams_btn2).performClick();
    assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_edittext_name_team3).getVisibility());
    assertTrue(nextButton.isEnabled());
    nextButton.performClick();
    Intent next = next(settings);
    assertEquals(GameSettingsP2Activity.class.getName(), next.getComponent().getClassName());

    // The reset comes first so that the names and colours asserted below come from starting the
    // next screen with its intent, not from state left behind by this one.
    GameState.reset();
    start(next);
    GameState state = GameState.getInstance();
    assertEquals(3, state.getTeamCount());
    String[] names = {"Lions", "Tigres", "Team 3"};
    // Team 1 kept colour 0, which team 2 briefly shared; team 2 moved to 3; team 3 keeps 2.
    int[] colours = {0, 3, 2};
    for (int i = 0; i < 3; i++) {
      assertEquals(names[i], state.getTeams()[i].getName());
      assertEquals(colours[i], state.getTeams()[i].getColorIndex());
    }
  }

  /** The team settings as Play opens them once the first-game slides were seen. */
  private Intent teamSettings() throws Exception {
    // Marking the slides completed under this key lets Play lead to the team settings instead of
    // the first-game slides.
    app.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit()
        .putString("PREF_SLIDES_20", "COMPLETED").commit();
    // AsyncTasks then run inline on the calling thread, so background work started by the launch
    // screens finishes before the next step.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launch intent opens the first screen, whose next intent leads to the main menu.
    MainMenuActivity menu = start(next(start(launch)));
    View play = menu.findViewById(R.id.play_btn);
    // Play is pressed with a raw DOWN then UP pair, not performClick.
    play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    return next(menu);
  }

  private void name(GameSettingsP1Activity settings, int field, String name) {
    ((EditText) settings.findViewById(field)).setText(name);
  }

  /**
   * The index counts radio buttons in the group's child order, so 0 is its first colour.
   */
  private void colour(GameSettingsP1Activity settings, int group, int index) {
    ((RadioButton) ((RadioGroup) settings.findViewById(group)).getChildAt(index)).performClick();
  }
}

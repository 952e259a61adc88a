/*
 * Runs the first game-setup screen, where players pick how many teams play (two to four), a color
 * for each team from its radio group, and each team's name. Choices go straight into the shared
 * GameState singleton, which onCreate fills with four teams, so switching the count keeps earlier
 * picks. Color changes call updateNextButton, which enables Next only when every active team has a
 * color and no two share one. Name edits and count changes call validateTeamNames, which hides
 * Next on duplicate names and, once colors are chosen, stores the names. Click sounds come from a
 * SoundPlayer built in onStart and released in onStop.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

public class GameSettingsP1Activity extends Activity implements OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    /**
     * Default color index per team: team i gets color i. The four defaults therefore never
     * collide, and each one matches the i-th radio button of that team's group.
     */
    private static final int[] defaultColorIndices = {0, 1, 2, 3};

    /**
     * All four name fields; only the first getTeamCount() of them are checked and saved.
     */
    private EditText[] teamNameFields;
    /**
     * Latch set by updateNextButton once every active team has flagged a color. onClick clears it
     * on each team-count change so the check runs again for the new count.
     */
    private boolean colorsChosen;
    /**
     * Per-team flag that a color has been picked, indexed 0..3; after onCreate it is only ever set
     * to true.
     */
    private boolean[] teamColorSet;
    /**
     * Id of the team-count button drawn as selected. onClick ignores taps on it and restores its
     * unselected look when another button is chosen.
     */
    private int selectedTeamsButtonId;

    private boolean soundEnabled;
    private SoundPlayer soundManager;
    /**
     * Sound ids returned by loadSound; they are valid only for the current soundManager.
     */
    private int sound1Id;
    private int tickSoundId;

    /**
     * Recolors the color label of team 0..3; any other index is ignored.
     */
    private void setTeamColorText(int teamIndex, int color) {
        int idTview = -1;
        switch (teamIndex) {
        case 0:
            idTview = R.id.team1_color_textview;
            break;
        case 1:
            idTview = R.id.team2_color_textview;
            break;
        case 2:
            idTview = R.id.team3_color_textview;
            break;
        case 3:
            idTview = R.id.team4_color_textview;
            break;
        default:
            return;
        }
        TextView tview = (TextView) findViewById(idTview);
        tview.setTextColor(color);
    }

    /**
     * Enables Next only when all active teams have colors and each color is unique. Each clashing
     * team's label turns magenta and the rest turn blue.
     */
    private void updateNextButton() {
        boolean allSet = true;
        boolean allDiffer = true;
        int nbTeams = GameState.getInstance().getTeamCount();
        //Verifier que chaque équipe ait une couleur différente
        for (int i = 0; i < nbTeams; ++i) {
            int curColorIndex = GameState.getInstance().getTeams()[i].getColorIndex();
            // Example with three teams and color indices [0,1,0]: team 0 turns blue at j=1, then
            // matches at j=2 and ends magenta. Team 1 matches nobody and stays blue. Team 2
            // matches at j=0 and turns magenta, so Next is disabled.
            for (int j = 0; j < nbTeams; ++j) {
                if (j != i) {
                    if (GameState.getInstance().getTeams()[j].getColorIndex() == curColorIndex) {
                        allDiffer = false;
                        setTeamColorText(i, getResources().getColor(R.color.app_magenta));
                        break;
                    } else {
                        setTeamColorText(i, getResources().getColor(R.color.app_blue));
                    }
                }
            }
        }
        //Verifier que les couleurs ont été choisies pour chacune des équipes.
        if (!colorsChosen) {
            // Only evaluated while the latch is off; once it is set, allSet keeps its initial true
            // and only the uniqueness test decides.
            for (int i = 0; i < nbTeams; ++i) {
                allSet = (allSet && teamColorSet[i]);
            }
            if (allSet) {
                colorsChosen = true;
            }
        }
        // Uses enabled state and alpha, separate from the visibility that validateTeamNames
        // controls, so Next must be both enabled and visible to be clicked.
        if (!allSet || !allDiffer) {
            disableButton((ImageButton) (findViewById(R.id.bottom_menu_btn_next)));
        } else {
            enableButton((ImageButton) (findViewById(R.id.bottom_menu_btn_next)));
        }
    }

    /**
     * Checks the active teams' names for duplicates, treating a blank field as its hint text, so
     * two blank fields with the same hint count as equal.
     */
    private void validateTeamNames() {
        int nbTeams = GameState.getInstance().getTeamCount();
        String[] names = new String[nbTeams];
        boolean equalFound = false;
        for (int i = 0; i < nbTeams; ++i) {
            String name = teamNameFields[i].getText().toString();
            if (name.equals("")) {
                name = teamNameFields[i].getHint().toString();
            }
            names[i] = name;
        }
        for (int i = 0; i < nbTeams; ++i) {
            String name = names[i];
            // Only pairs with i<j are compared. The first duplicate shows one toast and ends both
            // loops.
            for (int j = i + 1; j < nbTeams; ++j) {
                if (name.equals(names[j])) {
                    Context context = this;
                    CharSequence text = "Les équipes doivent avoir des noms différents!";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                    equalFound = true;
                    break;
                }
            }
            if (equalFound) {
                break;
            }
        }
        // A duplicate hides Next. Otherwise the names reach GameState only once colors are chosen;
        // before that, Next's visibility is left as it was.
        if (equalFound) {
            findViewById(R.id.bottom_menu_btn_next).setVisibility(View.INVISIBLE);
        } else if (colorsChosen) {
            findViewById(R.id.bottom_menu_btn_next).setVisibility(View.VISIBLE);
            for (int i = 0; i < nbTeams; ++i) {
                GameState.getInstance().getTeams()[i].setName(names[i]);
            }
        }
    }

    // Image shown by a team count button when it is not selected
    private int getButtonImageResource(int id) {
        switch (id) {
        case R.id.nb_teams_btn1:
            return R.drawable.two_teams_btn;
        case R.id.nb_teams_btn2:
            return R.drawable.three_teams_btn;
        case R.id.nb_teams_btn3:
            return R.drawable.four_teams_btn;
        default:
            return -1;
        }
    }

    /**
     * Applies one visibility to every child of the team-3 row and another to the team-4 row. The
     * team-4 layout must have at least as many children as team 3, since both are read at the same
     * index.
     */
    private void setTeamLayoutsVisibility(int visibilityCtrl3, int visibilityCtrl4) {
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.settings_layout_team3);
        LinearLayout layout4 = (LinearLayout) findViewById(R.id.settings_layout_team4);
        int nbElements = layout3.getChildCount();
        for (int i = 0; i < nbElements; ++i) {
            View ctrl3 = layout3.getChildAt(i);
            View ctrl4 = layout4.getChildAt(i);
            ctrl3.setVisibility(visibilityCtrl3);
            ctrl4.setVisibility(visibilityCtrl4);
        }
    }

    /**
     * Works on all four teams whatever the team count, checking the i-th radio button in team i's
     * group and recording its default color.
     */
    private void applyDefaultColors() {
        int[][] radiogroups = { { R.id.settings_radiogroup_colors_team1 },
        { R.id.settings_radiogroup_colors_team2 },
        { R.id.settings_radiogroup_colors_team3 },
        { R.id.settings_radiogroup_colors_team4 } };
        for (int i = 0; i < 4; ++i) {
            RadioGroup group = (RadioGroup) findViewById(radiogroups[i][0]);
            RadioButton btn = (RadioButton) (group.getChildAt(i));
            // The group listener is already attached, so this check also runs onCheckedChanged and
            // updateNextButton. soundEnabled is still false then because onStart has not yet run,
            // so no sound player is touched.
            btn.setChecked(true);
            GameState.getInstance().getTeams()[i].setColorIndex(defaultColorIndices[i]);
            teamColorSet[i] = true;
        }
    }

    /**
     * Puts the screen in its initial two-team state: the first button is highlighted with no top
     * padding, the team 3 and 4 rows are hidden, and the default colors are applied.
     */
    private void selectDefaultTeamCount() {
        ImageButton b = (ImageButton) (findViewById(R.id.nb_teams_btn1));
        b.setPadding(0, 0, 0, 0);
        b.setImageResource(R.drawable.two_teams_btn_selected);
        selectedTeamsButtonId = R.id.nb_teams_btn1;
        setTeamLayoutsVisibility(View.INVISIBLE, View.INVISIBLE);
        applyDefaultColors();
    }

    private void enableButton(ImageButton btn) {
        btn.setEnabled(true);
        btn.setAlpha(1.0f);
    }

    /**
     * A disabled button ignores clicks and is drawn at half opacity.
     */
    private void disableButton(ImageButton btn) {
        btn.setEnabled(false);
        btn.setAlpha(0.5f);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of any of the four name fields, so a duplicate shows a toast on each
        // keystroke until it is resolved.
        validateTeamNames();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest: at density 1.5, 15
     * dp gives 15*1.5+0.5 = 23.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the main menu through GameUtils instead of the default finish.
        GameUtils.switchActivity(this, MainMenuActivity.class);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton btn = (RadioButton) group.findViewById(checkedId);
        // Ignores a button that reports selected or is disabled.
        if (btn.isSelected() || !btn.isEnabled()) {
            return;
        }
        if (soundEnabled) {
            soundManager.play(tickSoundId);
        }
        // The button's position in its group is the team's color index; for example, the third
        // button sets index 2.
        int groupIndex = group.indexOfChild(btn);
        switch (group.getId()) {
        case R.id.settings_radiogroup_colors_team1:
            GameState.getInstance().getTeams()[0].setColorIndex(groupIndex);
            teamColorSet[0] = true;
            break;
        case R.id.settings_radiogroup_colors_team2:
            GameState.getInstance().getTeams()[1].setColorIndex(groupIndex);
            teamColorSet[1] = true;
            break;
        case R.id.settings_radiogroup_colors_team3:
            GameState.getInstance().getTeams()[2].setColorIndex(groupIndex);
            teamColorSet[2] = true;
            break;
        case R.id.settings_radiogroup_colors_team4:
            GameState.getInstance().getTeams()[3].setColorIndex(groupIndex);
            teamColorSet[3] = true;
            break;
        }
        updateNextButton();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Re-tapping the highlighted count button changes nothing.
        if (viewId == selectedTeamsButtonId) {
            return;
        }
        ImageButton oldBtn = (ImageButton) findViewById(selectedTeamsButtonId);
        int oldDrawable = getButtonImageResource(selectedTeamsButtonId);
        int teams = 2;
        int teamsVisibilityCtrl3 = View.INVISIBLE;
        int teamsVisibilityCtrl4 = View.VISIBLE;
        if (soundEnabled) {
            soundManager.play(sound1Id);
        }
        // Each case restores the previous button's unselected image with 15 dp top padding and
        // draws the tapped one selected with no padding. It also clears colorsChosen so
        // updateNextButton recomputes for the new count. For four teams, team 3 is made visible
        // and team 4 keeps its initial VISIBLE.
        switch (viewId) {
        case R.id.nb_teams_btn1:
            teams = 2;
            teamsVisibilityCtrl3 = View.INVISIBLE;
            teamsVisibilityCtrl4 = View.INVISIBLE;
            colorsChosen = false;
            oldBtn.setPadding(0, dpToPx(15), 0, 0);
            oldBtn.setImageResource(oldDrawable);
            view.setPadding(0, 0, 0, 0);
            ((ImageButton) view).setImageResource(R.drawable.two_teams_btn_selected);
            break;
        case R.id.nb_teams_btn2:
            teams = 3;
            teamsVisibilityCtrl3 = View.VISIBLE;
            teamsVisibilityCtrl4 = View.INVISIBLE;
            colorsChosen = false;
            oldBtn.setPadding(0, dpToPx(15), 0, 0);
            oldBtn.setImageResource(oldDrawable);
            view.setPadding(0, 0, 0, 0);
            ((ImageButton) view).setImageResource(R.drawable.three_teams_btn_selected);
            break;
        case R.id.nb_teams_btn3:
            teams = 4;
            teamsVisibilityCtrl3 = View.VISIBLE;
            colorsChosen = false;
            oldBtn.setPadding(0, dpToPx(15), 0, 0);
            oldBtn.setImageResource(oldDrawable);
            view.setPadding(0, 0, 0, 0);
            ((ImageButton) view).setImageResource(R.drawable.four_teams_btn_selected);
        default:
            teamsVisibilityCtrl3 = View.VISIBLE;
            break;
        }
        selectedTeamsButtonId = viewId;
        setTeamLayoutsVisibility(teamsVisibilityCtrl3, teamsVisibilityCtrl4);
        // The count is stored before the checks so that updateNextButton and validateTeamNames
        // judge exactly the teams now shown.
        GameState.getInstance().setTeamCount(teams);
        updateNextButton();
        validateTeamNames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_settings_p1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Shared handler for home and Next. Next opens the second settings screen through
        // GameUtils.openActivityWithState.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.menu_btn_home:
                    GameUtils.switchActivity(GameSettingsP1Activity.this, MainMenuActivity.class);
                    break;
                case R.id.bottom_menu_btn_next:
                    GameUtils.openActivityWithState(GameSettingsP1Activity.this, GameSettingsP2Activity.class);
                    break;
                default:
                    break;
                }
            }
        };
        //next button
        ImageButton nextButton = (ImageButton) (findViewById(R.id.bottom_menu_btn_next));
        // Next starts disabled until updateNextButton accepts the colors.
        disableButton(nextButton);
        nextButton.setOnClickListener(listener);
        //home button
        View homeButton = findViewById(R.id.menu_btn_home);
        homeButton.setOnClickListener(listener);
        //Compteurs
        colorsChosen = false;
        teamColorSet = new boolean[4];
        teamNameFields = new EditText[4];
        for (int i = 0; i < 4; ++i) {
            teamColorSet[i] = false;
            teamNameFields[i] = null;
        }
        //Initialisation du GameState
        GameState.getInstance().createTeams(getApplicationContext(), 4);
        //Boutons de nombre d'équipes
        findViewById(R.id.nb_teams_btn1).setOnClickListener(this);
        findViewById(R.id.nb_teams_btn2).setOnClickListener(this);
        findViewById(R.id.nb_teams_btn3).setOnClickListener(this);
        //Couleurs d'équipe
        RadioGroup tmp = (RadioGroup) findViewById(R.id.settings_radiogroup_colors_team1);
        tmp.setOnCheckedChangeListener(this);
        tmp = (RadioGroup) findViewById(R.id.settings_radiogroup_colors_team2);
        tmp.setOnCheckedChangeListener(this);
        tmp = (RadioGroup) findViewById(R.id.settings_radiogroup_colors_team3);
        tmp.setOnCheckedChangeListener(this);
        tmp = (RadioGroup) findViewById(R.id.settings_radiogroup_colors_team4);
        tmp.setOnCheckedChangeListener(this);
        //Noms d'équipe
        teamNameFields[0] = (EditText) findViewById(R.id.settings_edittext_name_team1);
        teamNameFields[1] = (EditText) findViewById(R.id.settings_edittext_name_team2);
        teamNameFields[2] = (EditText) findViewById(R.id.settings_edittext_name_team3);
        teamNameFields[3] = (EditText) findViewById(R.id.settings_edittext_name_team4);
        teamNameFields[0].addTextChangedListener(this);
        teamNameFields[1].addTextChangedListener(this);
        teamNameFields[2].addTextChangedListener(this);
        teamNameFields[3].addTextChangedListener(this);
        //Nombre d'équipes et couleurs par défaut
        selectDefaultTeamCount();
        //Set fonts
        Typeface blackFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
        TextView title = (TextView) findViewById(R.id.team_buttons_title_textview);
        title.setTypeface(blackFont);
        TextView data = (TextView) findViewById(R.id.team1_color_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team1_name_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team2_color_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team2_name_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team3_color_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team3_name_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team4_color_textview);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.team4_name_textview);
        data.setTypeface(blackFont);
        // EditText extends TextView, so the name fields take the same font through the TextView
        // cast.
        data = (TextView) findViewById(R.id.settings_edittext_name_team1);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.settings_edittext_name_team2);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.settings_edittext_name_team3);
        data.setTypeface(blackFont);
        data = (TextView) findViewById(R.id.settings_edittext_name_team4);
        data.setTypeface(blackFont);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // soundManager exists here because onStart runs before onResume and onPause in the
        // activity lifecycle.
        soundManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failure to resume playback is only logged, so the screen still opens.
        try {
            soundManager.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh player is built and both sounds are reloaded on every start, because onStop
        // releases the previous one. soundEnabled is then reread, so a sound setting changed
        // elsewhere applies on return.
        soundManager = new SoundPlayer(2, this);
        sound1Id = soundManager.loadSound(R.raw.sound1);
        tickSoundId = soundManager.loadSound(R.raw.sound2_tick);
        //Load settings
        soundEnabled = GameState.getInstance().getSoundOn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player built in onStart; it must not be used again until the next onStart.
        soundManager.release();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}

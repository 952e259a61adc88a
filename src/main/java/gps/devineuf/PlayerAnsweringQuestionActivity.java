/*
 * Shows the current team's question together with three jokers, lets the team select at most one,
 * and on Next spends that joker and opens the Go page. onCreate restores GameState from the intent
 * extras when they are present. It then reads the team and its color, tags the joker layouts,
 * fills the texts, and picks the joker images by purchase state. setupJokerSigns must run before
 * disableUsedJokers, because it sets selectedJokerImage. onClick keeps the selection in
 * selectedJokerId and clickedJokerIndex, which the Next listener reads to call applyJokerChoice.
 * The sound player is built in onStart and released in onStop.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;

import gps.devineuf.game.SoundPlayer;
import gps.devineuf.game.GameUtils;

import java.util.HashSet;

public class PlayerAnsweringQuestionActivity extends Activity implements View.OnClickListener {

    /**
     * Read in onCreate; useJokerChangeQuestion takes the question language code from it.
     */
    private SharedPreferences prefs = null;
    /**
     * Index into GameState's teams array, taken from getCurrentTeam; every team read and write on
     * this page goes through it.
     */
    private int teamIndex;
    /**
     * The team's color index; it selects the header color from team_colors and the image from each
     * image array, so it must be in range for all of them.
     */
    private int colorIndex;
    /**
     * Layout id of the highlighted joker, or 0 when none; onClick compares it with the clicked
     * view to tell a new selection from a deselection.
     */
    private int selectedJokerId;
    /**
     * The sign that onClick switches between its lit image (colorIndex) and its spent image (index
     * 4). It stays null with no joker left, but then all three layouts are disabled and do not
     * deliver clicks.
     */
    private ImageView selectedJokerImage;
    /**
     * 0, 1 or 2 for jokers 1 to 3, or -1 for none. The same number is the slot in the team's
     * jokers-used array and the active joker code that useSelectedJoker dispatches on.
     */
    private int clickedJokerIndex;
    /**
     * True when either the jokers or the premium purchase flag is set; when false, jokers 2 and 3
     * are shown greyed out and their clicks are dropped.
     */
    private boolean jokersV2Purchased;
    private int[] teamColors;
    private FirebaseAnalytics analytics;
    /**
     * Created in onStart and released in onStop, so it exists only while the page is started.
     */
    private SoundPlayer soundPlayer;
    private int soundId;
    private boolean soundEnabled;

    /**
     * Applies the joker chosen in onClick. It costs the team one of its jokers left and marks that joker used,
     * so disableUsedJokers greys it out next time. Only called when clickedJokerIndex is not -1.
     */
    private void applyJokerChoice() {
        // one joker fewer left
        GameState.getInstance().getTeams()[teamIndex].setJokersLeft(GameState.getInstance().getTeams()[teamIndex].getJokersLeft() - 1);

        // mark the joker as used so it is disabled next time
        GameState.getInstance().getTeams()[teamIndex].setJokersUsed(clickedJokerIndex, true);
        Log.v("Checking clicked Index", "Index is: " + clickedJokerIndex);
        // remember which joker was chosen
        GameState.getInstance().setActiveJoker(clickedJokerIndex);

        // useSelectedJoker reads the active joker back from GameState, so it must run after
        // setActiveJoker.
        useSelectedJoker();
    }

    private void applyFonts() {
        // Bold condensed face for the header, round and question texts; the light face below is
        // used for the three joker descriptions.
        Typeface robotoCondensedBoldFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
        ((TextView) findViewById(R.id.team_name)).setTypeface(robotoCondensedBoldFont);
        ((TextView) findViewById(R.id.rounds_textview)).setTypeface(robotoCondensedBoldFont);
        ((TextView) findViewById(R.id.question)).setTypeface(robotoCondensedBoldFont);
        ((TextView) findViewById(R.id.jokers_util_question)).setTypeface(robotoCondensedBoldFont);

        Typeface robotoLightFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-light.ttf", this);
        ((TextView) findViewById(R.id.joker_1_desc)).setTypeface(robotoLightFont);
        ((TextView) findViewById(R.id.joker_2_desc)).setTypeface(robotoLightFont);
        ((TextView) findViewById(R.id.joker_3_desc)).setTypeface(robotoLightFont);
    }

    /**
     * Greys out every joker whose used flag is set. Entry i matches the tag "layout_joker_(i +
     * 1)" set in onCreate, so the tags must exist before this runs. It is skipped with no joker left
     * because setupJokerSigns has already disabled all three.
     */
    private void disableUsedJokers() {

        if (GameState.getInstance().getTeams()[teamIndex].getJokersLeft() != 0) {
            boolean[] jokersUsed = GameState.getInstance().getTeams()[teamIndex].getJokersUsed();

            for (int i = 0; i < jokersUsed.length; i++) {
                if (jokersUsed[i]) {
                    // The tag search starts at layout_basic_container, so the joker layouts must
                    // sit inside it. Example: jokersUsed {false, true, false} matches only i = 1,
                    // so "layout_joker_2" is disabled and drawn at half alpha.
                    View layout = ((LinearLayout) findViewById(R.id.layout_basic_container)).findViewWithTag("layout_joker_" + (i + 1));
                    Log.v("HERE WITH I=", "" + i + "!!!!!!!!!!!!!!!!!!!");

                    Log.v("IDS: ", "2131296473, 2131296476, 2131296473");
                    layout.setEnabled(false);
                    layout.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Left empty on purpose: onClick returns right after calling it, so a locked joker plays no
     * sound and leaves the selection as it is.
     */
    private void ignoreDisabledClick() {
        // clicks on locked jokers are ignored
    }

    /**
     * Replaces the current question with one from the theme chosen by GameState's theme queue.
     */
    private void useJokerChangeQuestion() {
        Log.i("Jokers_2", "Joker Change question");

        // The theme comes from GameState's shared queue, so using this joker moves that queue
        // forward for the rest of the game.
        int nextTheme = GameState.getInstance().themeQueue.next();
        int lang_id = GameUtils.getLanguageCode(prefs);
        Log.i("new_algo", "Lang id: " + lang_id);
        Log.i("new_algo", "Next theme: " + nextTheme);

        String quest = "";
        int questionId = 0;

        Log.i(">", "NEW_QUESTION");

        // One writable connection serves the whole draw loop and is closed once a question is
        // chosen.
        ContentDatabase db = new ContentDatabase(getApplicationContext());
        SQLiteDatabase dba = db.getWritableDatabase();
        // Leaves the loop when an id comes back that is not yet in the used set. That id is
        // recorded there and marked played, so it is not chosen again. A used id is marked played
        // too, so the next draw moves past it; once a skipped one comes back, the theme has no
        // unused question left and it is asked again.
        HashSet<Integer> skippedIds = new HashSet<>();
        for (; ; ) {

            GameState.Question q = db.selectLeastPlayedQuestion(dba, nextTheme, lang_id);
            quest = q.getText();
            questionId = q.getId();
            // Example: used ids {7, 9}. A draw of 7 goes into skippedIds and is marked played,
            // then 9 goes the same way. If 7 comes back, add returns false, so 7 is accepted and
            // the loop ends.
            if (!GameState.getInstance().getUsedQuestionIds().contains(q.getId()) || !skippedIds.add(q.getId())) {
                GameState.getInstance().getUsedQuestionIds().add(q.getId());
                db.markPlayed(dba, q.getId());
                break;
            }
            db.markPlayed(dba, q.getId());
        }

        dba.close();

        // Only GameState is updated; the question TextView on this page keeps the old text,
        // because the joker is applied only as Next leaves the page.
        GameState.getInstance().setQuestionText(quest);
        GameState.getInstance().setQuestionId(questionId);
    }

    private void useJokerPlusTwo() {
        Log.i("Jokers_2", "Joker +2");
        // Only sets the team's plus-two flag; nothing in this class reads it back.
        GameState.getInstance().getTeams()[teamIndex].setPlusTwoJoker(true);
    }

    private void useJokerX2() {
        // Sets the speed multiplier on the shared game state to 2.0 and marks the team's double
        // joker.
        GameState.getInstance().setSpeedMultiplier(2.);
        GameState.getInstance().getTeams()[teamIndex].setDoubleJoker(true);
    }

    private void useSelectedJoker() {

        Bundle params = new Bundle();
        // The codes follow the layout order: 0 is joker 1 (x2), 1 is joker 2 (+2), 2 is joker 3
        // (change question). Each branch logs the same analytics event with its own type before
        // applying the effect, and any other value does nothing.
        if ((GameState.getInstance().getActiveJoker() == 0)) {
            params.putString("type", "joker_x2");
            analytics.logEvent("beta_stats_jokers_used", params);
            useJokerX2();

        } else if ((GameState.getInstance().getActiveJoker() == 2)) {
            params.putString("type", "joker_change_question");
            analytics.logEvent("beta_stats_jokers_used", params);
            useJokerChangeQuestion();
        } else if ((GameState.getInstance().getActiveJoker() == 1)) {
            params.putString("type", "joker_+2");
            analytics.logEvent("beta_stats_jokers_used", params);
            useJokerPlusTwo();
        }
    }

    private boolean isJokerLayout(int layoutId) {
        // Despite its name, this returns true only for a locked joker, that is joker 2 or 3 while
        // jokersV2Purchased is false. Joker 1 is never locked.
        return (!jokersV2Purchased) && ((layoutId == R.id.joker_2_layout) || (layoutId == R.id.joker_3_layout));
    }

    private void populateTexts() {
        String teamName = GameState.getInstance().getTeams()[teamIndex].getName();
        ((TextView) findViewById(R.id.joker_1_desc)).setText(R.string.multiply_joker_desc);
        ((TextView) findViewById(R.id.joker_2_desc)).setText(R.string.add_2_per_answer_joker_desc);
        ((TextView) findViewById(R.id.joker_3_desc)).setText(R.string.other_question_joker_desc);
        // colorIndex must be a valid index into team_colors.
        findViewById(R.id.team_header_layout).setBackgroundColor(teamColors[colorIndex]);
        ((TextView) findViewById(R.id.team_name)).setText(teamName);
        // The round label is the localized prefix, one space, then GameUtils' round text.
        String roundsText = getResources().getString(R.string.round_count_prefix_text) + " " + GameUtils.getRoundText();
        ((TextView) findViewById(R.id.rounds_textview)).setText(roundsText);
        ((TextView) findViewById(R.id.question)).setText(GameState.getInstance().getQuestionText());
    }

    private void setupJokerImagesV1() {
        // Entry colorIndex of the array gives the team-colored image; getResourceId returns 0 when
        // there is no such resource.
        TypedArray colors = getResources().obtainTypedArray(R.array.good_joker_1_img_array);
        ((ImageView) findViewById(R.id.joker_1_img)).setImageResource(colors.getResourceId(colorIndex, 0));
        colors.recycle();
        // Locked jokers are only faded and get the grey image; they stay enabled, so their clicks
        // reach onClick, where isJokerLayout drops them.
        findViewById(R.id.joker_2_layout).setAlpha(0.5f);
        ((ImageView) findViewById(R.id.joker_2_img)).setImageResource(R.drawable.empty_joker_img_grey);
        findViewById(R.id.joker_3_layout).setAlpha(0.5f);
        ((ImageView) findViewById(R.id.joker_3_img)).setImageResource(R.drawable.empty_joker_img_grey);
    }

    private void setupJokerImagesV2() {
        // Each joker takes its team-colored image from its own array; all three arrays are
        // recycled once the images are set.
        TypedArray colors = getResources().obtainTypedArray(R.array.good_joker_1_img_array);
        ((ImageView) findViewById(R.id.joker_1_img)).setImageResource(colors.getResourceId(colorIndex, 0));

        TypedArray colors2 = getResources().obtainTypedArray(R.array.good_joker_3_img_array);
        ((ImageView) findViewById(R.id.joker_2_img)).setImageResource(colors2.getResourceId(colorIndex, 0));

        TypedArray colors3 = getResources().obtainTypedArray(R.array.good_joker_4_img_array);
        ((ImageView) findViewById(R.id.joker_3_img)).setImageResource(colors3.getResourceId(colorIndex, 0));

        colors.recycle();
        colors2.recycle();
        colors3.recycle();
    }

    /**
     * One sign image per joker left, using index 4 for jokers spent. selectedJokerImage is the
     * leftmost sign still lit: 3 left -> sign 1, 2 -> sign 2, 1 -> sign 3. At 0 left it stays
     * null and all three jokers are disabled instead. Counts outside 0..3 leave the signs
     * unchanged.
     */
    private void setupJokerSigns() {
        // Index colorIndex is the lit sign and index 4 the spent sign; the array is recycled at
        // the end whichever branch ran.
        TypedArray colors = getResources().obtainTypedArray(R.array.joker_signs_img_array);
        int jokersLeft = GameState.getInstance().getTeams()[teamIndex].getJokersLeft();

        if (jokersLeft == 3) {
            ((ImageView) findViewById(R.id.joker_sign_img_1)).setImageResource(colors.getResourceId(colorIndex, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_2)).setImageResource(colors.getResourceId(colorIndex, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_3)).setImageResource(colors.getResourceId(colorIndex, 0));
            selectedJokerImage = (ImageView) findViewById(R.id.joker_sign_img_1);

        } else if (jokersLeft == 2) {
            ((ImageView) findViewById(R.id.joker_sign_img_1)).setImageResource(colors.getResourceId(4, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_2)).setImageResource(colors.getResourceId(colorIndex, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_3)).setImageResource(colors.getResourceId(colorIndex, 0));
            selectedJokerImage = (ImageView) findViewById(R.id.joker_sign_img_2);

        } else if (jokersLeft == 1) {
            ((ImageView) findViewById(R.id.joker_sign_img_1)).setImageResource(colors.getResourceId(4, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_2)).setImageResource(colors.getResourceId(4, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_3)).setImageResource(colors.getResourceId(colorIndex, 0));
            selectedJokerImage = (ImageView) findViewById(R.id.joker_sign_img_3);

        } else if (jokersLeft == 0) {
            ((ImageView) findViewById(R.id.joker_sign_img_1)).setImageResource(colors.getResourceId(4, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_2)).setImageResource(colors.getResourceId(4, 0));
            ((ImageView) findViewById(R.id.joker_sign_img_3)).setImageResource(colors.getResourceId(4, 0));
            // With no jokers left, all three layouts are disabled here, so they no longer deliver
            // clicks.
            findViewById(R.id.joker_1_layout).setEnabled(false);
            findViewById(R.id.joker_2_layout).setEnabled(false);
            findViewById(R.id.joker_3_layout).setEnabled(false);
            findViewById(R.id.joker_1_layout).setAlpha(0.5f);
            findViewById(R.id.joker_2_layout).setAlpha(0.5f);
            findViewById(R.id.joker_3_layout).setAlpha(0.5f);
        }
        colors.recycle();
    }

    private void setupNextButton() {
        findViewById(R.id.bottom_menu_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 means no joker is selected, so the team moves on without spending one.
                if (clickedJokerIndex != -1)
                    applyJokerChoice();
                else
                    Log.i("Jokers_2", "In Jokers v2 no bad jokers...");
                // Navigation happens in both cases, after any joker effect has changed GameState,
                // so the next page starts from the updated state.
                GameUtils.openActivityWithState(PlayerAnsweringQuestionActivity.this, GoActivity.class);

            }
        });
    }

    /**
     * Toggles the joker selection. It highlights the clicked joker, and previews the joker it spends
     * by switching the lit sign to the spent image.
     */
    @Override
    public void onClick(View v) {
        // Checked first, so a locked joker returns before the sound plays or the sign array is
        // obtained.
        if (isJokerLayout(v.getId())) {
            ignoreDisabledClick();
            return;
        }

        // Supplies both sign images used below: colorIndex for a lit sign and 4 for a spent one.
        TypedArray colors = getResources().obtainTypedArray(R.array.joker_signs_img_array);

        if (soundEnabled) {
            soundPlayer.play(soundId);
        }

        View jokerTextView = null;
        int id = v.getId();

        // Maps the clicked layout to its joker index and its description text; other views leave
        // without changing the selection.
        if (id == R.id.joker_1_layout) {

            clickedJokerIndex = 0;
            jokerTextView = v.findViewById(R.id.joker_1_desc);
        } else if (id == R.id.joker_2_layout) {
            clickedJokerIndex = 1;
            jokerTextView = v.findViewById(R.id.joker_2_desc);
        } else if (id == R.id.joker_3_layout) {
            clickedJokerIndex = 2;
            jokerTextView = v.findViewById(R.id.joker_3_desc);
        } else {
            return;
        }

        TextView textViewToColor = (TextView) jokerTextView;

        // A joker is already highlighted, so its description is found for recoloring whether this
        // click deselects it or switches to another joker.
        if (selectedJokerId != 0) {

            TextView tempTextView = null;
            // The lookup goes through the clicked view's parent, since the old description lies in
            // a sibling layout, not under v.
            if (selectedJokerId == R.id.joker_1_layout) {
                tempTextView = (TextView) ((View) v.getParent()).findViewById(R.id.joker_1_desc);
            } else if (selectedJokerId == R.id.joker_2_layout) {
                tempTextView = (TextView) ((View) v.getParent()).findViewById(R.id.joker_2_desc);
            } else if (selectedJokerId == R.id.joker_3_layout) {
                tempTextView = (TextView) ((View) v.getParent()).findViewById(R.id.joker_3_desc);
            }

            // Example: clicking joker 1 twice sets clickedJokerIndex to 0 and then -1, and
            // selectedJokerId to joker_1_layout and then 0, and the sign is lit again.
            if (selectedJokerId == v.getId()) {
                // clicking the selected joker again deselects it
                clickedJokerIndex = -1;

                v.setBackgroundColor(Color.TRANSPARENT);
                if (tempTextView != null) {
                    tempTextView.setTextColor(getResources().getColor(R.color.app_blue));
                }

                selectedJokerImage.setImageResource(colors.getResourceId(colorIndex, 0));

                selectedJokerId = 0;

                colors.recycle();
                return;
            }

            ((View) v.getParent()).findViewById(selectedJokerId).setBackgroundColor(Color.TRANSPARENT);
            if (tempTextView != null) {
                tempTextView.setTextColor(getResources().getColor(R.color.app_blue));
            }
        }

        // The selected joker is filled with the team's color and its description turns white.
        v.setBackgroundColor(teamColors[colorIndex]);

        if (textViewToColor != null) {
            textViewToColor.setTextColor(Color.WHITE);
        }

        // With one selection at most, one sign is enough for the preview: it shows spent while any
        // joker is selected.
        selectedJokerImage.setImageResource(colors.getResourceId(4, 0));

        colors.recycle();

        selectedJokerId = v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_bonus_pages_same_layout);
        // The volume keys adjust the music stream while this page is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);

        //Apply game state from saved bundle
        Bundle extras = getIntent().getExtras();

        // The saved state is split on ";;;" into at most 6 parts, and part six (str[5]) is the
        // GameState JSON that becomes the shared instance. The limit keeps any ";;;" inside the
        // JSON in that part. Without extras the existing instance is kept.
        if (extras != null) {
            String activityOrigin = extras.getString("ActivityOrigin");
            Log.i("[CRASH_12]", "ActivityOrigin:" + activityOrigin);
            String gameState = extras.getString("GameState");
            Log.i("[CRASH_12]", "GameState:" + gameState);
            String[] str = gameState.split(";;;", 6);
            Log.i("[CRASH_12]", "string[5]" + str[5]);
            GameState.setInstance(this, new Gson().fromJson(str[5], GameState.class));
        }

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // jokers 2 and 3 are only available after a purchase
        jokersV2Purchased = (GameState.getInstance().getJokersPurchased()) || (GameState.getInstance().getPremiumPurchased());
        // teamIndex, colorIndex and teamColors must be set before populateTexts and the image
        // setup, which all index with them.
        teamIndex = GameState.getInstance().getCurrentTeam();
        colorIndex = GameState.getInstance().getTeams()[teamIndex].getColorIndex();
        teamColors = getResources().getIntArray(R.array.team_colors);

        // Starts with no joker selected and no sign chosen; setupJokerSigns sets the sign later.
        selectedJokerId = 0;
        selectedJokerImage = null;
        clickedJokerIndex = -1;

        // tags used to find the joker layouts again by tag
        findViewById(R.id.joker_1_layout).setTag("layout_joker_1");
        findViewById(R.id.joker_2_layout).setTag("layout_joker_2");
        findViewById(R.id.joker_3_layout).setTag("layout_joker_3");

        populateTexts();
        findViewById(R.id.joker_1_layout).setOnClickListener(this);
        findViewById(R.id.joker_2_layout).setOnClickListener(this);
        findViewById(R.id.joker_3_layout).setOnClickListener(this);

        Log.i("Jokers_2", "mJokersV2Purchased:" + jokersV2Purchased);
        if (!jokersV2Purchased) {
            setupJokerImagesV1();
        } else {
            setupJokerImagesV2();
        }
        // Must come before disableUsedJokers: at 0 left it disables all layouts, and
        // disableUsedJokers then skips its own pass.
        setupJokerSigns();
        disableUsedJokers();
        setupNextButton();
        applyFonts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.v("AT ONPAUSE: ", "printing this message for testing app lifecycle and click events.");
        super.onPause();

        // Pauses playback; soundPlayer exists here because onStart runs before any onPause.
        soundPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from resume is only printed, so the page still resumes without sound.
        try {
            soundPlayer.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new player and sound id are made on each start, and the sound setting is read again,
        // so a changed setting takes effect after the page restarts.
        soundPlayer = new SoundPlayer(1, this);
        soundId = soundPlayer.loadSound(R.raw.sound3_jokers);
        soundEnabled = GameState.getInstance().getSoundOn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player created in onStart; the next onStart builds a fresh one.
        soundPlayer.release();
    }
}

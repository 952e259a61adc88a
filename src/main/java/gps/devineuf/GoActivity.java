/*
 * Shows the hand-over screen that comes before a question. When the launching intent carries
 * extras, it first restores the shared GameState from them. It then fills the screen with the
 * current team's name, colour, round text and question, a sentence naming which team holds the
 * device and which one answers, and pictures chosen from both teams' colour indices. Every read
 * goes through GameState.getInstance(), so that instance must already be set, here or earlier,
 * before the views are filled. Tapping play or the picture opens QuestionActivity through
 * GameUtils.openActivityWithState, while back and home call GameUtils.loadLastGame and then switch
 * to MainMenuActivity.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import gps.devineuf.game.GameUtils;

public class GoActivity extends Activity {

  private SharedPreferences prefs = null;
  boolean isSpecialRound;

  /**
   * Behaves exactly like the home button: it calls GameUtils.loadLastGame first and then switches
   * to the main menu, so leaving by either route goes through that call.
   */
  @Override
  public void onBackPressed() {

    GameUtils.loadLastGame(this);
    GameUtils.switchActivity(this, MainMenuActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_go);

    // GameUtils.isFrench reads the language choice from this file further down;
    // LoadingScreenActivity opens the same file name.
    prefs = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);

    // Check input data
    Bundle b = getIntent().getExtras();
    if (b != null) {
      Log.i("[CRASH_12]", "ActivityOrigin:" + b.getString("ActivityOrigin"));
      Log.i("[CRASH_12]", "GameState:" + b.getString("GameState"));
      // With a limit of 6, split returns at most six fields, and the last one keeps any further
      // ";;;" untouched, so the JSON in field 5 is never cut. The string needs at least five
      // separators: "a;;;b;;;c;;;d;;;e;;;{...}" gives a_Params[5] = "{...}", while fewer
      // separators leave no index 5 and this access throws.
      String[] a_Params = b.getString("GameState").split(";;;", 6);
      Log.i("[CRASH_12]", "string[5]" + a_Params[5]);
      // Replaces the shared GameState with the one decoded from the intent, and every
      // getInstance() call below reads this instance. Without extras, whichever instance was
      // already set stays in use.
      GameState.setInstance(this, new Gson().fromJson(a_Params[5], GameState.class));
    }

    int[] teamColors = getResources().getIntArray(R.array.team_colors);
    int mCurTeam = GameState.getInstance().getCurrentTeam();
    // mCurTeam is used as an index into getTeams(), so the current team number must be lower than
    // the array length.
    String mCurTeamName = GameState.getInstance().getTeams()[mCurTeam].getName();
    // The colour index is used as an index into team_colors, go_img_array and go_football_img_array,
    // and it selects the hand-over picture. It must stay within those arrays.
    int mCurTeamColorIndex = GameState.getInstance().getTeams()[mCurTeam].getColorIndex();

    findViewById(R.id.team_header_layout).setBackgroundColor(teamColors[mCurTeamColorIndex]);
    TextView teamName = (TextView) findViewById(R.id.team_name);
    teamName.setText(mCurTeamName);

    // The text is the prefix resource, one space, then GameUtils.getRoundText().
    String scoreText = getResources().getString(R.string.round_count_prefix_text) + " " + GameUtils.getRoundText();
    ((TextView) findViewById(R.id.rounds_textview)).setText(scoreText);

    isSpecialRound = GameState.getInstance().getNoAdsPurchased() || GameState.getInstance().getPremiumPurchased();

    ((TextView) findViewById(R.id.question)).setText(GameState.getInstance().getQuestionText());

    int mNumTeams = GameState.getInstance().getTeamCount();
    // Wraps back to the first team after the last one: with 3 teams, current 2 gives 0 and current
    // 0 gives 1. With a single team, 0 + 1 equals the count, so the next team is the current team
    // itself.
    final int nextTeamsTurn = GameState.getInstance().getCurrentTeam() + 1 == mNumTeams ? 0 :
      GameState.getInstance().getCurrentTeam() + 1;

    String nextTeamName = GameState.getInstance().getTeams()[nextTeamsTurn].getName();
    int nextTeamColorIndex = GameState.getInstance().getTeams()[nextTeamsTurn].getColorIndex();
    Log.i("help_text", "after nextTeamsTurn=" + nextTeamsTurn + " nextTeamsTurn=" + nextTeamName + " nextTeamColorIndex=" +
      nextTeamColorIndex);

    /**
     * Help question
     */
    String helpQuestion = "";
    if (GameUtils.isFrench(prefs)) {
      // A name that already starts with "Equipe" gets only "L'" so the word is not doubled; any
      // other name gets "L'équipe " in front. The current team's name goes through the same check
      // below.
      helpQuestion += nextTeamName.startsWith("Equipe")? "L'" : "L'équipe ";
      helpQuestion += nextTeamName + " prend en main l'appareil ";
      helpQuestion +=  mCurTeamName.startsWith("Equipe")? "mais c'est l'" : "mais c'est l'équipe ";
      helpQuestion += mCurTeamName + " qui répond à la question!";
    }
    else {
      // Worked example: next team "Lions" and current team "Tigers" give "Team Lions holds the
      // device but it's team Tigers who answers to the question!". A name that starts with "Team"
      // gets no extra prefix.
      helpQuestion += nextTeamName.startsWith("Team")? "" : "Team ";
      helpQuestion += nextTeamName + " holds the device ";
      helpQuestion +=  mCurTeamName.startsWith("Team")? "but it's " : "but it's team ";
      helpQuestion += mCurTeamName + " who answers to the question!";
    }
    ((TextView) findViewById(R.id.help_question)).setText(helpQuestion);

    // Pick the hand-over picture from the current and the next team colors
    Log.e("[COLOR]", "mCurTeamColorIndex: "+mCurTeamColorIndex+", nextTeamColorIndex: "+nextTeamColorIndex);
    // Only pairs of different indices from 0 to 3 select a picture; for example, current 1 and
    // next 3 pick ic_phone_bleue_jaune. Equal indices, or any other value, leave go_hand_img as
    // the layout sets it.
    if (mCurTeamColorIndex==0) { // pink
      if (nextTeamColorIndex==1) { // blue
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_rose_bleue));
      }
      else if (nextTeamColorIndex==2) { // violet
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_rose_violet));
      }
      else if (nextTeamColorIndex==3) { // yellow
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_rose_jaune));
      }
    }
    else if (mCurTeamColorIndex==1) { // blue
      if (nextTeamColorIndex==0) { // pink
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_bleue_rose));
      }
      else if (nextTeamColorIndex==2) { // violet
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_bleue_violet));
      }
      else if (nextTeamColorIndex==3) { // yellow
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_bleue_jaune));
      }
    }
    else if (mCurTeamColorIndex==2) { // violet
      if (nextTeamColorIndex==0) { // pink
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_violet_rose));
      }
      else if (nextTeamColorIndex==1) { // blue
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_violet_bleue));
      }
      else if (nextTeamColorIndex==3) { // yellow
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_violet_jaune));
      }
    }
    else if (mCurTeamColorIndex==3) { // yellow
      if (nextTeamColorIndex==0) { // pink
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_jaune_rose));
      }
      else if (nextTeamColorIndex==1) { // blue
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_jaune_bleue));
      }
      else if (nextTeamColorIndex==2) { // violet
        ((ImageView) findViewById(R.id.go_hand_img)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_jaune_violet));
      }
    }

    // In football mode, the football picture and the green footer are used. Both arrays are indexed by
    // the current team's color index, and getResourceId returns 0 when the entry is missing.
    if (GameState.getInstance().getFootballMode()) {
      // The resource ID is read before recycle() releases the TypedArray, and the array must not
      // be touched after that call.
      TypedArray goImgPics = getResources().obtainTypedArray(R.array.go_football_img_array);
      ((ImageView) findViewById(R.id.go_img)).setImageResource(goImgPics.getResourceId(mCurTeamColorIndex, 0));
      goImgPics.recycle();
      // Only football mode changes the footer; in the other mode the layout's own footer
      // background stays.
      findViewById(R.id.footer).setBackgroundResource(R.drawable.football_green_paper);
    }
    else {
      TypedArray goImgPics = getResources().obtainTypedArray(R.array.go_img_array);
      ((ImageView) findViewById(R.id.go_img)).setImageResource(goImgPics.getResourceId(mCurTeamColorIndex, 0));
      goImgPics.recycle();
    }

    // The play button and the big picture (below) start QuestionActivity in the same way, so
    // either tap moves on to the question.
    findViewById(R.id.bottom_menu_btn_play).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GameUtils.openActivityWithState(GoActivity.this, QuestionActivity.class);
      }
    });

    findViewById(R.id.go_img).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GameUtils.openActivityWithState(GoActivity.this, QuestionActivity.class);
      }
    });


    findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same order as onBackPressed: loadLastGame first, then the switch to the main menu.
        GameUtils.loadLastGame(GoActivity.this);
        GameUtils.switchActivity(GoActivity.this, MainMenuActivity.class);
      }
    });


    // Set the fonts
    Typeface mediumFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
    ((TextView) findViewById(R.id.team_name)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.question)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.rounds_textview)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.help_question)).setTypeface(mediumFont);
  }


}

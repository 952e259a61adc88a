package gps.devineuf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;

import gps.devineuf.game.SoundPlayer;
import gps.devineuf.game.GameUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scores screen shown during sudden death. It draws one bar per team, animates the gain of the
 * team that just played, and picks either the next team to play or the winner, all from the shared
 * GameState.
 */
public class SuddenDeathActivity extends Activity {

    int startBarWidth;
    int targetBarWidth;
    int lastTeamScore;
    ValueAnimator scoreAnimator;
    View lastBarView;
    TextView lastScoreText;
    int pendingScore;
    private boolean suddenDeathStarting;
    int currentTeamIndex;
    private ValueAnimator barAnimator;
    private boolean isFirstFocus;
    SoundPlayer soundPlayer;
    int pointsSoundId;
    private boolean winnerFound;
    private int baseScore;
    private SharedPreferences prefs = null;
    private FirebaseAnalytics analytics;
    private ExecutorService backgroundExecutor;
    private Handler mainHandler;
    boolean soundEnabled;

    /**
     * Picks the next team and round, then resets the per-round GameState. The next question is
     * fetched first, off the main thread, and the next button is enabled only when it arrives.
     * When a winner is found the method returns early, so the reset at the end is skipped.
     */
    private void prepareNextRound() {
        final int nbOfTeams = GameState.getInstance().getTeamCount();
        int newTeamsTurn = GameState.getInstance().getCurrentTeam();
        int roundToPlay;
        int next = GameState.getInstance().themeQueue.next();
        int lang = GameUtils.getLanguageCode(prefs);
        Log.i("new_algo", "Lang id: " + lang);
        Log.i("new_algo", "Next theme: " + next);
        Log.i(">", "NEW_QUESTION");
        loadQuestionAsync(next, lang, new ContentDatabase(getApplicationContext()), question -> applyQuestionResult(question));
        if (!GameState.getInstance().getReverseMode()) {
            Log.v("Inside else ", "of prepare Game State Sudden death");
            Log.v("Inside else ", "Current Team JUST played: " + GameState.getInstance().getCurrentTeam());
            Log.v("Inside else ", "Current Round: " + GameState.getInstance().getCurrentRound());
            Log.v("Inside else ", "nbOfTeams: " + nbOfTeams);
            for (int i = 0; i < nbOfTeams; i++) {
                System.out.println("Team " + i + " In Sudden death: " + GameState.getInstance().getTeams()[i].getInSuddenDeath());
            }

            // Here a team's inSuddenDeath flag marks it as still in contention, since findWinner
            // clears it for trailing teams. The scan moves forward from the team after the current
            // one to the next flagged team.
            boolean nextTeamFound = false;
            newTeamsTurn = GameState.getInstance().getCurrentTeam() + 1;
            roundToPlay = GameState.getInstance().getCurrentRound();

            Log.v("Inside else BEFORE DO", "roundToPlay: " + roundToPlay);
            do {
                Log.v("Inside else ", "got into do while!");
                // Past the last team, so the round is settled. The loop always ends: with no
                // winner, findWinner has flagged the leader, so the rescan from team 0 finds at
                // least that team.
                if (newTeamsTurn == nbOfTeams) {
                    winnerFound = findWinner();

                    if (winnerFound) {                                  // if winner found
                        Log.v("Inside else ", "Winner IS found! ");
                        GameUtils.removeSavedGame(this, GameState.getInstance().getSavedGameId());
                        return;
                    } else {                                            // if winner not found yet
                        Log.v("Inside else ", "Winner NOT found so again in sudden death!");
                        for (int i = 0; i < GameState.getInstance().getTeamCount(); i++) {
                            System.out.println("Team " + i + " In Sudden death: " + GameState.getInstance().getTeams()[i].getInSuddenDeath());
                        }
                        newTeamsTurn = 0;
                        roundToPlay++;                                     // new round
                    }

                } else {
                    if (GameState.getInstance().getTeams()[newTeamsTurn].getInSuddenDeath()) {
                        nextTeamFound = true;
                        Log.v("Inside else ", "Just now OUT of do while!");
                        Log.v("Inside else ", "roundToPlay: " + roundToPlay);
                        Log.v("next team found ->", " ---> " + newTeamsTurn);
                    } else {
                        newTeamsTurn++;
                    }
                }
            } while (!nextTeamFound);

        } else {
            // Reverse mode alternates only teams 0 and 1. Example: turn 0 becomes 1 with team 0
            // current, so team 1 plays next in round currentRound + 1. Then turn 1 becomes 2 with
            // team 1 current, so team 1 stays, the round is unchanged, and the turn count and
            // reverse mode are cleared.
            int reverseModeTurns = GameState.getInstance().getReverseModeTurns() + 1;
            GameState.getInstance().setReverseModeTurns(reverseModeTurns);

            Log.v("Scores activity:", "REVERSE MODE at start. reverseModeTurns=" + reverseModeTurns
                    + "Team just played = " + newTeamsTurn);
            if (reverseModeTurns == 1) {
                if (newTeamsTurn == 1) {
                    roundToPlay = GameState.getInstance().getCurrentRound();
                    Log.v("Scores activity:", "Just changed values: " +
                            "newTeamsTurn=0" +
                            "roundToPlay = " + roundToPlay);
                    newTeamsTurn = 0;
                } else {
                    roundToPlay = GameState.getInstance().getCurrentRound() + 1;
                    Log.v("Scores activity:", "Just changed values: " +
                            "newTeamsTurn=1" +
                            "roundToPlay = " + roundToPlay);
                    newTeamsTurn = 1;
                }
                int otherTeam = (newTeamsTurn + 1) % 2;
            } else {
                roundToPlay = GameState.getInstance().getCurrentRound();
                if (newTeamsTurn != 1) {
                    newTeamsTurn = 0;
                    roundToPlay++;
                }
                GameState.getInstance().setReverseModeTurns(0);
                GameState.getInstance().setReverseMode(false);
            }
        }

        // Reached only when play continues. Each turn starts with no speed multiplier, a 60-second
        // timer and no active joker.
        GameState.getInstance().setCurrentTeam(newTeamsTurn);
        GameState.getInstance().setCurrentRound(roundToPlay);
        GameState.getInstance().setSpeedMultiplier(1);
        GameState.getInstance().setTimerSeconds(60);
        GameState.getInstance().setActiveJoker(-1);
        GameState.getInstance().onRoundStart(-1);

    }

    /**
     * Second bar animation, used only when a speed multiplier changed the score. It reads
     * lastBarView, lastScoreText, both widths and pendingScore. BarAnimationEndListener sets all
     * of these before it calls animateLastTeamScore.
     */
    private void animateScoreBar() {
        barAnimator = ValueAnimator.ofInt(startBarWidth, targetBarWidth);
        barAnimator.setDuration(1000);
        barAnimator.setStartDelay(300);
        barAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int width = (int) animator.getAnimatedValue();
                ViewGroup.LayoutParams params = lastBarView.getLayoutParams();
                params.width = width;
                lastBarView.requestLayout();
            }
        });
        barAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Negative scores are shown as 0.
                int displayScore = pendingScore >= 0 ? pendingScore : 0;
                lastScoreText.setText(
                        displayScore + " Pts");
                if (soundEnabled) {
                    soundPlayer.play(pointsSoundId);
                }
            }
        });
        barAnimator.start();
    }

    /**
     * Scales the gain text up to 1.5x and back once, taking 1 s each way after a 100 ms offset.
     * onAnimationRepeat fires once, at the turning point, so the second bar animation starts
     * midway.
     */
    final void animateLastTeamScore() {
        TextView sc = (TextView) findViewById(R.id.score_of_last_team);
        ScaleAnimation anim = new ScaleAnimation(
                1f, 1.5f, // Start and end values for the X axis scaling
                1f, 1.5f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setStartOffset(100);
        anim.setRepeatCount(1);

        sc.setAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
                animateScoreBar();
            }
        });

        sc.startAnimation(anim);
    }

    /**
     * True when sudden death is not just starting and the last team either gained points or lost
     * points from a positive score. Example: a loss with baseScore 0 gives false, because the bar
     * is already at 0.
     */
    final boolean shouldAnimateScore() {
        return !suddenDeathStarting && (lastTeamScore > 0 || lastTeamScore < 0 && baseScore > 0);
    }

    /**
     * A single-thread executor keeps fetches in order. The result is posted back to the main
     * thread, where the callback may touch views.
     */
    private void loadQuestionAsync(int themeId, int languageId, ContentDatabase db, ScoresActivity.QuestionCallback callback) {
        backgroundExecutor.execute(() -> fetchQuestionInBackground(themeId, languageId, db, callback));
    }

    /**
     * Adds one row per shown team, at most four, each with a bar scaled to biggestScore. Needs
     * currentTeamIndex, lastTeamScore and baseScore already set. Each bar is sized by
     * TeamBarLayoutListener, because the wrapper's width is known only after layout.
     */
    private void addTeamRows(LinearLayout layout) {
        LayoutInflater layoutInflater = getLayoutInflater();
        int teamCount = GameState.getInstance().getTeamCount();
        int[] allTeamsScore = new int[teamCount];
        for (int i = 0; i < teamCount; i++) {
            allTeamsScore[i] = GameState.getInstance().getTeams()[i].getScore();
        }
        // Compute biggest score among all teams
        int biggestScore = GameUtils.maxScore(teamCount, allTeamsScore);
        // If the highest score is from a negative score gain, set biggestScore to baseScore (before updating)
        if (biggestScore < baseScore) {
            // The current bar starts at baseScore / biggestScore of the width. Keeping
            // biggestScore at or above baseScore stops that start width from exceeding the parent
            // after a loss.
            biggestScore = baseScore;
        }

        // Check if speed bonus was on
        double scoreRatio = GameState.getInstance().getSpeedMultiplier();
        // Example: a gain of 4 with multiplier 1.5 raises the scale to at least 6.
        if (scoreRatio != 1) {
            // if so recompute the biggest potential score under these conditions
            int potScore = (int) (lastTeamScore * GameState.getInstance().getSpeedMultiplier());
            if (biggestScore < potScore) {
                biggestScore = potScore;
            }
        }

        // Before sudden death, or on its first screen, every team is shown.
        // Otherwise only teams still in contention are shown.
        for (int i = 0; i <= 3; i++) {
            boolean shouldAddTeam = i < GameState.getInstance().getTeamCount() && (
                    !GameState.getInstance().getSuddenDeath() ||
                            suddenDeathStarting ||
                            GameState.getInstance().getTeams()[i].getInSuddenDeath());

            if (shouldAddTeam) {
                // Using XML scores_page_team_layout
                View row = layoutInflater.inflate(R.layout.scores_page_team_layout, layout, /* attachToRoot */ false);

                int colorIndex = GameState.getInstance().getTeams()[i].getColorIndex();
                // Colour follows the team's colour index, not the team's index.
                int teamColor = getResources().getIntArray(R.array.team_colors)[colorIndex];

                // Name of team & score
                final TextView name = (TextView) row.findViewById(R.id.team_name_textview);
                name.setTextColor(teamColor);
                name.setText(GameState.getInstance().getTeams()[i].getName());
                // team score
                TextView score = (TextView) row.findViewById(R.id.team_score_textview);
                score.setTextColor(teamColor);
                // Set the fonts
                Typeface fontMedium = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
                name.setTypeface(fontMedium);
                score.setTypeface(fontMedium);

                // Colored bar under name representing team's score for this round
                View barImage = row.findViewById(R.id.team_bar_imageview);
                barImage.setBackgroundColor(teamColor);

                // Keep real score
                int intScore = GameState.getInstance().getTeams()[i].getScore();
                // While play continues, only the team that just played stays at full opacity.
                if (i != currentTeamIndex && !suddenDeathStarting) {
                    score.setText(intScore + " Pts");
                    row.setAlpha(0.5f);
                } else {
                    // When animated, the text starts from the score before this turn and
                    // BarAnimationEndListener writes the final value. Otherwise negatives are
                    // shown as 0.
                    score.setText((shouldAnimateScore() ? baseScore : intScore >= 0 ? intScore : 0) + " Pts");
                }
                // Set width
                final LinearLayout scoreLayout = (LinearLayout) row.findViewById(R.id.team_bar_wrapper);
                // ViewTreeObserver allows us to wait for the view to be laid out before getting its size.
                // This is needed because layouts happen asynchronously.
                scoreLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new TeamBarLayoutListener(this, scoreLayout, intScore, biggestScore, barImage, i, score, scoreRatio));

                // add new team to list of teams
                layout.addView(row);
            }
        }
    }

    /**
     * Returns true only when one team holds the top score alone. Teams below the leader lose
     * inSuddenDeath and drop out. On a tie, the first leader is flagged and tied teams keep their
     * flag. Example: scores 5, 3, 5 are a tie; team 1 is cleared and team 0 is flagged.
     */
    private boolean findWinner() {

        boolean winner = false;

        final int nbOfTeams = GameState.getInstance().getTeamCount();
        int[] allTeamsScore = new int[nbOfTeams];
        for (int i = 0; i < nbOfTeams; i++)
            allTeamsScore[i] = GameState.getInstance().getTeams()[i].getScore();

        int biggestIndex = 0;
        for (int i = 0; i < nbOfTeams; i++) {
            // Strict < keeps the first index among equal top scores.
            if (allTeamsScore[biggestIndex] < allTeamsScore[i]) biggestIndex = i;
        }

        boolean isEgalite = false;
        for (int i = 0; i < nbOfTeams; i++) {
            if (i != biggestIndex) {
                if (allTeamsScore[i] == (allTeamsScore[biggestIndex]))
                    isEgalite = true;
                else {
                    if (GameState.getInstance().getTeams()[i].getInSuddenDeath())
                        GameState.getInstance().getTeams()[i].setInSuddenDeath(false);
                }
            }
        }
        if (isEgalite) {
            GameState.getInstance().getTeams()[biggestIndex].setInSuddenDeath(true);
        } else {
            // The winner's index is recorded.
            GameState.getInstance().setWinnerIndex(biggestIndex);
            winner = true;
        }
        return winner;
    }

    /**
     * Runs on backgroundExecutor, so the callback is posted to the main thread.
     */
    private void fetchQuestionInBackground(int themeId, int languageId, ContentDatabase db, ScoresActivity.QuestionCallback callback) {
        GameState.Question nextQuestion = GameUtils.nextQuestion(themeId, languageId, db);
        mainHandler.post(() -> callback.onQuestionLoaded(nextQuestion));
    }

    private void applyQuestionResult(GameState.Question question) {
        GameState.getInstance().setQuestionText(question.getText());
        GameState.getInstance().setQuestionId(question.getId());
        Log.i("[anr_fix]", "next_question:" + question.getText());
        // onCreate saved the game before this question came; a game with a winner has no save
        if (!winnerFound) GameUtils.saveGame(this);
        // The next button becomes usable only once a question is ready.
        findViewById(R.id.bottom_menu_btn_next).setAlpha(1.0f);
        findViewById(R.id.bottom_menu_btn_next).setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main menu rather than the previous screen.
        GameUtils.switchActivity(this, MainMenuActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudden_death);
        backgroundExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Typeface robotoFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

        // Read once here. The stored flag is cleared in the finished branch below, while
        // suddenDeathStarting keeps its value for this screen.
        suddenDeathStarting = GameState.getInstance().getSuddenDeathStarting();

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        analytics.logEvent("beta_stats_sudden_death_occured", null);

        prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            Log.i("[CRASH_12]", "ActivityOrigin:" + bundle.getString("ActivityOrigin"));
            Log.i("[CRASH_12]", "GameState:" + bundle.getString("GameState"));


            // The extra holds fields joined by ";;;". Field 5 replaces the shared GameState, so at
            // least six fields are required.
            String[] string = bundle.getString("GameState").split(";;;", 6);

            Log.i("[CRASH_12]", "string[5]"+string[5]);

            GameState.setInstance(this, new Gson().fromJson(string[5], GameState.class));
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        soundEnabled = GameState.getInstance().getSoundOn();

        // Prevents scores bars animation to run later when focus changed while scores page has not yet been seen
        // the first time when focus gained, launches score bars animation
        isFirstFocus = true;
        winnerFound = false;

        // Must run before addTeamRows, which reads these values. lastTeamScore is this turn's gain
        // (turn score) and baseScore is the score before it. Example: score 7 with 3 correct
        // gives baseScore 4.
        currentTeamIndex = GameState.getInstance().getCurrentTeam();
        int colorIndex = GameState.getInstance().getTeams()[currentTeamIndex].getColorIndex();
        int color = getResources().getIntArray(R.array.team_colors)[colorIndex];
        lastTeamScore = GameState.getInstance().getTeams()[currentTeamIndex].getTurnScore();
        baseScore = GameState.getInstance().getTeams()[currentTeamIndex].getScore() - lastTeamScore;
        // Score gain of last team
        TextView lastTeamView = (TextView) findViewById(R.id.score_of_last_team);

        LinearLayout teamLayouts = (LinearLayout) findViewById(R.id.team_layouts_container);

        addTeamRows(teamLayouts);

        // If the last team really missed all its questions it's over so ensure the score is set to 0 and not -X
        if (GameState.getInstance().getTeams()[currentTeamIndex].getScore() < 0) {
            // Runs after addTeamRows, so rows and listeners keep the unclamped score and clamp it
            // only when displaying.
            GameState.getInstance().getTeams()[currentTeamIndex].setScore(0);
        }

        if (suddenDeathStarting) {

            ((ImageButton) findViewById(R.id.bottom_menu_btn_next)).setImageResource(R.drawable.sudden_death_next_winner);
            // Cacher le bouton 'retourner au menu principale'
            findViewById(R.id.bottom_menu_btn_home).setVisibility(View.INVISIBLE);

            findViewById(R.id.sudden_death_popup_layout).setVisibility(View.VISIBLE);
            Typeface fontMedium = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
            TextView popup_desc = (TextView) findViewById(R.id.sudden_death_page_popup_desc);
            popup_desc.setTypeface(fontMedium);

            GameState.getInstance().setSuddenDeathStarting(false);

            if (soundEnabled) {
                MediaPlayer mp = MediaPlayer.create(this, R.raw.sound10_sudden_death);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player frees itself once playback ends.
                        mp.reset();
                        mp.release();
                    }
                });
            }
        } else {
            lastTeamView.setText(Integer.toString(lastTeamScore) + " Pts");
            lastTeamView.setTextColor(color);
            lastTeamView.setTypeface(robotoFont);

            // Compte a rebours des rounds
            String scoreBT = getResources().getString(R.string.round_count_prefix_text) + " " + GameUtils.getRoundText();
            TextView scoreBTView = (TextView) findViewById(R.id.rounds_textview);
            scoreBTView.setText(scoreBT);
            scoreBTView.setTextColor(color);
            scoreBTView.setTypeface(robotoFont);

            // Disabled until applyQuestionResult sets the next question
            findViewById(R.id.bottom_menu_btn_next).setAlpha(0.5f);
            findViewById(R.id.bottom_menu_btn_next).setEnabled(false);

            // May set winnerFound and remove the saved game.
            prepareNextRound();
        }

        // Nothing is saved once a winner exists, because prepareNextRound already removed the
        // saved game.
        if (!winnerFound) GameUtils.saveGame(this);

        // When both bottom buttons are clicked
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_menu_btn_home:
                        GameUtils.switchActivity(SuddenDeathActivity.this, MainMenuActivity.class);
                        break;
                    case R.id.bottom_menu_btn_next:
                        // A winner leads to the results screen. Otherwise, with jokers on, the jokers
                        // screen starts the next turn, and without them GoActivity.
                        if (winnerFound) {
                            GameUtils.openActivityWithState(SuddenDeathActivity.this, WinnerActivity.class);
                        } else {
                            if (GameState.getInstance().getJokersOn()) {
                                GameUtils.openActivityWithState(SuddenDeathActivity.this, PlayerAnsweringQuestionActivity.class);
                            } else {
                                GameUtils.openActivityWithState(SuddenDeathActivity.this, GoActivity.class);
                            }
                        }
                }
            }
        };
        findViewById(R.id.bottom_menu_btn_next).setOnClickListener(onClickListener);
        findViewById(R.id.bottom_menu_btn_home).setOnClickListener(onClickListener);

        Typeface fontMedium = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
        TextView scoresPageTitle = ((TextView) findViewById(R.id.scores_title_textview));
        scoresPageTitle.setTypeface(fontMedium);
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            soundPlayer.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initialize sounds
        soundPlayer = new SoundPlayer(2, this);
        // The sound player is rebuilt on every onStart and released in onStop. onPause and
        // onResume act on that instance.
        pointsSoundId = soundPlayer.loadSound(R.raw.sound8_points_awarded);
        soundPlayer.loadSound(R.raw.sound2_tick);
    }

    @Override
    protected void onStop() {
        super.onStop();
        soundPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backgroundExecutor.shutdown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain starts the bar animation, so later focus changes do not replay
        // it. This relies on TeamBarLayoutListener having built scoreAnimator by then, which it
        // does only when shouldAnimateScore is true.
        if (hasFocus && isFirstFocus) {
            isFirstFocus = false;
            if (shouldAnimateScore()) {
                scoreAnimator.start();
            }
        }
    }

}

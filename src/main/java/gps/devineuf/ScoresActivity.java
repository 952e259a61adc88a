package gps.devineuf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the scores after a team's turn, animates the bar of the team that just played, prepares
 * the next turn and loads its question in the background. The next button stays disabled until
 * that question is set.
 */
public class ScoresActivity extends Activity {

	/** True until the window gets focus for the first time. */
	private boolean firstFocus;

	/** Current team that is in round. */
	int currentTeamIndex;
	/** Bar of current team that is in round. */
	View currentBar;
	/** This is memorized until the "round" animation end animation listener 
	 *  actually kicks in. */
	TextView scoreTextView;
	/** Bar width in pixels when the second animation starts. */
	int startBarWidth;
	/** Bar width in pixels when the second animation ends. */
	int targetBarWidth;
	/** The next score to set when the animation finishes. */
	int pendingScore;

	/** Score that was earned in the round for the last team. */
	int lastTeamScore;
	/** Game is over. */
	private boolean gameOver;
	/** Game has a winner. */
	private boolean hasWinner;
	/** Sound on/off. */
	boolean soundEnabled;

	private SharedPreferences prefs = null;

	/** No-ads or premium purchased. */
	boolean fullScreenAds;
	/** Show ads. */
	boolean showBannerAds;

	/** Sound player for the points awarded sound. */
	SoundPlayer soundPlayer;
	/** Sound resource ID. */
	int soundId;

	/** Animates the current team's bar; started when the window first gets focus. */
	ValueAnimator scoreAnimator;
	/** Bar animator. */
	private ValueAnimator barAnimator;

	/** Base score of the team in the round. */
	private int baseScore;

	/** Executor for background tasks, if needed. */
	private ExecutorService executor;
	/** For posting stuff on the main thread. */
	private Handler handler; 	


	/**
	 * Set the next question etc.
	 */
	private void prepareRound() {

		final int totalTeams = GameState.getInstance().getTeamCount();
		final int previousTeam = GameState.getInstance().getCurrentTeam();

		// Get the next theme and start fetching the question
		final int nextTheme = GameState.getInstance().themeQueue.next();
		int langId = GameUtils.getLanguageCode(prefs);
		Log.i("new_algo", "Lang id: " + langId);
		Log.i("new_algo", "Next theme: " + nextTheme);

		Log.i(">", "NEW_QUESTION");

		// The content database is queried on a background thread.
		final ContentDatabase db = new ContentDatabase(getApplicationContext());
		// The result arrives on the main thread through applyNextQuestion, which is the only place
		// that enables the next button.
		startQuestionLoad(nextTheme, langId, db, this::applyNextQuestion); 

		// Set the new values. Change the team and round.
		int newTeamsTurn = 0;
		int roundToPlay = 0;

		// Reverse mode
		if (GameState.getInstance().getReverseMode()) { 

			// In reverse mode the turns are counted. From the second turn on, the count goes back to
			// 0 and reverse mode ends.
			int reverseModeTurns = GameState.getInstance().getReverseModeTurns();
			reverseModeTurns++;
			GameState.getInstance().setReverseModeTurns(reverseModeTurns);
			Log.v("Scores activity:", "REVERSE MODE at start. newNbQuestions=" + reverseModeTurns + "Team just played = " + previousTeam);

			if (reverseModeTurns == 1) {

				// Switching between 2 teams
				if (previousTeam == 1) {
					newTeamsTurn = 0;
					roundToPlay = GameState.getInstance().getCurrentRound();
				} else {
					newTeamsTurn = 1;
					roundToPlay = GameState.getInstance().getCurrentRound() + 1;
				}
				Log.v("Scores activity:", "Just changed values: newTeamsTurn=" + newTeamsTurn +
						"roundToPlay = " + roundToPlay);

				// We're now playing the other team
				newTeamsTurn = (newTeamsTurn + 1) % 2;

			} else {

				if (previousTeam == 1) {
					roundToPlay = GameState.getInstance().getCurrentRound();
				} else {
					roundToPlay = GameState.getInstance().getCurrentRound() + 1;
					if (roundToPlay > GameState.getInstance().getRoundCount()) {
						// The game is finished.
						gameOver = true;
					}
				}

				// Reset reverse mode
				GameState.getInstance().setReverseModeTurns(0);
				GameState.getInstance().setReverseMode(false);
			}

		} else {

			// Move on to the next team; after the last team the next round starts
			newTeamsTurn = GameState.getInstance().getCurrentTeam() + 1;
			roundToPlay = GameState.getInstance().getCurrentRound();

			// Wrapping past the last team starts a new round. With 3 teams and current team 2, the
			// turn goes to team 0 and the current round goes up by one.
			if (newTeamsTurn == totalTeams) {
				// Finished round, restart to team 1
				newTeamsTurn = 0;

				// Increase round number
				roundToPlay++;
				// With 5 rounds, finishing round 5 gives 6 > 5 and ends the game.
				if (roundToPlay > GameState.getInstance().getRoundCount()) {
					gameOver = true;
					hasWinner = GameUtils.determineRoundWinner();

					if (hasWinner) {
						Log.i("Jokers_2", "Winner!");
						Log.v("Winner", "Winner found with GameId: " + GameState.getInstance().getSavedGameId());
						GameUtils.removeSavedGame(this, GameState.getInstance().getSavedGameId());
						// Returning here leaves the current team, round and timer unchanged and
						// removes the saved game. onCreate then skips saving because hasWinner is set.
						return;
					} else {
						Log.i("Jokers_2", "No winner...");
					}
				}


			}
		}

		GameState.getInstance().setCurrentTeam(newTeamsTurn);
		GameState.getInstance().setCurrentRound(roundToPlay);

		// Reset timer for the next team to go
		GameState.getInstance().setSpeedMultiplier(1);
		GameState.getInstance().setTimerSeconds(60);
		GameState.getInstance().setActiveJoker(-1);
		GameState.getInstance().onRoundStart(-1);
	}


	/**
	 * Animates the current team's bar to its final width.
	 */
	private void animateScoreBar() {

		// This is the second bar animation, started from the pulse's repeat. The widths
		// are set by BarAnimationEndListener.
		this.barAnimator = ValueAnimator.ofInt(startBarWidth, targetBarWidth);
		this.barAnimator.setDuration(1000);
		this.barAnimator.setStartDelay(300);
		this.barAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		this.barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator valueAnimator) {
				currentBar.getLayoutParams().width = (Integer)valueAnimator.getAnimatedValue();
				currentBar.requestLayout();
			}
		});
		this.barAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Negative totals are displayed as 0.
				final int score = pendingScore >= 0 ? pendingScore : 0;
				ScoresActivity.this.scoreTextView.setText(score + " Pts");
				if (ScoresActivity.this.soundEnabled) {
					ScoresActivity.this.soundPlayer.play(soundId);
				}
			}
		});
		this.barAnimator.start();
	}


	/**
	 * Make the last team's score pulse.
	 */
	final void pulseLastTeamScore() {

		final TextView last = (TextView)this.findViewById(R.id.score_of_last_team);
		// Scales from 1 to 1.5 around the text's centre, then back once. The repeat fires 1100 ms
		// in (100 ms offset plus 1000 ms), at the largest size, and that is when the bar animation
		// starts.
		final ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatMode(ScaleAnimation.REVERSE);
		anim.setStartOffset(100);
		anim.setRepeatCount(1);
		last.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(final Animation animation) { }

			@Override
			public void onAnimationRepeat(final Animation animation) {
				ScoresActivity.this.animateScoreBar();
			}

			@Override
			public void onAnimationStart(final Animation animation) { }
		});
		last.startAnimation(anim);
	}


	/**
	 * @return true if the score must be animated.
	 */
	final boolean shouldAnimateLastScore() {
		// Animate when points were earned, or when points were lost from a positive base. With
		// base 0 and -2 points, the score stays at 0, so nothing moves. With base 3 and -2 points,
		// the bar shrinks.
		return this.lastTeamScore > 0
				|| this.lastTeamScore < 0 && this.baseScore > 0;
	}


	private void startQuestionLoad(final int theme, final int lang,
								   final ContentDatabase db,
								   final QuestionCallback callback) {
		// The executor has a single thread, so question loads run one after another.
		executor.execute(() -> loadQuestion(theme, lang, db, callback));
	}


	private void addTeamBars(LinearLayout scoresLayoutContainer) {

		final LayoutInflater inflater = this.getLayoutInflater();
		final int totalTeams = GameState.getInstance().getTeamCount();
		final int[] teamScores = new int[totalTeams];
		for (int i = 0; i < teamScores.length; ++i)
			teamScores[i] = GameState.getInstance().getTeams()[i].getScore();
		// Bars are scaled against the largest of all team scores, the current team's base score
		// and, with a multiplier, the multiplied round score. The longest of these fills the
		// wrapper.
		int biggestScore = GameUtils.maxScore(totalTeams, teamScores);

		if (biggestScore < this.baseScore)
			biggestScore = this.baseScore;

		double multiplier = GameState.getInstance().getSpeedMultiplier();
		if (multiplier != 1) {
			// Example: multiplier 2 and 3 round points give 6. The bar of the later multiplied
			// animation is scaled against this.
			final int multipliedScore = (int)(this.lastTeamScore * GameState.getInstance().getSpeedMultiplier());
			if (biggestScore < multipliedScore)
				biggestScore = multipliedScore;
		}

		int currentTeamScore;
		final int[] teamColors = this.getResources().getIntArray(R.array.team_colors);
		TextView teamScoreTextView;
		int teamColor;
		TextView teamNameTextView;
		View barImageView;
		LinearLayout teamBarLayout;
		// This caps us at 4 teams
		final int[] teams = {0, 1, 2, 3};
		for (int team : teams) {
			if (team < GameState.getInstance().getTeamCount()) {
				// A team gets a bar before sudden death, on its first screen, or while that team is
				// in it.
				if (!GameState.getInstance().getSuddenDeath()
						|| GameState.getInstance().getSuddenDeathStarting()
						|| GameState.getInstance().getTeams()[team].getInSuddenDeath()) {

					// Inflate the layout with the score information for one team
					View layout = inflater.inflate(R.layout.scores_page_team_layout,
							scoresLayoutContainer, false);

					// Set the team name and color
					int colorIndex = GameState.getInstance().getTeams()[team].getColorIndex();
					// The colour follows the team's colour index, not the team's index.
					teamColor = teamColors[colorIndex];
					// Team name
					teamNameTextView = (TextView)layout.findViewById(R.id.team_name_textview);
					teamNameTextView.setTextColor(teamColor);
					teamNameTextView.setText(GameState.getInstance().getTeams()[team].getName());

					// Team score text
					teamScoreTextView = (TextView)layout.findViewById(R.id.team_score_textview);
					teamScoreTextView.setTextColor(teamColor);

					Typeface font = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
					teamNameTextView.setTypeface(font);
					teamScoreTextView.setTypeface(font);

					// Team bar and its color the length will be set later when we have got its layout
					barImageView = layout.findViewById(R.id.team_bar_imageview);
					barImageView.setBackgroundColor(teamColor);
					currentTeamScore = GameState.getInstance().getTeams()[team].getScore();

					if (team != this.currentTeamIndex) {
						// Just put the correct score, no animation, zero has a bar too
						teamScoreTextView.setText(currentTeamScore + " Pts");
						// Teams other than the one that just played are dimmed.
						layout.setAlpha(0.5f);
					} else {
						// Current team - do we have an animating score?
						if (this.shouldAnimateLastScore()) {
							// The final score is shown when the animation ends
							teamScoreTextView.setText(this.baseScore + " Pts");
						} else {
							// Simple non-animating score
							teamScoreTextView.setText((currentTeamScore >= 0 ? currentTeamScore : 0) + " Pts");
						}
					}

					// This uses a view tree observer to get accurate width estimation
					// if layout sizes change
					teamBarLayout = (LinearLayout)layout.findViewById(R.id.team_bar_wrapper);
					// Widths are only known after layout, so TeamBar sizes the bar, and for the
					// current team builds scoreAnimator, once the wrapper has been laid out.
					teamBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
							new TeamBar(this, teamBarLayout, currentTeamScore,
									biggestScore, barImageView, team, teamScoreTextView, multiplier));

					scoresLayoutContainer.addView(layout);
				}
			}
		}
	}


	/**
	 * Fetch the next question for the next round from the content database.
	 *
	 * @param theme the theme to get
	 * @param lang the language id to use
	 * @param db the database to use
	 * @param callback the callback that handles the result
	 */
	private void loadQuestion(final int theme, final int lang,
							  final ContentDatabase db,
							  final QuestionCallback callback) {

		// Runs on the executor thread. Views may only be touched on the main thread, hence the
		// post.
		final GameState.Question question = GameUtils.nextQuestion(theme, lang, db);

		// The callback must be executed on the main thread.
		this.handler.post(() -> callback.onQuestionLoaded(question));
	}


	/**
	 * Applies the next question to GameState.
	 *
	 * @param question question to apply
	 */
	private void applyNextQuestion(GameState.Question question) {

		// Set the next question and its id in the game state
		GameState.getInstance().setQuestionText(question.getText());
		GameState.getInstance().setQuestionId(question.getId());
		Log.i("[anr_fix]", "next_question:" + question.getText());
		// onCreate saved the game before this question came; a game with a winner has no save
		if (!this.hasWinner)
			GameUtils.saveGame(this);

		// onCreate disables this button, so the next screen can't open before the question is in
		// GameState.
		View button = findViewById(R.id.bottom_menu_btn_next);
		button.setAlpha(1);
		button.setEnabled(true);
	}


	/**
	 * When back is pressed go to main menu.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		GameUtils.switchActivity(this, MainMenuActivity.class);
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scores);

		// Threads and results
		executor = Executors.newSingleThreadExecutor();
		handler = new Handler(Looper.getMainLooper());

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Log.i("[CRASH_12]", "ActivityOrigin:" + extras.getString("ActivityOrigin"));
			Log.i("[CRASH_12]", "GameState:" + extras.getString("GameState"));
			// The sixth ";;;"-separated field of the GameState extra replaces the shared
			// GameState. Everything below reads that instance, so this must come first.
			final String[] parts = extras.getString("GameState").split(";;;", 6);
			Log.i("[CRASH_12]", "string[5]" + parts[5]);
			GameState.setInstance(this, new Gson().fromJson(parts[5], GameState.class));
		}

		// prepareRound reads the language from these preferences, so they must be loaded before it
		// runs.
		this.prefs = this.getSharedPreferences("PREF_FILE", MODE_PRIVATE);

		// Keep the screen from dimming
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final Typeface font = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

		// Allow changing media volume with the hardware buttons
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.soundEnabled = GameState.getInstance().getSoundOn();

		// The bar animation starts on the first window focus
		this.firstFocus = true;

		/*
		 * NO ADS?
		 */
		this.showBannerAds = false;
		this.fullScreenAds = GameState.getInstance().getNoAdsPurchased()
				|| GameState.getInstance().getPremiumPurchased();

		if (GameState.getInstance().getFootballMode())
			this.findViewById(R.id.footer).setBackgroundResource(R.drawable.football_green_paper);

		/*
		 * SHOULD SHOW ADS?
		 */
		if (!this.fullScreenAds)
			this.showBannerAds = true;
		Log.w("ADS_beta", "mFullScreenAds: " + this.showBannerAds);

		/*
		 * SHOULD SHOW THE BANNER? Only if we have less than 4 teams
		 */
		if (GameState.getInstance().getTeamCount() < 4) {
			Log.w("ADS_beta", "Showing banner");
		} else {
			Log.w("ADS_beta", "Too many teams to show banner");
		}

		/*
		 * Toggled when we really know the game is over
		 */
		this.gameOver = false;
		this.hasWinner = false;

		// Determine the colors of this team
		this.currentTeamIndex = GameState.getInstance().getCurrentTeam();
		// The current team is read before prepareRound moves the turn on. currentTeamIndex
		// therefore keeps the team that just played.
		final int colorIndex = GameState.getInstance().getTeams()[this.currentTeamIndex].getColorIndex();
		final int teamColors[] = this.getResources().getIntArray(R.array.team_colors);
		final int teamColor = teamColors[colorIndex];

		// Example: score 7 with 3 points this round gives a base score of 4.
		this.lastTeamScore = GameState.getInstance().getTeams()[this.currentTeamIndex].getTurnScore();
		// Score before this round
		this.baseScore = GameState.getInstance().getTeams()[this.currentTeamIndex].getScore() - this.lastTeamScore;
		final TextView lastTeamScoreText = (TextView)this.findViewById(R.id.score_of_last_team);
		lastTeamScoreText.setText(Integer.toString(this.lastTeamScore) + " Pts");
		lastTeamScoreText.setTextColor(teamColor);
		lastTeamScoreText.setTypeface(font);

		final String roundsText = this.getResources().getString(R.string.round_count_prefix_text) + " " + GameUtils.getRoundText();
		final TextView roundsTextView = (TextView)this.findViewById(R.id.rounds_textview);
		roundsTextView.setText(roundsText);
		roundsTextView.setTextColor(teamColor);
		roundsTextView.setTypeface(font);

		final LinearLayout scoresLayoutContainer = (LinearLayout)this.findViewById(R.id.layout_basic_container);

		// Bars are built before the score is clamped and before prepareRound resets the speed
		// multiplier to 1. They show the unclamped score and use the multiplier of the turn just
		// played.
		this.addTeamBars(scoresLayoutContainer);

		// Once the bars are built, a negative stored score becomes 0.
		if (GameState.getInstance().getTeams()[this.currentTeamIndex].getScore() < 0)
			GameState.getInstance().getTeams()[this.currentTeamIndex].setScore(0);

		/*
		 * Start preparing the next round or finish the match
		 */
		this.prepareRound();

		/*
		 * Save the game unless it has a winner
		 */
		if (!this.hasWinner) {
			// A game with a winner had its save removed in prepareRound, so it is not saved again.
			GameUtils.saveGame(this);
		}

		/*
		 * Disable the +2 joker
		 */
		if (GameState.getInstance().getTeams()[this.currentTeamIndex].getPlusTwoJoker()) {
			Log.i("Jokers_2", "Disabling +2");
			// Joker flags are cleared for the team that just played, not for the next team.
			GameState.getInstance().getTeams()[this.currentTeamIndex].setPlusTwoJoker(false);
		}

		/*
		 * Disable the x2 joker
		 */
		if (GameState.getInstance().getTeams()[this.currentTeamIndex].getDoubleJoker()) {
			Log.i("Jokers_2", "Disabling x2");
			GameState.getInstance().getTeams()[this.currentTeamIndex].setDoubleJoker(false);
		}

		/*
		 * FOOTER MENU
		 */
		final View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				Class<?> nextActivity;

				switch (v.getId()) {

					case R.id.bottom_menu_btn_home:
						GameUtils.switchActivity(ScoresActivity.this, MainMenuActivity.class);
						break;

					case R.id.bottom_menu_btn_next:

						// A finished game always goes to the winner screen, even with jokers on.
						if (ScoresActivity.this.gameOver) {
							nextActivity = WinnerActivity.class;
						} else if (GameState.getInstance().getJokersOn()) {
							nextActivity = PlayerAnsweringQuestionActivity.class;
						} else {
							nextActivity = GoActivity.class;
						}
						GameUtils.openActivityWithState(ScoresActivity.this, nextActivity);
						break;
				}
			}
		};

		this.findViewById(R.id.bottom_menu_btn_next).setOnClickListener(listener);
		// Disabled until applyNextQuestion runs on the main thread.
		this.findViewById(R.id.bottom_menu_btn_next).setAlpha(0.5f);
		this.findViewById(R.id.bottom_menu_btn_next).setEnabled(false);

		this.findViewById(R.id.bottom_menu_btn_home).setOnClickListener(listener);

		/*
		 * TITLE
		 */
		final Typeface font2 = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
		((TextView)this.findViewById(R.id.scores_title_textview)).setTypeface(font2);


	}


	@Override
	protected void onPause() {
		super.onPause();
		// soundPlayer is created in onStart and released in onStop, so it exists between them.
		this.soundPlayer.pause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
			this.soundPlayer.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		if (this.showBannerAds) {

			Log.i("ADS_beta", "show_counters: "
					+ GameState.getAdCounter()
					+ " : "
					+ GameState.getInstance().getAdInterval());
			// The counter goes up on every onStart while banners are enabled, including returns
			// from the background.
			if (GameState.getAdCounter() % GameState.getInstance().getAdInterval() == 0) {
				Log.i("ADS_beta", "Should show");
				if (GameState.getAdCounter() == 0) {
					Log.i("ADS_beta", "Do not show on first question");
				}
			}
			GameState.setAdCounter(GameState.getAdCounter() + 1);
		}

		// A new player is created on every start because onStop releases the previous one.
		this.soundPlayer = new SoundPlayer(1, this);
		this.soundId = this.soundPlayer.loadSound(R.raw.sound8_points_awarded);
	}


	@Override
	protected void onStop() {
		super.onStop();
		this.soundPlayer.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.executor.shutdown();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// firstFocus makes the bar animation start only once. scoreAnimator is assigned only for
		// the current team when shouldAnimateLastScore holds, hence the same check.
		if (hasFocus && this.firstFocus) {
			this.firstFocus = false;
			// Now trigger pulses.
			if (this.shouldAnimateLastScore())
				this.scoreAnimator.start();
		}
	}


	/**
	 * Called on the main thread, posted from loadQuestion.
	 */
	public interface QuestionCallback {
		public void onQuestionLoaded(GameState.Question question);
	}
}

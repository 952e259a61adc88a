package gps.devineuf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Listens when a score has been updated. Built by TeamBar for ScoresActivity and by
 * TeamBarLayoutListener for SuddenDeathActivity; the end of the animation runs the body of the
 * caller that built it.
 */
class BarAnimationEndListener extends AnimatorListenerAdapter {

	final TeamBar teamBar;
	final int diff;
	final int parentWidth;

	final TeamBarLayoutListener layoutListener;
	final int delta;

	BarAnimationEndListener(TeamBar teamBar, int diff, int parentWidth) {
		super();
		this.teamBar = teamBar;
		this.diff = diff;
		this.parentWidth = parentWidth;
		this.layoutListener = null;
		this.delta = 0;
	}

	BarAnimationEndListener(TeamBarLayoutListener layoutListener, int delta, int parentWidth) {
		this.layoutListener = layoutListener;
		this.delta = delta;
		this.parentWidth = parentWidth;
		this.teamBar = null;
		this.diff = 0;
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		if (this.layoutListener != null) {
			this.onSuddenDeathAnimationEnd();
			return;
		}
		// The unmultiplied total is shown first, with negatives displayed as 0.
		final int score = this.teamBar.targetScore >= 0 ? this.teamBar.targetScore : 0;
		this.teamBar.scoreText.setText(score + " Pts");
		if (this.teamBar.activity.soundEnabled) {
			this.teamBar.activity.soundPlayer.play(
					this.teamBar.activity.soundId);
		}

		// With a multiplier the round score is recomputed and the bar animated again
		if (this.teamBar.speedMultiplier != 1) {
			// The cast truncates: 3 points at 1.5 give 4. With a base of 4, 3 points and
			// multiplier 2, the total becomes 6 + 4 = 10, and the bar grows again from 7.
			int multipliedScore = (int)(this.teamBar.activity.lastTeamScore * this.teamBar.speedMultiplier);
			int finalScore = multipliedScore + (this.diff);
			if (finalScore <= 0) {
				finalScore = 0;
			}
			int oldScore = (this.teamBar.targetScore > 0 ? teamBar.targetScore : 0);
			// If the multiplied total equals the shown one, there is no second animation and
			// GameState is left unchanged.
			if (finalScore != oldScore) {
				// animateScoreBar takes no arguments, so the bar, text, widths and final score
				// are handed over through fields on the activity.
				this.teamBar.activity.currentBar = this.teamBar.bar;
				this.teamBar.activity.scoreTextView = this.teamBar.scoreText;
				this.teamBar.activity.startBarWidth = (int)(oldScore
						/ (float)this.teamBar.maxScore * this.parentWidth);
				this.teamBar.activity.targetBarWidth = (int)(finalScore
						/ (float)this.teamBar.maxScore * this.parentWidth);
				this.teamBar.activity.pendingScore = finalScore;

				final TextView scoreOfLastTeam = (TextView)this.teamBar.activity.findViewById(R.id.score_of_last_team);
				scoreOfLastTeam.setText(Integer.toString(multipliedScore) + " Pts");

				GameState.getInstance().getTeams()[this.teamBar.activity.currentTeamIndex].setTurnScore(
						(int)(this.teamBar.activity.lastTeamScore * this.teamBar.speedMultiplier));
				GameState.getInstance().getTeams()[this.teamBar.activity.currentTeamIndex].setScore(finalScore);
				// The pulse's repeat starts animateScoreBar with the values set above.
				this.teamBar.activity.pulseLastTeamScore();
			}
		}
	}

	/**
	 * Ends the first bar animation of SuddenDeathActivity: shows the final score and plays the
	 * points sound. When a speed multiplier applied, it chains a second animation.
	 */
	private void onSuddenDeathAnimationEnd() {
		// Below line prevents to display negative number on screen while animating slowly
		int displayScore = layoutListener.teamScore >= 0 ? layoutListener.teamScore : 0;
		layoutListener.scoreText.setText(
				displayScore + " Pts");

		if (layoutListener.activity.soundEnabled) {
			layoutListener.activity.soundPlayer.play(layoutListener.activity.pointsSoundId);
		}

		// Now animate the score bar if speed bonus was on
		if (layoutListener.scoreRatio != 1) {
			// Compute second score gain (taking into account the score ratio)
			int plusScore = (int) (layoutListener.activity.lastTeamScore * layoutListener.scoreRatio)
					+ delta;
			// plusScore is the multiplied gain plus the score before this turn, floored at 0.
			// Example: gain 4, ratio 1.5 and previous score 2 give 8, so the bar grows from 6 to
			// 8.
			plusScore = plusScore <= 0 ? 0 : plusScore;
			// If start score and end score are different
			int actualIntScore = layoutListener.teamScore >= 0
							? layoutListener.teamScore
							: 0;
			if (plusScore != actualIntScore) {
				// These fields feed animateScoreBar, which animateLastTeamScore starts midway
				// through its scaling.
				layoutListener.activity.lastBarView = layoutListener.barView;
				layoutListener.activity.lastScoreText = layoutListener.scoreText;
				layoutListener.activity.startBarWidth = (int) ((actualIntScore / (float) layoutListener.biggestScore) * parentWidth);
				layoutListener.activity.targetBarWidth = (int) ((plusScore / (float) layoutListener.biggestScore) * parentWidth);
				layoutListener.activity.pendingScore = plusScore;
				// Change text content of score of last team to show the gain within the second animation
				((TextView) layoutListener.activity.findViewById(R.id.score_of_last_team)).setText(
						Integer.toString((int) (layoutListener.activity.lastTeamScore * layoutListener.scoreRatio)) + " Pts"
				);
				// And also change the turn score property on game state
				GameState.getInstance().getTeams()[layoutListener.activity.currentTeamIndex]
						.setTurnScore((int) (layoutListener.activity.lastTeamScore * layoutListener.scoreRatio));
				// The stored score becomes plusScore, matching the multiplied gain just written to
				// turnScore.
				GameState.getInstance().getTeams()[layoutListener.activity.currentTeamIndex].setScore(plusScore);
				layoutListener.activity.animateLastTeamScore();
			}
		}
	}
}

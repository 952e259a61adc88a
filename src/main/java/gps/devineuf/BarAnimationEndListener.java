package gps.devineuf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Listens when a score has been updated.
 */
class BarAnimationEndListener extends AnimatorListenerAdapter {

	final TeamBar teamBar;
	final int diff;
	final int parentWidth;

	BarAnimationEndListener(TeamBar teamBar, int diff, int parentWidth) {
		super();
		this.teamBar = teamBar;
		this.diff = diff;
		this.parentWidth = parentWidth;
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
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
				// animateScoreText takes no arguments, so the bar, text, widths and final score
				// are handed over through fields on the activity.
				this.teamBar.activity.currentBar = this.teamBar.bar;
				this.teamBar.activity.scoreTextView = this.teamBar.scoreText;
				this.teamBar.activity.animStartScore = (int)((float)(oldScore
						/ (float)this.teamBar.maxScore) * this.parentWidth);
				this.teamBar.activity.animEndScore = (int)((float)(finalScore
						/ (float)this.teamBar.maxScore) * this.parentWidth);
				this.teamBar.activity.pendingScore = finalScore;

				final TextView scoreOfLastTeam = (TextView)this.teamBar.activity.findViewById(R.id.score_of_last_team);
				scoreOfLastTeam.setText(Integer.toString(multipliedScore) + " Pts");

				GameState.getInstance().getTeams()[this.teamBar.activity.currentTeamIndex].setCorrectAnswers(
						(int)(this.teamBar.activity.lastTeamScore * this.teamBar.speedMultiplier));
				GameState.getInstance().getTeams()[this.teamBar.activity.currentTeamIndex].setScore(finalScore);
				// The pulse's repeat starts animateScoreText with the values set above.
				this.teamBar.activity.pulseLastTeamScore();
			}
		}
	}
}

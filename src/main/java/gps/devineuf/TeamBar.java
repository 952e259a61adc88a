package gps.devineuf;

import android.animation.ValueAnimator;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sizes a team's bar once its layout is known and prepares the animation of the current team's bar.
 */
class TeamBar implements ViewTreeObserver.OnGlobalLayoutListener {

	final double speedMultiplier;
	final TextView scoreText;
	final int teamIndex;
	final View bar;
	final int maxScore;
	final LinearLayout layout;
	final int targetScore;
	final ScoresActivity activity;

	TeamBar(final ScoresActivity activity,
			 final LinearLayout layout,
			 final int targetScore,
			 final int maxScore,
			 final View bar,
			 final int teamIndex,
			 final TextView scoreText,
			 final double speedMultiplier) {
		this.activity = activity;
		this.layout = layout;
		this.targetScore = targetScore;
		this.maxScore = maxScore;
		this.bar = bar;
		this.teamIndex = teamIndex;
		this.scoreText = scoreText;
		this.speedMultiplier = speedMultiplier;
	}

	@Override
	public void onGlobalLayout() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Removing the listener makes the sizing run once. The requestLayout calls below would
			// otherwise trigger it again. The removal method was renamed in API 16 (Jelly Bean).
			this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		final int parentWidth = this.layout.getMeasuredWidth();

		// Width of the bar before this round's points
		final int newScore = this.targetScore - this.activity.lastTeamScore;
		final int initialWidth = (int)(newScore / (float)this.maxScore * parentWidth);
		this.bar.getLayoutParams().width = initialWidth;
		this.bar.requestLayout();

		int finalWidth = 0;
		// A zero or negative score leaves the bar at width 0.
		if (this.targetScore > 0) {
			// The float cast keeps the fraction of the score ratio
			finalWidth = (int)(this.targetScore
					/ (float)this.maxScore * parentWidth);
			Log.v("TEAM " + this.teamIndex, " --------- parentWidth: "+ parentWidth +" ---------- curTeam(New)Score: "+ this.targetScore
					+" ---------- biggestScore: "+ this.maxScore);
		}

		if (this.teamIndex != this.activity.currentTeamIndex
				|| !this.activity.shouldAnimateLastScore()) {

			// This is not the current team or any animated score - no animating needed
			this.bar.getLayoutParams().width = finalWidth;
			this.bar.requestLayout();

		} else {

			// Animate current team - determine the beginning and ending things.
			this.activity.scoreAnimator = ValueAnimator.ofInt(initialWidth, finalWidth);

			this.activity.scoreAnimator.setDuration(1000);
			this.activity.scoreAnimator.setStartDelay(300);
			this.activity.scoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			this.activity.scoreAnimator.addUpdateListener(new BarUpdateListener(this));
			// The score before this round goes to the end listener, which uses it as the base for
			// the multiplied total.
			this.activity.scoreAnimator.addListener(new BarAnimationEndListener(this, newScore, parentWidth));

		}

	}

}

package gps.devineuf;

import android.animation.ValueAnimator;

/**
 * Updates the bars.
 */
// There is also a nearly identical listener in ScoresActivity
class BarUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final TeamBar teamBar;


	BarUpdateListener(final TeamBar teamBar) {
		super();
		this.teamBar = teamBar;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animator) {
		// The animated value is the bar width in pixels.
		this.teamBar.bar.getLayoutParams().width = (Integer)animator.getAnimatedValue();
		this.teamBar.bar.requestLayout();
	}
}

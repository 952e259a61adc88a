/*
 * Grows or shrinks a team's score bar as the animation runs: TeamBarLayoutListener attaches it to
 * the score animator, and each frame's integer width goes into the bar's layout params.
 */
package gps.devineuf;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class BarWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final TeamBarLayoutListener layoutListener;

    BarWidthUpdateListener(TeamBarLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int width = (int) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = layoutListener.barView.getLayoutParams();
        params.width = width;
        // Changing the width field alone does not resize the view, so a new layout pass is
        // requested.
        layoutListener.barView.requestLayout();
    }
}

package gps.devineuf;

import android.animation.ValueAnimator;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One per team row. Sizes the bar once its wrapper is laid out, and for the team that just played
 * builds the bar animation.
 */
class TeamBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LinearLayout barWrapper;
    final int teamScore;
    final int biggestScore;
    final View barView;
    final int teamIndex;
    final TextView scoreText;
    final double scoreRatio;
    final SuddenDeathActivity activity;

    TeamBarLayoutListener(SuddenDeathActivity activity, LinearLayout scoreLayout, int intScore, int biggestScore, View barImage, int i, TextView score, double scoreRatio) {

        this.activity = activity;
        barWrapper = scoreLayout;
        teamScore = intScore;
        this.biggestScore = biggestScore;
        barView = barImage;
        teamIndex = i;
        scoreText = score;
        this.scoreRatio = scoreRatio;
    }

    @Override
    public void onGlobalLayout() {
        // Use deprecated method if we're on older devices
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removed first so it runs once; the requestLayout calls below would trigger it again.
            barWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            barWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // This is the width of the scores parent.
        // You could also take display width to replace this value.
        int parentWidth = barWrapper.getMeasuredWidth();

        // Compute percentage based on scores
        float percent = (teamScore - activity.lastTeamScore) / ((float) biggestScore);
        // The start width reflects the score before this turn. Example: score 8, gain 3, scale 10
        // and width 500 give a start of 250 and a target of 400. Rows that are not animated are
        // set to their target width below.
        int startBarWidth = (int) (percent * parentWidth);

        ViewGroup.LayoutParams currentBarLP = barView.getLayoutParams();
        // Set the scores bar width of the current team
        currentBarLP.width = startBarWidth;

        // The image view must be requested to be laid out again when its size changes.
        barView.requestLayout();

        // Teams at or below zero get an empty bar.
        int targetBarWidth = teamScore > 0 ? (int) ((teamScore / (float) biggestScore) * parentWidth)
                : 0;

        if (teamScore > 0) {
            Log.v("TEAM " + teamIndex, " --------- parentWidth: " + parentWidth + " ---------- " +
                    "curTeam(New)Score: " + teamScore + " ---------- biggestScore: " + biggestScore);
        }

        // If we should animate it do so
        if (teamIndex == activity.currentTeamIndex && activity.shouldAnimateScore()) {
            // Built but not started; SuddenDeathActivity starts it on first window focus. delta
            // passed below is the score before this turn.
            activity.scoreAnimator = ValueAnimator.ofInt(startBarWidth, targetBarWidth);
            activity.scoreAnimator.setDuration(1000);
            activity.scoreAnimator.setStartDelay(300);
            activity.scoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            activity.scoreAnimator.addUpdateListener(new BarWidthUpdateListener(this));
            activity.scoreAnimator.addListener(new BarAnimationEndListener(this, teamScore - activity.lastTeamScore, parentWidth));
        } else {
            currentBarLP.width = targetBarWidth;
            barView.requestLayout();
        }

    }
}

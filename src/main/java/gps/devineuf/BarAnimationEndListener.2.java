package gps.devineuf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Ends the first bar animation: shows the final score and plays the points sound. When a speed
 * multiplier applied, it chains a second animation.
 */
class BarAnimationEndListener extends AnimatorListenerAdapter {

    final TeamBarLayoutListener layoutListener;
    final int delta;
    final int parentWidth;

    BarAnimationEndListener(TeamBarLayoutListener layoutListener, int delta, int parentWidth) {
        this.layoutListener = layoutListener;
        this.delta = delta;
        this.parentWidth = parentWidth;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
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
                // And also change the correct answers property on game state
                GameState.getInstance().getTeams()[layoutListener.activity.currentTeamIndex]
                        .setCorrectAnswers((int) (layoutListener.activity.lastTeamScore * layoutListener.scoreRatio));
                // The stored score becomes plusScore, matching the multiplied gain just written to
                // correctAnswers.
                GameState.getInstance().getTeams()[layoutListener.activity.currentTeamIndex].setScore(plusScore);
                layoutListener.activity.animateLastTeamScore();
            }
        }
    }
}

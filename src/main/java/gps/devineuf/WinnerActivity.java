/*
 * Shows the end-of-game screen for the winning team stored in GameState, optionally first
 * replacing that state from JSON carried in the launching Intent. The team's color tints the
 * points bar, name and congratulation text, and football mode swaps the images and footer. A
 * pulsing confetti fade and optional looping music follow the activity lifecycle: onStart creates
 * the player and starts the fade, onResume restarts both, onPause pauses them, and onStop releases
 * the player. The two bottom buttons and Back navigate away through GameUtils.switchActivity.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;

import gps.devineuf.game.GameUtils;

public class WinnerActivity extends Activity implements View.OnClickListener {

    private MediaPlayer mediaPlayer;
    private View confettiView;
    private boolean musicEnabled;
    private Animation fadeAnimation;

    private FirebaseAnalytics analytics;

    private void startFadeAnimation() {
        confettiView.startAnimation(fadeAnimation);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20 dp at density
     * 2.0 gives 40.5, which becomes 40, and 3 dp at 0.75 gives 2.75, which becomes 2.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always switches to the main menu through GameUtils instead of the default back
        // handling.
        GameUtils.switchActivity(this, MainMenuActivity.class);
    }

    public void onClick(View v) {
        Class newClass;

        // Views other than the two bottom buttons return without navigating. Resume loads the
        // secret settings before moving to the first settings screen.
        switch (v.getId()) {
            case R.id.bottom_menu_btn_resume:
                GameUtils.loadSecretSettings(this);
                newClass = GameSettingsP1Activity.class;
                break;
            case R.id.bottom_menu_btn_home:
                newClass = MainMenuActivity.class;
                break;
            default:
                return;
        }

        GameUtils.switchActivity(this, newClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);

        // Keep screen on for this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.i("[CRASH_12]", "ActivityOrigin:" + extras.getString("ActivityOrigin"));
            Log.i("[CRASH_12]", "GameState:" + extras.getString("GameState"));
            // With a limit of 6, everything after the fifth ";;;" stays one token, so JSON
            // containing ";;;" remains intact. The string must have at least five separators for
            // tokens[5] to exist; for example "a;;;b;;;c;;;d;;;e;;;{...}" gives tokens[5] =
            // "{...}".
            String[] tokens = extras.getString("GameState").split(";;;", 6);
            Log.i("[CRASH_12]", "string[5]" + tokens[5]);
            Gson gs = new Gson();
            GameState.setInstance(this, gs.fromJson(tokens[5], GameState.class));
        }

        // Analytics
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        Bundle analytics_params = new Bundle();
        analytics_params.putString("status", "finished");
        analytics.logEvent("beta_stats_game_status", analytics_params);

        // The player stays null until onStart, and stays null whenever sound is off; onPause and
        // onResume check for that.
        mediaPlayer = null;
        int winnerIndex = GameState.getInstance().getWinnerIndex();
        int colorIndex;
        int teamBgColor;
        String teamName;

        // In football mode the images and footer switch to the football variants. onStart picks the
        // matching music from the same flag.
        if (GameState.getInstance().getFootballMode()) {
            ImageView im_confetti = findViewById(R.id.confetti_img);
            im_confetti.setImageResource(R.drawable.football_confetti);

            ImageView imageView2 = findViewById(R.id.winner_medal_img);
            imageView2.setImageResource(R.drawable.gold_medal);
            // Set a 20dp bottom padding on the image
            int top = imageView2.getPaddingTop();
            int left = imageView2.getPaddingLeft();
            int right = imageView2.getPaddingRight();
            imageView2.setPadding(left, top, right, dpToPx(20));

            ImageView im_center = findViewById(R.id.congrats_center_img);
            im_center.setImageResource(R.drawable.football_player);

            View v = findViewById(R.id.footer);
            v.setBackgroundResource(R.drawable.football_green_paper);
        }

        // Get the color of the winning team
        colorIndex = GameState.getInstance().getTeams()[winnerIndex].getColorIndex();
        teamBgColor = getResources().getIntArray(R.array.team_colors)[colorIndex];

        View teamPointsBar = findViewById(R.id.team_points_bar);
        teamPointsBar.setBackgroundColor(teamBgColor);

        teamName = GameState.getInstance().getTeams()[winnerIndex].getName();

        TextView team_name_txt = findViewById(R.id.winner_team_name);
        team_name_txt.setText(teamName);
        team_name_txt.setTextColor(teamBgColor);


        TextView congratulations_text = findViewById(R.id.congratulations_text);
        congratulations_text.setText(getResources().getString(R.string.winner_page_congrats));
        congratulations_text.setTextColor(teamBgColor);

        Typeface typefaceBold = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

        ((TextView) findViewById(R.id.congratulations_text)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.fb_share_text)).setTypeface(typefaceBold);

        confettiView = findViewById(R.id.confetti_img);

        // Fade animation for the confetti
        fadeAnimation = new AlphaAnimation(0,1);
        fadeAnimation.setDuration(500);
        fadeAnimation.setStartOffset(200);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(Animation.INFINITE);


        findViewById(R.id.bottom_menu_btn_home).setOnClickListener(this);
        findViewById(R.id.bottom_menu_btn_resume).setOnClickListener(this);
    }

    protected void onPause()
    {
        super.onPause();

        try {
            // Pauses only a playing player. Exceptions are printed so that the animation below is
            // still cancelled.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        fadeAnimation.cancel();
    }

    protected void onResume()
    {
        super.onResume();

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        // The animation is reset and started, then reattached to the confetti view, so it pulses
        // again after onPause cancelled it.
        fadeAnimation.reset();
        fadeAnimation.start();
        startFadeAnimation();
    }

    protected void onStart()
    {
        super.onStart();

        // The sound setting is read again on every start. The player is created here and released
        // in onStop, so each visible period gets a fresh one.
        musicEnabled = GameState.getInstance().getSoundOn();

        if (musicEnabled) {
            int soundId = GameState.getInstance().getFootballMode() ?
                    R.raw.sound12_winner_football : R.raw.sound11_winner;
            mediaPlayer = MediaPlayer.create(this, soundId);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        startFadeAnimation();
    }

    protected void onStop() {
        super.onStop();

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // Reset and release free the player, and nulling the field lets onPause, onResume
                // and the next onStart tell there is no active player.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

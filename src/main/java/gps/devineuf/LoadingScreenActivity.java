/*
 * Plays a frame-by-frame splash animation, sets the app locale and starts Firebase, then opens the
 * main menu. onCreate picks the French or English drawable prefix from preferences, resets
 * frameIndex and posts frameRunnable. Each run shows the drawable named prefix plus index, waits
 * out the rest of frameDelayMs, increments frameIndex and posts itself again, until the index
 * passes lastFrameIndex. The handler, the runnable and frameIndex are state shared between
 * onCreate, the runnable and onDestroy, and onDestroy removes pending runs so the loop ends with
 * the activity.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yariksoffice.lingver.Lingver;

import gps.devineuf.game.GameUtils;

public class LoadingScreenActivity extends Activity
{
  private static String frAnimationPrefix = "animation_fr_";
  private static String enAnimationPrefix = "animation_en_";
  private static int frameDelayMs = 50; // 50 ms/frame => 20 FPS

  /**
   * Frames 0 through 74 are shown, so 75 frames at 50 ms each take about 3.75 s before the menu
   * opens.
   */
  private static int lastFrameIndex = 74;
  private FirebaseAnalytics analytics;
  private ImageView logoView;
  private int frameIndex;

  private SharedPreferences prefs = null;
  private String animationPrefix;

  Handler handler = new Handler();
  Runnable frameRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      int curFrameIndex = frameIndex;
      long t0 = System.currentTimeMillis();
      // Past the last frame, the runnable switches activity and does not post itself again, which
      // ends the loop.
      if (curFrameIndex > lastFrameIndex) {
        // Stop and open main activity
        GameUtils.switchActivity(LoadingScreenActivity.this, MainMenuActivity.class);
      }
      else {
        // Play the frame
        try {
          GameUtils.loadSecretSettings(LoadingScreenActivity.this);
          // Load the image for frame
          String curImgName = animationPrefix + curFrameIndex;
          // The name is built from the prefix and the index, for example "animation_en_" and 12
          // give "animation_en_12". getIdentifier returns 0 when no drawable has that name.
          int drawableId = getResources().getIdentifier(curImgName, "drawable", getPackageName());
          Bitmap bMap = BitmapFactory.decodeResource(getResources(), drawableId);

          // Display frame
          Log.v("Setting image bitmap", "---> " + curFrameIndex);
          logoView.setImageBitmap(bMap);

          // Wait to get the frame correctly paced relatively to frameDelayMs
          while (true) {
            // t0 was taken before the bitmap was decoded, so decode time counts toward the 50 ms.
            // A frame that took 70 ms to load leaves this loop at once, and a frame that took 10
            // ms spins for about 40 ms more on the handler's thread.
            long deltaTime = System.currentTimeMillis() - t0;
            if (deltaTime >= frameDelayMs)
              break;
          }

          // Request to play next frame
          frameIndex++;
          // Posted with no delay because the loop above has already paced the frame.
          handler.postDelayed(this, 0);
        }
        catch (Exception e) {
          // Nothing is posted again after an exception, so the animation stops at this frame and
          // this runnable never opens the main menu.
          Log.v("Exception in Handler ", e.getMessage());
        }

      }
    }
  };

  /**
   * Ensures that it is not possible to leave the splashscreen by pressing "Back" button
   */
  @Override
  public void onBackPressed() {
    // Stop event propagation
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loading_screen);
    // Firebase is initialised before FirebaseAnalytics and FirebaseMessaging are used below.
    FirebaseApp.initializeApp(this);

    analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    analytics.logEvent("beta_3_loading", null);

    prefs = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
    // The prefix is chosen straight from the preferences, before any locale is applied, so the
    // animation language follows the stored setting.
    animationPrefix = GameUtils.isFrench(prefs) ? frAnimationPrefix : enAnimationPrefix;

    /*
     * Force the english locale at start
     */
    try {
      // English is set up first on every start. An IllegalStateException from init is ignored so
      // that the user's stored language can still be applied below.
      Lingver.init(getApplication(), "en");
    } catch (IllegalStateException ise) {
      ; // ignored
    }
    /*
     * Here is the localisation part: apply the language set by the user, if any
     */
    if (GameUtils.hasLanguageSet(prefs)) {
      Log.i("[localization_tag]", "language seems forced");
      Lingver localeHelper = null;
      if (GameUtils.isFrench(prefs)) {
        Log.i("[localization_tag]", "switching to french");
        // getInstance depends on Lingver having been initialised, which the block above attempts.
        localeHelper = Lingver.getInstance();
        localeHelper.setLocale(LoadingScreenActivity.this, "fr");
      } else {
        Log.i("[localization_tag]", "switching to english");
        localeHelper = Lingver.getInstance();
        localeHelper.setLocale(LoadingScreenActivity.this, "en");
      }
    } else {
      Log.i("[localization_tag]", "language seems not forced");
    }

    // Here is the display part
    logoView = (ImageView) findViewById(R.id.imgLogo);
    // Starting from 0 means the animation always begins at the first image; the first frame is
    // posted with no delay.
    frameIndex = 0;
    handler.postDelayed(frameRunnable, 0);


    //////////////////////////////////////////////////// Start of Firebase
    FirebaseMessaging.getInstance().getToken()
      .addOnCompleteListener(new OnCompleteListener<String>() {

        @Override
        public void onComplete(Task<String> task) {
          // A failed token fetch is only logged. A successful token is only written to the log, so
          // nothing else depends on it here.
          if (!task.isSuccessful()) {
            Log.d("firebase_cm", "Fetching FCM registration token failed", task.getException());
            return;
          }

          // Get new Instance ID token
          String token = task.getResult();

          // Log
          Log.d("firebase_cm", "Got token: " + token);

        }
      });

    //////////////////////////////////////////////////// End of Firebase

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dropping pending posts keeps the runnable from updating logoView or opening the menu after
    // the activity is gone.
    handler.removeCallbacks(frameRunnable);
  }

}

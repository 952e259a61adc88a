/*
 * Runs the start menu. onCreate loads preferences and picks the logo by language. It reads the
 * saved-game and sound state and routes every menu button to the single onTouch handler. When a
 * migration or maintenance is due, it starts MaintenanceTask behind a spinner that can't be
 * cancelled. On press, onTouch swaps a main button to its pressed image and plays a click. On
 * release it opens options, the rules slides, the store, the info page or a community link. Play
 * leads to the intro slides or game settings when no saved game exists, otherwise to a popup that
 * offers a new game or the previous ones. The SoundPlayer exists only between onStart and onStop.
 */
package gps.devineuf;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

public class MainMenuActivity extends AppCompatActivity implements View.OnTouchListener {
    
    /**
     * Settings file opened in onCreate; the language check, the maintenance schedule and the
     * intro-slides check all read it.
     */
    private SharedPreferences prefs = null;
    private SoundPlayer soundPlayer;
    /**
     * Id returned by loadSound in onStart; it is loaded again on each start because onStop
     * releases the player.
     */
    private int soundId;
    /**
     * Read once in onCreate, so a sound setting changed on another screen is not seen here until
     * the activity is created again.
     */
    private boolean soundEnabled;
    /**
     * Replaced each time the play popup opens; its two click handlers dismiss whichever popup is
     * current.
     */
    private PopupWindow popupWindow;
    /**
     * Created in onCreate, shown by MaintenanceTask.onPreExecute and dismissed at the end of its
     * background work.
     */
    private ProgressDialog progressDialog;
    private MigrationManager migrationHelper;
    /**
     * savedGamesEmpty is computed only in onCreate and chooses what releasing Play does;
     * premiumUnlocked is true when either purchase flag is set.
     */
    boolean savedGamesEmpty, premiumUnlocked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // load shared settings values from internal storage
        prefs = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
        GameUtils.loadSecretSettings(this);

        // keep the screen on while this activity is visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // change the logo depending on the language
        if (!GameUtils.isFrench(prefs)) {
            ImageView logo = (ImageView) findViewById(R.id.logo_main_menu);
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo_en));
        }

        // check whether there are saved games
        savedGamesEmpty = checkSavedGames();

        // set volumeControlStream to music type, to match physical buttons set
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // get info about sound state from singleton storage
        soundEnabled = GameState.getInstance().getSoundOn();

        // register imageButtons with onTouch events
        registerTouchListeners();

        // set fabiolo-style font
        applyMenuFont();

        premiumUnlocked = GameState.getInstance().getNoAdsPurchased() || GameState.getInstance().getPremiumPurchased();

        migrationHelper = new MigrationManager(this);

        progressDialog =  new ProgressDialog(this);

        Log.e("[migration_log]", "onCreate");

        // Either condition starts the task, and the task tests each condition again, so only the
        // step that is due actually runs.
        if (migrationHelper.isMigrationNeeded() || GameUtils.isMaintenanceDue(prefs)) {
            new MaintenanceTask().execute();
        }
    }

    /**
     * Runs in order: migrations first, then VACUUM, then REINDEX. Any failure deletes the content
     * database. The maintenance time is saved whether the statements succeed or fail.
     */
    public class MaintenanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            showLoadingDialog(getString(R.string.loading_questions));
        }

        @Override
        public Void doInBackground(Void... params) {
            if (migrationHelper.isMigrationNeeded()) {
                // A false result from the migrations deletes the content database rather than
                // keeping it.
                boolean result = migrationHelper.runMigrations();
                if (!result) {
                    Log.e("[migration_log]", "Migration FAILED. Deleting current database");
                    migrationHelper.deleteContentDatabase();
                }
            }
            if (GameUtils.isMaintenanceDue(prefs)) {
                Log.i("[db_maintenance]", "Need to maintain");
                ContentDatabase db = new ContentDatabase(MainMenuActivity.this);
                // REINDEX runs only when VACUUM reports success. The database is closed on every
                // branch before any delete.
                boolean result = db.execute("VACUUM;");
                if (result) {
                    result = db.execute("REINDEX;");
                    if (result) {
                        db.close();
                        Log.i("[db_maintenance]", "Maintenance done");
                    } else {
                        Log.e("[db_maintenance]", "REINDEX FAILED. Deleting current database");
                        db.close();
                        migrationHelper.deleteContentDatabase();
                    }
                } else {
                    Log.e("[db_maintenance]", "VACUUM FAILED. Deleting current database");
                    db.close();
                    migrationHelper.deleteContentDatabase();
                }
                // Saved on success and on failure alike, so the due check sees a fresh time either
                // way.
                GameUtils.saveLastMaintainTime(prefs);
            }
            // dismiss dialog
            dismissProgress();
            return null;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("[migration_log]", "onAttachedToWindow");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("[migration_log]", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // load sounds for effects: onStop releases them, so each start loads them again
        soundPlayer = new SoundPlayer(2, this);
        soundId = soundPlayer.loadSound(R.raw.sound1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // release the sound effects
        releaseSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on this screen
    }


    /**
     * Handles every registered button and returns true, so the event is consumed. ACTION_DOWN
     * shows the pressed image and plays the click, ACTION_UP restores the image and acts, and
     * ACTION_CANCEL only restores the image. ACTION_MOVE is ignored, so the pressed image stays
     * while the finger drags.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        int label_action = event.getAction();
        Intent goto_intent;
        switch (viewId) {
            case R.id.play_btn:
                if (label_action == MotionEvent.ACTION_DOWN) {
                    setButtonDrawable((ImageButton) view, R.drawable.play_btn_pressed);
                    if (soundEnabled) {
                        soundPlayer.play(soundId);
                    }
                } else if (label_action == MotionEvent.ACTION_UP) {
                    setButtonDrawable((ImageButton) view, R.drawable.play_btn_enabled);
                    // With no saved game the popup is skipped and the player goes straight to the
                    // intro or the settings.
                    if (savedGamesEmpty) {
                        openSettingsOrIntro();
                    } else {
                        showNewGamePopup();
                    }
                } else if (label_action == MotionEvent.ACTION_CANCEL) {
                    setButtonDrawable((ImageButton) view, R.drawable.play_btn_enabled);
                }
                break;
            case R.id.options_btn:
                if (label_action == MotionEvent.ACTION_DOWN) {
                    setButtonDrawable((ImageButton)view, R.drawable.options_btn_pressed);
                    if (soundEnabled) {
                        soundPlayer.play(soundId);
                    }
                } else if (label_action == MotionEvent.ACTION_UP) {
                    setButtonDrawable((ImageButton)view, R.drawable.options_btn_enabled);
                    GameUtils.switchActivity(this, OptionsActivity.class);
                } else if (label_action == MotionEvent.ACTION_CANCEL) {
                    setButtonDrawable((ImageButton)view, R.drawable.options_btn_enabled);
                }
                break;
            case R.id.rules_btn:
                if (label_action == MotionEvent.ACTION_DOWN) {
                    setButtonDrawable((ImageButton)view, R.drawable.rules_btn_pressed);
                    if (soundEnabled) {
                        soundPlayer.play(soundId);
                    }
                } else if (label_action == MotionEvent.ACTION_UP) {
                    setButtonDrawable((ImageButton)view, R.drawable.rules_btn_enabled);
                    goto_intent = new Intent(this, FirstScreenActivity.class);
                    Bundle args = new Bundle();
                    // Slides case 10 is passed to FirstScreenActivity; this menu is then finished,
                    // so it is not left on the back stack.
                    args.putInt("slides_case_key", 10);
                    goto_intent.putExtras(args);
                    startActivity(goto_intent);
                    finish();
                } else if (label_action == MotionEvent.ACTION_CANCEL) {
                    setButtonDrawable((ImageButton)view, R.drawable.rules_btn_enabled);
                }
                break;
            case R.id.store_btn:
                if (label_action == MotionEvent.ACTION_DOWN) {
                    setButtonDrawable((ImageButton)view, R.drawable.joker_btn_pressed);
                    if (soundEnabled) {
                        soundPlayer.play(soundId);
                    }
                } else if (label_action == MotionEvent.ACTION_UP) {
                    setButtonDrawable((ImageButton)view, R.drawable.joker_btn_enabled);
                    GameUtils.switchActivity(this, StoreActivity.class);
                } else if (label_action == MotionEvent.ACTION_CANCEL) {
                    setButtonDrawable((ImageButton)view, R.drawable.joker_btn_enabled);
                }
                break;
            case R.id.sec_btn_info:
                // The secondary buttons give press feedback by hiding on ACTION_DOWN and showing
                // again on release.
                if (label_action == MotionEvent.ACTION_DOWN || label_action == MotionEvent.ACTION_CANCEL) {
                    view.setVisibility(View.INVISIBLE);
                } else if (label_action == MotionEvent.ACTION_UP) {
                    view.setVisibility(View.VISIBLE);
                    GameUtils.switchActivity(this, InfoActivity.class);
                }
                break;
            case R.id.sec_btn_fb:
                if (label_action == MotionEvent.ACTION_DOWN || label_action == MotionEvent.ACTION_CANCEL) {
                    view.setVisibility(View.INVISIBLE);
                } else if (label_action == MotionEvent.ACTION_UP) {
                    view.setVisibility(View.VISIBLE);
                    final String DISCORD_NAME = "ExampleInvite";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/" + DISCORD_NAME));
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setData(Uri.parse("https://discord.gg/" + DISCORD_NAME));
                    }
                    startActivity(intent);
                }
                break;
            case R.id.sec_btn_instagram:
                if (label_action == MotionEvent.ACTION_DOWN || label_action == MotionEvent.ACTION_CANCEL) {
                    view.setVisibility(View.INVISIBLE);
                } else if (label_action == MotionEvent.ACTION_UP) {
                    view.setVisibility(View.VISIBLE);
                    final String INSTA_NAME = getString(R.string.insta_user);
                    final Uri uri = Uri.parse("http://instagram.com/_u/" + INSTA_NAME);
                    final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets the Instagram app first; if it isn't installed,
                    // ActivityNotFoundException is caught and the web profile opens instead.
                    likeIng.setPackage("com.instagram.android");
                    try {
                        startActivity(likeIng);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + INSTA_NAME)));
                    }
                }
                break;
        }
        return true;
    }



    /**
     * Swaps the button image for the drawable resource id given.
     */
    private void setButtonDrawable(ImageButton btn, int drawableId) {
        btn.setImageDrawable(ContextCompat.getDrawable(this, drawableId));
    }

    /**
     * A missing PREF_SLIDES_20 key returns the default "", which sends the player to intro slides
     * case 20 and finishes this menu. Any stored value goes directly to GameSettingsP1Activity.
     */
    private void openSettingsOrIntro() {
        String value = prefs.getString("PREF_SLIDES_20", "");
        if (value.isEmpty()) {
            Intent goto_intent = new Intent(this, FirstScreenActivity.class);
            Bundle args = new Bundle();
            args.putInt("slides_case_key", 20);
            goto_intent.putExtras(args);
            startActivity(goto_intent);
            finish();
        } else {
            GameUtils.switchActivity(this, GameSettingsP1Activity.class);
        }
    }

    /**
     * Scrolls the menu to the top first, so the play label's screen position is measured in that
     * state. The popup is then sized to the full screen width and to the height above the label,
     * and the arrow image inside it is padded to sit centred over the label.
     */
    private void showNewGamePopup() {
        ScrollView sc = (ScrollView)findViewById(R.id.main_page_scrollview);
        sc.scrollTo(sc.getScrollX(),0);
        try {
            // retrieve play label position and display dimensions
            View anchor_view = findViewById(R.id.play_textview);
            Rect bounds = getViewBounds(anchor_view);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // get the LayoutInflater service
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflate the custom layout/view
            View customView = layoutInflater.inflate(R.layout.popup_layout,(ViewGroup) findViewById(R.id.popup_element));


            Log.v("PRINTING PLAYCOORDS",   " , playcoords.left: "+bounds.left);
            Log.v("PRINTING PLAYCOORDS",   " , playcoords.right: "+bounds.right);
            Log.v("PRINTING PLAYCOORDS",   " , playcoords.left + playcoords.right) / 2: "+((1.0*bounds.left + 1.0*bounds.right)/2.0));
            Log.v("PRINTING PLAYCOORDS",   " , TEXTVIEW WIDTH: "+ anchor_view.getWidth());
            Log.v("PRINTING PLAYCOORDS",   " , TEXTVIEW WIDTH: "+ anchor_view.getWidth());
            Log.v("PRINTING PLAYCOORDS",   " , TEXTVIEW WIDTH / 2: "+ anchor_view.getWidth()/2);
            Log.v("PRINTING PLAYCOORDS",   " ,  playcoords.left + textview WIDTH/2: "+ (bounds.left + anchor_view.getWidth()/2));
            Log.v("PRINTING PLAYCOORDS",   " ,  playcoords.left + textview WIDTH/2: "+ (bounds.left + anchor_view.getWidth()/2));
            View anchor_img = customView.findViewById(R.id.anchor_img);
            // Measured before layout, so its width is known when computing the padding.
            anchor_img.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int imgWidth = anchor_img.getMeasuredWidth();
            // Centres the image over the label. For example, label left 100, label width 300 and
            // image width 40 give a left padding of 100 + 260/2 = 230.
            anchor_img.setPadding(bounds.left + (anchor_view.getWidth() - imgWidth)/2, 0,0,0);


            Typeface popup_title_font = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", customView.getContext());
            TextView title = (TextView)customView.findViewById(R.id.popup_title_textview);
            title.setTypeface(popup_title_font);

            Typeface fabiolo_regular = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-regular.ttf", customView.getContext());
            TextView prev_game = (TextView)customView.findViewById(R.id.previous_games_textview);
            prev_game.setTypeface(fabiolo_regular);
            TextView new_game = (TextView)customView.findViewById(R.id.new_game_textview);
            new_game.setTypeface(fabiolo_regular);

            // set onClickListeners
            final View new_game_layout = customView.findViewById(R.id.new_game_layout);
            new_game_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each choice dismisses the popup before switching screens.
                    popupWindow.dismiss();
                    GameUtils.switchActivity(MainMenuActivity.this, GameSettingsP1Activity.class);
                }
            });


            final View prev_games_layout = customView.findViewById(R.id.previous_games_layout);
            prev_games_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    GameUtils.switchActivity(MainMenuActivity.this, PreviousGamesActivity.class);
                }
            });

            // set popup width and height
            int width = displayMetrics.widthPixels;
            // The popup ends at the label's top edge. For example, a label whose top is at 900 px
            // on screen gets a popup 900 px high drawn from y = 0.
            int height = bounds.top;

            // component for popup menu
            popupWindow = new PopupWindow(customView,width,height,true);

            // set transparent background
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            // set outside touchable
            popupWindow.setOutsideTouchable(true);

            // create popup window on given location
            popupWindow.showAtLocation(customView, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onStop. The player is created again in onStart.
     */
    private void releaseSounds() {
        // Frees the loaded sound; onStart must create a new player before play is called again.
        soundPlayer.release();
    }

    /**
     * Reads the ';'-joined list of saved game ids and returns true when nothing usable is stored.
     * Example: a missing key gives "", which splits to [""], so the result is true. "a;b" splits
     * to ["a","b"], so the result is false. A value made only of separators splits to an empty
     * array, which also returns false.
     */
    private boolean checkSavedGames() {
        final String APP_GAMES_ORDER_KEY = "app_games_order_key";
        // work with preferences through getSharedPreferences
        SharedPreferences settings = getSharedPreferences("devineuf_custom_prefs", MODE_PRIVATE);
        String retrieved = settings.getString(APP_GAMES_ORDER_KEY, "");
        String[] gameids = retrieved.split(";");
        Log.v("BEFORE STARTING APP", " , IS SAVED GAMES EMPTY? --> " + gameids.length);
        Log.v("BEFORE STARTING APP", " , IS SAVED GAMES EMPTY? --> " + settings.getString(APP_GAMES_ORDER_KEY, ""));
        Log.v("BEFORE STARTING APP", " , CHECKING FOR SAVED GAMES variable: " + gameids);
        return 0 != gameids.length && gameids[0].isEmpty();
    }



    // apply the menu font to the button labels
    private void applyMenuFont() {
        // The same semibold face is applied to all four main labels.
        Typeface fabolo_semibold = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
        TextView play_tv = (TextView)findViewById(R.id.play_textview);
        play_tv.setTypeface(fabolo_semibold);
        TextView options_tv = (TextView)findViewById(R.id.options_textview);
        options_tv.setTypeface(fabolo_semibold);
        TextView rules_tv = (TextView)findViewById(R.id.rules_textview);
        rules_tv.setTypeface(fabolo_semibold);
        TextView store_tv = (TextView)findViewById(R.id.store_textview);
        store_tv.setTypeface(fabolo_semibold);
    }

    /**
     * Cannot be cancelled by the user, so the spinner stays until dismissProgress runs.
     */
    private void showLoadingDialog(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();
    }

    /**
     * All seven buttons share this activity's onTouch, which tells them apart by view id.
     */
    private void registerTouchListeners() {
        findViewById(R.id.play_btn).setOnTouchListener(this);
        findViewById(R.id.options_btn).setOnTouchListener(this);
        findViewById(R.id.rules_btn).setOnTouchListener(this);
        findViewById(R.id.store_btn).setOnTouchListener(this);
        findViewById(R.id.sec_btn_info).setOnTouchListener(this);
        findViewById(R.id.sec_btn_fb).setOnTouchListener(this);
        findViewById(R.id.sec_btn_instagram).setOnTouchListener(this);
    }

    /**
     * Returns the view's rectangle in screen coordinates, or null for a null view or a
     * NullPointerException while locating it. Example: a location of (40, 600) and a size of
     * 200x80 give left 40, top 600, right 240, bottom 680.
     */
    public Rect getViewBounds(View view) {
        if (view == null) {
            return null;
        }
        int [] location = new int[2];
        try {
            view.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return null;
        }
        Rect bounds = new Rect();
        bounds.left = location[0];
        bounds.top = location[1];
        bounds.right = bounds.left + view.getWidth();
        bounds.bottom = bounds.top + view.getHeight();
        return bounds;
    }


}

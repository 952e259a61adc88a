/*
 * Second game-setup screen, where the player picks how many rounds to play (5, 10, 15 or 20),
 * switches the jokers and football modes, buys locked features through the billing manager, and
 * starts the game. Most choices are written straight into the shared GameState singleton. onCreate
 * rebuilds that state from the intent extras, registers the billing purchase listener and inflates
 * either the locked or the unlocked layout for each feature. onStart opens the sound player and
 * the billing connection, and onStop releases both. The Next button builds the theme queue, picks
 * and records a question, then routes to the next activity depending on the jokers flag and saved
 * slide preferences.
 */
package gps.devineuf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.List;

import gps.devineuf.billing.BillingManager;
import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

/**
 * Listens for clicks on the four round buttons and for touches on the two store buttons; every
 * other view uses its own anonymous listener.
 */
@SuppressWarnings("CodeBlock2Expr")
public class GameSettingsP2Activity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{
	/* Objects that are part of the game logic
	*  ------------------------------------------------------------ */

	private int toggleSoundId;

	/**
	 * Cached from GameState in onStart; each click, touch and switch handler checks it before
	 * playing a sound.
	 */
	private boolean soundOn;
	/**
	 * Id of the round button currently drawn as pressed, so onClick can restore its normal image;
	 * setDefaultRounds sets it to the second button.
	 */
	private int selectedRoundsButtonId;
	/**
	 * Created in onCreate after the feature stubs are inflated; unlockFeature reuses it for help
	 * buttons that are inflated later.
	 */
	private View.OnClickListener helpClickListener;

	/**
	 * True when jokers or premium was bought; onCreate uses it to choose the unlocked jokers
	 * layout.
	 */
	private boolean jokersUnlocked;
	/**
	 * Read from GameState; when true, the no-jokers layout is shown even if jokers were bought,
	 * and the jokers help text changes.
	 */
	private boolean noJokersVersion;

	/**
	 * Created anew in each onStart and released in onStop, so sound ids from an earlier start are
	 * not reused.
	 */
	private SoundPlayer _soundPlayer;
	private int _clickSoundId;

	/**
	 * Opens the "PREF_FILE" preferences, which hold the language code and the slide flags;
	 * purchases are saved to a different file in savePurchase.
	 */
	private SharedPreferences _preferences = null;

	private void setButtonImage(ImageButton button, int drawableId){
		button.setImageDrawable(ContextCompat.getDrawable(this, drawableId));
	}

	/**
	 * Empties every per-theme question list, then the container itself, walking it by position
	 * with keyAt. It runs on create and on restart, so question lists cached earlier are not
	 * carried into the new setup.
	 */
	private void clearCachedLists(){
		for(int i=0; i < GameState.getInstance().getQuestionsByTheme().size(); i++){
			int key = GameState.getInstance().getQuestionsByTheme().keyAt(i);
			GameState.getInstance().getQuestionsByTheme().get(key).clear();
		}
		GameState.getInstance().getQuestionsByTheme().clear();
	}

	/**
	 * Wraps the item text between a prefix and a suffix string resource to build the purchase
	 * dialog message.
	 */
	private String buildPromptDescription(String itemTitle)
	{
		return getResources().getString(R.string.store_prompt_dialog_desc_prefix)
				+ itemTitle
				+ getResources().getString(R.string.store_prompt_dialog_desc_suffix);
	}

	/**
	 * Builds the purchase dialog title the same way as the description, from its own prefix and
	 * suffix resources.
	 */
	private String buildPromptTitle(String itemTitle)
	{
		return getResources().getString(R.string.store_prompt_dialog_title_prefix)
				+ itemTitle
				+ getResources().getString(R.string.store_prompt_dialog_title_suffix);
	}

	/**
	 * Maps a round button id to its unpressed image so onClick can restore the previously selected
	 * button; any other id gives -1.
	 */
	@SuppressWarnings("SwitchStatementWithTooFewBranches")
	private int getRoundsButtonDrawable(int resId)
	{
		switch(resId){
			case R.id.nb_rounds_btn1: return R.drawable.left_b;
			case R.id.nb_rounds_btn2: return R.drawable.middle_l;
			case R.id.nb_rounds_btn3: return R.drawable.left_a;
			case R.id.nb_rounds_btn4: return R.drawable.right_l;
			default: return -1;
		}
	}

	/**
	 * @param productId Code of an item previously added to the PlayConsole
	 */
	private void showPurchasePrompt( String productId )
	{
		// Only the two known product ids get a prompt; any other id returns before
		// pendingProductId is changed.
		String title;
		String desc;

		String confirm = getResources().getString(R.string.store_prompt_dialog_confirm);
		String cancel = getResources().getString(R.string.store_prompt_dialog_cancel);

		switch(productId){
			case "jokers_0":
				title = buildPromptTitle(getResources().getString(R.string.store_prompt_dialog_title_jokers));
				desc = buildPromptDescription(getResources().getString(R.string.store_prompt_dialog_desc_jokers));
				break;

			case "football_pack_0":
				title = buildPromptTitle(getResources().getString(R.string.store_prompt_dialog_title_football));
				desc = buildPromptDescription(getResources().getString(R.string.store_prompt_dialog_desc_football));
				break;

			default: return;
		}

		// Saved because the dialog's OK listener and the already-owned handler read it later,
		// after this method has returned.
		pendingProductId = productId;

		showConfirmDialog(title, desc, confirm, cancel);
	}

	/**
	 * Product id of the most recent purchase prompt; it stays null until a prompt is shown.
	 */
	private String pendingProductId;
	/**
	 * The result does not come back here: it arrives through the purchase listener that onCreate
	 * registers on the billing manager.
	 */
	private void startPurchase(String productId)
	{
		billingManager.launchPurchaseFlow(this, productId);
	}

	/**
	 * Obtained in onCreate; its connection is opened in onStart and closed in onStop.
	 */
	private BillingManager billingManager;

	/**
	 * Replaces a locked feature box with its unlocked layout while the screen is open. The locked
	 * container is removed from its parent, the unlocked stub is inflated, and the title font,
	 * help listener and switch are then wired. It relies on onCreate having inflated the locked
	 * layout, because the locked container is looked up by id.
	 */
	private void unlockFeature(String productId)
	{
		Typeface tf = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

		switch(productId){
			case "jokers_0":
				ViewGroup locked = (ViewGroup) findViewById(R.id.locked_jokers_container_layout);
				((ViewGroup) locked.getParent()).removeView(locked);

				// A ViewStub is replaced by its layout when inflated, so this stub can be inflated
				// only once.
				ViewStub unlockedJokers = (ViewStub) findViewById(R.id.unlocked_jokers_container_viewstub);
				unlockedJokers.setLayoutResource(R.layout.jokers_unlocked_layout);
				unlockedJokers.inflate();

				TextView jokerTitle = (TextView) findViewById(R.id.jokers_title);
				jokerTitle.setTypeface(tf);

				// This help button belongs to the newly inflated layout, so the listener wiring
				// done in onCreate does not reach it.
				findViewById(R.id.jokers_help_btn).setOnClickListener(helpClickListener);

				setupJokersSwitch();
				break;

			case "football_pack_0":
				ViewGroup lockedFootbal = (ViewGroup) findViewById(R.id.locked_football_container_layout);
				((ViewGroup) lockedFootbal.getParent()).removeView(lockedFootbal);

				ViewStub unlockedFootbal = (ViewStub) findViewById(R.id.unlocked_football_container_viewstub);
				unlockedFootbal.setLayoutResource(R.layout.football_unlocked_layout);
				unlockedFootbal.inflate();

				TextView footballTitle = (TextView) findViewById(R.id.football_mode_title);
				footballTitle.setTypeface(tf);

				findViewById(R.id.football_mode_help_btn).setOnClickListener(helpClickListener);

				setupFootballSwitch();
				break;

			default: return;
		}


	}

	/**
	 * Writes a true flag under the given key into "devineuf_custom_prefs"; apply commits the edit
	 * in memory at once and writes it to disk in the background.
	 */
	private void savePurchase(String productCode)
	{
		/* Saving the purchase in the app shared preferences */
		SharedPreferences prefs = this.getSharedPreferences(
				"devineuf_custom_prefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(productCode, true);

		editor.apply();
	}

	/**
	 * Starts on 10 rounds with the second button shown as pressed, which matches onClick's mapping
	 * of that button to 10. It also makes the Next button visible.
	 */
	private void setDefaultRounds(){
		ImageButton roundsBtn2 = (ImageButton) findViewById(R.id.nb_rounds_btn2);
		roundsBtn2.setImageResource(R.drawable.middle_l_pressed);

		selectedRoundsButtonId = R.id.nb_rounds_btn2;

		GameState.getInstance().setRoundCount(10);

		findViewById(R.id.bottom_menu_btn_next).setVisibility(View.VISIBLE);
	}

	/**
	 * The switch flips GameState's football mode by negating the stored value and does not read
	 * isChecked. When football mode is on, the categories button is dimmed to 0.4 alpha and
	 * disabled; when it is off, full alpha is restored and the button is enabled again.
	 */
	private void setupFootballSwitch()
	{
		Log.d("SetLitenerFootball", "going to set listener to football switch button");
		SwitchCompat onOffSwitch = (SwitchCompat) findViewById(R.id.football_on_off_switch);

		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				/* Play a toggling sound if activated */
				if( soundOn )
					_soundPlayer.play(toggleSoundId);

				// The log text describes the state before the flip: an "ON" message is followed by
				// turning the mode off.
				if(GameState.getInstance().getFootballMode()){
					Log.v("IN click the switch!", "FOOTBALL MODE IS ON!!!!");
					GameState.getInstance().setFootballMode(false);
					View bt = findViewById(R.id.categories_button);
					bt.setAlpha(1f);
					bt.setEnabled(true);
				} else {
					Log.v("IN click the switch!", "FOOTBALL MODE IS OFF!!!!");
					GameState.getInstance().setFootballMode(true);
					Button bt = findViewById(R.id.categories_button);
					bt.setAlpha(0.4f);
					bt.setEnabled(false);
					bt.setTextColor(Color.WHITE);
				}
			}
		});
	}

	/**
	 * Same pattern as the football switch: each change plays the toggle sound and negates
	 * GameState's jokers flag, without reading isChecked.
	 */
	private void setupJokersSwitch()
	{
		SwitchCompat onOffSwitch = (SwitchCompat) findViewById(R.id.jokers_on_off_switch);

		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				/* Play a toggling sound if activated */
				if( soundOn )
					_soundPlayer.play(toggleSoundId);

				if( GameState.getInstance().getJokersOn() ) {
					GameState.getInstance().setJokersOn(false);
				} else {
					GameState.getInstance().setJokersOn(true);
					Log.v("Set jokers on -> ", "Value set to: " + GameState.getInstance().getJokersOn());
				}
			}
		});
	}

	/**
	 * Greys a view out by disabling it and setting its alpha to 0.5.
	 */
	private void disableView(View v)
	{
		v.setEnabled(false);
		v.setAlpha(0.5f);
	}

	/**
	 * Single-button dialog used by the help buttons. The empty listener is still needed for the
	 * button to appear, and pressing it dismisses the dialog.
	 */
	private void showInfoDialog(String title, String message, String okBtnTxt)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder( this );

		builder.setTitle(title);
		builder.setMessage(message);

		DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				// do nothing
			}
		};
		builder.setPositiveButton(okBtnTxt, onOkListener);

		builder.show();
	}

	/**
	 * On OK it starts the purchase for pendingProductId, which showPurchasePrompt sets just before
	 * calling this; cancel only closes the dialog.
	 */
	private void showConfirmDialog(String title, String message, String okBtnTxt, String cancelBtnTxt)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder( this );

		builder.setTitle(title);
		builder.setMessage(message);

		DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				dialog.cancel();
			}
		};

		DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				startPurchase(GameSettingsP2Activity.this.pendingProductId);
			}
		};

		builder.setNegativeButton(cancelBtnTxt, onCancelListener);
		builder.setPositiveButton(okBtnTxt, onOkListener);

		builder.show();
	}

	/**
	 * Set in onCreate; used by recordPurchase and the Next button to log events.
	 */
	private FirebaseAnalytics analytics;

	/**
	 * For each known product it saves the flag, updates GameState and logs an event, then calls
	 * unlockFeature to swap in the unlocked layout. The football pack also makes theme 8
	 * available. An unknown id returns before anything is unlocked.
	 */
	private void recordPurchase(String productId)
	{
		Bundle params = new Bundle();
		params.putString("origin", "game_settings_p2_page");
		params.putString("billing_version", "6.0.1");

		switch(productId){
			case "jokers_0":
				savePurchase("app_jokers_v2_purchased");
				GameState.getInstance().setJokersPurchased(true);
				analytics.logEvent("beta_stats_purchased_jokers", params);
				break;

			case "football_pack_0":
				savePurchase("app_football_purchased");
				GameState.getInstance().setFootballPurchased(true);
				GameState.getInstance().setThemeAvailable(8, true);
				analytics.logEvent("beta_stats_purchased_football", params);
				break;

			default: return;
		}

		unlockFeature(productId);
	}

	/**
	 * Back goes to the first settings page through GameUtils, which carries the game state along,
	 * instead of simply finishing this screen.
	 */
	@Override
	public void onBackPressed()
	{
		GameUtils.openActivityWithState(this, GameSettingsP1Activity.class);
	}

	/**
	 * Handles the four round buttons: the previously selected button gets its normal image back,
	 * the tapped one gets its pressed image, and the count is saved. For example, with button 2
	 * selected, tapping button 4 gives button 2 its middle_l image and button 4 right_l_pressed,
	 * and stores 20 rounds. An id outside the four cases keeps the default of 10.
	 */
	@Override
	public void onClick(View v)
	{
		int num = 10;

		// Looked up before the switch, because selectedRoundsButtonId is overwritten further down.
		int previousRoundsButtonDrawable = getRoundsButtonDrawable(selectedRoundsButtonId);
		ImageButton previousRoundsButton = (ImageButton) findViewById(selectedRoundsButtonId);

		/* Play a button clicking sound if activated */
		if(soundOn)
			_soundPlayer.play(_clickSoundId);

		switch( v.getId() ){
			/*----- CLICKING ON ONE OF THE FOUR BUTTONS TO ADJUST THE AMOUNT OF ROUNDS -----*/

			case R.id.nb_rounds_btn1:
				previousRoundsButton.setImageResource( previousRoundsButtonDrawable );

				((ImageButton) v).setImageResource(R.drawable.left_b_pressed );
				num = 5;
				break;
			case R.id.nb_rounds_btn2:
				previousRoundsButton.setImageResource( previousRoundsButtonDrawable );

				((ImageButton) v).setImageResource(R.drawable.middle_l_pressed );
				num = 10;
				break;
			case R.id.nb_rounds_btn3:
				previousRoundsButton.setImageResource( previousRoundsButtonDrawable );

				((ImageButton) v).setImageResource(R.drawable.left_a_pressed );
				num = 15;
				break;
			case  R.id.nb_rounds_btn4:
				previousRoundsButton.setImageResource( previousRoundsButtonDrawable );

				((ImageButton) v).setImageResource(R.drawable.right_l_pressed );
				num = 20;
				break;
		}

		// Recorded so the next click knows which button to restore.
		selectedRoundsButtonId = v.getId();

		GameState.getInstance().setRoundCount(num);
	}

	/**
	 * Order matters: the state is restored before any GameState read, the billing listener is
	 * registered before onStart opens the connection, and the stubs are inflated before their
	 * views are looked up for fonts and listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_game_settings_p2 );

		/* SharedPreferences */
		_preferences = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE );

		/* Retrieving the game state from the previous activity */
		Bundle extras = getIntent().getExtras();
		// The state arrives as one string split on ";;;"; the sixth part (index 5) is JSON that
		// Gson turns into a GameState, which becomes the shared instance. With no extras, the
		// existing instance is kept.
		if( extras != null ){
			Log.i("[CRASH_12]","ActivityOrigin:"+extras.getString("ActivityOrigin"));
			Log.i("[CRASH_12]","GameState:"+extras.getString("GameState"));
			String[] parts = extras.getString( "GameState" ).split( ";;;" );
			Log.i("[CRASH_12]","string[5]"+parts[5]);
			GameState.setInstance(this, new Gson().fromJson( parts[5], GameState.class ) );
		}

		/* Assuming media volume stream in whole activity */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		clearCachedLists();

		// 1 when the football pack or premium was bought, otherwise 0; it picks the football
		// layout below.
		int footballStatus = GameState.getInstance().getFootballPurchased() || GameState.getInstance().getPremiumPurchased()? 1 : 0;

		billingManager = BillingManager.getInstance(this);

		// The billing listeners are set only when football is not yet available or jokers was not
		// bought; premium counts for football but not for this jokers check.
		if(footballStatus == 1 && GameState.getInstance().getJokersPurchased()) {
			// do nothing
		} else {

			// The acknowledge result is only logged.
			billingManager.setAcknowledgeListener(new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
					Log.e("[new_billing]", "onAcknowledgePurchaseResponse:" + billingResult.getResponseCode());
				}
			});

			billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {

				// Shows a success toast, then records each product in the purchase, which saves it
				// and unlocks its box.
				private void onPurchaseSuccess(Purchase purchase) {
					Toast.makeText(GameSettingsP2Activity.this, getResources().getString(R.string.iap_success), Toast.LENGTH_SHORT).show();

					for (String productId : purchase.getProducts())
						recordPurchase(productId);
				}

				// The owned product is not in the result here, so the last prompted id is recorded
				// instead.
				private void onAlreadyOwned() {
					recordPurchase(pendingProductId);
					Toast.makeText(GameSettingsP2Activity.this, getResources().getString(R.string.iap_already_owned), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
					Log.e("[new_billing]", "onPurchasesUpdated:" + billingResult.getResponseCode());

					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						for (Purchase purchase : purchases) {

							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								runOnUiThread(() -> {
									onPurchaseSuccess(purchase);
								});

								if (!purchase.isAcknowledged()) {
									AcknowledgePurchaseParams acknowledgePurchaseParams =
											AcknowledgePurchaseParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken())
													.build();
									billingManager.acknowledgePurchase(acknowledgePurchaseParams);
								}
							}
						}
					} else if(billingResult.getResponseCode() == 7){ //already owned the item
						// The branch treats response code 7 as the item already being owned and
						// unlocks it, as the inline note says.
						runOnUiThread(() -> {
							onAlreadyOwned();
						});

					} else {
						// Every other response code, including a user cancel, ends here with a
						// failure toast.
						Toast.makeText(GameSettingsP2Activity.this, getResources().getString(R.string.iap_fail), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

		/* Listeners for the bottom-right "Next" and "Previous" buttons */
		final View.OnClickListener buttonsBottomMenuListener = new View.OnClickListener()
		{
			// Next runs the whole game start: it picks themes, chooses and records a question,
			// logs analytics, and routes to the next screen. Previous returns to the first
			// settings page with the state.
			@SuppressLint("NonConstantResourceId")
			@Override
			public void onClick( View v )
			{
				switch(v.getId()){
					case R.id.bottom_menu_btn_next:
						// Runs before the queue is prepared, because prepareThemeQueue reads the
						// chosen themes.
						if( GameState.getInstance().getFootballMode() ) GameUtils.chooseFootballThemeOnly();


						GameUtils.prepareThemeQueue(GameState.getInstance().getThemeChosen());

						int questionLang = GameUtils.getLanguageCode(_preferences);
						// Takes the first theme from the prepared queue, which decides the
						// question's theme.
						int _nextTheme = GameState.getInstance().themeQueue.next();
						Log.i("new_algo", "Lang id: "+questionLang);
						Log.i("new_algo", "Next theme: "+_nextTheme);

						Log.i(">", "NEW_QUESTION");

						// Opened writable because markPlayed writes to it; the handle is closed
						// once the question is stored.
						ContentDatabase db = new ContentDatabase(getApplicationContext());
						SQLiteDatabase sqDatabase = db.getWritableDatabase();

						// The chosen question's text and id go into GameState, and its id is added
						// to the used list before it is marked as played.
						GameState.Question selectedQuestion = db.selectLeastPlayedQuestion(sqDatabase, _nextTheme, questionLang);


						GameState.getInstance().setQuestionText(selectedQuestion.getText());
						GameState.getInstance().setQuestionId(selectedQuestion.getId());
						GameState.getInstance().getUsedQuestionIds().add(selectedQuestion.getId());
						db.markPlayed(sqDatabase, selectedQuestion.getId());

						sqDatabase.close();

						GameState.setAdCounter(0);

						String gameMode = "normal";

						Bundle bgm = new Bundle();

						// Maps the two flags to one of four mode labels; for example, football on
						// with jokers off logs "just_football". The "normal" value set above is
						// always replaced.
						boolean footbOn = GameState.getInstance().getFootballMode();
						boolean jokeOn = GameState.getInstance().getJokersOn();

						if(footbOn == false && jokeOn == false){
							gameMode = "normal";
						} else if(footbOn == true && jokeOn == false){
							gameMode = "just_football";
						} else if(footbOn == false && jokeOn == true){
							gameMode = "just_jokers";
						} else if(footbOn == true && jokeOn == true){
							gameMode = "both_football_jokers";
						}

						bgm.putString("mode", gameMode);

						analytics.logEvent("beta_stats_game_mode", bgm);

						Bundle gameStatus = new Bundle();
						gameStatus.putString("status", "started");
						analytics.logEvent("beta_stats_game_status", gameStatus);

						Intent gameStarter;

						// With jokers on, the game opens PlayerAnsweringQuestionActivity when
						// PREF_SLIDES_40 holds a non-empty value. Otherwise it opens
						// FirstScreenActivity with slide case 40 and the serialized state, and
						// finishes this screen. The jokers-off path is the same, using
						// PREF_SLIDES_30, case 30 and GoActivity.
						if( GameState.getInstance().getJokersOn() ){
							Log.v("GameSettingsP2: ", "Here the Joker Page 1 would load.");

							if( !_preferences.getString( "PREF_SLIDES_40", "" ).isEmpty() ){
								GameUtils.openActivity(GameSettingsP2Activity.this, PlayerAnsweringQuestionActivity.class);
							} else {
								gameStarter = new Intent( GameSettingsP2Activity.this, FirstScreenActivity.class );

								Bundle fourtyExtras = new Bundle();
								fourtyExtras.putInt( "slides_case_key", 40 );
								fourtyExtras.putString( "ActivityOrigin", getLocalClassName() );
								fourtyExtras.putString( "GameState", GameUtils.buildSaveString() );
								gameStarter.putExtras( fourtyExtras );

								startActivity(gameStarter);
								finish();
							}

						} else {
							Log.i( "GameSettingsP2: ", "Here the Question Page would load." );

							if( !_preferences.getString( "PREF_SLIDES_30", "" ).isEmpty() ){
								GameUtils.openActivity(GameSettingsP2Activity.this, GoActivity.class);
							} else {
								gameStarter = new Intent( GameSettingsP2Activity.this, FirstScreenActivity.class );

								Bundle thirtyExtras = new Bundle();
								thirtyExtras.putInt("slides_case_key", 30);
								thirtyExtras.putString( "ActivityOrigin", getLocalClassName() );
								thirtyExtras.putString( "GameState", GameUtils.buildSaveString() );
								gameStarter.putExtras(thirtyExtras);

								startActivity(gameStarter);
								finish();
							}
						}
						break;

					case R.id.bottom_menu_btn_previous:
						GameUtils.openActivityWithState(GameSettingsP2Activity.this, GameSettingsP1Activity.class );
						break;
				}
			}
		};

		findViewById(R.id.bottom_menu_btn_next).setOnClickListener(buttonsBottomMenuListener);
		findViewById(R.id.bottom_menu_btn_previous).setOnClickListener(buttonsBottomMenuListener);

		// These two flags pick one of three jokers layouts below; the no-jokers version is checked
		// first and wins over a purchase.
		noJokersVersion = GameState.getInstance().getNoJokersVersion();

		jokersUnlocked = GameState.getInstance().getJokersPurchased() || GameState.getInstance().getPremiumPurchased();

		if(noJokersVersion){
            Log.i("Jokers_2","case A");
			/* Version of the game with no jokers */

			ViewStub viewStub = (ViewStub) findViewById(R.id.no_jokers_version_container_viewstub);
			viewStub.setLayoutResource(R.layout.no_jokers_game_version_layout);
			viewStub.inflate();

			/* Disable the toggle switch, it's constant "off" */
			View container = findViewById(R.id.jokers_toggle_button_layout);
			// The whole toggle container is greyed and disabled, since jokers cannot be switched
			// on in this version.
			disableView(container);



		} else if(jokersUnlocked){
            Log.i("Jokers_2","case B");
			ViewStub viewStub = (ViewStub) findViewById(R.id.unlocked_jokers_container_viewstub);
			viewStub.setLayoutResource(R.layout.jokers_unlocked_layout);
			viewStub.inflate();

			setupJokersSwitch();

		} else {
            Log.i("Jokers_2","case C");
			/* Jokers mode button, starting with the locked-off default state */

			ViewStub viewStub = (ViewStub) findViewById(R.id.locked_jokers_container_viewstub);
			viewStub.setLayoutResource(R.layout.jokers_locked_layout);
			viewStub.inflate();

			Typeface tf = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
			((TextView) findViewById(R.id.button_text_joker)).setTypeface(tf);


			// Touches on the locked store button go to this activity's onTouch, which shows the
			// purchase prompt.
			findViewById(R.id.button_img_joker).setOnTouchListener(this);

		}

		if(footballStatus == 1){
            Log.i("Football_Mode","case A");
			/* Version of the game including the Football Pack. A swich displaying ON-OFF states will be enabled below */

			ViewStub viewStub = (ViewStub) findViewById(R.id.unlocked_football_container_viewstub);
			viewStub.setLayoutResource(R.layout.football_unlocked_layout);
			viewStub.inflate();

			setupFootballSwitch();
		} else {
            Log.i("Football_Mode","case B");
			/* Version of the game without the Football Pack */

			ViewStub viewStub = (ViewStub) findViewById(R.id.locked_football_container_viewstub);
			viewStub.setLayoutResource(R.layout.football_locked_layout);
			viewStub.inflate();
			Typeface tf = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
			((TextView) findViewById(R.id.button_text_football)).setTypeface(tf);


			// Same store-button wiring as jokers, prompting for the football pack.
			findViewById(R.id.button_img_foot).setOnTouchListener(this);
		}

		/* Listener for the help buttons in Jokers and Football mode boxes */

		helpClickListener = new View.OnClickListener()
		{
			// Picks the title, button text and message by help button id. For jokers, the message
			// depends on noJokersVersion; any other id returns without showing a dialog.
			@Override
			public void onClick( View v )
			{
				/* On help buttons clicked, display a popup with short descriptions */

				String title;
				String okBtnTxtInfoDialog;
				String message;

				switch(v.getId()){
					case R.id.football_mode_help_btn:
						title = getString(R.string.footmode_help_popup_title);
						okBtnTxtInfoDialog = getString(R.string.footmode_help_popup_confirm);
						message = getString(R.string.footmode_help_popup_desc);
						break;

					case R.id.jokers_help_btn:
						title = getString(R.string.jokers_help_popup_title);
						okBtnTxtInfoDialog = getString(R.string.jokers_help_popup_confirm);

						if(noJokersVersion)
							message = getString(R.string.jokers_disabled_popup_desc);
						else
							message = getString(R.string.jokers_enabled_popup_desc);

						break;

					default: return;
				}

				showInfoDialog(title, message, okBtnTxtInfoDialog);
			}
		};

		// The listener is created after the stubs are inflated, and unlockFeature uses it later
		// for help buttons it inflates.
		findViewById(R.id.football_mode_help_btn).setOnClickListener(helpClickListener);
		findViewById(R.id.jokers_help_btn).setOnClickListener(helpClickListener);

		/* Listeners for the amount of rounds selection buttons - four buttons */

		findViewById(R.id.nb_rounds_btn1).setOnClickListener(this);
		// All four round buttons share onClick above.
		findViewById(R.id.nb_rounds_btn2).setOnClickListener(this);
		findViewById(R.id.nb_rounds_btn3).setOnClickListener(this);
		findViewById(R.id.nb_rounds_btn4).setOnClickListener(this);

		/* Listener for the categories button */

		findViewById(R.id.categories_button).setOnTouchListener(new View.OnTouchListener()
		{
			// Down shows the pressed background; up plays the click sound, restores the background
			// and opens the categories screen; cancel only restores the background. Returning true
			// consumes every event, so no separate click is delivered.
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				switch( event.getAction() ){
					case MotionEvent.ACTION_DOWN :
						((Button) v).setBackgroundResource(R.drawable.categories_btn_pressed);
						break;
					case MotionEvent.ACTION_UP :
						/* Play a button clicking sound if activated */
						if(soundOn)
							_soundPlayer.play(_clickSoundId);

						((Button) v).setBackgroundResource(R.drawable.categories_btn);
						GameUtils.openActivity(GameSettingsP2Activity.this, CategoriesActivity.class );
						break;
					case MotionEvent.ACTION_CANCEL :
						((Button) v).setBackgroundResource(R.drawable.categories_btn);
						break;
				}
				return true;
			}
		} );

		/* Setup the fonts */

		Typeface tf = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);

		((TextView) findViewById(R.id.top_page_title)).setTypeface(tf);
		((TextView) findViewById(R.id.jokers_title)).setTypeface(tf);
		((TextView) findViewById(R.id.football_mode_title)).setTypeface(tf);
		((Button) findViewById(R.id.categories_button)).setTypeface(tf);
		((Button) findViewById(R.id.categories_button)).setTransformationMethod(null);
		((TextView) findViewById(R.id.football_mode_title)).setTypeface(tf);

		// The category description uses the light font, unlike the bold titles above.
		Typeface tfl = TypefaceLoader.getTypeface("fonts/Roboto/roboto-light.ttf", this);

		((TextView) findViewById(R.id.categories_desc)).setTypeface(tfl);


		// Runs last, so each time the screen is created the round count goes back to 10 and Next
		// becomes visible.
		setDefaultRounds();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Pauses any sounds playing on the current player while the screen is not in front.
		_soundPlayer.pause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Coming back from another screen drops cached lists again, as onCreate does.
		clearCachedLists();

		if( !GameState.getInstance().getFootballPurchased() && !GameState.getInstance().getPremiumPurchased() ){
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Any exception from resume is printed and swallowed, so the screen still resumes without
		// sound.
		try{
			_soundPlayer.resume();
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		/* Using live sound effects, so SoundPool is needed */
		_soundPlayer = new SoundPlayer(2, this );

		// Sounds are loaded again on each start because onStop releases the previous player along
		// with its ids.
		_clickSoundId = _soundPlayer.loadSound(R.raw.sound1 );
		toggleSoundId = _soundPlayer.loadSound(R.raw.sound4_toggle );

		/* Sound on or off depending on the user's setting */
		soundOn = GameState.getInstance().getSoundOn();

		// Paired with endConnection in onStop, so billing is connected only while the screen is
		// started.
		billingManager.startConnection();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Frees the sound player and the billing connection; onStart recreates and reopens them.
		_soundPlayer.release();
		billingManager.endConnection();
	}

	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		// Store button touches: down shows the pressed image, up restores it and opens the
		// purchase prompt for that product, and cancel only restores it. Returning true consumes
		// every event.
		switch( event.getAction() ){
			case MotionEvent.ACTION_DOWN :
				switch (v.getId()){
					case R.id.button_img_foot:
						setButtonImage((ImageButton) v, R.drawable.store_football_btn_pressed);
						break;
					case R.id.button_img_joker:
						setButtonImage((ImageButton) v, R.drawable.store_jokers_btn_pressed);
						break;
				}

				break;

			case MotionEvent.ACTION_UP :
				switch (v.getId()){
					case R.id.button_img_foot:
						setButtonImage((ImageButton) v, R.drawable.store_football_btn);

						Log.i("button","pressed_football");
						showPurchasePrompt("football_pack_0");
						break;

					case R.id.button_img_joker:
						setButtonImage((ImageButton) v, R.drawable.store_jokers_btn);

						Log.i("button","pressed_jokers");
						showPurchasePrompt("jokers_0");
						break;
				}

				break;

			case MotionEvent.ACTION_CANCEL :
				switch (v.getId()){
					case R.id.button_img_foot:
						setButtonImage((ImageButton) v, R.drawable.store_football_btn);
						break;
					case R.id.button_img_joker:
						setButtonImage((ImageButton) v, R.drawable.store_jokers_btn);
						break;
				}
				break;
		}

		return true;
	}
}

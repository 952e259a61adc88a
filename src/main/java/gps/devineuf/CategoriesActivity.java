/*
 * Lets the player choose which of nine quiz themes are in play, and sells the football theme
 * (theme index 8) through in-app billing; any locked row opens that purchase prompt. The category
 * list is one vertical layout. Child 0 is an "All" row and children 1 to 9 are themes 0 to 8, so
 * every touch maps a row position to a theme by subtracting one. Touches write selections straight
 * into the GameState singleton, while two counters track locked and selected themes, and the
 * confirm button stays disabled below six selections. A successful or already-owned purchase goes
 * from the billing listener through onFootballPurchased to unlockFootball, which redraws the row
 * touched last.
 */
package gps.devineuf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import gps.devineuf.billing.BillingManager;
import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

public class CategoriesActivity extends AppCompatActivity implements
        View.OnTouchListener {

	/**
	 * Counts over the nine themes, computed in setupCategoryList and kept in step by onTouch and
	 * unlockFootball. Only available themes add to the selected count, so it ranges from 0 to 9
	 * minus the locked count.
	 */
	private int mNbLockedCategs, mNbSelectedCategs;
	/**
	 * unlockFootball reads this after a purchase, so it must still point at the locked row whose
	 * tap opened the prompt.
	 */
	private View mSelectedCatView; // Storing the selected view (indicating the selected category)
	private boolean mSoundOn;
    /**
     * Copy of the theme selection taken in onCreate, used for the initial check marks and counts.
     * Touches change GameState, not this array, so the back and previous actions hand this earlier
     * snapshot back to GameState.
     */
    private boolean[] mCategsSelected;
    private SoundPlayer mSoundPlayer;

    /**
     * Id returned by loadSound in onStart, played on each accepted tap while sound is on.
     */
    private int mSoundId;

    //******** In-App Billing **********
    private BillingManager billingManager;
    /**
     * Product id of the pending purchase. It is set by showFootballPurchasePrompt before the
     * dialog opens, and read by the confirm button and by the already-owned path.
     */
    private String currentSku;
    private FirebaseAnalytics mFirebaseAnalytics;

    static {
        // Make sure the game state exists before the activity is used
        GameState.getInstance();
    }

	@Override
	public void onBackPressed() {
        // Gives GameState the snapshot taken in onCreate rather than the touched state, then
        // closes the screen.
        GameState.getInstance().setThemeChosen(mCategsSelected);
		GameUtils.finishActivity(CategoriesActivity.this);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // An earlier football or premium purchase makes theme 8 available at once, and in that
        // case no purchase or acknowledge listener is registered here.
        boolean existingFootballLock = GameState.getInstance().getFootballPurchased() || GameState.getInstance().getPremiumPurchased();

        //[new_billing]
        final BillingManager billingManager = BillingManager.getInstance(this);
        // The local final copy is what the anonymous purchase listener captures for
        // acknowledgement; the field serves onStart, onStop and launchPurchaseFlow.
        this.billingManager = billingManager;

        // IAP open Lock as previous user
        if (existingFootballLock){
            GameState.getInstance().setThemeAvailable(8, true);
        }
        else{
            billingManager.setAcknowledgeListener(new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.e("[new_billing]", "onAcknowledgePurchaseResponse:" + billingResult.getResponseCode());
                }
            });

            // Receives the result of the purchase flow started from the confirm dialog; the
            // success and already-owned UI work is posted to the UI thread with runOnUiThread.
            billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
                private void handlePurchase(Purchase purchase) {
                    Toast.makeText(CategoriesActivity.this, getResources().getString(R.string.iap_success),
                            Toast.LENGTH_SHORT).show();
                    // Each product id listed in the purchase is passed to onFootballPurchased.
                    for (String sku : purchase.getProducts()) {
                        onFootballPurchased(sku);
                    }
                }

                private void handleAlreadyOwned() {
                    // The already-owned result carries no purchase, so the id stored when the
                    // prompt opened is used instead.
                    onFootballPurchased(currentSku);
                    Toast.makeText(CategoriesActivity.this, getResources().getString(R.string.iap_already_owned),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    Log.e("[new_billing]", "onPurchasesUpdated:" + billingResult.getResponseCode());
                    // Only purchases in the PURCHASED state are granted; pending ones in a
                    // successful result are skipped.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (final Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                runOnUiThread(() -> handlePurchase(purchase));

                                // Purchases not yet acknowledged are acknowledged through the
                                // manager, and its result reaches the acknowledge listener set
                                // above; the unlock has already been posted by then.
                                if (!purchase.isAcknowledged()) {
                                    // Grant entitlement to the user.
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    billingManager.acknowledgePurchase(acknowledgePurchaseParams);
                                }
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        runOnUiThread(() -> handleAlreadyOwned());
                    } else {
                        // Any other outcome shows the failure toast, including a cancelled
                        // purchase or an OK result with a null list.
                        Toast.makeText(CategoriesActivity.this, getResources().getString(R.string.iap_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        mSoundOn = GameState.getInstance().getSoundOn();

        boolean[] themesSelection = GameState.getInstance().getThemeChosen();
        // The element-by-element copy keeps this snapshot separate from the array GameState
        // returned.
        mCategsSelected = new boolean[themesSelection.length];
        for(int i=0; i<mCategsSelected.length; i++ ) mCategsSelected[i] = themesSelection[i];
        Log.d("onCreate", "Value of Unlocked Categ array on football index: " + mCategsSelected[8]);
        // This must run after mCategsSelected is filled, since both the row check marks and the
        // selected count read it.
        setupCategoryList();

		View.OnClickListener onClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// The previous button restores the snapshot and then falls through to the check
				// case, which only finishes the activity; the check button keeps the choices that
				// touches already wrote to GameState.
				switch (view.getId()) {
				case R.id.bottom_menu_btn_previous:		
				    GameState.getInstance().setThemeChosen(mCategsSelected);
				case R.id.bottom_menu_btn_check:	
						GameUtils.finishActivity(CategoriesActivity.this);
					break;
				default:
					break;
				}
				
			}
		};
		
		findViewById(R.id.bottom_menu_btn_check).setOnClickListener(onClickListener);
		findViewById(R.id.bottom_menu_btn_previous).setOnClickListener(onClickListener);	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // mSoundPlayer is created in onStart, which always runs before onResume, so pause and
        // resume act on the current player.
        mSoundPlayer.pause();
	}
	
	@Override
	protected void onResume() {				
		super.onResume();
        // Exceptions from resume are only printed, so a sound failure does not stop the screen
        // from resuming.
        try {
				mSoundPlayer.resume();

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Load the tick sound
        mSoundPlayer = new SoundPlayer(1, this);
        // A new player is built on every start because onStop releases the previous one. The
        // billing connection follows the same onStart/onStop pairing.
        mSoundId = mSoundPlayer.loadSound(R.raw.sound2_tick);

        //******** In-App Billing **********
        billingManager.startConnection();
    }

	
	@Override
	protected void onStop() {
		super.onStop();
        // Release the sound resources
        mSoundPlayer.release();

        //******** In-App Billing **********
        billingManager.endConnection();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Records the touched row so unlockFootball, called later from the purchase callback, can
		// redraw it.
		mSelectedCatView = view;
		
        ImageView catIcon = (ImageView) mSelectedCatView
                .findViewById(R.id.category_icon);
        TextView catText = (TextView) mSelectedCatView
                .findViewById(R.id.category_text);
        ImageView catLockIcon = (ImageView) mSelectedCatView
                .findViewById(R.id.category_state_img);

        // Getting the index of the category selected:
        ViewGroup rootLayout = (ViewGroup) mSelectedCatView.getParent();
        // Position 0 is the All row; position n is theme n minus 1.
        int categIndex = rootLayout.indexOfChild(mSelectedCatView);

        // Storing the themes availability to be able to figure out whether
        // the category is locked or not:
        boolean[] catAvail = GameState.getInstance().getThemeAvailable();

        switch (event.getAction()) {
            // If 'pressing down' the screen on a category:
            case MotionEvent.ACTION_DOWN:
                // Returning true on a locked row still consumes the gesture, so its ACTION_UP
                // arrives and can open the purchase prompt. The All row is never treated as
                // locked.
                if (categIndex > 0) {
                    // Locked categories ignore the touch
                    if (!catAvail[categIndex - 1])
                        return true;
                }
                // Hiding the icon and text while the row is held gives press feedback;
                // ACTION_CANCEL and ACTION_UP restore them.
                catIcon.setVisibility(View.INVISIBLE);
                catText.setVisibility(View.INVISIBLE);
                break;
            // If 'letting go'' by moving out of a selected category:
            case MotionEvent.ACTION_CANCEL:
                if (categIndex > 0 && !catAvail[categIndex - 1]) {
                    return true;
                }
                catIcon.setVisibility(View.VISIBLE);
                catText.setVisibility(View.VISIBLE);

                break;
            // If 'letting go'' by moving on a category:
            case MotionEvent.ACTION_UP:
                if (categIndex > 0 && !catAvail[categIndex - 1]) {
                    // A locked row opens the football prompt with a fixed product id. No
                    // selection, counter or confirm-button state changes.
                    showFootballPurchasePrompt("football_pack_0");
                    break;
                }
                catIcon.setVisibility(View.VISIBLE);
                catText.setVisibility(View.VISIBLE);

                if (mSoundOn) mSoundPlayer.play(mSoundId);
                // The All row toggles every available theme. For example, with one locked theme
                // and five selected, 5 differs from 9 minus 1, so all eight available themes are
                // checked and the count becomes 8. A second tap finds 8 equal to 8, unchecks them
                // all and sets the count to 0.
                if (categIndex == 0) {
                    // If the screen is tapped on the categ "All"
                    ViewGroup catsLayout = (ViewGroup) mSelectedCatView
                            .getParent();
                    int childrenCount = catsLayout.getChildCount();
                    // n.b.: childrenCount = nb categories + the first categ row
                    // (which shows to uncheck all of them).
                    Log.v("CLICKED ALL CATEGORIES!", "");
                    Log.v("mNbSelectedCategs = ", "" + mNbSelectedCategs);
                    Log.v("nbCategories = ", 9 + "");
                    Log.v("mNbLockedCategs = ", "" + mNbLockedCategs);

                    // If not all are selected, user chose to select them all
                    if (mNbSelectedCategs != 9
                            - mNbLockedCategs) {
                        Log.v("CLICKED ALL CATEGORIES!",
                                "JUST GOT THAT   N O T   EVERY CATEG IS SELECTED");
                        for (int i = 0; i < 9; i++) {
                            if (catAvail[i]) {
                                // Adding one skips the All row at child 0.
                                catsLayout.getChildAt(i+1)
                                        .findViewById(R.id.category_state_img)
                                        .setVisibility(View.VISIBLE);
                                GameState.getInstance().setThemeChosen(i, true);
                            }
                        }
                        mNbSelectedCategs = 9
                                - mNbLockedCategs;
                    }
                    // Otherwise, if all are already selected, user chose to
                    // unselect them all:
                    else {
                        Log.v("CLICKED ALL CATEGORIES!",
                                "JUST GOT THAT EVERY CATEG   I S    SELECTED");

                        for (int i = 0; i < 9; i++) {
                            if (catAvail[i]) {
                                catsLayout.getChildAt(i + 1)
                                        .findViewById(R.id.category_state_img)
                                        .setVisibility(View.INVISIBLE);
                                GameState.getInstance().setThemeChosen(i, false);
                            }
                        }
                        mNbSelectedCategs = 0;
                    }
                } else {
                    // If a particular category is tapped:
                    boolean[] themeChosen = GameState.getInstance()
                            .getThemeChosen();
                    // The current state is read from GameState rather than the snapshot, so
                    // repeated taps flip the choice each time.
                    if (themeChosen[categIndex - 1]) {
                        // If previously already selected, then unselect it.
                        catLockIcon.setVisibility(View.INVISIBLE);
                        mNbSelectedCategs--;
                        GameState.getInstance().setThemeChosen(categIndex - 1,
                                false);
                    } else {
                        // If previously not selected, then select it -> Check.
                        catLockIcon.setVisibility(View.VISIBLE);
                        mNbSelectedCategs++;
                        GameState.getInstance().setThemeChosen(categIndex - 1,
                                true);
                    }
                }
                // This runs after every accepted tap. Below six selected themes the confirm button
                // is dimmed and disabled and the limit text turns magenta; at six or more it is
                // enabled and the text turns blue.
                if (mNbSelectedCategs < 6) {
                    findViewById(R.id.bottom_menu_btn_check).setAlpha(0.5f);
                    findViewById(R.id.bottom_menu_btn_check).setEnabled(false);
                    ((TextView) findViewById(R.id.categories_limit_text))
                            .setTextColor(getResources().getColor(
                                    R.color.app_magenta));
                } else {
                    findViewById(R.id.bottom_menu_btn_check).setAlpha(1.0f);
                    findViewById(R.id.bottom_menu_btn_check).setEnabled(true);
                    ((TextView) findViewById(R.id.categories_limit_text))
                            .setTextColor(getResources().getColor(
                                    R.color.app_blue));
                }
                break;
        }
        return true;
    }

    private void setupCategoryList() {
        LinearLayout catsLayout = (LinearLayout) findViewById(R.id.categories_layout);

        populateCategories(catsLayout);

        // Exactly ten rows are expected, one All row plus nine themes, matching what
        // populateCategories adds.
        for (int i = 0; i < 10; i++) {
            View viewIt = catsLayout.getChildAt(i);
            viewIt.setOnTouchListener(this);
        }
        mNbLockedCategs = 0;
        mNbSelectedCategs = 0;
        boolean[] catAvail = GameState.getInstance().getThemeAvailable();
        // Locked themes are counted separately and never add to the selected count, even if the
        // snapshot marks them chosen.
        for (int i = 0; i < 9; i++) {
            if (catAvail[i]) {
                if (mCategsSelected[i]) mNbSelectedCategs++;
            } else {
                mNbLockedCategs++;
            }
        }
    }

    //******** In-App Billing **********
    private void showPurchaseDialog(String title, String desc, String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(desc)
                .setNegativeButton(cancelText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(confirmText,
                        new DialogInterface.OnClickListener() {
                            // The confirm button buys whatever id currentSku holds when it is
                            // clicked.
                            public void onClick(DialogInterface dialog, int id) {
                                launchPurchaseFlow(currentSku);
                            }
                        });
        builder.show();
    }

    private void unlockFootball() {

        final ImageView btnTop = (ImageView) mSelectedCatView
                .findViewById(R.id.category_icon);
        ImageView catLockIcon = (ImageView) mSelectedCatView
                .findViewById(R.id.category_state_img);

        // Getting the index of the category selected:
        ViewGroup rootLayout = (ViewGroup) mSelectedCatView.getParent();
        int categIndex = rootLayout.indexOfChild(mSelectedCatView);

        // Theme 8 becomes available while the touched row's theme is marked chosen. Moving both
        // counters by one keeps the All row's "all selected" test consistent: for example, 1
        // locked and 8 selected become 0 and 9.
        GameState.getInstance().setThemeAvailable(8, true);
        GameState.getInstance().setThemeChosen(categIndex-1, true);
        mNbLockedCategs -= 1;
        mNbSelectedCategs += 1;

        TypedArray thumbDrawables = getResources().obtainTypedArray(R.array.categories_drawables_array);
        // The drawable array is indexed by row position, the same index populateCategories used as
        // i plus 1, so the row takes the icon an unlocked row would show.
        btnTop.setImageResource(thumbDrawables.getResourceId(categIndex, 0));
        thumbDrawables.recycle();

        mSelectedCatView.findViewById(R.id.category_locked_price).setVisibility(View.GONE);
        // The buy icon in the check-mark slot becomes the check mark, showing the theme as
        // selected.
        catLockIcon.setImageResource(R.drawable.ic_check_magenta_24px);
    }

    private void savePurchasedFlag(String sku) {
        // The caller supplies the key, and apply saves it to this preference file in the
        // background.
        SharedPreferences prefs = getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(sku, true);
        editor.apply();
    }

    private void onFootballPurchased (String sku) {
        // The fixed key is stored before GameState is updated and the row is redrawn. An analytics
        // event then records the purchase and the screen it came from.
        savePurchasedFlag("app_football_purchased");
        GameState.getInstance().setFootballPurchased(true);
        unlockFootball();

        // Firebase Analytics
        Bundle payload = new Bundle();
        payload.putString("origin", "categories_page");
        payload.putString("billing_version", "6.0.1");
        mFirebaseAnalytics.logEvent("beta_stats_purchased_football", payload);
    }


    /**
     * Joins the prefix string, the subject and the suffix string from resources into one dialog
     * title; buildPromptDescription does the same for the message.
     */
    private String buildPromptTitle(String mySubject) {
        return getResources().getString(R.string.store_prompt_dialog_title_prefix) + mySubject
                + getResources().getString(R.string.store_prompt_dialog_title_suffix);
    }

    private String buildPromptDescription(String mySubject) {
        return getResources().getString(R.string.store_prompt_dialog_desc_prefix) + mySubject
                + getResources().getString(R.string.store_prompt_dialog_desc_suffix);
    }

    private void showFootballPurchasePrompt(String sku) {
        final String dialogTitle = buildPromptTitle(getResources().getString(R.string.store_prompt_dialog_title_football));
        final String dialogDesc = buildPromptDescription(getResources().getString(R.string.store_prompt_dialog_desc_football));
        final String dialogConfirmText = getResources().getString(R.string.store_prompt_dialog_confirm);
        final String dialogCancelText = getResources().getString(R.string.store_prompt_dialog_cancel);
        // currentSku must be set before the dialog opens so the confirm button and the
        // already-owned handler see this id.
        currentSku = sku;
        showPurchaseDialog(dialogTitle, dialogDesc, dialogConfirmText, dialogCancelText);
    }

    private void launchPurchaseFlow(String sku) {
        billingManager.launchPurchaseFlow(this, sku);
    }

    /**
     * Adds the All row, then one row per theme in theme order, so row position n always maps to
     * theme n minus 1. The name and drawable arrays hold the All entry at index 0, so themes read
     * index i plus 1.
     */
    private void populateCategories(LinearLayout catsLayout) {
        LayoutInflater inflater = getLayoutInflater();
        String[] categoriesNames = getResources().getStringArray(
                R.array.categories_strings_array);
        TypedArray thumbDrawables = getResources().obtainTypedArray(
                R.array.categories_drawables_array);

        Log.v("CATEGORIES ACTIVITY: ", "INSIDE CATEGFORIES LIST CREATION..");

        Typeface robotoLight = TypefaceLoader.getTypeface("fonts/Roboto/roboto-light.ttf", this);

        View allCategoriesView = inflater.inflate(
                R.layout.categories_row_layout_unlocked, catsLayout, false);
        ImageView thumbImg = (ImageView) allCategoriesView
                .findViewById(R.id.category_icon);
        TextView categoryNameTextView = (TextView) allCategoriesView
                .findViewById(R.id.category_text);

        // Set up all categories row:
        thumbImg.setImageResource(thumbDrawables.getResourceId(0, 0));
        categoryNameTextView.setText(categoriesNames[0]);
        categoryNameTextView.setTypeface(robotoLight);

        // The All row never shows a check mark.
        allCategoriesView.findViewById(R.id.category_state_img).setVisibility(
                View.INVISIBLE);

        catsLayout.addView(allCategoriesView);


        boolean[] catAvail = GameState.getInstance().getThemeAvailable();
        for (int i = 0; i < 9; i++) {

            View view = null;
            // Using an inner categ index starting in 0, (i.e. ommiting the "All
            // categories" categ);
            if (catAvail[i]) {
                view = inflater.inflate(R.layout.categories_row_layout_unlocked, catsLayout, false);
                thumbImg = (ImageView) view.findViewById(R.id.category_icon);
                categoryNameTextView = (TextView) view.findViewById(R.id.category_text);

                thumbImg.setImageResource(thumbDrawables.getResourceId(i + 1, 0));
                categoryNameTextView.setText(categoriesNames[i + 1]);
                categoryNameTextView.setTypeface(robotoLight);

                // Unlocked rows show the check mark unless the snapshot marks the theme
                // unselected.
                if (!mCategsSelected[i]) {
                    view.findViewById(R.id.category_state_img).setVisibility(
                            View.INVISIBLE);
                }

                catsLayout.addView(view);
            } else {
                // Locked rows set no thumbnail here. They show the price and a buy icon in the
                // check-mark slot, which unlockFootball later replaces.
                view = inflater.inflate(R.layout.categories_row_layout_locked, catsLayout, false);
                categoryNameTextView = (TextView) view.findViewById(R.id.category_text);
                categoryNameTextView.setText(categoriesNames[i + 1]);
                categoryNameTextView.setTypeface(robotoLight);
                view.findViewById(R.id.category_locked_price).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.category_locked_price)).setTypeface(robotoLight);

                ImageView valid_icon = (ImageView) view
                        .findViewById(R.id.category_state_img);
                valid_icon.setImageResource(R.drawable.ic_buy);
                catsLayout.addView(view);
            }
            if (i == 8) // Specifying the last category doesn't have a
                // bottom divider.
                view.findViewById(R.id.categories_underlined_layout)
                        .setBackgroundColor(Color.TRANSPARENT);

        }

        thumbDrawables.recycle(); // To avoid "resources not recycled" error
        // from occurring
    }

}

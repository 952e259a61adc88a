/*
 * Runs the options screen, where the player switches sound, ads and stats, changes the app
 * language, buys the no-ads item and restores earlier purchases. Each setting is read at start
 * from the GameState singleton, and each change is written both to the "devineuf_custom_prefs"
 * preferences and back to GameState; only the language lives in "PREF_FILE". Billing goes through
 * the shared BillingManager: onCreate registers the purchase and acknowledge listeners, onStart
 * opens the connection, and onStop and onDestroy close it. Owning no-ads or premium sets
 * noAdsPurchased, after which lockAdsControls greys out and disables the ads switch.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import gps.devineuf.billing.BillingManager;
import gps.devineuf.game.GameUtils;
import gps.devineuf.game.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends Activity implements View.OnClickListener{

    /**
     * Language preferences file, separate from "devineuf_custom_prefs" that holds the switches and
     * purchase flags; it is read through GameUtils.isFrench and written only by the language
     * dialog.
     */
    private SharedPreferences prefs = null;

    /**
     * Switch states loaded from GameState in onCreate. adsOn is only read there to pick the
     * starting look of the ads switch, while soundOn and statsOn are flipped by the toggle
     * listener and saved after each flip.
     */
    boolean adsOn;
    boolean statsOn;
    boolean soundOn;

    /**
     * True once no-ads or premium is owned; it decides whether the ads switch may be turned off
     * and whether lockAdsControls acts. Nothing in this class sets it back to false.
     */
    boolean noAdsPurchased;

    /**
     * Plays the toggle click loaded in onCreate; soundId is the handle that loadSound returned for
     * that sound.
     */
    private SoundPlayer soundPlayer;
    private int soundId;

    private FirebaseAnalytics analytics;


    private BillingManager billing;
    /**
     * Product id chosen when the store prompt opened, kept here because the dialog's confirm
     * button and the already-owned branch of the purchase listener run later and read it.
     */
    private String pendingProduct;

    private void startPurchase(String productId) {
        // The outcome does not come back from this call but through the purchase listener set in
        // onCreate.
        billing.launchPurchaseFlow(this, productId);
    }


    private String buildPromptTitle(String itemName) {
        // Joins a prefix resource, the item name and a suffix resource; for example prefix "Buy ",
        // name "X" and suffix "?" give "Buy X?".
        return getResources().getString(R.string.store_prompt_dialog_title_prefix)
                + itemName +
                getResources().getString(R.string.store_prompt_dialog_title_suffix);
    }

    private String buildPromptDesc(String itemName) {
        // Same prefix, name and suffix joining as buildPromptTitle, using the description
        // resources.
        return getResources().getString(R.string.store_prompt_dialog_desc_prefix) +
                itemName +
                getResources().getString(R.string.store_prompt_dialog_desc_suffix);
    }

    private void showPurchaseDialog(String title, String desc,
                                    String confirmText, String cancelText) {
        // Cancel only closes the dialog; confirm buys whatever pendingProduct holds at the moment
        // of the press, so callers must set that field before showing it.
        AlertDialog.Builder purchaseDialog = new AlertDialog.Builder(this);
        purchaseDialog.setTitle(title);
        purchaseDialog.setMessage(desc);

        purchaseDialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        purchaseDialog.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startPurchase(pendingProduct);
            }
        });

        purchaseDialog.show();
    }

    /**
     * The sku is only stored in pendingProduct; the title and text always describe the no-ads
     * item.
     */
    private void showStorePrompt(String sku) {
        String title = buildPromptTitle(getResources().getString(R.string.store_prompt_dialog_title_no_ads));
        String desc = buildPromptDesc(getResources().getString(R.string.store_prompt_dialog_desc_no_ads));
        String confirmText = getResources().getString(R.string.store_prompt_dialog_confirm);
        String cancelText = getResources().getString(R.string.store_prompt_dialog_cancel);
        // Set before the dialog opens, since its confirm button reads pendingProduct when pressed.
        pendingProduct = sku;
        showPurchaseDialog(title, desc, confirmText, cancelText);
    }

    private void setupToggles() {
        // One listener serves all three switches and branches on the view id. It is attached near
        // the end of onCreate, after the switches get their starting checked state, so setting
        // that state plays no click and saves nothing.
        CompoundButton.OnCheckedChangeListener toggleListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.sound_toggle:
                                // If sound is on, turn it off (and vice-versa)
                                if (soundOn) {
                                    // The click plays before soundOn becomes false, so turning
                                    // sound off still gives audible feedback while turning it on
                                    // stays silent.
                                    soundPlayer.play(soundId);
                                    ((ImageView) (findViewById(R.id.sound_img))).setImageResource(R.drawable.mute);
                                    soundOn = false;
                                } else {
                                    ((ImageView) (findViewById(R.id.sound_img))).setImageResource(R.drawable.unmute);
                                    soundOn = true;
                                }
                                // Saved at once so the choice outlives this screen;
                                // saveSoundSetting also updates GameState.
                                saveSoundSetting();
                                break;

                            case R.id.ads_toggle:
                                // Ads can only be turned off by buying the no-ads item
                                if (!noAdsPurchased) {
                                    // Snaps the switch back on, since only the purchase may remove
                                    // ads; the real change happens in unlockNoAds once the
                                    // purchase succeeds.
                                    buttonView.setChecked(true);
                                    showStorePrompt("pub_ads_0");
                                }
                                break;

                            case R.id.stats_toggle:
                                // If stats are on, turn it off (and vice-versa)
                                if (soundOn) {
                                    // Stats flips use the same click, but only while sound is on.
                                    soundPlayer.play(soundId);
                                }
                                ImageView statsImg = (ImageView) (findViewById(R.id.stats_img));
                                if (statsOn) {
                                    statsImg.setImageResource(R.drawable.columns);
                                    statsOn = false;
                                } else {
                                    statsImg.setImageResource(R.drawable.attention);
                                    statsOn = true;
                                }
                                saveStatsSetting();
                                break;
                        }
                    }
                };
        ((SwitchCompat) findViewById(R.id.sound_toggle)).setOnCheckedChangeListener(toggleListener);
        ((SwitchCompat) findViewById(R.id.ads_toggle)).setOnCheckedChangeListener(toggleListener);
        ((SwitchCompat) findViewById(R.id.stats_toggle)).setOnCheckedChangeListener(toggleListener);
    }

    /**
     * Records the no-ads right in preferences and GameState, forces ads off in both, then locks
     * the ads switch. Both callers run it inside runOnUiThread, which matters because
     * refreshAdsLock changes views.
     */
    private void unlockNoAds(String purchase) {
        saveFlag("app_no_ads_purchased");
        GameState.getInstance().setNoAdsPurchased(true);
        noAdsPurchased = true;
        SharedPreferences.Editor editor = OptionsActivity.this
                .getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("app_ads_key", false);
        editor.apply();
        GameState.getInstance().setAdsOn(false);
        refreshAdsLock();

        // Firebase analytics
        Bundle analyticsBundle = new Bundle();
        // The origin value marks purchases made from this screen in the analytics event.
        analyticsBundle.putString("origin", "options_page");
        analyticsBundle.putString("billing_version", "6.0.1");
        analytics.logEvent("beta_stats_purchased_no_ads", analyticsBundle);
    }

    /**
     * Receives the product ids BillingManager reports as owned after a restore. Premium is checked
     * first and, when present, the other three items are not examined, since premium already
     * covers ad removal; otherwise each owned item gets its own flag and GameState setter.
     */
    private final BillingManager.RestoreListener restoreListener =
            new BillingManager.RestoreListener() {
                @Override
                public void onPurchasesRestored(List<String> purchases) {
                    boolean adsRemoved = false;
                    if (purchases.contains("premium_0")) {
                        // Premium includes the removal of ads
                        Log.i("[new_billing]", "Already owning:pub_ads_0");
                        saveFlag("app_premium_purchased");
                        GameState.getInstance().setPremiumPurchased(true);
                        adsRemoved = true;
                    } else {
                        if (purchases.contains("football_pack_0")) {
                            Log.i("[new_billing]", "Already owning:football_pack_0");
                            saveFlag("app_football_purchased");
                            GameState.getInstance().setFootballPurchased(true);
                        }
                        if (purchases.contains("jokers_0")) {
                            Log.i("[new_billing]", "Already owning:jokers_0");
                            saveFlag("app_jokers_v2_purchased");
                            GameState.getInstance().setJokersPurchased(true);
                        }
                        if (purchases.contains("pub_ads_0")) {
                            Log.i("[new_billing]", "Already owning:pub_ads_0");
                            saveFlag("app_no_ads_purchased");
                            GameState.getInstance().setNoAdsPurchased(true);
                            adsRemoved = true;
                        }
                    }
                    // Example: ["jokers_0"] sets only the jokers flag and leaves adsRemoved false,
                    // so ad settings stay as they were; ["pub_ads_0"] or ["premium_0"] both turn
                    // ads off and set noAdsPurchased.
                    if (adsRemoved) {
                        SharedPreferences.Editor editor = OptionsActivity.this
                                .getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("app_ads_key", false);
                        editor.apply();
                        GameState.getInstance().setAdsOn(false);
                        noAdsPurchased = true;
                    }
                    // The view and toast work is posted to the UI thread because this callback is
                    // not assumed to arrive on it.
                    runOnUiThread(() -> onRestoreDone());
                }

                // Shows the success toast after every restore, including one where none of the
                // items was owned.
                private void onRestoreDone() {
                    refreshAdsLock();
                    Toast.makeText(OptionsActivity.this, "Successful restore", Toast.LENGTH_LONG).show();
                }
    };

    private void saveStatsSetting() {
        SharedPreferences.Editor editor = OptionsActivity.this
                .getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE).edit();
        // apply saves in the background; the same value is mirrored into GameState right after.
        editor.putBoolean("app_stats_key", statsOn);
        editor.apply();
        GameState.getInstance().setStatsOn(statsOn);
    }

    private void saveSoundSetting() {
        SharedPreferences.Editor editor = OptionsActivity.this
                .getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("app_sound_key", soundOn);
        editor.apply();
        GameState.getInstance().setSoundOn(soundOn);
    }

    /**
     * Purchase flags are only ever written as true here; nothing on this screen clears them.
     */
    private void saveFlag(String key) {
        SharedPreferences.Editor editor = OptionsActivity.this
                .getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    private void showStatsInfo() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle("Stats");
        confirmDialog.setMessage(R.string.options_stats_popup_desc);
        // The handler is empty because an AlertDialog closes itself when any of its buttons is
        // pressed.
        confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        confirmDialog.show();
    }

    private void setupHelpButton() {
        // Info button showing the stats popup
        findViewById(R.id.jokers_help_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stats popup is opened from the view with id jokers_help_btn.
                showStatsInfo();
            }
        });
    }

    private void refreshAdsLock() {
        // Used after a purchase or restore to apply the locked look once noAdsPurchased has
        // changed.
        lockAdsControls();
    }

    private void lockAdsControls() {
        // Acts only when noAdsPurchased is true and never re-enables the switch. If the toggle
        // listener is already attached, setChecked(false) still calls it, but the ads branch does
        // nothing once noAdsPurchased is true.
        if (noAdsPurchased) {
            ((ImageView) (findViewById(R.id.ads_img))).setImageResource(R.drawable.ads_off);
            ((SwitchCompat) findViewById(R.id.ads_toggle)).setChecked(false);

            findViewById(R.id.ads_toggle).setClickable(false);
            findViewById(R.id.ads_toggle).setEnabled(false);
            findViewById(R.id.ads_toggle).setAlpha(0.5f);
            findViewById(R.id.ads_img).setAlpha(0.5f);

            // Hides the lock badge, since the ads setting is no longer behind a purchase.
            findViewById(R.id.ads_locked_img).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the main menu through GameUtils.switchActivity instead of the default
        // back behaviour.
        GameUtils.switchActivity(this, MainMenuActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        // Must be loaded before the isFrench checks below, which take it as argument.
        prefs = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Premium counts as owning no-ads, so either flag locks the ads switch.
        noAdsPurchased = GameState.getInstance().getNoAdsPurchased()
                || GameState.getInstance().getPremiumPurchased();

        // When the language is not French, the restore button gets its English image.
        if (!GameUtils.isFrench(prefs)) {
            ((ImageView)findViewById(R.id.restore_img))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.restore_en));
        }

        soundPlayer = new SoundPlayer(1, OptionsActivity.this);
        soundId = soundPlayer.loadSound(R.raw.sound4_toggle);

        soundOn = GameState.getInstance().getSoundOn();
        adsOn = GameState.getInstance().getAdsOn();
        statsOn = GameState.getInstance().getStatsOn();

        // Only the off case is set here; when soundOn is true the switch and image keep whatever
        // the layout gives them. Stats below follows the same rule.
        if (!soundOn) {
            ((SwitchCompat) findViewById(R.id.sound_toggle)).setChecked(false);
            ((ImageView) (findViewById(R.id.sound_img))).setImageResource(R.drawable.mute);
        }

        // Three starting states: owned gives off and locked, not owned but off gives off and still
        // usable, and otherwise on. The owned branch does the same view work as lockAdsControls.
        if (noAdsPurchased) {
            ((ImageView) (findViewById(R.id.ads_img))).setImageResource(R.drawable.ads_off);
            ((SwitchCompat) findViewById(R.id.ads_toggle)).setChecked(false);

            findViewById(R.id.ads_toggle).setClickable(false);
            findViewById(R.id.ads_toggle).setEnabled(false);
            findViewById(R.id.ads_toggle).setAlpha(0.5f);
            findViewById(R.id.ads_img).setAlpha(0.5f);

            findViewById(R.id.ads_locked_img).setVisibility(View.INVISIBLE);
        }
        else if (!adsOn) {
            ((ImageView) (findViewById(R.id.ads_img))).setImageResource(R.drawable.ads_off);
            ((SwitchCompat) findViewById(R.id.ads_toggle)).setChecked(false);
        }
        else {
            ((ImageView) (findViewById(R.id.ads_img))).setImageResource(R.drawable.ads_on);
            ((SwitchCompat) findViewById(R.id.ads_toggle)).setChecked(true);
        }

        if (!statsOn) {
            ((SwitchCompat) findViewById(R.id.stats_toggle)).setChecked(false);
            ((ImageView) (findViewById(R.id.stats_img))).setImageResource(R.drawable.columns);
        }

        lockAdsControls();

        // Listeners are attached only after all starting states are set; attaching them earlier
        // would make the setChecked calls above play the click and save settings.
        setupToggles();
        setupHelpButton();
        findViewById(R.id.restore_img).setOnClickListener(this);

        // Position 0 is French and 1 is English, matching the two branches in the listener below.
        final SegmentedButtonGroup langControl = (SegmentedButtonGroup) findViewById(R.id.lang_control);
        if (GameUtils.isFrench(prefs)) {
            langControl.setPosition(0, false);
        } else {
            langControl.setPosition(1, false);
        }

        // A dialog opens only when the move changes the language; moving to the position already
        // in use matches neither branch and shows nothing. Cancel moves the control back, confirm
        // saves the new language and restarts the app.
        langControl.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                Log.i("[localization_tag]", "Switched to pos:" + position);

                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(OptionsActivity.this);
                confirmDialog.setTitle(getResources().getString(R.string.change_lang_dialog_title));
                confirmDialog.setMessage(getResources().getString(R.string.change_lang_dialog_desc));

                if (!GameUtils.isFrench(prefs) && position == 0) { //Currently set to EN and switching to FR
                    confirmDialog.setNegativeButton(getResources().getString(R.string.change_lang_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    langControl.setPosition(1, true); //change back button status in case the user cancelled the dialog
                                }
                            });

                    confirmDialog.setPositiveButton(getResources().getString(R.string.change_lang_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("APP_LANG_KEY", "fr");
                            // commit writes synchronously, so the new language is stored before
                            // triggerRebirth restarts the process; a background apply could be cut
                            // off by the restart.
                            editor.commit();
                            // The saved order kept in the custom preferences is cleared along with
                            // the language change, before the restart.
                            GameUtils.clearSavedOrder(OptionsActivity.this.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE));
                            ProcessPhoenix.triggerRebirth(OptionsActivity.this);
                        }
                    });
                    confirmDialog.show();
                } else if (GameUtils.isFrench(prefs) && position == 1) { //Currently set to FR and switching to EN
                    confirmDialog.setNegativeButton(getResources().getString(R.string.change_lang_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    langControl.setPosition(0, true); //change back button status in case the user cancelled the dialog
                                }
                            });
                    confirmDialog.setPositiveButton(getResources().getString(R.string.change_lang_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("APP_LANG_KEY", "en");
                            editor.commit();
                            // Same save, clear and restart sequence as the French branch, with
                            // "en" as the stored language.
                            GameUtils.clearSavedOrder(OptionsActivity.this.getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE));
                            ProcessPhoenix.triggerRebirth(OptionsActivity.this);
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
        findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameUtils.switchActivity(OptionsActivity.this, MainMenuActivity.class);
            }
        });
        // Fonts are loaded by asset path through TypefaceLoader and applied to the three setting
        // labels and the page title.
        Typeface customFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
        ((TextView)(findViewById(R.id.sound_textview))).setTypeface(customFont);
        ((TextView)(findViewById(R.id.ads_textview))).setTypeface(customFont);
        ((TextView)(findViewById(R.id.stats_textview))).setTypeface(customFont);

        Typeface titleFont = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
        ((TextView)(findViewById(R.id.top_page_title))).setTypeface(titleFont);


        // Listeners are registered here, before onStart opens the connection, so results that
        // arrive after connecting find them in place.
        billing = BillingManager.getInstance(this);
        billing.setAcknowledgeListener(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The acknowledge result is only logged; a failed acknowledgement is not retried
                // here.
                Log.e("[new_billing]", "onAcknowledgePurchaseResponse:" + billingResult.getResponseCode());
            }
        });
        billing.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.e("[new_billing]", "onPurchasesUpdated:" + billingResult.getResponseCode());
                // Only OK with a non-null list unlocks; OK with a null list falls to the last
                // branch and shows the failure toast, as do user cancels and errors.
                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        && (purchases != null)) {
                    for (Purchase purchase : purchases) { // Support multiple purchases, just in case
                        // Only completed purchases are unlocked and acknowledged
                        if (purchase.getPurchaseState() == 1) {
                            // The unlock and toast change views, so they are posted to the UI
                            // thread while acknowledgement continues on the current thread.
                            runOnUiThread(() -> showPurchaseSuccess(purchase));
                            // Play Billing refunds purchases left unacknowledged for three days,
                            // so each new completed purchase is acknowledged; ones already
                            // acknowledged are left alone.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams.Builder params
                                        = AcknowledgePurchaseParams.newBuilder();
                                params.setPurchaseToken(purchase.getPurchaseToken());
                                AcknowledgePurchaseParams acknowledgeParams = params.build();
                                billing.acknowledgePurchase(acknowledgeParams);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Already owned also unlocks, using pendingProduct, the id from the last store
                    // prompt.
                    runOnUiThread(() -> showAlreadyOwned());
                } else {
                    runOnUiThread(() -> showPurchaseFail());
                }
            }

            private void showPurchaseSuccess(Purchase purchase) {
                // Runs unlockNoAds once for each product id the purchase lists, then shows a
                // single success toast.
                for (String purchtype : purchase.getProducts()) {
                    unlockNoAds(purchtype);
                }
                Toast.makeText(OptionsActivity.this,
                        getResources().getString(R.string.iap_success), Toast.LENGTH_SHORT).show();
            }

            private void showPurchaseFail() {
                Toast.makeText(OptionsActivity.this,
                        getResources().getString(R.string.iap_fail), Toast.LENGTH_SHORT).show();
            }

            private void showAlreadyOwned() {
                // The item is already owned: unlock it and tell the user
                unlockNoAds(pendingProduct);
                Toast.makeText(OptionsActivity.this,
                        getResources().getString(R.string.iap_already_owned), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm asks BillingManager about four fixed product ids; the answer arrives in
     * restoreListener.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this);
        restoreDialog.setTitle(getResources().getString(R.string.restore_purchases_dialog_title));
        restoreDialog.setMessage(getResources().getString(R.string.restore_purchases_dialog_desc));
        restoreDialog.setNegativeButton(getResources().getString(R.string.restore_purchases_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        restoreDialog.setPositiveButton(getResources().getString(R.string.restore_purchases_dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // This list fixes which product ids a restore can find; an id not in it is never
                // restored.
                List<String> purchases = new ArrayList<>();
                purchases.add("premium_0");
                purchases.add("football_pack_0");
                purchases.add("pub_ads_0");
                purchases.add("jokers_0");

                // Call the check with restore listener
                billing.restorePurchases(purchases, restoreListener);
            }
        });
        restoreDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the restore image registers this activity as click listener, so any other id falls
        // to the default branch.
        switch (v.getId()) {
            case R.id.restore_img:
                showRestoreDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connection is opened each time the screen starts and closed in onStop, so purchases
        // and restores work only while the screen is started.
        billing.startConnection();
    }

    @Override
    public void onStop() {
        super.onStop();
        billing.endConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billing is assigned in onCreate; the null check covers a destroy before that assignment
        // ran.
        if(null != billing) {
            billing.endConnection();
        }
    }
}

/*
 * Runs the in-app store screen, which sells four packs and shows which ones the player already
 * owns. onCreate styles the texts, greys out owned packs using the GameState flags, sets touch
 * handlers on the four buy buttons and registers listeners on the shared BillingManager, whose
 * connection is opened in onStart and closed in onStop. Releasing a buy button opens a
 * confirmation dialog and stores that product id in purchaseSku; the dialog's confirm button then
 * launches the purchase flow for that id. Billing results come back through the purchase listener,
 * which saves the ownership flag in shared preferences, updates GameState, refreshes the cards and
 * logs an analytics event.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import gps.devineuf.game.GameUtils;
import gps.devineuf.billing.BillingManager;

import java.util.List;

public class StoreActivity extends Activity implements View.OnTouchListener {

    // Déclaration de la BDD pour les statistiques
    private FirebaseAnalytics mFirebaseAnalytics;
    // Déclaration des achats
    private BillingManager billingManager;
    /**
     * Product id of the most recent prompt. Only showPurchasePrompt sets it. The dialog's confirm
     * button reads it, and so does the already-owned billing branch, which gets no purchase object
     * and must know which product to record. It is null until a prompt has been shown.
     */
    private String purchaseSku;

    /**
     * Swaps the button image. onTouch uses it for pressed and released feedback, and
     * handleAlreadyPurchasedPack uses it for the purchased or unavailable look.
     */
    private void setButtonImage(ImageButton btn, int drawableResId) {
        btn.setImageDrawable(ContextCompat.getDrawable(this, drawableResId));
    }

    /**
     * Builds the dialog body by placing the product text between a localized prefix and suffix.
     * getDialogTitle uses the same pattern for the title.
     */
    private String getDialogDesc(String productName) {
        return getResources().getString(R.string.store_prompt_dialog_desc_prefix)
                + productName
                + getResources().getString(R.string.store_prompt_dialog_desc_suffix);
    }

    private String getDialogTitle(String productName) {
        return getResources().getString(R.string.store_prompt_dialog_title_prefix)
                + productName
                + getResources().getString(R.string.store_prompt_dialog_title_suffix);
    }

    /**
     * Disabling matters here because a View only passes events to its OnTouchListener while it is
     * enabled. An owned pack's button therefore stops reaching onTouch and can no longer open a
     * purchase prompt.
     */
    private void setShopOwned(ImageButton button) {
        button.setClickable(false);
        button.setEnabled(false);
    }

    /**
     * Applies the ownership flags from GameState to the four pack cards, and only ever disables,
     * never re-enables. It runs once from onCreate and again after every recorded purchase. For
     * example, with only jokers owned, the jokers card shows as purchased, the premium card shows
     * "not available", and the football and ads cards stay active. Premium can therefore only be
     * bought before any single pack.
     */
    private void handleAlreadyPurchasedPack() {
        if (GameState.getInstance().getFootballPurchased()) {
            ((TextView) findViewById(R.id.button_text_foot)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_foot), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_foot));
            disableView(findViewById(R.id.football_pack));
        }
        if (GameState.getInstance().getJokersPurchased()) {
            ((TextView) findViewById(R.id.button_text_joker)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_joker), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_joker));
            disableView(findViewById(R.id.good_jokers_pack));
        }
        if (GameState.getInstance().getNoAdsPurchased()) {
            ((TextView) findViewById(R.id.button_text_ads)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_ads), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_ads));
            disableView(findViewById(R.id.no_ads_pack));
        }
        // Premium covers all three packs, so every card is marked purchased even when that pack's
        // own flag is false. The premium button gets the unavailable image rather than the
        // purchased one.
        if (GameState.getInstance().getPremiumPurchased()) {
            ((TextView) findViewById(R.id.button_text_foot)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_foot), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_foot));
            disableView(findViewById(R.id.football_pack));
            ((TextView) findViewById(R.id.button_text_joker)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_joker), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_joker));
            disableView(findViewById(R.id.good_jokers_pack));
            ((TextView) findViewById(R.id.button_text_ads)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_ads), R.drawable.store_btn_purchased);
            setShopOwned((ImageButton) findViewById(R.id.button_img_ads));
            disableView(findViewById(R.id.no_ads_pack));
            ((TextView) findViewById(R.id.button_text_premium)).setText(getString(R.string.store_already_purchased));
            setButtonImage((ImageButton) findViewById(R.id.button_img_premium), R.drawable.store_premium_btn_unavailable);
            setShopOwned((ImageButton) findViewById(R.id.button_img_premium));
            disableView(findViewById(R.id.premium_pack));
        } else if (GameState.getInstance().getFootballPurchased()
                || GameState.getInstance().getJokersPurchased()
                || GameState.getInstance().getNoAdsPurchased()) {
            ((TextView) findViewById(R.id.button_text_premium)).setText(getString(R.string.store_not_available));
            setButtonImage((ImageButton) findViewById(R.id.button_img_premium), R.drawable.store_premium_btn_unavailable);
            setShopOwned((ImageButton) findViewById(R.id.button_img_premium));
            disableView(findViewById(R.id.premium_pack));
        }
    }

    /**
     * Applied to a whole pack container, in addition to its button, so the card is dimmed to half
     * opacity and ignores clicks.
     */
    private void disableView(View view) {
        view.setClickable(false);
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    /**
     * Maps the four known product ids to their localized title and description. An unknown id
     * returns before purchaseSku changes, so no dialog appears and the previous id is kept.
     */
    private void showPurchasePrompt(String productId) {
        String dialogTitle = "";
        String dialogDesc = "";
        String confirmLabel = getResources().getString(R.string.store_prompt_dialog_confirm);
        String cancelLabel = getResources().getString(R.string.store_prompt_dialog_cancel);

        switch (productId) {
            case "jokers_0": {
                dialogTitle = getDialogTitle(getResources().getString(R.string.store_prompt_dialog_title_jokers));
                dialogDesc = getDialogDesc(getResources().getString(R.string.store_prompt_dialog_desc_jokers));
                break;
            }
            case "premium_0": {
                dialogTitle = getDialogTitle(getResources().getString(R.string.store_prompt_dialog_title_premium));
                dialogDesc = getDialogDesc(getResources().getString(R.string.store_prompt_dialog_desc_premium));
                break;
            }
            case "football_pack_0": {
                dialogTitle = getDialogTitle(getResources().getString(R.string.store_prompt_dialog_title_football));
                dialogDesc = getDialogDesc(getResources().getString(R.string.store_prompt_dialog_desc_football));
                break;
            }
            case "pub_ads_0": {
                dialogTitle = getDialogTitle(getResources().getString(R.string.store_prompt_dialog_title_no_ads));
                dialogDesc = getDialogDesc(getResources().getString(R.string.store_prompt_dialog_desc_no_ads));
                break;
            }
            default:
                return;
        }

        // This must be set before showDialog. The positive button reads the field when it is
        // clicked, not when the dialog is built.
        purchaseSku = productId;
        showDialog(dialogTitle, dialogDesc, confirmLabel, cancelLabel);
    }

    /**
     * Hands the flow to BillingManager with this activity as the host. The outcome arrives later
     * in the purchase listener registered by initBillingListener.
     */
    private void startPurchase(String productId) {
        billingManager.launchPurchaseFlow(this, productId);
    }

    /**
     * Saves a true flag under the given key in the "devineuf_custom_prefs" file, the same file
     * recordPurchase edits for the ads key. apply() writes in the background.
     */
    private void markPurchased(String key) {
        SharedPreferences preferences = getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * All four buttons share this activity as their listener, and onTouch tells them apart by view
     * id.
     */
    private void setupShopTouchUI() {
        findViewById(R.id.button_img_foot).setOnTouchListener(this);
        findViewById(R.id.button_img_joker).setOnTouchListener(this);
        findViewById(R.id.button_img_ads).setOnTouchListener(this);
        findViewById(R.id.button_img_premium).setOnTouchListener(this);
    }

    /**
     * Applies a finished purchase: it saves a preference flag, sets the GameState flag, refreshes
     * the cards and logs an analytics event with the origin and billing_version parameters. An id
     * that matches no case does nothing. Because handleAlreadyPurchasedPack changes views, the
     * billing listener always calls this inside runOnUiThread.
     */
    private void recordPurchase(String productId) {
        SharedPreferences preferences = getSharedPreferences("devineuf_custom_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Bundle params = new Bundle();
        params.putString("origin", "store_page");
        params.putString("billing_version", "6.0.1");

        switch (productId) {
            case "jokers_0": {
                markPurchased("app_jokers_v2_purchased");
                GameState.getInstance().setJokersPurchased(true);
                handleAlreadyPurchasedPack();
                mFirebaseAnalytics.logEvent("beta_stats_purchased_jokers", params);
                break;
            }
            case "premium_0": {
                markPurchased("app_premium_purchased");
                GameState.getInstance().setPremiumPurchased(true);
                // Premium implies no ads, so ads are turned off both in preferences and in
                // GameState. This editor and the one in markPurchased are separate edits to the
                // same file.
                editor.putBoolean("app_ads_key", false);
                editor.apply();
                GameState.getInstance().setAdsOn(false);
                handleAlreadyPurchasedPack();
                mFirebaseAnalytics.logEvent("beta_stats_purchased_premium", params);
                break;
            }
            case "football_pack_0": {
                markPurchased("app_football_purchased");
                GameState.getInstance().setFootballPurchased(true);
                handleAlreadyPurchasedPack();
                mFirebaseAnalytics.logEvent("beta_stats_purchased_football", params);
                break;
            }
            case "pub_ads_0": {
                markPurchased("app_no_ads_purchased");
                GameState.getInstance().setNoAdsPurchased(true);
                editor.putBoolean("app_ads_key", false);
                editor.apply();
                GameState.getInstance().setAdsOn(false);
                handleAlreadyPurchasedPack();
                mFirebaseAnalytics.logEvent("beta_stats_purchased_no_ads", params);
                break;
            }
        }
    }

    /**
     * Takes the shared BillingManager through the application context and registers two listeners,
     * one for acknowledgements and one for purchase updates. onCreate calls this last, and the
     * Activity lifecycle runs onCreate before onStart. That is why billingManager is set by the
     * time onStart opens the connection.
     */
    private void initBillingListener() {
        billingManager = BillingManager.getInstance(getApplicationContext());

        // Enregistrer cet achat auprès de Google
        billingManager.setAcknowledgeListener(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The acknowledgement result is only logged; the listener neither retries nor
                // changes the UI.
                Log.e("[new_billing]", "onAcknowledgePurchaseResponse:" + billingResult.getResponseCode());
            }
        });

        // Réceptionnement des achats
        billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.e("[new_billing]", "onPurchasesUpdated:" + billingResult.getResponseCode());
                // On OK with a list, each purchase in the purchased state is recorded, then
                // acknowledged with its token if it is not already acknowledged. Purchases in
                // other states are skipped.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // 1 = PURCHASED
                        if (purchase.getPurchaseState() == 1) {
                            // Recording changes views and shows a Toast, so the work is posted to
                            // the UI thread.
                            runOnUiThread(() -> {
                                List<String> purchaseSkus = purchase.getProducts();
                                // A purchase that lists premium_0 records only premium, since
                                // premium already marks every card. Otherwise each listed product
                                // is recorded; for example, the list [football_pack_0] leads to
                                // recordPurchase("football_pack_0").
                                if (purchaseSkus.contains("premium_0")) {
                                    recordPurchase("premium_0");
                                } else {
                                    for (String sku : purchaseSkus) {
                                        recordPurchase(sku);
                                    }
                                }
                                Toast.makeText(StoreActivity.this, getResources().getString(R.string.iap_success), Toast.LENGTH_SHORT).show();
                            });
                            // The acknowledgement is sent right after the UI work is posted,
                            // without waiting for it. Its result goes to the acknowledge listener
                            // set above.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingManager.acknowledgePurchase(acknowledgePurchaseParams);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    runOnUiThread(() -> {
                        recordPurchase(purchaseSku);
                        Toast.makeText(StoreActivity.this, getResources().getString(R.string.iap_already_owned), Toast.LENGTH_SHORT).show();
                    });
                } else {
                    Toast.makeText(StoreActivity.this, getResources().getString(R.string.iap_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back goes to the main menu through GameUtils, the same path as the bottom menu's home
     * button.
     */
    @Override
    public void onBackPressed() {
        GameUtils.switchActivity(this, MainMenuActivity.class);
    }

    /**
     * Order matters: the layout must be set before any findViewById. The card state, touch
     * handlers and billing listeners are all set up after the fonts and the analytics view event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        mFirebaseAnalytics.logEvent("beta_stats_store_page_viewed", null);

        // Set fonts
        Typeface typefaceBold = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
        Typeface typefaceLight = TypefaceLoader.getTypeface("fonts/Roboto/roboto-light.ttf", this);

        ((TextView) findViewById(R.id.football_pack_title)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.button_text_foot)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.football_pack_desc)).setTypeface(typefaceLight);

        ((TextView) findViewById(R.id.good_jokers_pack_title)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.button_text_joker)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.good_jokers_pack_desc)).setTypeface(typefaceLight);

        ((TextView) findViewById(R.id.no_ads_pack_title)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.button_text_ads)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.no_ads_pack_desc)).setTypeface(typefaceLight);

        ((TextView) findViewById(R.id.premium_pack_title)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.button_text_premium)).setTypeface(typefaceBold);
        ((TextView) findViewById(R.id.premium_pack_desc)).setTypeface(typefaceLight);

        Typeface typeface2 = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
        ((TextView) findViewById(R.id.top_page_title)).setTypeface(typeface2);

        // Ownership state is applied before the touch handlers are attached. Cards that are
        // already owned are disabled from the first frame.
        this.setupBottomMenu();
        this.handleAlreadyPurchasedPack();
        this.setupShopTouchUI();
        this.initBillingListener();
    }

    /**
     * Wires the home button to the main menu, matching onBackPressed.
     */
    private void setupBottomMenu() {
        findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameUtils.switchActivity(StoreActivity.this, MainMenuActivity.class);
            }
        });
    }

    /**
     * Cancel only dismisses the dialog. Confirm launches the purchase for purchaseSku, read at
     * click time, so it is always the id of the most recent prompt.
     */
    private void showDialog(String title, String description, String btnPositive, String btnNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startPurchase(purchaseSku);
            }
        });
        builder.show();
    }

    /**
     * The billing connection is opened here and closed in onStop, so it stays open only while the
     * screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.billingManager.startConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startConnection in onStart.
        this.billingManager.endConnection();
    }

    /**
     * For each of the four buttons, a press shows the pressed image, a release restores the normal
     * image and opens that pack's purchase prompt, and a cancel only restores the image. Returning
     * true consumes the event, so the ImageButton's own click handling never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (view.getId()) {
            case R.id.button_img_foot: {
                if (action == MotionEvent.ACTION_DOWN) {
                    setButtonImage((ImageButton) view, R.drawable.store_football_btn_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    setButtonImage((ImageButton) view, R.drawable.store_football_btn);
                    showPurchasePrompt("football_pack_0");
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    setButtonImage((ImageButton) view, R.drawable.store_football_btn);
                }
                return true;
            }
            case R.id.button_img_joker: {
                if (action == MotionEvent.ACTION_DOWN) {
                    setButtonImage((ImageButton) view, R.drawable.store_jokers_btn_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    setButtonImage((ImageButton) view, R.drawable.store_jokers_btn);
                    showPurchasePrompt("jokers_0");
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    setButtonImage((ImageButton) view, R.drawable.store_jokers_btn);
                }
                return true;
            }
            case R.id.button_img_ads: {
                if (action == MotionEvent.ACTION_DOWN) {
                    setButtonImage((ImageButton) view, R.drawable.store_ads_btn_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    setButtonImage((ImageButton) view, R.drawable.store_ads_btn);
                    showPurchasePrompt("pub_ads_0");
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    setButtonImage((ImageButton) view, R.drawable.store_ads_btn);
                }
                return true;
            }
            case R.id.button_img_premium: {
                if (action == MotionEvent.ACTION_DOWN) {
                    setButtonImage((ImageButton) view, R.drawable.store_premium_btn_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    setButtonImage((ImageButton) view, R.drawable.store_premium_btn);
                    showPurchasePrompt("premium_0");
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    setButtonImage((ImageButton) view, R.drawable.store_premium_btn);
                }
                return true;
            }
        }
        // Events from any other view are also consumed.
        return true;
    }

}

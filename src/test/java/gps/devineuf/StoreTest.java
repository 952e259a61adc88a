/*
 * Exercises the store's purchase flow, using BillingClient.givePurchase to register an owned
 * product. Without one, buying shows the failure toast and records nothing. With one, the store
 * shows the success toast, stores a flag in devineuf_custom_prefs, acknowledges the purchase and
 * marks the pack bought. The first test then resets GameState and reloads the settings from the
 * preferences, to show that the purchase survives a restart. The second checks that premium turns
 * ads off and marks every pack bought.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import gps.devineuf.game.GameUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppTestCase {

  @Test
  public void purchaseFailsUnpaidAndTheTestsOwnPurchaseIsRecordedAndShownBought() throws Exception {
    SharedPreferences prefs = app.getSharedPreferences("devineuf_custom_prefs", 0);
    // the main menu opens the store with a plain intent
    StoreActivity store = start(new Intent(app, StoreActivity.class));
    buy(store, R.id.button_img_joker);
    assertEquals(store.getString(R.string.iap_fail), ShadowToast.getTextOfLatestToast());
    assertFalse(prefs.getBoolean("app_jokers_v2_purchased", false));
    // The button stays enabled after a failed purchase, so the purchase can be tried again.
    assertTrue(store.findViewById(R.id.button_img_joker).isEnabled());

    Purchase purchase = BillingClient.givePurchase("jokers_0", "jokers-token");
    buy(store, R.id.button_img_joker);
    assertEquals(store.getString(R.string.iap_success), ShadowToast.getTextOfLatestToast());
    assertTrue(prefs.getBoolean("app_jokers_v2_purchased", false));
    assertTrue(purchase.isAcknowledged());
    assertBought(store, R.id.button_text_joker, R.id.button_img_joker);

    // on the next start of the app the main menu reloads the stored purchase, and the store shows it
    GameState.reset();
    GameUtils.loadSecretSettings(app);
    store = start(new Intent(app, StoreActivity.class));
    assertBought(store, R.id.button_text_joker, R.id.button_img_joker);
    // Only jokers were bought here, so the premium pack is reported as not available rather than
    // bought.
    assertEquals(store.getString(R.string.store_not_available), text(store, R.id.button_text_premium));
  }

  @Test
  public void premiumIsRecordedWithAdsOffAndShowsEveryPackBought() throws Exception {
    SharedPreferences prefs = app.getSharedPreferences("devineuf_custom_prefs", 0);
    BillingClient.givePurchase("premium_0", "premium-token");
    StoreActivity store = start(new Intent(app, StoreActivity.class));
    buy(store, R.id.button_img_premium);
    assertTrue(prefs.getBoolean("app_premium_purchased", false));
    // Buying premium also writes ads off, both to the preferences and to GameState.
    assertFalse(prefs.getBoolean("app_ads_key", true));
    assertFalse(GameState.getInstance().getAdsOn());
    assertBought(store, R.id.button_text_foot, R.id.button_img_foot);
    assertBought(store, R.id.button_text_joker, R.id.button_img_joker);
    assertBought(store, R.id.button_text_ads, R.id.button_img_ads);
    assertBought(store, R.id.button_text_premium, R.id.button_img_premium);
  }

  /** Taps a pack's button and confirms the purchase prompt. */
  private void buy(StoreActivity store, int button) {
    View view = store.findViewById(button);
    // A DOWN then UP pair at (0, 0) stands in for a tap on the pack's button.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work queued by the confirmation, so the toast and the preference are in place when
    // callers assert.
    idle();
  }

  private void assertBought(StoreActivity store, int text, int button) {
    assertEquals(store.getString(R.string.store_already_purchased), text(store, text));
    // A bought pack's button is disabled as well as relabelled.
    assertFalse(store.findViewById(button).isEnabled());
  }

  private String text(StoreActivity store, int id) {
    return ((TextView) store.findViewById(id)).getText().toString();
  }
}

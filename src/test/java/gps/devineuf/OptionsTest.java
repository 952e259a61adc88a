/*
 * Tests the options screen as reached from the main menu: the sound and stats switches, the no-ads
 * switch and its purchase prompt, the language switch with its restart, and restoring purchases.
 * Purchases are supplied with BillingClient.givePurchase. Results are read from GameState and from
 * two preference files: "devineuf_custom_prefs" for switches and purchases, and "PREF_FILE" for
 * the language. Dialogs are answered through confirm(), which idles so their results land before
 * the checks.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jakewharton.processphoenix.ProcessPhoenix;

import gps.devineuf.game.GameUtils;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends AppTestCase {

  @Test
  public void soundAndStatsSwitchesAreStored() throws Exception {
    OptionsActivity options = start(options());
    options.findViewById(R.id.sound_toggle).performClick();
    options.findViewById(R.id.stats_toggle).performClick();
    // Each click turns its switch off and updates GameState at once.
    assertFalse(GameState.getInstance().getSoundOn());
    assertFalse(GameState.getInstance().getStatsOn());

    // the next start of the app reads them back
    options = start(options());
    // A second pass through the menu rebuilds the screen, and both switches read back off.
    assertFalse(((SwitchCompat) options.findViewById(R.id.sound_toggle)).isChecked());
    assertFalse(((SwitchCompat) options.findViewById(R.id.stats_toggle)).isChecked());
    assertFalse(GameState.getInstance().getSoundOn());
    options.findViewById(R.id.sound_toggle).performClick();
    assertTrue(customPrefs().getBoolean("app_sound_key", false));
  }

  @Test
  public void adsSwitchAsksForTheNoAdsPack() throws Exception {
    OptionsActivity options = start(options());
    SwitchCompat ads = options.findViewById(R.id.ads_toggle);
    ads.performClick();
    // The click checks the switch before the purchase dialog is answered.
    assertTrue(ads.isChecked());
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    String desc = ((TextView) prompt.findViewById(android.R.id.message)).getText().toString();
    assertTrue(desc.contains(options.getString(R.string.store_prompt_dialog_desc_no_ads)));
    confirm(prompt);
    assertEquals(options.getString(R.string.iap_fail), ShadowToast.getTextOfLatestToast());
    // After the failed purchase the switch stays on and nothing is stored.
    assertTrue(ads.isChecked());
    assertFalse(customPrefs().getBoolean("app_no_ads_purchased", false));

    Purchase paid = BillingClient.givePurchase("pub_ads_0", "token-ads");
    ads.performClick();
    confirm((AlertDialog) ShadowDialog.getLatestDialog());
    // With the purchase given, the same steps succeed: the pack is stored, ads are switched off,
    // the purchase is acknowledged, and the switch is turned off and disabled.
    assertEquals(options.getString(R.string.iap_success), ShadowToast.getTextOfLatestToast());
    assertTrue(customPrefs().getBoolean("app_no_ads_purchased", false));
    assertFalse(customPrefs().getBoolean("app_ads_key", true));
    assertTrue(GameState.getInstance().getNoAdsPurchased());
    assertTrue(paid.isAcknowledged());
    assertFalse(ads.isChecked());
    assertFalse(ads.isEnabled());
  }

  @Test
  public void languageSwitchStoresFrenchAndRestartsTheApp() throws Exception {
    // A saved game is set up first so the language switch can be seen to drop it.
    GameState.getInstance().createTeams(app, 2);
    GameUtils.saveGame(app);
    OptionsActivity options = start(options());
    SharedPreferences prefs = app.getSharedPreferences("PREF_FILE", 0);
    ViewGroup language = options.findViewById(R.id.lang_control);
    View french = language.getChildAt(0);
    // Child 1 is the English segment and child 0 the French one.
    assertTrue(language.getChildAt(1).isSelected());

    // cancelled: the English segment is selected again
    french.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // idle() lets the cancel restore the selection before the check.
    idle();
    assertTrue(language.getChildAt(1).isSelected());
    assertFalse(GameUtils.isFrench(prefs));

    french.performClick();
    confirm((AlertDialog) ShadowDialog.getLatestDialog());
    assertTrue(GameUtils.isFrench(prefs));
    // saved games are of the other language
    assertNull(customPrefs().getString("app_games_order_key", null));
    // The saved games' order key is already gone at this point, and the switch restarts the app.
    Intent rebirth = next(options);
    assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
    // The restart goes through ProcessPhoenix, and its first restart intent opens the loading
    // screen.
    List<Intent> restart = rebirth.getParcelableArrayListExtra("phoenix_restart_intents");
    assertEquals(LoadingScreenActivity.class.getName(), restart.get(0).getComponent().getClassName());
  }

  @Test
  public void languageChoiceFollowsTheDeviceUntilOneIsStored() {
    SharedPreferences prefs = app.getSharedPreferences("PREF_FILE", 0);
    // With no stored choice, the device locale decides, here Canadian French; a stored "en" then
    // takes priority.
    Locale.setDefault(Locale.CANADA_FRENCH);
    assertTrue(GameUtils.isFrench(prefs));
    prefs.edit().putString("APP_LANG_KEY", "en").commit();
    assertFalse(GameUtils.isFrench(prefs));
  }

  @Test
  public void restorePurchasesUnlocksWhatTheStoreReportsOwned() throws Exception {
    // Only these two packs are owned, so restore unlocks jokers and no-ads but not football or
    // premium.
    BillingClient.givePurchase("jokers_0", "token-jokers");
    BillingClient.givePurchase("pub_ads_0", "token-ads");
    OptionsActivity options = start(options());
    options.findViewById(R.id.restore_img).performClick();
    confirm((AlertDialog) ShadowDialog.getLatestDialog());
    assertEquals("Successful restore", ShadowToast.getTextOfLatestToast());
    SharedPreferences prefs = customPrefs();
    assertTrue(prefs.getBoolean("app_jokers_v2_purchased", false));
    assertTrue(prefs.getBoolean("app_no_ads_purchased", false));
    assertFalse(prefs.getBoolean("app_football_purchased", false));
    assertFalse(prefs.getBoolean("app_premium_purchased", false));
    assertTrue(GameState.getInstance().getJokersPurchased());
    assertFalse(GameState.getInstance().getFootballPurchased());
    // The owned no-ads pack disables the ads switch.
    assertFalse(options.findViewById(R.id.ads_toggle).isEnabled());
  }

  /** The options as the main menu opens them (the menu's maintenance run in place). */
  private Intent options() throws Exception {
    // Runs AsyncTask work inline and opens the options with a down and up touch on the menu
    // button.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainMenuActivity menu = start(next(start(launch)));
    View button = menu.findViewById(R.id.options_btn);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    return next(menu);
  }

  private void confirm(AlertDialog dialog) {
    // The idle() after the click lets the dialog's result, such as a toast or a stored flag, land
    // before the caller checks.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  private SharedPreferences customPrefs() {
    return app.getSharedPreferences("devineuf_custom_prefs", 0);
  }
}

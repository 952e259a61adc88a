/*
 * Drives the categories screen the way a player reaches it, from the team settings through the
 * game settings, and checks after each touch that the themes chosen in GameState and the check
 * marks of the rows agree. Row 0 is "All" and row i + 1 shows theme i, so row 9 is the locked
 * football theme at index 8. A second test buys the football pack through the purchase prompt,
 * first with no purchase given to the billing client and then with one.
 */
package gps.devineuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoriesTest extends AppTestCase {

  @Test
  public void fewerThanSixDisableTheCheckAndAllChoosesOrClearsEveryOpenTheme() throws Exception {
    CategoriesActivity categories = categories();
    LinearLayout rows = categories.findViewById(R.id.categories_layout);
    View check = categories.findViewById(R.id.bottom_menu_btn_check);
    TextView limit = categories.findViewById(R.id.categories_limit_text);
    // All eight open themes start chosen; dropping two leaves six, still enough for the check.
    touch(rows.getChildAt(1));
    touch(rows.getChildAt(2));
    assertTrue(check.isEnabled());
    // A third removal leaves five: the check is disabled and the limit text turns magenta.
    touch(rows.getChildAt(3));
    assertFalse(check.isEnabled());
    assertEquals(app.getColor(R.color.app_magenta), limit.getCurrentTextColor());
    assertChosen(rows, false, false, false, true, true, true, true, true, false);
    touch(rows.getChildAt(3));
    assertTrue(check.isEnabled());
    assertEquals(app.getColor(R.color.app_blue), limit.getCurrentTextColor());

    // "All" chooses every open theme while some are not chosen, and clears them once all are
    touch(rows.getChildAt(0));
    // Six were chosen, not all, so "All" chooses the eight open themes and leaves football
    // unchosen.
    assertChosen(rows, true, true, true, true, true, true, true, true, false);
    assertTrue(check.isEnabled());
    touch(rows.getChildAt(0));
    // With every open theme chosen, "All" clears them, and with none chosen the check is off.
    assertChosen(rows, false, false, false, false, false, false, false, false, false);
    assertFalse(check.isEnabled());
    touch(rows.getChildAt(0));
    assertChosen(rows, true, true, true, true, true, true, true, true, false);
  }

  @Test
  public void theLockedFootballThemeAsksForThePackAndOpensOnceBought() throws Exception {
    CategoriesActivity categories = categories();
    LinearLayout rows = categories.findViewById(R.id.categories_layout);
    View football = rows.getChildAt(9);
    touch(football);
    // A locked row opens the buy prompt instead of toggling the theme.
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Would you like to buy the Football pack, which adds the football mode and the Football category?",
        ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // With no purchase given, the buy fails with a toast and neither the lock nor the selection
    // changes.
    assertEquals(app.getString(R.string.iap_fail), ShadowToast.getTextOfLatestToast());
    assertFalse(GameState.getInstance().getThemeAvailable()[8]);
    assertChosen(rows, true, true, true, true, true, true, true, true, false);

    // The given purchase is what lets the next buy succeed and be acknowledged.
    Purchase pack = BillingClient.givePurchase("football_pack_0", "football-token");
    touch(football);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(app.getString(R.string.iap_success), ShadowToast.getTextOfLatestToast());
    assertTrue(pack.isAcknowledged());
    assertTrue(GameState.getInstance().getFootballPurchased());
    assertTrue(app.getSharedPreferences("devineuf_custom_prefs", 0).getBoolean("app_football_purchased", false));
    assertTrue(GameState.getInstance().getThemeAvailable()[8]);
    assertEquals(View.GONE, football.findViewById(R.id.category_locked_price).getVisibility());
    // Buying unlocks the football theme and also chooses it.
    assertChosen(rows, true, true, true, true, true, true, true, true, true);
    // Now open, it is tapped like the others
    touch(football);
    assertChosen(rows, true, true, true, true, true, true, true, true, false);
  }

  /** The categories as the game settings open them, reached from the team settings' Next. */
  private CategoriesActivity categories() throws Exception {
    GameSettingsP1Activity teams = start(new Intent(app, GameSettingsP1Activity.class));
    teams.findViewById(R.id.bottom_menu_btn_next).performClick();
    GameSettingsP2Activity settings = start(next(teams));
    // Sent as a press and release, for a screen that acts on touch.
    touch(settings.findViewById(R.id.categories_button));
    return start(next(settings));
  }

  /** The themes chosen in the game state, and the check mark of each open theme's row. */
  private void assertChosen(LinearLayout rows, boolean... chosen) {
    assertArrayEquals(chosen, GameState.getInstance().getThemeChosen());
    for (int i = 0; i < chosen.length; i++) {
      // A row's check mark counts only for an open theme, so the locked football row must read
      // unchosen whatever its image shows.
      assertEquals("row " + (i + 1), chosen[i], GameState.getInstance().getThemeAvailable()[i] &&
          rows.getChildAt(i + 1).findViewById(R.id.category_state_img).getVisibility() == View.VISIBLE);
    }
  }
}

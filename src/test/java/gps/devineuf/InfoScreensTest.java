/*
 * Tests the info, rules and mail screens. The info test comes in from the launcher intent through
 * the main menu. It first clicks links with no app able to open them, then registers handlers with
 * install() and checks each link's intent. The rules test checks both ways out, and the mail test
 * follows when the send button shows and whether sending shows a toast.
 */
package gps.devineuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestCase {

  @Test
  public void infoShowsTheVersionAndItsLinksOpenViewers() throws Exception {
    InfoActivity info = start(info());
    assertEquals("version: 1.0", ((TextView) info.findViewById(R.id.version_text)).getText().toString());
    // no app to view a link: nothing opens
    info.findViewById(R.id.privacy_policy_text).performClick();
    // No activity matches the view intent yet, so the click starts nothing.
    assertNull(next(info));

    // Registering handlers for http viewing and mailto sending lets the same clicks start intents.
    install(Intent.ACTION_VIEW, "http");
    install(Intent.ACTION_SENDTO, "mailto");
    info.findViewById(R.id.privacy_policy_text).performClick();
    Intent view = next(info);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://quizapp.example/privacy_policy.html", view.getDataString());
    info.findViewById(R.id.app_site_text).performClick();
    assertEquals("http://www.quizapp.example", next(info).getDataString());
    info.findViewById(R.id.app_mail_text).performClick();
    Intent mail = next(info);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The mail intent carries the contact address as a one-entry EXTRA_EMAIL array.
    assertArrayEquals(new String[] {"contact@quizapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

    info.findViewById(R.id.bottom_menu_btn_home).performClick();
    assertEquals(MainMenuActivity.class.getName(), next(info).getComponent().getClassName());
  }

  @Test
  public void rulesReturnToTheMainMenu() throws Exception {
    RulesActivity rules = start(new Intent(app, RulesActivity.class));
    rules.findViewById(R.id.bottom_menu_btn_home).performClick();
    assertEquals(MainMenuActivity.class.getName(), next(rules).getComponent().getClassName());
    rules = start(new Intent(app, RulesActivity.class));
    // The back key also leads to the main menu rather than just closing the screen.
    rules.onBackPressed();
    assertEquals(MainMenuActivity.class.getName(), next(rules).getComponent().getClassName());
  }

  @Test
  public void mailRefusesABadAddressAndShowsSendForATypedOne() throws Exception {
    NoFbActivity noFb = start(new Intent(app, NoFbActivity.class));
    noFb.findViewById(R.id.mail_layout).performClick();
    MailActivity mail = start(next(noFb));
    // Previous finishes the screen underneath while the mail screen stays in use.
    noFb.findViewById(R.id.bottom_menu_btn_previous).performClick();
    assertTrue(noFb.isFinishing());

    View send = mail.findViewById(R.id.send_btn);
    EditText field = mail.findViewById(R.id.mail_edittext);
    field.performClick();
    assertEquals(View.INVISIBLE, mail.findViewById(R.id.mail_process_desc_1).getVisibility());
    field.setText("not an address");
    // Typing alone leaves send hidden; only the keyboard's Done action shows it.
    assertEquals(View.INVISIBLE, send.getVisibility());
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(View.VISIBLE, send.getVisibility());
    touch(send);
    // Send is shown even for text that is not an address; the address is checked on the touch.
    assertEquals("Mail not valid. Cannot send!", ShadowToast.getTextOfLatestToast());

    field.setText("player@example.com");
    int toasts = ShadowToast.shownToastCount();
    touch(send);
    // A valid address adds no toast, which the count comparison checks.
    assertEquals(toasts, ShadowToast.shownToastCount());
    field.setText("");
    assertEquals(View.INVISIBLE, send.getVisibility());
  }

  /** The info screen as the main menu opens it (the menu's maintenance run in place). */
  private Intent info() throws Exception {
    // AsyncTask work runs inline, so the menu's maintenance ends before the menu is touched.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainMenuActivity menu = start(next(start(launch)));
    touch(menu.findViewById(R.id.sec_btn_info));
    return next(menu);
  }

  /** An app on the device that handles the action for links of the scheme. */
  private void install(String action, String scheme) throws Exception {
    // Names come from the scheme: "http" gives package viewer.http with activity
    // viewer.http.Viewer.
    ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".Viewer");
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.addActivityIfNotPresent(viewer);
    IntentFilter filter = new IntentFilter(action);
    // An implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
    // without this category the clicks would still start nothing.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme(scheme);
    pm.addIntentFilterForActivity(viewer, filter);
  }
}

/*
 * Shows the information screen. Tapping the mail text opens an email composer addressed to that
 * text, tapping the site text or the privacy text opens a browser on that address, and the
 * installed version name is displayed. Both helpers build an implicit intent and start it only
 * when some installed app resolves it, so if no mail or browser app is present the tap does
 * nothing.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import gps.devineuf.game.GameUtils;

public class InfoActivity extends Activity {

  /**
   * ACTION_SENDTO with "mailto:" data restricts the handlers to mail apps, and the recipients go
   * in as the EXTRA_EMAIL array. A null subject leaves EXTRA_SUBJECT out entirely.
   */
  public void sendMail(String[] recipient_list, String subject_string) {
    Intent i = new Intent(Intent.ACTION_SENDTO);
    i.setData(Uri.parse("mailto:"));
    i.putExtra(Intent.EXTRA_EMAIL, recipient_list);
    if (subject_string != null) {
      i.putExtra(Intent.EXTRA_SUBJECT, subject_string);
    }
    if (i.resolveActivity(getPackageManager()) != null) {
      startActivity(i);
    }
  }


  public void openUrl(String url) {
    // Manage url without http protocol
    if (!url.startsWith("http://")
        && !url.startsWith("https://"))
      url = "http://" + url;

    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    // Start an activity only if one can handle the intent
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  @Override
  public void onBackPressed() {
    GameUtils.switchActivity(this, MainMenuActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);

    findViewById(R.id.bottom_menu_btn_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GameUtils.switchActivity(InfoActivity.this, MainMenuActivity.class);
      }
    });

    final TextView tvPrivacyPolicy = (TextView) findViewById(R.id.privacy_policy_text);
    tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openUrl("http://quizapp.example/privacy_policy.html");
      }
    });


    final TextView tvAppMail = (TextView) findViewById(R.id.app_mail_text);
    tvAppMail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The recipient is the label's displayed text, so the layout text itself has to be the
        // address.
        String mail = tvAppMail.getText().toString();
        String[] to = { mail };
        sendMail(to, null);
      }
    });

    final TextView tvAppSite = (TextView) findViewById(R.id.app_site_text);
    tvAppSite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // As with the mail label, the displayed text is the target, and openUrl adds the scheme if
        // it is missing.
        String site = tvAppSite.getText().toString();
        openUrl(site);
      }
    });

    // Set the fonts
    Typeface mediumFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
    ((TextView) findViewById(R.id.info_text)).setTypeface(mediumFont);

    Typeface fabioloFont = TypefaceLoader.getTypeface("fonts/Fabiolo/fabiolo-semibold.ttf", this);
    ((TextView) findViewById(R.id.app_mail_text)).setTypeface(fabioloFont);
    ((TextView) findViewById(R.id.app_site_text)).setTypeface(fabioloFont);
    try {
      ((TextView) findViewById(R.id.version_text)).setTypeface(fabioloFont);
      final String package_name = this.getPackageName();
      // The package looks up its own info here. If NameNotFoundException is thrown, it is caught
      // below and version_text keeps its layout text, with only the font changed.
      final PackageInfo info = this.getPackageManager().getPackageInfo(package_name, 0);
      final String version = "version: " + info.versionName;
      ((TextView) findViewById(R.id.version_text)).setText(version);
      ((TextView) findViewById(R.id.version_text)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

}

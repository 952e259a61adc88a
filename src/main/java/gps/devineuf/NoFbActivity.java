/*
 * Shows a static information screen whose title, labels and descriptions get Roboto fonts. It
 * registers four layouts and buttons with a single click handler, which dispatches on the view id.
 */
package gps.devineuf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gps.devineuf.game.GameUtils;

public class NoFbActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The previous button ends this screen through GameUtils.finishActivity, and the mail row
        // opens MailActivity through GameUtils.openActivity.
        switch (v.getId()) {
            case R.id.bottom_menu_btn_previous:
                GameUtils.finishActivity(this);
                break;
            case R.id.mail_layout:
                GameUtils.openActivity(this, MailActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_fb);
        findViewById(R.id.jokers_layout).setOnClickListener(this);
        findViewById(R.id.mail_layout).setOnClickListener(this);
        findViewById(R.id.premium_layout).setOnClickListener(this);
        findViewById(R.id.bottom_menu_btn_previous).setOnClickListener(this);
        // apply font to various static texts
        Typeface roboroto_bold_f = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
        TextView title = (TextView)findViewById(R.id.no_fb_page_title);
        title.setTypeface(roboroto_bold_f);
        title = (TextView)findViewById(R.id.no_fb_email_field);
        title.setTypeface(roboroto_bold_f);
        title = (TextView)findViewById(R.id.no_fb_jokers_pack);
        title.setTypeface(roboroto_bold_f);
        title = (TextView)findViewById(R.id.no_fb_premium_jokers_pack);
        title.setTypeface(roboroto_bold_f);
        Typeface roboroto_light_f = TypefaceLoader.getTypeface("fonts/Roboto/roboto-light.ttf", this);
        title = (TextView)findViewById(R.id.no_fb_page_description);
        title.setTypeface(roboroto_light_f);
        title = (TextView)findViewById(R.id.no_fb_premium_jokers_pack_desc);
        title.setTypeface(roboroto_light_f);
    }
}

/*
 * Collects an email address behind a send button whose picture follows its touch state. On
 * release, the typed text is checked against the platform email pattern, and only then are canSend
 * and beginPrefsEdit called. hasText, kept up to date by the TextWatcher, decides whether the
 * button may come back: tapping the field hides the button and the info texts, and the Done action
 * or a back-key release shows the button again only when the field has text. Clearing the field
 * hides the button at once. The previous button closes the screen through
 * GameUtils.finishActivity.
 */
package gps.devineuf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import gps.devineuf.game.GameUtils;

public class MailActivity extends Activity implements View.OnTouchListener, TextWatcher {

  private ImageButton sendButton;
  private MyHandleBackEditText mailEditText;
  /**
   * True exactly when the field holds at least one character, and updated only in
   * afterTextChanged.
   */
  private boolean hasText;

  private void setButtonImage(ImageButton button, int resId)
  {
    button.setImageDrawable(ContextCompat.getDrawable(this, resId));
  }

  /**
   * Empty or null text returns false before the pattern runs; otherwise the whole text must match
   * Patterns.EMAIL_ADDRESS, not just part of it.
   */
  public static final boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  private boolean canSend(String email)
  {
    return true;
  }

  private void beginPrefsEdit()
  {
    SharedPreferences prefsCM;
    final String sc_config_id = "devineuf_custom_prefs";
    prefsCM = getSharedPreferences(sc_config_id, Context.MODE_PRIVATE);
    prefsCM.edit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mail);

    hasText = false;

    sendButton = (ImageButton) findViewById(R.id.send_btn);
    sendButton.setOnTouchListener(this);

    Typeface mediumFont = TypefaceLoader.getTypeface("fonts/Roboto/roboto-condensed-bold.ttf", this);
    ((TextView) findViewById(R.id.mail_activity_title)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.mail_activity_placeholder)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.mail_process_desc_1)).setTypeface(mediumFont);
    ((TextView) findViewById(R.id.mail_process_desc_2)).setTypeface(mediumFont);

    // The layout's mail_edittext must be a MyHandleBackEditText for this cast and for the back-key
    // listener below.
    mailEditText = (MyHandleBackEditText) findViewById(R.id.mail_edittext);
    mailEditText.addTextChangedListener(this);

    mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // The listener returns false in every case, so the editor's default handling of the action
        // still runs after the button is shown.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (hasText) {
            sendButton.setVisibility(View.VISIBLE);
          }
        }
        return handled;
      }
    });

    mailEditText.setKeyImeChangeListener(new MyHandleBackEditText.KeyImeChangeListener() {
      @Override
      public void onKeyIme(int keyCode, KeyEvent event) {
        // Acts only on the release of the back key reported by the field, and shows the button
        // only if it is hidden and the field has text.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          if (sendButton.getVisibility() == View.INVISIBLE && hasText) {
            sendButton.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    mailEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the send button and both info texts when the field is tapped, while the keyboard
        // is expected to open.
        sendButton.setVisibility(View.INVISIBLE);

        // hide info texts if opening keyboard
        findViewById(R.id.mail_process_desc_1).setVisibility(View.INVISIBLE);
        findViewById(R.id.mail_process_desc_2).setVisibility(View.INVISIBLE);
      }
    });

    findViewById(R.id.bottom_menu_btn_previous).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GameUtils.finishActivity(MailActivity.this);
      }
    });
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    int action = event.getAction();

    switch (v.getId())
    {
      case R.id.send_btn:
        // DOWN shows the pressed picture, UP restores it and then checks the address, and CANCEL
        // restores it without checking anything.
        if (action == MotionEvent.ACTION_DOWN) {
          setButtonImage((ImageButton) v, R.drawable.ic_paper_clicked);
        } else if (action == MotionEvent.ACTION_UP) {
          setButtonImage((ImageButton) v, R.drawable.ic_paper_valid);

          String email = mailEditText.getText().toString();
          if (!isValidEmail(email)) {
            Toast.makeText(this, "Mail not valid. Cannot send!", Toast.LENGTH_SHORT).show();
            // Leaves the switch, so an invalid address stops at the toast and neither canSend nor
            // beginPrefsEdit is called.
            break;
          }

          if (!canSend(email)) {
            break;
          }

          beginPrefsEdit();

        } else if (action == MotionEvent.ACTION_CANCEL) {
          setButtonImage((ImageButton) v, R.drawable.ic_paper_valid);
        }
        break;
    }
    // Returns true for every event, so this listener consumes the whole gesture and the button's
    // normal click handling never runs.
    return true;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Text only sets the flag here, and the button reappears later through Done or back. Empty
    // text hides the button immediately.
    if (s.length() > 0) {
      hasText = true;
    }
    else {
      hasText = false;
      sendButton.setVisibility(View.INVISIBLE);
    }
  }
}

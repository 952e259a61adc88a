/*
 * Forwards every key event that reaches the text field before the input method handles it to an
 * optional listener, which can react to a back press while the keyboard is open.
 */
package gps.devineuf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MyHandleBackEditText extends EditText {

    public MyHandleBackEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    // set listener for catching on back pressed events
    public interface KeyImeChangeListener
    {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeListener;

    public void setKeyImeChangeListener (KeyImeChangeListener listener)
    {
        keyImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (keyImeListener != null) {
            keyImeListener.onKeyIme(keyCode,event);
        }
        // Returning false leaves the event to normal handling after the listener has seen it.
        return false;
    }

}

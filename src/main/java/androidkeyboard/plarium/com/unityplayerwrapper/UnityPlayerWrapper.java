/*
 * Extends the Unity player view to route the hardware Back key to Unity's "EventSystem" object and
 * to raise the soft keyboard for a CustomEditText. showKeyboard focuses and initialises the field
 * later on the UI thread via post, while the visible flag is set at once. UpdateKeyboardHeight
 * estimates the keyboard height from the window's visible frame, and getKeyboardHeight returns 0
 * until it has run. The owning activity is held in a static field shared by every instance.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Timer;

public class UnityPlayerWrapper extends UnityPlayer {

    public static final String TAG = "UnityAplayer";
    /**
     * Static, so the activity of the most recently constructed wrapper is used by all instances;
     * showKeyboard needs it for the input method service.
     */
    private static UnityPlayerActivity m_activity;

    /**
     * Four input configurations: plain text, digits, password text and numeric password;
     * suggestions are disabled for all but the password text entry.
     */
    public static int[] InputTypes = {
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
    };


    /**
     * Starts at -1 and becomes 0 in showKeyboard.
     */
    private int keyboardType = -1;

    private int contentHeight = 0;
    private int keyboardHeight = 0;
    private boolean keyboardVisible = false;


    private Timer _timer;
    private boolean subscribed;

    public UnityPlayerWrapper(ContextWrapper ctx) {
        super( ctx );
        m_activity = (UnityPlayerActivity)ctx;
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        Log.w(TAG, "dispatchKeyEventPreIme(" + event + ")");
        // Both the down and up events of Back are consumed before the IME sees them, and only the
        // up event is sent, so one press yields one RespondToBackKey message.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.w(TAG, "UnitySendMessage EventSystem (" + event + ") RespondToBackKey");
                UnityPlayer.UnitySendMessage("EventSystem", "RespondToBackKey", "NULL");
            }
            return true;
        }
        else {
            Log.d(TAG, "" + event.getKeyCode());
            return super.dispatchKeyEventPreIme(event);
        }
    }

    public boolean onCheckIsTextEditor ()
    {
         Log.w(TAG, "onCheckIsTextEditor");
         // Returning true tells the input method framework to treat this view as a text editor.
         return true;
    }

    public void showKeyboard(String initialText, final CustomEditText editText) {
        keyboardType = 0;

        // Posting defers the work to the field's message queue on the UI thread, so
        // keyboardVisible below is set before the keyboard is actually requested.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocusFromTouch();

                InputMethodManager imeManager = (InputMethodManager) m_activity.getSystemService( Context.INPUT_METHOD_SERVICE);
                boolean isShowing = imeManager.showSoftInput( editText, 0 );
                // A false result means the request was not honoured, so it is retried with
                // SHOW_FORCED.
                if (!isShowing) {
                    Log.w(TAG, "isShowing: false" );
                    imeManager.showSoftInput( editText, InputMethodManager.SHOW_FORCED );
                }
                editText.Initialise(initialText);
                editText.requestFocus( );
            }
        });

        Log.w(TAG, "showKeyboard: " + initialText);

        keyboardVisible = true;
    }

    public void UpdateKeyboardHeight() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame( r );

        View rootview = this.getRootView();
        int usableViewHeight = rootview.getHeight();

        // Rescales the root height to the visible frame's width before subtracting. Example: a
        // frame 1080 wide and 1200 high with a root of 1080 by 1920 gives scaledHeight 1920 and
        // keyboardHeight 720.
        int scaledHeight = r.width() * usableViewHeight / rootview.getWidth();

        keyboardHeight = scaledHeight - r.height();
    }

    private void toggleFocusable( boolean focusOn ) {

        Log.w(TAG, "toggleFocusable");

        // Swaps focusability: with focusOn true the wrapper becomes focusable and its first child
        // stops being so, and the reverse when false; the child is skipped if absent or if it is
        // the wrapper itself.
        View surfaceView = GetSurface();
        if (this != surfaceView && surfaceView != null)
        {
            surfaceView.setFocusable( !focusOn );
            surfaceView.setFocusableInTouchMode( !focusOn );
        }
        setFocusable( focusOn );
        setFocusableInTouchMode( focusOn );
    }

    /**
     * Treats the first child as the rendering surface and returns null when there are no children.
     */
    private View GetSurface()
    {
        if (this.getChildCount() == 0)
            return null;
        else
            return this.getChildAt(0);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Lets callers clear the flag, since nothing here sets it back to false after showKeyboard.
     */
    public void setKeyboardVisible( boolean keyboardVisible ) {
        this.keyboardVisible = keyboardVisible;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}

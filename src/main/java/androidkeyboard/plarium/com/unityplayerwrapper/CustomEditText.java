/*
 * Wraps a single-line Android text field and mirrors its contents to Unity through
 * UnityPlayer.UnitySendMessage on the "KeyBoardPluginComponentEvents" object. Enter key presses
 * and the IME Done action both report onKeyBoardDonePressed and call hideKeyboard on the owning
 * UnityPlayerWrapperActivity, but only when the cached text is non-empty. Initialise seeds the
 * text and attaches the watcher that keeps m_text current and reports each change, optionally
 * stripping non-letters first. GetCustomText returns that cached copy rather than reading the
 * view.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class CustomEditText extends EditText {
    public static final String TAG = "UnityAplayer";
    /**
     * Set in the constructor by casting the context, so constructing with any other Context type
     * throws ClassCastException.
     */
    UnityPlayerWrapperActivity m_activity = null;
    /**
     * Holds the last text seen by the watcher or set through Initialise or SetCustomText; the Done
     * handlers test it for emptiness.
     */
    private String m_text = "";
    private Boolean m_isOnlyLetters = false;

    public CustomEditText(Context context, boolean allowFullscreen) {

        super(context);
        m_activity = (UnityPlayerWrapperActivity) context;
        // Without fullscreen, IME_FLAG_NO_FULLSCREEN is combined with Done so the landscape
        // extract-view editor is suppressed; the Done action is requested either way.
        setImeOptions(allowFullscreen ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Enter is acted on and consumed; with empty text the
                // keyboard stays open, yet the key is still consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if( !m_text.isEmpty() ) {
                        UnityPlayer.UnitySendMessage("KeyBoardPluginComponentEvents", "onKeyBoardDonePressed", "NULL");
                        m_activity.hideKeyboard(); //hide keyboard
                    }
                    return true;
                }

                return false;
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches the Enter handler so the on-screen Done button and a hardware Enter
                // behave alike; returning true even for empty text skips the default Done
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if( !m_text.isEmpty() ) {
                        UnityPlayer.UnitySendMessage("KeyBoardPluginComponentEvents", "onKeyBoardDonePressed", "NULL");
                        m_activity.hideKeyboard(); //hide keyboard
                    }
                    return true;
                }
                return false;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Single-line mode is reapplied each time focus is gained.
                if (hasFocus) {
                    setSingleLine(true); // enable single line
                    setMaxLines(1); // let only 1 line be allowed.
                    setLines(1); // let only 1 line be visible.
                }
            }
        });
    }

    public void Initialise(String source) {
        setText(source);
        m_text = source;
        // The watcher is added after setText(source), so the seeded text is not reported to Unity
        // as a change.
        addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Strip everything but letters when restricted to letters
                if(m_isOnlyLetters){
                    // Get the edittext value
                    String Text = s.toString();
                    char[] TextToChar = Text.toCharArray( );
                    String ParsedText = "";
                    int count = 0;
                    for(int i = 0; i < TextToChar.length; i++ ){
                        if( Character.isLetter( TextToChar[ i ] ) ) {
                            count++;
                            ParsedText += TextToChar[i];
                        }
                    }
                    // Rewriting only when something was removed matters because setText re-enters
                    // this watcher, and the second pass finds nothing to strip, which ends the
                    // recursion. Example: "ab1c" gives count 3 and ParsedText "abc", so the field
                    // becomes "abc" with the cursor at 3.
                    if(TextToChar.length != count || !Text.equals(ParsedText) ) {
                        setText(ParsedText);
                        setSelection(ParsedText.length());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs before afterTextChanged, so when letters are stripped Unity first receives the
            // unfiltered text and then the filtered text from the re-entrant setText.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                m_text = text;
                UnityPlayer.UnitySendMessage("KeyBoardPluginComponentEvents", "onKeyBoardTextChanged", text );
            }

        });
        // Selecting everything lets the first keystroke replace the seeded text.
        selectAll( );
    }

    /**
     * Returns m_text rather than getText(); before Initialise it is empty unless SetCustomText has
     * set it.
     */
    public String GetCustomText( ) {
        return m_text;
    }

    /**
     * Takes effect on the next edit; text already in the field is not filtered until then.
     */
    public void SetIsOnlyLetters(Boolean isOnlyLetters) {
        m_isOnlyLetters = isOnlyLetters;
    }

    /**
     * Updates the view and the cache, then reports the text to Unity directly, so the report
     * happens even if Initialise has not yet attached the watcher.
     */
    public void SetCustomText(String Text) {
        setText(Text);
        m_text = Text;
        UnityPlayer.UnitySendMessage("KeyBoardPluginComponentEvents", "onKeyBoardTextChanged", m_text );
    }
}

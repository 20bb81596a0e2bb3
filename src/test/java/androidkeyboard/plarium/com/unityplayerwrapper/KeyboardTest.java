/*
 * Drives the activity's soft keyboard bridge under Robolectric. Each test builds a resumed
 * UnityPlayerWrapperActivity, opens the text field through show, types or sends keys, and then
 * checks the field, the input method shadow and the messages UnityLog reads back. show has to come
 * before the typing, because it syncs focus, runs the main looper's posted work and clears the
 * log. That way later assertions see only what the test itself caused.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Start of the text-change message; the field's text and a closing parenthesis follow, as in
     * CHANGED + "hello!)".
     */
    private static final String CHANGED = "KeyBoardPluginComponentEvents.onKeyBoardTextChanged(";
    private static final String DONE = "KeyBoardPluginComponentEvents.onKeyBoardDonePressed(NULL)";

    private ActivityController<UnityPlayerWrapperActivity> controller;
    private UnityPlayerWrapperActivity activity;
    /**
     * Shadow of the activity's input method manager; it records whether the soft keyboard was last
     * shown or hidden.
     */
    private ShadowInputMethodManager ime;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the window and player view
        // exist before a test calls into it.
        controller = Robolectric.buildActivity(UnityPlayerWrapperActivity.class).setup();
        activity = controller.get();
        ime = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /** Robolectric's activity reports no focus by itself; it is told the view that has it. */
    private void syncFocus() {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    /**
     * Opens the field with the given keyboard type, validation rule and length limit, idles the
     * main looper so posted work runs, and returns the field the activity keeps in m_edit. The log
     * is cleared last, so messages caused by opening never reach a test's assertions.
     */
    private CustomEditText show(String text, int type, int validation, int limit) {
        syncFocus();
        activity.showKeyboard(text, false, type, validation, limit);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        return activity.m_edit;
    }

    @Test
    public void focusAndUiVisibilityChangesKeepWindowImmersive() {
        // All six immersive flags together; assertEquals needs exactly this value, not just these
        // bits among others.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags first proves that the focus change itself puts them back.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(immersive, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        // A visibility change to 0, as when the system bars come back, must restore the same exact
        // flags.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(immersive, decor.getSystemUiVisibility());
    }

    @Test
    public void showTypeAndEnterSendsTextAndDone() {
        // Text given to showKeyboard starts fully selected: 0 to 5 for the five characters of
        // "hello".
        CustomEditText edit = show("hello", 0, 0, 0);
        // The field is added to the player view returned by getPlayer.
        assertSame(activity.getPlayer(), edit.getParent());
        assertEquals("hello", edit.getText().toString());
        assertEquals(0, edit.getSelectionStart());
        assertEquals(5, edit.getSelectionEnd());
        assertTrue(edit.hasFocus());
        assertTrue(ime.isSoftInputVisible());
        assertTrue(activity.isKeyboardVisible());

        edit.append("!");
        // Enter is consumed; it reports the field's text, then the done event, and closes both the
        // system keyboard and the activity's visible state.
        assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals(List.of(CHANGED + "hello!)", DONE), UnityLog.sent());
        assertFalse(activity.isKeyboardVisible());
        assertFalse(ime.isSoftInputVisible());
    }

    @Test
    public void doneActionSendsOnlyOnNonEmptyText() {
        // With an empty field both Enter and the done action are swallowed: nothing is sent and
        // the keyboard stays open.
        CustomEditText edit = show("", 0, 0, 0);
        assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of(), UnityLog.sent());
        assertTrue(activity.isKeyboardVisible());

        // A single character is enough for the done action to send the text and then the done
        // event.
        edit.append("a");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of(CHANGED + "a)", DONE), UnityLog.sent());
        assertFalse(activity.isKeyboardVisible());
    }

    /**
     * Appends each chunk as a separate edit, so input filters judge every chunk on its own;
     * returns the field's whole text.
     */
    private static String typed(CustomEditText edit, String... chunks) {
        for (String chunk : chunks)
            edit.append(chunk);
        return edit.getText().toString();
    }

    @Test
    public void keyboardTypeAndCharacterValidation() {
        // Keyboard type 4 gives a number field, and types 1 and 7 both give an email text field.
        assertEquals(InputType.TYPE_CLASS_NUMBER, show("", 4, 0, 0).getInputType());
        int email = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        assertEquals(email, show("", 1, 0, 0).getInputType());
        assertEquals(email, show("", 7, 0, 0).getInputType());

        // A validation rule keeps or drops each chunk whole. With rule 1, "12a" is dropped and
        // "12" kept, giving "12". Rule 2 keeps everything.
        assertEquals("12", typed(show("", 0, 1, 0), "12a", "12"));
        assertEquals("ab1", typed(show("", 0, 3, 0), "ab1", "é", "a b"));
        assertEquals("a1", typed(show("", 0, 4, 0), "12", "a1"));
        // Rule 5 drops any chunk holding a space, a dot or @, so only "ab" stays.
        assertEquals("ab", typed(show("", 0, 5, 0), "a b", "a.b", "a@", "ab"));
        assertEquals("a b.1@", typed(show("", 0, 2, 0), "a b.1@"));
    }

    @Test
    public void lengthLimitIsCharacterLimitOrTwenty() {
        // A limit of 3 cuts "12345" down to "123" rather than dropping it; a limit of 0 falls back
        // to 20 characters.
        assertEquals("123", typed(show("", 0, 1, 3), "12345"));
        assertEquals(20, typed(show("", 0, 0, 0), "abcdefghijklmnopqrstuvwxyz").length());
    }

    @Test
    public void onlyLettersAndNewTextFromUnity() {
        // Before any field exists, both calls are ignored: no field is made and nothing is sent.
        activity.isOnlyLetters(true);
        activity.setNewText("dropped");
        assertNull(activity.m_edit);
        assertEquals(List.of(), UnityLog.sent());

        CustomEditText edit = show("", 0, 0, 0);
        activity.isOnlyLetters(true);
        // One append gives two change messages: the raw "ab1" first, then "ab" with the digit
        // removed.
        edit.append("ab1");
        assertEquals("ab", edit.getText().toString());
        assertEquals(List.of(CHANGED + "ab1)", CHANGED + "ab)"), UnityLog.sent());

        // Text set from Unity replaces the field's text, is returned by GetCustomText and is
        // reported back as a change.
        activity.setNewText("xyz");
        assertEquals("xyz", edit.getText().toString());
        assertEquals("xyz", edit.GetCustomText());
        List<String> sent = UnityLog.sent();
        assertEquals(CHANGED + "xyz)", sent.get(sent.size() - 1));
    }

    @Test
    public void hideKeyboardClosesIt() {
        show("a", 0, 0, 0);
        activity.hideKeyboard();
        assertFalse(ime.isSoftInputVisible());
        assertFalse(activity.isKeyboardVisible());
    }

    @Test
    public void pauseHidesAndResumeShowsAgainWithTypedText() {
        syncFocus();
        // Opened as a number field with rule 1 and a limit of 5, starting with "12".
        activity.showKeyboard("12", true, 4, 1, 5);
        shadowOf(Looper.getMainLooper()).idle();
        CustomEditText before = activity.m_edit;
        before.append("3");

        // Focus is synced again before resume, as show does before showKeyboard.
        controller.pause();
        assertFalse(ime.isSoftInputVisible());
        syncFocus();
        controller.resume();
        // Moves the main looper's clock 150 ms ahead, so work posted with a delay up to that
        // length runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        CustomEditText after = activity.m_edit;
        // Resume builds a new field but keeps the typed "123", the number type and the limit of 5.
        // Rule 1 still drops "x" and keeps "4".
        assertTrue(after != before);
        assertEquals("123", after.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, after.getInputType());
        assertEquals(5, ((InputFilter.LengthFilter) after.getFilters()[0]).getMax());
        assertEquals("1234", typed(after, "x", "4"));
        assertTrue(ime.isSoftInputVisible());
        assertTrue(activity.isKeyboardVisible());
    }

    @Test
    public void backKeyIsConsumedAndReportedOnKeyUp() {
        UnityPlayerWrapper player = (UnityPlayerWrapper) activity.getPlayer();
        // Back down is consumed and sends nothing; only back up sends RespondToBackKey.
        assertTrue(player.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(), UnityLog.sent());
        assertTrue(player.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("EventSystem.RespondToBackKey(NULL)"), UnityLog.sent());

        // Other keys pass through unconsumed. The log is not cleared here, so a size of 1 shows
        // that no new message came.
        assertFalse(player.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals(1, UnityLog.sent().size());
    }

    @Test
    public void keyboardHeightIsZeroWithoutKeyboard() {
        activity.updateKeyboardHeight();
        assertEquals(0, activity.getKeyboardHeight());
    }

    @Test
    public void setKeyboardInputTypeReplacesTableEntry() {
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // setKeyboardInputType returns the entry it replaces; index 2 held the text password type.
        assertEquals(password, UnityPlayerWrapperActivity.setKeyboardInputType(2, InputType.TYPE_CLASS_PHONE));
        assertEquals(InputType.TYPE_CLASS_PHONE, UnityPlayerWrapper.InputTypes[2]);
        // Puts entry 2 back, so the changed static table does not carry into other tests.
        UnityPlayerWrapperActivity.setKeyboardInputType(2, password);
    }
}

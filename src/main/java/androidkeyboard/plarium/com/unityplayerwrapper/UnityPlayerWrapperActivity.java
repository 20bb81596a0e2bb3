/*
 * Hosts the Unity player in an activity and gives the game's script side a set of methods: a
 * hidden one-pixel edit view that drives the soft keyboard, Google sign-in and sign-out, and Play
 * Games friend loading. Most outcomes go back to Unity as UnitySendMessage calls to the
 * "EventSystem" object, sent from task listeners or from onActivityResult. The keyboard settings
 * are kept in fields, so onPause can hide the keyboard while leaving the visible flag set and
 * onResume can rebuild it. Friends are fetched page by page into preparedPlayersList, which
 * countPGSFriends and the LoadFriends getters then read, so PrepareFriends has to run before them.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the system UI visibility listener so the activity hears every bar visibility change
 * and can hide the bars again.
 */
public class UnityPlayerWrapperActivity extends MessagingUnityPlayerActivity implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Refers to the same object as the inherited mUnityPlayer once onCreate has run, typed as the
     * wrapper so its keyboard methods can be called.
     */
    UnityPlayerWrapper m_UnityPlayer = null;
    static final int RC_SIGN_IN = 103;
    public static final String TAG = "UnityAplayer";
    public static final String PGT_TAG = "PGT";
    /**
     * Stays -1 unless the launching intent carries an "id" int extra; GetLaunchLocalNotificationID
     * hands this value out.
     */
    int m_notificationId = -1;
    /**
     * Picks the base options GetSignInClient builds from: DEFAULT uses DEFAULT_SIGN_IN and GAME
     * uses DEFAULT_GAMES_SIGN_IN.
     */
    enum GoogleSignType  {
        DEFAULT,
        GAME
    }

    GoogleSignType SignType = GoogleSignType.DEFAULT;
    /**
     * Cached client; setting it to null makes the next GetSignInClient call build a new one from
     * the current SignType.
     */
    GoogleSignInClient googleSignInClient = null;

    public UnityPlayer getPlayer()
    {
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate called!");
        super.onCreate(savedInstanceState);


        // Fixes the double setContentView issue
        final ViewGroup Viewparent = (ViewGroup) mUnityPlayer.getParent();
        // super.onCreate has already attached the stock player to a parent, so it is detached
        // before the replacement is created.
        Viewparent.removeView(mUnityPlayer);

        // Use your custom player instead of the default one
        mUnityPlayer = new UnityPlayerWrapper(this);
        // The cast always holds because the line above has just assigned a UnityPlayerWrapper.
        m_UnityPlayer =(UnityPlayerWrapper)mUnityPlayer;

        // Hide the status bar
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

        // Add a listener to all system UI visibility changes
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(this);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);


        Intent intent = getIntent();
        // For VIEW intents only the host of the data URI is logged; any other action is logged as
        // it stands.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            String host = data.getHost();
            Log.d(TAG, "Intent host: " + host);
        } else {
            String intentAction = intent.getAction();
            Log.d(TAG, "Intent action: " + intentAction);
        }

        Bundle bundle = getIntent().getExtras();

        if (intent != null && bundle != null){
            // The "id" extra falls back to -1, so a launch that has extras but no id still counts
            // as not coming from a notification.
            m_notificationId = intent.getIntExtra("id", -1);

            // Send message to Unity C# only if it's notification's id
            if (m_notificationId != -1){
                String notificationIDstr = Integer.toString(m_notificationId);

                Log.d(TAG, "notificationIDstr :" + notificationIDstr);
                // Unity gets the id as decimal text, so an id of 42 arrives as "42".
                UnityPlayer.UnitySendMessage("EventSystem", "LaunchFromLocalNotification", notificationIDstr);
            }
        }
    }

    public int GetLaunchLocalNotificationID(){
        return m_notificationId;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged called!");
        super.onWindowFocusChanged(hasFocus);

        // The immersive flags exist only from KITKAT on, which is why this call and hideDecorView
        // itself both check the SDK level.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            hideDecorView();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Log.d(TAG, "onSystemUiVisibilityChange called!");
        // The flags are applied again on every reported change, so the bars are hidden again after
        // the system shows them.
        hideDecorView();
    }

    private void hideDecorView() {
        Log.d(TAG, "hideDecorView called!");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        // IMMERSIVE_STICKY lets a swipe show the bars only for a while, and the LAYOUT flags lay
        // the content out as if the bars were absent, so the game view keeps its size when they
        // appear.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
    }


    /**
     * Swaps one entry of the wrapper's shared static table and returns the old value so the caller
     * can restore it; keyBoardType must be a valid index into InputTypes, otherwise the array
     * access throws. For example, setKeyboardInputType(2, x) stores x and returns whatever
     * InputTypes[2] held before.
     */
    public static int setKeyboardInputType(int keyBoardType, int inputType) {
        int oldInputType = UnityPlayerWrapper.InputTypes[keyBoardType];
        UnityPlayerWrapper.InputTypes[keyBoardType] = inputType;
        return oldInputType;
    }


    /**
     * Runs on the calling thread and needs m_edit from an earlier showKeyboard call; with m_edit
     * still null, the getWindowToken call throws.
     */
    public void hideKeyboard() {
        Log.w(TAG, "hideKeyboard");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(m_edit,0);
        imm.hideSoftInputFromWindow(m_edit.getWindowToken(), 0);
        // Clears the wrapper's visible flag, which onPause and onResume both read.
        m_UnityPlayer.setKeyboardVisible(false);
    }

    public void isOnlyLetters(final boolean args) {
        // Posted to the UI thread because Android views may only be changed there; a call made
        // before showKeyboard has created m_edit is dropped.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (m_edit != null)
                    m_edit.SetIsOnlyLetters(args);
            }
        });
    }

    public void setNewText(final String args) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (m_edit != null)
                    m_edit.SetCustomText(args);
            }
        });
    }


    /**
     * Current hidden edit view; null until the first showKeyboard call.
     */
    CustomEditText m_edit = null;
    boolean m_withShowBox = false;
    /**
     * Every call builds a new edit view in place of the previous one. All arguments are stored in
     * fields so onResume can show the keyboard again with the same settings.
     */
    public void showKeyboard(final String initialValue, final boolean withBox, final int keyBoardType, final int characterValidation, final int characterLimit) {
        Log.d(TAG, "showKeyboard called!");

        this.runOnUiThread(new Runnable() {
            public void run() {

                // Takes focus from whichever view holds it so the new edit view can take it.
                getCurrentFocus().clearFocus();

                m_withShowBox = withBox;

                // The edit view of the previous call is taken out of the player view first.
                final ViewGroup Viewparent = m_edit == null ? null : (ViewGroup) m_edit.getParent();
                if (Viewparent != null)
                    Viewparent.removeView(m_edit);

                m_edit = new CustomEditText(UnityPlayerWrapperActivity.this, withBox);
                // A 1 by 1 pixel size keeps the view from covering the game while it can still
                // take focus and keyboard input.
                m_edit.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                // m_maxChar must be set before setKeyBoardCharacterValidation, which reads it for
                // the length filter, and m_edit must exist before both setters, since they call
                // methods on it.
                m_maxChar = characterLimit;
                setKeyBoardType(keyBoardType);
                setKeyBoardCharacterValidation(characterValidation);
                m_edit.setFocusable(true);
                m_edit.setFocusableInTouchMode(true);

                // Adding the view to the player puts it into the window, so it can be focused and
                // given the keyboard.
                mUnityPlayer.addView(m_edit);


                // The wrapper receives the starting text together with the new edit view and does
                // the actual showing.
                m_UnityPlayer.showKeyboard(initialValue, m_edit);


            }
        });

    }

    public boolean isKeyboardVisible() {
        return m_UnityPlayer.isKeyboardVisible();
    }

    public void updateKeyboardHeight() {
        m_UnityPlayer.UpdateKeyboardHeight();
    }

    public int getKeyboardHeight() {
        return m_UnityPlayer.getKeyboardHeight();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume called!");

        // onResume runs on the main thread, so this Handler and its delayed task run there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The flag is still true here after a pause because onPause sets it back to true
                // after hiding; that is how this task knows to open the keyboard again after 150
                // ms.
                if (m_UnityPlayer.isKeyboardVisible()){

                    // The text typed into the old edit view carries over to the new one; the other
                    // arguments come from the fields saved by the last showKeyboard call.
                    showKeyboard(m_edit.GetCustomText(), m_withShowBox, m_keyBoardType, m_charValidation, m_maxChar);

                }
            }
        }, 150);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause called!");

        // hideKeyboard clears the visible flag, so it is set back to true right after, marking the
        // keyboard to be reopened in onResume.
        if (m_UnityPlayer.isKeyboardVisible()){
            hideKeyboard();
            m_UnityPlayer.setKeyboardVisible(true);
        }
    }

    int m_keyBoardType;
    /**
     * Needs m_edit to exist. Type 4 gives TYPE_CLASS_NUMBER, and every other value, 1 included,
     * gives text with the email variation; for example, 2 ends in the default branch.
     */
    public void setKeyBoardType(int keyBoardType) {
        Log.d(TAG, "setKeyBoardType " + keyBoardType);
        m_keyBoardType = keyBoardType;
        switch (keyBoardType) {
            case 1:
                m_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case 4:
                m_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            default:
                m_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }

    int m_maxChar;
    int m_charValidation;

    /**
     * Builds a fresh filter array and sets it on m_edit, replacing the filters it had; the length
     * filter always comes first, and at most one validation filter follows it.
     */
    public void setKeyBoardCharacterValidation(int characterValidation) {

        Log.d(TAG, "setKeyBoardCharacterValidation " + characterValidation);

        List<InputFilter> filters = new ArrayList<InputFilter>();
        int maxChar = m_maxChar;
        // Zero or negative limits fall back to 20, so a characterLimit of 0 allows at most 20
        // characters.
        if (maxChar<=0)
            maxChar = 20;


        filters.add(new InputFilter.LengthFilter(maxChar));
        m_charValidation = characterValidation;

        // Only Numbers
        if (characterValidation == 1) {
            Log.d(TAG, "characterValidation = Integer");
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // The whole inserted chunk is rejected if any of its characters is not a
                    // digit, so pasting "12a" inserts nothing, while returning null keeps the
                    // input unchanged.
                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            });
        }

        // Alphanumeric
        if (characterValidation == 3) {
            Log.d(TAG, "characterValidation = Alphanumeric");
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    // The whole inserted text must match, so "ab1" is kept and "ab 1" is dropped
                    // entirely.
                    if (source.toString().matches("[a-zA-Z0-9]+")) {
                        return source;
                    }
                    return "";
                }
            });
        }

        // Name (Without numbers)
        if (characterValidation == 4) {
            Log.d(TAG, "characterValidation = Name");
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // The chunk is kept as soon as one of its characters is a letter, so "a1" is
                    // kept whole and "12" is dropped; an empty source (a deletion) is also let
                    // through.
                    for (int i = start; i < end; i++) {
                        if (Character.isLetter(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && !Character.isDigit(source.charAt(i)))
                            return source;
                    }
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    return "";
                }
            });
        }

        // E-mail validation (Without numbers)
        if (characterValidation == 5) {
            Log.d(TAG, "characterValidation = EmailAddress");
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Any space character rejects the chunk; after that only ASCII letters pass,
                    // so "abc" is kept while "a@b" and "a.b" are dropped.
                    for (int i = start; i < end; i++) {
                        if (Character.isSpaceChar(source.charAt(i)))
                            return "";
                    }
                    if (source.equals("")) {
                        return source;
                    }
                    if (source.toString().matches("[a-zA-Z]+")) {
                        return source;
                    }
                    return "";
                }
            });
        }


        // For validation values with no branch, such as 0 or 2, the array holds only the length
        // filter.
        InputFilter[] filtersarr = new InputFilter[filters.size()];
        for (int i = 0; i < filters.size(); i++)
            filtersarr[i] = filters.get(i);
        m_edit.setFilters(filtersarr);
    }


    /**
     * The first two are request codes for the friends consent screen and the profile screen;
     * FRIENDS is the page size passed to loadFriends and loadMoreFriends.
     */
    static  final int SHOW_SHARING_FRIENDS_CONSENT = 193201;
    static  final int RC_SHOW_PROFILE = 193202;
    static  final int FRIENDS = 25;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code SignIn and changeSignInToGame start the sign-in screen with; a
        // result other than RESULT_OK sends nothing to Unity.
        if (requestCode == 101  ) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed, so the success message is
                    // sent only once the account has resolved.
                    task.getResult(ApiException.class);

                    UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionSucc", "");

                    // Signed in successfully, show authenticated UI.
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionFail", e.getLocalizedMessage());
                }
            }
        }

        // friends consent
        if (requestCode == SHOW_SHARING_FRIENDS_CONSENT){
            // The retry passes true so the consent screen can be shown again if needed.
            if (resultCode == RESULT_OK) {
                // Friend screen closed with consent given, so try loading the friends again.
                Log.d( PGT_TAG,  "SHARING_FRIENDS_CONSENT We got consent from the user to access their friends. Retry loading the friends");
                PrepareFriends(true);
            } else {
                // Friend screen closed without consent.
                Log.d( PGT_TAG,  "SHARING_FRIENDS_CONSENT User did not grant consent");
                UnityPlayer.UnitySendMessage("EventSystem", "PlayTogetherConnectionFail", "denied");
            }
        }

    }

    /**
     * Shares the deep link as plain text through the system chooser; passing null as the chooser
     * title leaves the platform default.
     */
    public void sendDeepLink(String deepLink){

        Intent intent = new Intent();
        intent.setAction( Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, deepLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Friend Invitation - Lost Island");
        intent.putExtra(Intent.EXTRA_TITLE, "Open link in Lost Island or download the game" );
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, null));
        Log.w(TAG, "sendDeepLink called! " + intent.toString());
    }

    /**
     * Builds the client lazily and caches it; both branches ask for an ID token with the same
     * client id and differ only in their base options.
     */
    GoogleSignInClient GetSignInClient() {

        if (googleSignInClient == null) {
            GoogleSignInOptions gso;

            if ( SignType == GoogleSignType.DEFAULT  )
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .build();
            else
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .build();
            googleSignInClient =  GoogleSignIn.getClient(this, gso);
        }

        return googleSignInClient;
    }

    /**
     * Clearing the cache makes GetSignInClient build a games client, then the interactive sign-in
     * starts with code 101, so its result goes through onActivityResult.
     */
    private void changeSignInToGame()
    {
        googleSignInClient = null;
        GoogleSignInClient client = GetSignInClient();

        Intent signInIntent = client.getSignInIntent();

        if ( signInIntent != null )
            startActivityForResult(signInIntent, 101);
    }

    /**
     * Acts only on the first switch from DEFAULT to GAME, and later calls do nothing. With no
     * client built yet, only the type changes and the next GetSignInClient call uses the games
     * options.
     */
    public void ChangeGameSignIn() {
        if (  SignType == GoogleSignType.DEFAULT  ) {
            SignType = GoogleSignType.GAME;
            if (googleSignInClient != null ) {
                Task<Void> task = googleSignInClient.signOut();
                // If sign-out has already finished the switch happens now; otherwise the complete
                // listener switches once the task ends, whether it succeeded or failed, and the
                // failure listener only logs.
                if ( task.isSuccessful() )
                    changeSignInToGame();
                else {
                    task.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            changeSignInToGame();
                        }
                    });
                    task.addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d( PGT_TAG,  "ChangeGameSignIn SignOut Exception " + e.getLocalizedMessage());
                        }
                    });
                }
            }
        }
     }

    /**
     * Success needs both an id and an id token; otherwise " no Token" is sent.
     */
    public void SilentSignIn() {
        GoogleSignInClient client = GetSignInClient();

        if ( client == null )
            return;

        Task<GoogleSignInAccount> task = client.silentSignIn();
        // A cached account can make the task finish at once, in which case it is handled here;
        // otherwise the listener handles it when the task completes.
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            if ( account.getId() != null && account.getIdToken() != null )
                UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionSucc", "");
            else
                UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionFail", " no Token");

        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        if ( account.getId() != null && account.getIdToken() != null )
                            UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionSucc", "");
                        else
                            UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionFail", " no Token");

                    } catch (ApiException e) {
                        // On failure Unity gets the numeric status code as decimal text.
                        UnityPlayer.UnitySendMessage("EventSystem", "GoogleConnectionFail", "" + e.getStatusCode());
                    }

                }
            });
        }
    }

    public void SignIn() {
        GoogleSignInClient client = GetSignInClient();

        if ( client == null )
            return;

        Intent signInIntent = client.getSignInIntent();
        if ( signInIntent != null )
            startActivityForResult(signInIntent, 101);
    }

    /**
     * Signing out first revokes access, and Unity is told "GoogleDisconnect" only after the
     * sign-out that follows.
     */
    public  void SignOut() {
        GoogleSignInClient client = GetSignInClient();

        if ( client == null )
            return;

        revokeAccess();
    }

    private void revokeAccess() {
        GoogleSignInClient client = GetSignInClient();

        if ( client == null )
            return;

        client.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Runs whether the revoke succeeded or failed, because a complete listener
                        // fires in both cases.
                        signOut();
                    }
                });
    }

    private void signOut() {
        // Uses the cached field directly and relies on revokeAccess having built the client
        // through GetSignInClient.
        Task<Void> task = googleSignInClient.signOut();
        // GoogleDisconnect is sent once the task completes, on success or failure; a failure is
        // also logged.
        if ( task.isSuccessful() )
            UnityPlayer.UnitySendMessage("EventSystem", "GoogleDisconnect", "");
        else {
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UnityPlayer.UnitySendMessage("EventSystem", "GoogleDisconnect", "");
                    }
                });
                task.addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d( PGT_TAG,  "SignOut Exception " + e.getLocalizedMessage());
                    }
                });
        }
    }


    /**
     * This getter and the two after it read the last signed-in account and return null when there
     * is none.
     */
    public String GetGoogleServerAuthCode() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null )
            return null;

        return account.getServerAuthCode();
    }


    public String GetGoogleId() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null )
            return null;

        return account.getId();
    }


    public String GetGoogleIdToken() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (account == null )
            return null;

        return account.getIdToken();
    }

    /**
     * playerBuffer holds the latest page received; preparedPlayersList holds each page kept for
     * the getters, which PrepareFriends releases and clears before a new pass.
     */
    public PlayerBuffer playerBuffer = null;
    List<PlayerBuffer> preparedPlayersList = new ArrayList<>();


    /**
     * Sums getCount over the stored pages, so pages of 25, 25 and 10 give 60; each LoadFriends
     * getter sizes its array from this total.
     */
    public int countPGSFriends() {

        if (preparedPlayersList.isEmpty() )
            return 0;
        int count=0;

        for (int i=0;i< preparedPlayersList.size();i++){
            count = count + preparedPlayersList.get(i).getCount();
        }
        Log.d( PGT_TAG, "countPGSFriends  " + count);

        return count;
    }


    /**
     * Uses loadFriends while no page is stored and loadMoreFriends after that, so each call
     * fetches the next page of the same list.
     */
    public void loadFriendsRange(final GoogleSignInAccount signInAcc, final boolean canSendIntent){
        PlayersClient playersClient = Games.getPlayersClient(this, signInAcc);
        Task<AnnotatedData<PlayerBuffer>> friendsTask;

        // no prior pass yet
        if (preparedPlayersList.isEmpty() ) {
            Log.d( PGT_TAG, "loadFriendsRange loadFriends called");
            friendsTask = playersClient.loadFriends(FRIENDS, false);
        } else{
            Log.d( PGT_TAG, "loadFriendsRange loadMoreFriends called");
            friendsTask = playersClient.loadMoreFriends(FRIENDS);
        }

        friendsTask.addOnSuccessListener(this,
                new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<PlayerBuffer> playersAnnotatedData) {

                        playerBuffer = playersAnnotatedData.get();

                        preparedPlayersList.add(playerBuffer);

                        // Fetches another page only while the last one was full and the total is
                        // under 100: pages 25, 25, 25, 25 stop at 100, and pages 25, 10 stop
                        // because 10 is short. Later pages pass false, so they never open the
                        // consent screen.
                        if (playerBuffer.getCount() == FRIENDS && countPGSFriends()<100)
                            loadFriendsRange(signInAcc,false);
                    }
                });
        friendsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof FriendsResolutionRequiredException) {
                    PendingIntent pendingIntent = ((FriendsResolutionRequiredException)e).getResolution();
                    try {
                        // With canSendIntent false the resolution is dropped, and Unity is sent
                        // nothing.
                        if ( canSendIntent )
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    SHOW_SHARING_FRIENDS_CONSENT, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Releases and clears the earlier results, then asks for the player id and the friends
     * separately. The player id reaches Unity as "PlayTogetherConnectionSucc" whatever happens to
     * the friends request.
     */
    public void PrepareFriends(final boolean canSendIntent) {
        // Each stored buffer is released before the list is cleared, because the clear alone would
        // not free the data the buffers hold.
        for (PlayerBuffer buffer : preparedPlayersList)
            buffer.release();
        playerBuffer=null;

        preparedPlayersList.clear();

        final GoogleSignInAccount signInAcc = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAcc == null) {
            UnityPlayer.UnitySendMessage("EventSystem", "PlayTogetherConnectionFail", "GoogleSignInAccount is null");
            return;
        }

        // The own-player-id request runs alongside the friends request, and neither waits for the
        // other.
        LoadMyId(signInAcc);

        PlayersClient playersClient = Games.getPlayersClient(this, signInAcc);
        Task<AnnotatedData<PlayerBuffer>> friendsTask = playersClient.loadFriends(FRIENDS, false);

        friendsTask.addOnSuccessListener(this,
                new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<PlayerBuffer> playersAnnotatedData) {

                        // This first page is only counted and released. The list stays empty, so
                        // loadFriendsRange starts again with loadFriends.
                        playerBuffer = playersAnnotatedData.get();

                        playerBuffer.getCount();
                        playerBuffer.release();

                        loadFriendsRange(signInAcc, false);

                    }
                });
        friendsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof FriendsResolutionRequiredException) {
                    PendingIntent pendingIntent = ((FriendsResolutionRequiredException)e).getResolution();
                    try {
                        if ( canSendIntent ) {
                            // The consent result comes back to onActivityResult under
                            // SHOW_SHARING_FRIENDS_CONSENT, which reports to Unity, so return
                            // skips the failure message here.
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    SHOW_SHARING_FRIENDS_CONSENT, new Intent(), 0, 0, 0);
                            return;
                        }
                    } catch (IntentSender.SendIntentException e1) {
                        e1.printStackTrace();
                    }
                }

                // Reached for any other failure, for a resolution while canSendIntent is false,
                // and when starting the consent screen throws.
                UnityPlayer.UnitySendMessage("EventSystem", "PlayTogetherConnectionFail", "failes");
            }
        });
    }



    /**
     * Only success is reported; if the id request fails, Unity is sent nothing.
     */
    public void LoadMyId(GoogleSignInAccount signInAcc) {
        Games.getPlayersClient(this, signInAcc)
                .getCurrentPlayerId()
                .addOnSuccessListener(this, new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String playerId) {
                        UnityPlayer.UnitySendMessage("EventSystem", "PlayTogetherConnectionSucc", playerId);
                    }
                });
    }

    /**
     * The four getters walk the pages in list order, so the same index refers to the same friend
     * in each returned array while the list is unchanged; with no pages they return empty arrays.
     */
    public String[]  LoadFriendsIds() {

        String[] playerIds = new String[countPGSFriends()];
        int gIndex = 0;

        for (int i=0;i< preparedPlayersList.size();i++){
            PlayerBuffer buffer = preparedPlayersList.get(i);

            if ( buffer != null ) {
                for (int index = 0; index < buffer.getCount(); index++) {
                    playerIds[gIndex] = buffer.get(index).getPlayerId();
                    gIndex++;
                    Log.d(PGT_TAG, "LoadFriendsIds " + playerIds[gIndex - 1]);
                }
            } else
                Log.d(PGT_TAG,"LoadFriendsIds playerBuffer == null :(");

        }

        return playerIds;
    }

    public String[]  LoadFriendsDisplayNames() {

        String[] playersNames = new String[countPGSFriends()];
        int gIndex = 0;

        for (int i=0;i< preparedPlayersList.size();i++) {

            PlayerBuffer buffer = preparedPlayersList.get(i);

            if (buffer != null) {
                for ( int index = 0; index < buffer.getCount(); index++){
                    playersNames[gIndex] = buffer.get(index).getDisplayName();
                    gIndex++;
                    Log.d( PGT_TAG, "LoadFriendsDisplayNames " + playersNames[gIndex - 1]);
                }
            } else
                Log.d(PGT_TAG,"LoadFriendsDisplayNames playerBuffer == null :(");
        }

        return playersNames;
    }

    public String[] LoadFriendsNames() {
        String[] playersNames = new String[countPGSFriends()];
        int gIndex = 0;

        for (int i=0;i< preparedPlayersList.size();i++){

            PlayerBuffer buffer = preparedPlayersList.get(i);

            if ( buffer != null ) {
                for (int index = 0; index < buffer.getCount(); index++) {
                    playersNames[gIndex] = buffer.get(index).getName();
                    gIndex++;
                    Log.d(PGT_TAG, "LoadFriendsNames " + playersNames[gIndex - 1]);
                }
            } else
                Log.d(PGT_TAG,"LoadFriendsNames playerBuffer == null :(");
        }

        return playersNames;
    }

    public String[] LoadFriendsIconImageUri() {

        String[] imageUris = new String[countPGSFriends()];
        int gIndex = 0;
        String uri;

        for (int i=0;i< preparedPlayersList.size();i++) {

            PlayerBuffer buffer = preparedPlayersList.get(i);

            if (buffer != null) {
                for ( int index = 0; index < buffer.getCount(); index++){
                    // Prefers the hi-res URL, then the icon URL, and stores null otherwise, so
                    // entries stay lined up with the other arrays.
                    if (buffer.get(index).hasHiResImage())
                        uri =  buffer.get(index).getHiResImageUrl();
                    else if ( buffer.get(index).hasIconImage())
                        uri =  buffer.get(index).getIconImageUrl();
                    else
                        uri = null;

                    imageUris[gIndex] = uri;
                    gIndex++;
                    Log.d( PGT_TAG, "LoadFriendsIconImageUri " + imageUris[gIndex - 1]);
                }
            } else
                Log.d(PGT_TAG,"LoadFriendsIconImageUri playerBuffer == null :(");
        }
        return imageUris;
    }


    /**
     * Opens the compare-profile screen for the given player id. onActivityResult has no branch for
     * RC_SHOW_PROFILE, so closing the screen sends nothing to Unity; with no signed-in account
     * only a log line is written.
     */
    public void ViewPlayerProfile(final String playerId) {
        Log.d( PGT_TAG, "ViewPlayerProfile " + playerId);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            Log.d( PGT_TAG, "GoogleSignInAccount in null; PGS can't work");
            return;
        }

        Games.getPlayersClient(this, account).getCompareProfileIntent(playerId).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                Log.d( PGT_TAG, "ViewPlayerProfile RC_SHOW_PROFILE");

                startActivityForResult(intent, RC_SHOW_PROFILE);
            }
        });
    }


}

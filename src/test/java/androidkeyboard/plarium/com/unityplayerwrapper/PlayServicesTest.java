/*
 * Exercises the activity's Google sign-in and Play Games friends calls against the Play services
 * classes under stubs. Sign-in screens are answered through Robolectric's ShadowActivity,
 * GoogleSignIn keeps the signed-in account in SharedPreferences, and PlayersClient's static fields
 * hold the game service's data. Most tests sign in first and then clear the log, so only the
 * messages of the call under test are compared. Because PlayersClient's state is static, start
 * resets it before every test.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    private static final String SUCC = "EventSystem.GoogleConnectionSucc()";
    /**
     * The success message carries the current player id, which start sets to "me" in
     * PlayersClient.
     */
    private static final String FRIENDS_SUCC = "EventSystem.PlayTogetherConnectionSucc(me)";

    private UnityPlayerWrapperActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityPlayerWrapperActivity.class).setup().get();
        shadow = shadowOf(activity);
        // Consent defaults to given and the friend list to empty; tests that need otherwise change
        // them after this.
        PlayersClient.currentPlayerId = "me";
        PlayersClient.friendsConsent = true;
        PlayersClient.friends.clear();
    }

    /** SignIn, then the sign-in screen answers with resultCode and the account, if any. */
    private ShadowActivity.IntentForResult signIn(int resultCode, GoogleSignInAccount account) {
        activity.SignIn();
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        Intent data = new Intent();
        if (account != null)
            data.putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
        // receiveResult hands resultCode and data to the activity's onActivityResult under the
        // started screen's request code.
        shadow.receiveResult(screen.intent, resultCode, data);
        return screen;
    }

    @Test
    public void signInScreenResultSignsIn() {
        assertNull(activity.GetGoogleId());
        ShadowActivity.IntentForResult screen = signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", "token", "code"));

        // Plain SignIn uses request code 101 and the default options.
        assertEquals(101, screen.requestCode);
        assertEquals("default", screen.intent.getStringExtra(GoogleSignIn.EXTRA_OPTIONS));
        assertEquals(List.of(SUCC), UnityLog.sent());
        assertEquals("g1", activity.GetGoogleId());
        assertEquals("token", activity.GetGoogleIdToken());
        assertEquals("code", activity.GetGoogleServerAuthCode());
    }

    @Test
    public void signInResultWithoutAccountFailsAndOtherResultsSendNothing() {
        // A cancelled screen is ignored even when it carries an account: no message and no id.
        signIn(Activity.RESULT_CANCELED, new GoogleSignInAccount("g1", "token", "code"));
        assertEquals(List.of(), UnityLog.sent());
        assertNull(activity.GetGoogleId());

        signIn(Activity.RESULT_OK, null);
        // ApiException builds its message from status and text, "8: the sign-in result carries no
        // account", and that text is passed on inside the failure message.
        assertEquals(List.of("EventSystem.GoogleConnectionFail(8: the sign-in result carries no account)"), UnityLog.sent());
        assertNull(activity.GetGoogleId());
    }

    @Test
    public void silentSignInNeedsSignedInAccountWithToken() {
        // With no stored account, GoogleSignInClient.silentSignIn fails with status 4, and only
        // that code reaches Unity.
        activity.SilentSignIn();
        assertEquals(List.of("EventSystem.GoogleConnectionFail(4)"), UnityLog.sent());

        // An account with no id token fails silent sign-in, even though it is stored.
        signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", null, null));
        ShadowLog.clear();
        activity.SilentSignIn();
        assertEquals(List.of("EventSystem.GoogleConnectionFail( no Token)"), UnityLog.sent());

        signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", "token", null));
        ShadowLog.clear();
        activity.SilentSignIn();
        assertEquals(List.of(SUCC), UnityLog.sent());
    }

    @Test
    public void signOutForgetsAccountAndDisconnects() {
        signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", "token", "code"));
        ShadowLog.clear();
        activity.SignOut();
        assertEquals(List.of("EventSystem.GoogleDisconnect()"), UnityLog.sent());
        assertNull(activity.GetGoogleId());
        assertNull(activity.GetGoogleIdToken());
        assertNull(activity.GetGoogleServerAuthCode());
    }

    @Test
    public void changeGameSignInSignsOutAndStartsGamesSignIn() {
        signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", "token", "code"));
        // With the client from the earlier sign-in, the call signs out and starts the games
        // sign-in screen under the same request code 101; a second call starts no further screen.
        activity.ChangeGameSignIn();
        assertNull(activity.GetGoogleId());
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals(101, screen.requestCode);
        assertEquals("games", screen.intent.getStringExtra(GoogleSignIn.EXTRA_OPTIONS));

        activity.ChangeGameSignIn();
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void changeGameSignInWithoutClientOnlyChangesType() {
        // Without a prior sign-in no screen starts, yet the games options are used by the next
        // SignIn.
        activity.ChangeGameSignIn();
        assertNull(shadow.getNextStartedActivityForResult());
        activity.SignIn();
        assertEquals("games", shadow.getNextStartedActivityForResult().intent.getStringExtra(GoogleSignIn.EXTRA_OPTIONS));
    }

    private void signIn() {
        signIn(Activity.RESULT_OK, new GoogleSignInAccount("g1", "token", "code"));
        ShadowLog.clear();
    }

    /**
     * Adds count players, and i % 3 decides their images: 0 gives a hi-res image and an icon, 1
     * only an icon, 2 neither.
     */
    private static void friends(int count) {
        for (int i = 0; i < count; i++)
            PlayersClient.friends.add(new Player("id" + i, "display" + i, "name" + i,
                    i % 3 == 0 ? "hi" + i : null, i % 3 != 2 ? "icon" + i : null));
    }

    @Test
    public void prepareFriendsLoadsThemInPageOrder() {
        friends(30);
        signIn();
        // The friends are read page by page from PlayersClient, so the ids keep list order from
        // id0 to id29.
        activity.PrepareFriends(false);

        assertEquals(List.of(FRIENDS_SUCC), UnityLog.sent());
        assertEquals(30, activity.countPGSFriends());
        String[] ids = activity.LoadFriendsIds();
        assertEquals(30, ids.length);
        assertEquals("id0", ids[0]);
        assertEquals("id29", ids[29]);
        assertEquals("name26", activity.LoadFriendsNames()[26]);
        assertEquals("display26", activity.LoadFriendsDisplayNames()[26]);
        String[] images = activity.LoadFriendsIconImageUri();
        // The icon list prefers the hi-res URL, then the icon, else null: 24 gives hi24, 25 gives
        // icon25, 26 gives null and 27 gives hi27.
        assertArrayEquals(new String[] {"hi24", "icon25", null, "hi27"}, Arrays.copyOfRange(images, 24, 28));
    }

    @Test
    public void friendsStopAtHundredAndNeedSignIn() {
        // Before sign-in the lists are empty, and PrepareFriends fails with the missing-account
        // message.
        assertEquals(0, activity.LoadFriendsIds().length);
        activity.PrepareFriends(true);
        assertEquals(List.of("EventSystem.PlayTogetherConnectionFail(GoogleSignInAccount is null)"), UnityLog.sent());

        friends(120);
        signIn();
        // Of 120 friends only the first 100 are kept, ending at id99.
        activity.PrepareFriends(false);
        assertEquals(100, activity.countPGSFriends());
        assertEquals("id99", activity.LoadFriendsIds()[99]);
    }

    @Test
    public void withoutConsentPrepareFriendsAsksForItOrFails() {
        PlayersClient.friendsConsent = false;
        friends(3);
        signIn();
        // true asks for consent. The success message for the current player is still sent, and the
        // consent PendingIntent is started under SHOW_SHARING_FRIENDS_CONSENT.
        activity.PrepareFriends(true);
        assertEquals(List.of(FRIENDS_SUCC), UnityLog.sent());
        ShadowActivity.IntentSenderRequest consent = shadow.getLastIntentSenderRequest();
        assertEquals(UnityPlayerWrapperActivity.SHOW_SHARING_FRIENDS_CONSENT, consent.requestCode);

        ShadowLog.clear();
        // false does not ask; it adds the failure message after the success one.
        activity.PrepareFriends(false);
        assertEquals(List.of(FRIENDS_SUCC, "EventSystem.PlayTogetherConnectionFail(failes)"), UnityLog.sent());
    }

    @Test
    public void consentResultLoadsFriendsOrSendsDenied() {
        friends(3);
        signIn();
        // The consent screen's result is passed straight to onActivityResult: cancelled sends
        // denied, and OK loads the three friends.
        activity.onActivityResult(UnityPlayerWrapperActivity.SHOW_SHARING_FRIENDS_CONSENT, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("EventSystem.PlayTogetherConnectionFail(denied)"), UnityLog.sent());

        ShadowLog.clear();
        activity.onActivityResult(UnityPlayerWrapperActivity.SHOW_SHARING_FRIENDS_CONSENT, Activity.RESULT_OK, null);
        assertEquals(List.of(FRIENDS_SUCC), UnityLog.sent());
        assertEquals(3, activity.countPGSFriends());
    }

    @Test
    public void viewPlayerProfileStartsCompareScreenWhenSignedIn() {
        // Before sign-in, viewing a profile starts nothing and sends nothing.
        activity.ViewPlayerProfile("p7");
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of(), UnityLog.sent());

        signIn();
        activity.ViewPlayerProfile("p7");
        // Once signed in, the compare-profile intent from PlayersClient is started under
        // RC_SHOW_PROFILE, with the player id as its extra.
        ShadowActivity.IntentForResult profile = shadow.getNextStartedActivityForResult();
        assertEquals(UnityPlayerWrapperActivity.RC_SHOW_PROFILE, profile.requestCode);
        assertEquals(PlayersClient.ACTION_VIEW_PROFILE, profile.intent.getAction());
        assertEquals("p7", profile.intent.getStringExtra(PlayersClient.EXTRA_PLAYER_ID));
    }

    @Test
    public void sendDeepLinkOffersLinkInChooser() {
        // The link goes into an ACTION_SEND plain-text intent wrapped in a chooser; the subject
        // and title only need to be present.
        activity.sendDeepLink("https://example.invalid/invite/1");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // getParcelableExtra with a class argument exists from API 33 on, so the test needs a
        // runtime at that level or later.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.invalid/invite/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(send.getStringExtra(Intent.EXTRA_TITLE));
    }
}

package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in, which needs Google's service. The signed-in account is kept in the
 * app's SharedPreferences, as the service keeps it on the device.
 */
public class GoogleSignIn {
    /** The sign-in screen's intent, and its extra naming the options ("default" or "games"). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_OPTIONS = "signInOptions";
    /** The sign-in screen's result carries the account under this extra. */
    public static final String EXTRA_ACCOUNT = "signInAccount";

    /** The app whose SharedPreferences keep the account; a sign-in result follows getClient. */
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("id"))
            return null;
        return new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("idToken", null),
                prefs.getString("serverAuthCode", null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null)
            return new Task<>(null, new ApiException(8, "the sign-in result carries no account"));
        // Needs getClient to have run first to set appContext, unlike Play services, where this
        // static call depends on no earlier client.
        prefs(appContext).edit()
                .putString("id", account.getId())
                .putString("idToken", account.getIdToken())
                .putString("serverAuthCode", account.getServerAuthCode())
                .apply();
        return new Task<>(account, null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}

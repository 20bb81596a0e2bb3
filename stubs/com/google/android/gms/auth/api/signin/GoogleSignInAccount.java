/*
 * Serializable and built publicly here, while Play services' account is Parcelable.
 */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/** Stand-in for a Google account that signed in; the sign-in screen's result carries one. */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String idToken, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}

package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's options: which sign-in, and the id token's client id. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("default", null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games", null);

    final String kind;
    final String idTokenClientId;

    private GoogleSignInOptions(String kind, String idTokenClientId) {
        this.kind = kind;
        this.idTokenClientId = idTokenClientId;
    }

    public static class Builder {
        private final String kind;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            kind = options.kind;
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(kind, idTokenClientId);
        }
    }
}

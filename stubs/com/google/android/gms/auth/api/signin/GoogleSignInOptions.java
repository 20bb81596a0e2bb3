package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: which sign-in ("default" or "games"). The id token's
 * client id is taken and not kept, as no stand-in reads it.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("default");
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    final String kind;

    private GoogleSignInOptions(String kind) {
        this.kind = kind;
    }

    public static class Builder {
        private final String kind;

        public Builder(GoogleSignInOptions options) {
            kind = options.kind;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(kind);
        }
    }
}

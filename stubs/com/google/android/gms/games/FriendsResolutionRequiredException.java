package com.google.android.gms.games;

import android.app.PendingIntent;

/** Stand-in for Play Games' failure while the player has not agreed to share friends. */
public class FriendsResolutionRequiredException extends Exception {
    private final PendingIntent resolution;

    FriendsResolutionRequiredException(PendingIntent resolution) {
        super("the player has not agreed to share friends");
        this.resolution = resolution;
    }

    /** Starts the consent screen. */
    public PendingIntent getResolution() {
        return resolution;
    }
}

/*
 * A class that tests build here, while Play Games' Player is an interface.
 */
package com.google.android.gms.games;

/** Stand-in for a Play Games player; an image URL is null where the player has none. */
public class Player {
    private final String playerId;
    private final String displayName;
    private final String name;
    private final String hiResImageUrl;
    private final String iconImageUrl;

    public Player(String playerId, String displayName, String name, String hiResImageUrl, String iconImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.name = name;
        this.hiResImageUrl = hiResImageUrl;
        this.iconImageUrl = iconImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public boolean hasHiResImage() {
        return hiResImageUrl != null;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    public boolean hasIconImage() {
        return iconImageUrl != null;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}

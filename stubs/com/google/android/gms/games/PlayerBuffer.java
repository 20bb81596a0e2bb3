package com.google.android.gms.games;

import java.util.List;

/** Stand-in for Play Games' page of players. */
public class PlayerBuffer {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = players;
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int index) {
        return players.get(index);
    }

    /**
     * Empties the very list given to the constructor, since it is kept uncopied.
     */
    public void release() {
        players.clear();
    }
}

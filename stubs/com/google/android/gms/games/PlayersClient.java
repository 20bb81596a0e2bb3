package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' players client, which needs Google's game service. The service's data
 * (the current player, the friends, whether the player agreed to share them) is set by a test or
 * the example; the friends are paged through for real.
 */
public class PlayersClient {
    public static final String ACTION_FRIENDS_CONSENT = "com.google.android.gms.games.SHOW_SHARING_FRIENDS_CONSENT";
    public static final String ACTION_VIEW_PROFILE = "com.google.android.gms.games.VIEW_PROFILE";
    public static final String EXTRA_PLAYER_ID = "playerId";

    public static String currentPlayerId;
    public static final List<Player> friends = new ArrayList<>();
    public static boolean friendsConsent;
    /** Where the paging through the friends stands. */
    private static int nextFriend;

    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<String> getCurrentPlayerId() {
        return new Task<>(currentPlayerId, null);
    }

    /** The first page; the paging starts over. */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        // forceReload is ignored here; in Play Games, true drops cached data and asks the server
        // again.
        nextFriend = 0;
        return loadMoreFriends(pageSize);
    }

    public Task<AnnotatedData<PlayerBuffer>> loadMoreFriends(int pageSize) {
        if (!friendsConsent) {
            Intent consent = new Intent(ACTION_FRIENDS_CONSENT);
            return new Task<>(null, new FriendsResolutionRequiredException(
                    PendingIntent.getActivity(activity, 0, consent, PendingIntent.FLAG_IMMUTABLE)));
        }
        int end = Math.min(friends.size(), nextFriend + pageSize);
        PlayerBuffer page = new PlayerBuffer(new ArrayList<>(friends.subList(nextFriend, end)));
        nextFriend = end;
        return new Task<>(new AnnotatedData<>(page), null);
    }

    public Task<Intent> getCompareProfileIntent(String playerId) {
        return new Task<>(new Intent(ACTION_VIEW_PROFILE).putExtra(EXTRA_PLAYER_ID, playerId), null);
    }
}

package com.unity3d.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's view. It draws nothing; UnitySendMessage writes each message to
 * the log under {@link #TAG}, so the host and the tests can read what reached Unity.
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The engine's settings; empty here, so the callers' defaults apply. */
    public Bundle getSettings() {
        return settings;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}

package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/** Stand-in for Firebase messaging's Unity activity: a plain UnityPlayerActivity here. */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}

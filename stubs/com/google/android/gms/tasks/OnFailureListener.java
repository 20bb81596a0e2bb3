package com.google.android.gms.tasks;

/** Stand-in for Google Play services' listener of a task's failure. */
public interface OnFailureListener {
    void onFailure(Exception e);
}

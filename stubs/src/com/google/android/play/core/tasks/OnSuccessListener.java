// Stand-in for Play Core in-app updates (an app-store service, not on this device): only what the app calls.
// It answers "no update available" unless a test's own call to AppUpdateManager.setAvailableUpdate sets one.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

// Stand-in for Play Core in-app updates (an app-store service, not on this device): only what the app calls.
// It answers "no update available" unless a test's own call to AppUpdateManager.setAvailableUpdate sets one.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;
    private final int[] allowedTypes;

    public AppUpdateInfo(int availability, int... allowedTypes) {
        this.availability = availability;
        this.allowedTypes = allowedTypes;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        for (int allowed : allowedTypes) {
            if (allowed == type) return true;
        }
        return false;
    }
}

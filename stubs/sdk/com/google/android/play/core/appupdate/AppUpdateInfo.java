// Stand-in for Play Core's AppUpdateInfo (com.google.android.play:core, not served here). No store is
// reachable here, so the stand-in manager always reports updateAvailability 1 (no update available) and
// no update type allowed.
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(AppUpdateOptions options) {
        return false;
    }
}

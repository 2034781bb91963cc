// Stand-in for Play Core's AppUpdateManagerFactory (com.google.android.play:core, not served here). No store
// is reachable here: the store's answer is the setting updateAvailability (no update unless a test changes
// it); an update flow opens the store's page for the activity's result, and the download's states are
// reported to the registered listeners when the store's part (a host) reports them.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppUpdateManagerFactory {
    /** The store's answer: 1 no update, 2 an update is available, 3 an update the app started is under way. */
    public static volatile int updateAvailability = AppUpdateInfo.UPDATE_NOT_AVAILABLE;
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    private AppUpdateManagerFactory() {
    }

    /** The store's part (a host calls it): a state of the download or install. */
    public static void reportInstallState(InstallState state) {
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(updateAvailability));
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
                listeners.remove(listener);
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                if (!info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(appUpdateType))) return false;
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
                return true;
            }

            @Override
            public Task<Void> completeUpdate() {
                updateAvailability = AppUpdateInfo.UPDATE_NOT_AVAILABLE;
                return new Task<>(null);
            }
        };
    }
}

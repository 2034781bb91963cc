/*
 * Tracks activity lifecycle callbacks: the most recently created BaseActivity is kept in
 * baseActivity, and start, stop, resume and pause events are counted across all activities.
 */
package ru.taltavia.faktura.jur.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ru.taltavia.faktura.jur.ui.activity.BaseActivity;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public BaseActivity baseActivity;
    public int started, stopped, resumed, paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Equal counts mean no activity is started right now (e.g. started 3, stopped 3), so the
        // kept BaseActivity is released; otherwise it stays, even when it is the one being
        // destroyed.
        if (started == stopped) {
            baseActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
    }
}

package ru.taltavia.faktura.jur.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.net.CookieHandler;
import java.net.CookieManager;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * The application: its preferences, the current activity and the start-up of what the screens
 * expect to be there (version name, cookie store, notification channel, analytics).
 */
public class FakturaApp extends CoreApp {

    /**
     * "0" for the multi-bank app; any other value is the code of the one bank it serves. Sent at
     * login.
     */
    public static String applicationCode = "0";

    /** Id of the channel the push notifications are shown in. */
    public static final String NOTIFICATION_CHANNEL_ID = "1";

    public ActivityLifecycleHandler callbacks = new ActivityLifecycleHandler();

    public static FakturaApp getInstance() {
        return (FakturaApp) instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** The app's settings. */
    public static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", MODE_PRIVATE);
    }

    /** What belongs to the device and the user's keys: instance id, PIN, push ids. */
    public static SharedPreferences getKeysPrefs() {
        return getContext().getSharedPreferences("keys", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        if (versionName != null) Request.releaseVersion = versionName;
        registerActivityLifecycleCallbacks(callbacks);
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        initAnalytics(true);
    }

    public BaseActivity getCurrentBaseActivity() {
        return callbacks.baseActivity;
    }

    /**
     * Analytics on; after a login (appStart false) the events are also tied to the user.
     */
    public void initAnalytics(boolean appStart) {
        if (Analytics.instance == null) {
            Analytics.instance = FirebaseAnalytics.getInstance(this);
        }
        if (!appStart && BanksHelper.instance != null && BanksHelper.instance.user != null) {
            String userId = String.valueOf(BanksHelper.getUserId());
            Analytics.instance.setUserId(userId);
            YandexMetrica.setUserProfileID(userId);
        }
    }
}

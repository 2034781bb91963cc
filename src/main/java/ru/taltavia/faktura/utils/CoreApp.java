/*
 * Application subclass that keeps a static reference to itself for code that has no Context, and
 * records whether the current UI language is Russian. onCreate sets instance and isRu, and
 * onConfigurationChanged updates isRu.
 */
package ru.taltavia.faktura.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

public class CoreApp extends Application {
    public static String versionName;
    public static boolean isRu;

    public static CoreApp instance;

    /**
     * Valid only after onCreate has set instance; before that, this call throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * A null config counts as Russian, and an empty locale list returns null, which
     * equalsIgnoreCase treats as not Russian.
     */
    public String getLanguage(Configuration config) {
        if (config == null) return "ru";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            return config.locale.getLanguage();
        } else {
            LocaleList locales = config.getLocales();
            return locales.isEmpty() ? null : locales.get(0).getLanguage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isRu = "ru".equalsIgnoreCase(getLanguage(newConfig));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // A missing base context leads to a null config, which getLanguage maps to "ru".
        isRu = "ru".equalsIgnoreCase(getLanguage(getBaseContext() == null ?
                null : getBaseContext().getResources().getConfiguration()));
    }
}

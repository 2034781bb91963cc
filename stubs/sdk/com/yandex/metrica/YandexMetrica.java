// Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib), which needs Yandex's servers and is not
// served here: only the members the app calls; events, errors and profiles are logged, nothing is sent.
package com.yandex.metrica;

import android.util.Log;

import com.yandex.metrica.profile.UserProfile;

import java.util.Map;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "event " + eventName + " " + attributes);
    }

    public static void reportError(String message, Throwable error) {
        Log.w(TAG, "error " + message, error);
    }

    public static void putErrorEnvironmentValue(String key, String value) {
        Log.i(TAG, "error environment " + key + "=" + value);
    }

    public static void setUserProfileID(String profileId) {
        Log.i(TAG, "user profile id " + profileId);
    }

    public static void reportUserProfile(UserProfile profile) {
        Log.i(TAG, "user profile " + profile);
    }
}

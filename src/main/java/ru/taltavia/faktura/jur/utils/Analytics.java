/*
 * Sends events to Firebase Analytics and YandexMetrica, and attaches error context to crash
 * reports in Firebase Crashlytics and YandexMetrica. Firebase calls go through the static
 * instance, which must be assigned elsewhere; while it is null only YandexMetrica receives events
 * and profile updates. The event helpers build Bundles and pass them through logEvent, which
 * converts them with bundleToMap for YandexMetrica. The push-channel state is cached in the app
 * preferences, so user properties are reported only when that state changes.
 */
package ru.taltavia.faktura.jur.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.ClientReportRequestSource;
import ru.taltavia.faktura.jur.model.NotificationChannel;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class Analytics {

    public static final long PUSH_STATE_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(1);

    public static FirebaseAnalytics instance;

    public static void logEvent(String event, Bundle bundle) {
        if (instance != null) {
            instance.logEvent(event, bundle);
        }

        YandexMetrica.reportEvent(event, bundleToMap(bundle));
    }

    /**
     * Stores a summary of the latest custom request error under a fixed key, e.g. "url: <url>
     * code: 404 with message \"Not found\"", so later crash and error reports carry it; each call
     * overwrites the previous value.
     */
    public static void logLastCustomException(Request request, CustomRequestException e) {
        String lastCustomException = new StringBuilder("url: ")
                .append(request.url)
                .append(" code: ").append(e.errorCode)
                .toString();
        if (e.getMessage() != null) {
            lastCustomException = new StringBuilder(lastCustomException)
                    .append(" with message \"").append(e.getMessage()).append("\"")
                    .toString();
        }
        FirebaseCrashlytics.getInstance().setCustomKey("last_custom_exception", lastCustomException);
        YandexMetrica.putErrorEnvironmentValue("last_custom_exception", lastCustomException);
    }

    /**
     * Works like logLastCustomException for network failures, using the form "url: <url> msg:
     * <message>" under its own key.
     */
    public static void logLastNetworkException(Request request, String message) {
        String lastNetworkException = new StringBuilder("url: ")
                .append(request.url)
                .append(" msg: ").append(message)
                .toString();
        FirebaseCrashlytics.getInstance().setCustomKey("last_network_exception", lastNetworkException);
        YandexMetrica.putErrorEnvironmentValue("last_network_exception", lastNetworkException);
    }

    /**
     * Page data comes only from the fragment arguments; a fragment without arguments logs nothing.
     */
    public static void logPageEvent(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args != null) {
            logPageEvent(args.getString("page_name"),
                    args.getString("page_name_extra"),
                    args.getBoolean("page_shortcut", false));
        }
    }

    public static void logPageEvent(String pageName, String pageNameExtra, boolean isShortcut) {
        if (pageName == null || pageName.isEmpty()) {
            return;
        }

        Bundle firebasePageBundle = new Bundle();
        firebasePageBundle.putString("page_name", pageName);

        if (pageNameExtra != null && !pageNameExtra.isEmpty()) {
            firebasePageBundle.putString("page_name_extra", pageNameExtra);
        }

        if (isShortcut) {
            firebasePageBundle.putBoolean("page_shortcut", true);
        }

        // YandexMetrica gets the page name as the key of a list of extras, so ("main", null, true)
        // becomes {main: [null, "page_shortcut"]}, while Firebase gets flat page_name and
        // page_shortcut parameters.
        Bundle yandexPageBundle = new Bundle();
        ArrayList<String> pageExtras = new ArrayList<>(2);
        pageExtras.add(pageNameExtra);
        if (isShortcut) {
            pageExtras.add("page_shortcut");
        }
        yandexPageBundle.putStringArrayList(pageName, pageExtras);

        if (instance != null) {
            instance.logEvent("page", firebasePageBundle);
        }
        YandexMetrica.reportEvent("page", bundleToMap(yandexPageBundle));
    }

    public static void logFeedbackEvent(String event, boolean verify) {
        // ShowNumber is 1 when verify is true and 2 otherwise.
        Bundle bundle = new Bundle();
        //Количество показа
        bundle.putInt("ShowNumber", verify ? 1 : 2);
        logEvent(event, bundle);
    }

    /**
     * score must not be null because it is lower-cased; the event place is the enum constant name,
     * and funnelname is added only when scenario is given.
     */
    public static void logInnReportEvent(String event, String score, ClientReportRequestSource type, String scenario) {
        Bundle bundle = new Bundle();
        //Самый плохой цвет
        bundle.putString("the_worst_color", score.toLowerCase());
        //Место возникновения события
        bundle.putString("event_place", type.name());
        //Скрипт в котором возникло событие
        if (scenario != null) {
            bundle.putString("funnelname", scenario);
        }
        logEvent(event, bundle);
    }

    public static void logPushReceived(String event, String messageType) {
        Bundle bundle = new Bundle();
        //Тип пуша
        bundle.putString("messageType", messageType);
        logEvent(event, bundle);
    }

    /**
     * Updates 'is_push_channel' parameter in Firebase and YandexMetrica if it wasn't set or has been
     * changed since last sync.
     */
    public static void logPushState(ArrayList<NotificationChannel> channels) {
        SharedPreferences preferences = FakturaApp.getPrefs();
        boolean wasEnabled = preferences.getBoolean("is_push_channel", false);
        // Push counts as enabled only if some channel is of push type and its address equals
        // Session.getInstanceId(); null channels leave it false.
        boolean enabled = false;

        if (channels != null) {
            String instanceId = Session.getInstanceId();
            for (NotificationChannel channel : channels) {
                if (instanceId.equals(channel.getAddress()) && channel.isPushType()) {
                    enabled = true;
                    break;
                }
            }
        }

        // The value is written and reported when it is missing or has changed, e.g. stored false
        // and a matching channel now found; an unchanged state sends nothing.
        if (!preferences.contains("is_push_channel")
                || wasEnabled != enabled) {
            preferences.edit().putBoolean("is_push_channel", enabled).apply();
            if (instance != null) {
                instance.setUserProperty("is_push_channel", String.valueOf(enabled));
                // Both services also get the BanksHelper user id as the user or profile id.
                instance.setUserId(String.valueOf(BanksHelper.getUserId()));
            }

            UserProfile profile = UserProfile.newBuilder()
                    .apply(Attribute.customBoolean("is_push_channel").withValue(enabled))
                    .build();
            YandexMetrica.setUserProfileID(String.valueOf(BanksHelper.getUserId()));
            YandexMetrica.reportUserProfile(profile);
        }
    }

    /**
     * Reports the same throwable to YandexMetrica as an error named "exception" and to Crashlytics
     * as a non-fatal.
     */
    public static void recordException(Throwable throwable) {
        YandexMetrica.reportError("exception", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static ArrayMap<String, Object> bundleToMap(Bundle extras) {
        // Null or empty bundles become null rather than an empty map, and logEvent passes that
        // null on to YandexMetrica.
        if (extras == null || extras.isEmpty()) {
            return null;
        }

        Set<String> keys = extras.keySet();
        ArrayMap<String, Object> map = new ArrayMap<>(keys.size());
        for (String key : keys) {
            map.put(key, extras.get(key));
        }
        return map;
    }
}

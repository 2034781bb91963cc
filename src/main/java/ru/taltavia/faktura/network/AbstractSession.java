/*
 * One process-wide session, held in the static instance, tracks the login flag, the JWT token, the
 * client instance ID and an inactivity deadline on the elapsed-realtime clock. applyParameters
 * marks the session logged and stores the server timeout. updateSessionTimeout moves the deadline
 * forward, and restartTimeoutHandler reschedules a delayed message for ExpiryHandler, which logs
 * out the current activity in the foreground or only flags expiry in the background. The
 * constructor restores the instance ID from preferences, moving it from a legacy key, and clears
 * or installs the default cookie manager. Subclasses supply encrypt and decrypt, and the
 * session-touching statics do nothing while instance is null.
 */
package ru.taltavia.faktura.network;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.utils.ActivityLifecycleHandler;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * User's session (logged in account, jwt token, etc)
 */
public abstract class AbstractSession {

  /**
   * Message code of the expiry timer; removing it before each send keeps at most one pending timer
   * from this code.
   */
  private static final int EXPIRATION_TIMEOUT = 1;

  public static AbstractSession instance;

  /**
   * Deadline in elapsedRealtime milliseconds; 0 means no deadline, and both expired() and
   * restartTimeoutHandler skip the timer then.
   */
  public long expirationTime;
  public boolean expired;
  public boolean logged;
  public String jwtToken;
  /**
   * Client instance ID
   */
  public String instanceId;
  /**
   * Server timeout in seconds; updateSessionTimeout only uses it when it is above 60.
   */
  public int timeout;

  /**
   * Called after a successful login to mark the session logged and restart the timer. The instance
   * ID is saved only when it is non-empty and differs from the current one.
   */
  public static void applyParameters(SharedPreferences appPreferences, String instanceId,
      int timeout) {
    if (instance == null) {
      return;
    }
    instance.logged = true;
    instance.timeout = timeout;
    updateSessionTimeout();
    if (instanceId != null
            && !instanceId.isEmpty()
            && !instanceId.equals(instance.instanceId)) {
      instance.instanceId = instanceId;
      try {
        // Only the local copy is encrypted, so instance.instanceId keeps the plain value; if
        // encryption fails, the plain value is what gets saved.
        instanceId = instance.encrypt(instanceId);
      } catch (DataException ex) {
        Analytics.recordException(ex);
      }
      appPreferences.edit()
          .putString("instance_id_key", instanceId)
          .apply();
    }
  }

  /**
   * @return True, if user is logged and session was expired
   */
  public static boolean expired() {
    if (instance != null) {
      // Expiry latches: once the deadline passes, the flag stays true until resetSession clears
      // it, even if the deadline is extended later.
      if (instance.expirationTime > 0) {
        if (SystemClock.elapsedRealtime() > instance.expirationTime) {
          instance.expired = true;
        }
      }
      return instance.logged && instance.expired;
    }
    return false;
  }

  /**
   * Returns the JSESSIONID cookie for Request.baseUrl, matching the name case-insensitively.
   * Returns null when the default handler is not a CookieManager or no such cookie exists.
   */
  public static String getSessionId() {
    final CookieHandler cookieHandler = CookieHandler.getDefault();
    if (cookieHandler instanceof CookieManager) {
      final List<HttpCookie> cookies =
          ((CookieManager) cookieHandler).getCookieStore().get(URI.create(Request.baseUrl));
      if (cookies != null) {
        for (HttpCookie cookie : cookies) {
          if ("JSESSIONID".equalsIgnoreCase(cookie.getName())) {
            return cookie.getValue();
          }
        }
      }
    }
    return null;
  }

  /**
   * @return True, if user is logged
   */
  public static boolean logged() {
    return instance != null && instance.logged;
  }

  /**
   * Zeroes the deadline and timeout before updateSessionTimeout, so that call only cancels the
   * pending timer. Then all cookies are dropped; instanceId is kept.
   */
  public static void resetSession() {
    if (instance == null) {
      return;
    }
    instance.logged = false;
    instance.jwtToken = null;
    instance.timeout = 0;
    instance.expired = false;
    instance.expirationTime = 0;
    updateSessionTimeout();
    final CookieManager cookieManager;
    final CookieHandler cookieHandler = CookieHandler.getDefault();
    if (cookieHandler instanceof CookieManager) {
      cookieManager = (CookieManager) cookieHandler;
      cookieManager.getCookieStore().removeAll();
    }
  }

  /**
   * Reschedules for the time left, e.g. deadline 500000 ms at now 200000 ms fires after 300000 ms.
   */
  public static void restartTimeoutHandler() {
    if (instance != null) {
      instance.handler.removeMessages(EXPIRATION_TIMEOUT);
      if (instance.expirationTime > 0) {
        final long remained =
            instance.expirationTime - SystemClock.elapsedRealtime();
        instance.handler.sendEmptyMessageDelayed(EXPIRATION_TIMEOUT,
            remained);
      }
    }
  }

  /**
   * Extend instance expiration time, restart timer
   */
  public static void updateSessionTimeout() {
    if (instance != null) {
      // Timeouts of 60 s or less leave the old deadline as it is; timeout 900 puts the deadline
      // 900000 ms after now.
      if (instance.timeout > 60) {
        instance.expirationTime =
            SystemClock.elapsedRealtime() + instance.timeout * 1000;
      }
      restartTimeoutHandler();
    }
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that builds the session.
   */
  public final Handler handler = new ExpiryHandler();

  public AbstractSession(SharedPreferences appPreferences) {
    // Legacy key: decrypt with KeyStoreClient, or take the raw value. Then re-encrypt with the
    // subclass and save it under the new key, removing the old key in the same edit; if encryption
    // fails, the legacy key stays and the move is tried again on the next construction.
    if (appPreferences.contains("app_preference")) {
      String encryptedInstanceId =
          appPreferences.getString("app_preference", null);
      try {
        // value under the legacy key is decrypted with the key store
        instanceId = KeyStoreClient.decrypt(encryptedInstanceId);
      } catch (DataException ex) {
        instanceId = encryptedInstanceId;
      }
      // move the value to the current key
      try {
        encryptedInstanceId = encrypt(instanceId);
        appPreferences.edit()
            .putString("instance_id_key", encryptedInstanceId)
            .remove("app_preference")
            .apply();
      } catch (DataException ex) {
        Analytics.recordException(ex);
      }
    } else {
      String encryptedInstanceId =
          appPreferences.getString("instance_id_key", null);
      try {
        instanceId = decrypt(encryptedInstanceId);
      } catch (DataException ex) {
        Analytics.recordException(ex);
        // On a decryption failure the stored string is used as is, including null when nothing was
        // saved.
        instanceId = encryptedInstanceId;
      }
    }
    // remove session cookie
    final CookieManager cookieManager;
    // Installing a CookieManager when none is the default lets getSessionId and resetSession find
    // the cookies later.
    final CookieHandler cookieHandler = CookieHandler.getDefault();
    if (cookieHandler instanceof CookieManager) {
      cookieManager = (CookieManager) cookieHandler;
      cookieManager.getCookieStore().removeAll();
    } else {
      final CookieManager defaultManager = new CookieManager();
      CookieHandler.setDefault(defaultManager);
    }
  }

  /**
   * Used here for the instance ID and by ParcelableCookie for cookie values; failures arrive as
   * DataException.
   */
  public abstract String decrypt(String string) throws DataException;

  public abstract String encrypt(String string) throws DataException;

  /**
   * Host that may be available without a session
   */
  public interface AvailableHost {
    /**
     * @return True, if host can be available without session
     */
    boolean availableWithoutSession();
  }

  /**
   * Host that may request a session reset
   */
  public interface ResetHost {
    /**
     * @return True, if session must be reset
     */
    boolean needReset();
  }

  /**
   * Runs when the deadline passes. The app counts as in the foreground while more activities are
   * resumed than paused, and then only the current BaseActivity's onLogout runs; in the background
   * the flags are set so that expired() reports true later.
   */
  public static class ExpiryHandler extends Handler {
    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case EXPIRATION_TIMEOUT:
          if (instance != null) {
            final FakturaApp app = (FakturaApp) CoreApp.instance;
            final ActivityLifecycleHandler callbacks = app.callbacks;
            // app is in foreground while more activities are resumed than paused
            if (callbacks.resumed > callbacks.paused) {
              final BaseActivity activity = app.getCurrentBaseActivity();
              if (activity != null) {
                activity.onLogout(true, false, null);
                FakturaLog.d(
                    "Session:",
                    "expire in foreground");
              }
            } else {
              instance.expired = true;
              instance.logged = false;
              FakturaLog.d("Session:", "expire in background");
            }
          }
          break;
      }
    }
  }
}

package ru.taltavia.faktura.jur.launch;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.standin.BankServer;

/**
 * What Android does for the app and Robolectric does not: a started service does not run by
 * itself under Robolectric, so this creates each one the app started and hands it its intent.
 * RequestService's work runs on this thread, so its answer is there when this returns.
 */
public final class HostPart {
  private HostPart() {
  }

  /** Runs every service started so far; returns how many it ran. */
  public static int runStartedServices(Application app) throws ClassNotFoundException {
    ShadowApplication shadow = Shadows.shadowOf(app);
    int n = 0;
    for (Intent intent; (intent = shadow.getNextStartedService()) != null; n++) {
      @SuppressWarnings("unchecked")
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
      Service service = Robolectric.buildService(cls, intent).create().get();
      if (service instanceof RequestService) {
        ((RequestService) service).onHandleIntent(intent);
      } else {
        service.onStartCommand(intent, 0, n + 1);
      }
    }
    return n;
  }

  /**
   * Firebase's part: hands each push of the server's outbox addressed to this device's token to the
   * app's messaging service (the manifest's MESSAGING_EVENT service), as a data message; returns
   * how many it handed.
   */
  public static int deliverPushes(Application app, BankServer server) throws Exception {
    String token = FirebaseMessaging.getInstance().getToken().getResult();
    int n = 0;
    for (JsonElement p : server.data.getAsJsonObject("notifications").getAsJsonArray("outbox")) {
      JsonObject push = p.getAsJsonObject();
      if (push.get("sent").getAsBoolean() || !token.equals(push.get("pushId").getAsString())) continue;
      push.addProperty("sent", true);
      Map<String, String> data = new HashMap<>();
      for (Map.Entry<String, JsonElement> e : push.getAsJsonObject("data").entrySet()) {
        data.put(e.getKey(), e.getValue().getAsString());
      }
      messagingService(app).onMessageReceived(new RemoteMessage("stand-in bank server", data));
      n++;
    }
    return n;
  }

  /** Firebase's part: the device gets a new token, and the app's messaging service hears of it. */
  public static String newToken(Application app) throws Exception {
    String token = FirebaseMessaging.getInstance().replaceToken();
    messagingService(app).onNewToken(token);
    return token;
  }

  private static FirebaseMessagingService messagingService(Application app) throws ClassNotFoundException {
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
    @SuppressWarnings("unchecked")
    Class<? extends FirebaseMessagingService> cls = (Class<? extends FirebaseMessagingService>) Class.forName(name);
    return Robolectric.buildService(cls, event).create().get();
  }
}

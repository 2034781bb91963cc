package ru.taltavia.faktura.jur.launch;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import ru.taltavia.faktura.network.service.RequestService;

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
}

/*
 * Handles a successful location-settings check by clearing the fragment's settings-failure flag
 * and starting fused location updates. The fragment and the request holder come from the captured
 * settings callback, through f$0 and f$1. Each LocationResult delivered is wrapped in a
 * LocationResultWrapper and passed to the shared static callback on the fragment class. If the
 * update request fails, the failure goes to a listener bound to the fragment and is run on the
 * main thread.
 */
package ru.taltavia.faktura.jur.platform_services.maps.location;

import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import com.google.android.gms.internal.measurement.zzhm;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.zzw;

import java.util.Objects;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map.GoogleMapFragment$$ExternalSyntheticLambda0;
import ru.taltavia.faktura.jur.map.GoogleMapFragment$$ExternalSyntheticLambda13;

public final class SettingsClientWrapper$$ExternalSyntheticLambda0 implements OnSuccessListener {
    public final GoogleMapFragment$$ExternalSyntheticLambda0 settingsCallback;

    public SettingsClientWrapper$$ExternalSyntheticLambda0(GoogleMapFragment$$ExternalSyntheticLambda0 settingsCallback) {
        this.settingsCallback = settingsCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        GoogleMapFragment$$ExternalSyntheticLambda0 callback = this.settingsCallback;
        LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) obj;
        GoogleMapFragment googleMapFragment = callback.f$0;
        zzhm requestHolder = callback.f$1;
        // Resets the flag so the fragment no longer treats location settings as unsatisfied after
        // an earlier failed check.
        googleMapFragment.isLocationSettingsFailed = false;
        LocationClient locationClient = googleMapFragment.locationClient;
        TaskExecutor taskExecutor = GoogleMapFragment.locationCallback;
        // Updates are delivered on the looper of the thread that runs this success handler.
        Looper looper = Looper.myLooper();
        OnFailureListener failureListener = new GoogleMapFragment$$ExternalSyntheticLambda13(googleMapFragment);
        // Throws NullPointerException before any request is made if the fragment has no location
        // client.
        Objects.requireNonNull(locationClient);
        // forwards each location update to the fragment's callback
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                taskExecutor.onLocationResult(new LocationResultWrapper(locationResult));
            }
        };
        ((zzw) locationClient.fusedLocationProviderClient.requestLocationUpdates((LocationRequest) requestHolder.zza, locationCallback, looper)).addOnFailureListener(TaskExecutors.MAIN_THREAD, (com.google.android.gms.tasks.OnFailureListener) failureListener::onFailure);
    }
}

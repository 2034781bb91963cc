/*
 * Fragment result callback that takes the "inputPoint" parcelable from a result bundle and passes
 * it to the click listener held by a MapAdapterEventsListener, whatever the request key.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;

public final class MapAdapterResultListener implements FragmentResultListener {
    
    private final MapAdapterEventsListener eventsListener;

    MapAdapterResultListener(MapAdapterEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public final void onFragmentResult(
            @NonNull String requestKey,
            @NonNull Bundle result
    ) {
        MapAdapterEventsListener listener = eventsListener;
        {
            // If the bundle has no such key this is null, and null is passed on to
            // onMapObjectClick as is.
            final InputPoint point = result.getParcelable("inputPoint");
            listener.listener.onMapObjectClick(point);
        }
    }
}

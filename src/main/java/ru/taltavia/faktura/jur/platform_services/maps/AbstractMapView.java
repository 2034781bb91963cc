/*
 * Map container view whose subclasses supply the map's layout and forward the host's lifecycle
 * calls, then deliver the ready map asynchronously through OnMapReadyCallback.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractMapView extends FrameLayout {

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Runs from the constructor, so an override executes before the subclass's own field
        // initializers and must not rely on them.
        inflateMapView();
    }

    public abstract void inflateMapView();

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onLowMemory();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void getMapAsync(OnMapReadyCallback onMapReadyCallback);

    public interface OnMapReadyCallback {
        void onMapReady(AbstractMap map);
    }
}

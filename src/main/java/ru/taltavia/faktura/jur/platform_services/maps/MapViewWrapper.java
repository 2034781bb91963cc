/*
 * Adapts the Google Maps MapView to AbstractMapView. inflateMapView creates the MapView and adds
 * it as a child view, and it must run before any other method, since every one of them uses
 * mapView. The lifecycle callbacks are passed on one to one, so the host has to call them for the
 * map to work. getMapAsync wraps the ready GoogleMap in a MapWrapper before handing it to the
 * caller's callback.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public class MapViewWrapper extends AbstractMapView {
    public MapView mapView;

    public MapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateMapView() {
        mapView = new MapView(getContext());
        addView(mapView);
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                callback.onMapReady(new MapWrapper(googleMap));
            }
        });
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Passes the event to mapView and always reports it as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mapView.onTouchEvent(event);
        return true;
    }

    /**
     * Skips the normal dispatch of this view group, sends each event straight to mapView and
     * always returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mapView.dispatchTouchEvent(ev);
        return true;
    }
}

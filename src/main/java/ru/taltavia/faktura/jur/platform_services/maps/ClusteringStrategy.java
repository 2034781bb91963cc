/*
 * Binds Google Maps clustering to a map. init creates the cluster manager with a
 * zoom-and-view-based algorithm sized to the map view and the custom renderer, and routes marker
 * taps through the manager back to onClusterClick. mapView must be set before init, because its
 * context and measured size are read there.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public class ClusteringStrategy extends AbstractClusteringStrategy implements ClusterManager.OnClusterClickListener<ClusterInputPoint> {

    public final GoogleMap map;
    public ClusterManager<ClusterInputPoint> clusterManager;

    public ClusteringStrategy(GoogleMap googleMap) {
        map = googleMap;
    }

    public final void animateCamera(LatLng latLng, float minZoom) {
        if (map != null) {
            // Never zooms out: with current zoom 17 and minZoom 15 the camera keeps 17; at 12 it
            // zooms in to 15.
            float currentZoom = map.getCameraPosition().zoom;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Math.max(minZoom, currentZoom)));
        }
    }

    @Override
    public void init(int markerColor, int textColor) {
        clusterManager = new ClusterManager<>(mapView.getContext(), map);
        // Measured size is zero before layout, so the algorithm gets the view's real size only if
        // init runs after measuring.
        ZoomViewBasedAlgorithm algorithm = new ZoomViewBasedAlgorithm<>(mapView.getMeasuredWidth(), mapView.getMeasuredHeight());
        clusterManager.setAlgorithm(algorithm);
        clusterManager.setRenderer(new BankObjectsRenderer(mapView.getContext(), map, clusterManager, markerColor, textColor));
        clusterManager.setOnClusterClickListener(this);
        // Without this the manager never sees marker taps, and onClusterClick never fires.
        map.setOnMarkerClickListener(clusterManager);
    }

    /**
     * A tap on a cluster marker (every marker is one, see BankObjectsRenderer) hands its points to
     * mapObjectClickListener.
     */
    @Override
    public boolean onClusterClick(Cluster<ClusterInputPoint> cluster) {
        mapObjectClickListener.onMapObjectsClick(new ArrayList<InputPoint>(cluster.getItems()));
        return true;
    }
}

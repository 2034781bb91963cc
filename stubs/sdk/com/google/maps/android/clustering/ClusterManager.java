// Stand-in for maps-utils' ClusterManager (com.google.maps.android:android-maps-utils, which needs the real
// maps SDK): keeps the items, has its algorithm cluster them for the map's camera and its renderer draw the
// clusters (at once, on the calling thread), re-clusters when the camera stops, and turns a tap on a cluster
// marker into onClusterClick. Defaults: the view-based algorithm sized to the screen, the default renderer.
package com.google.maps.android.clustering;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private NonHierarchicalViewBasedAlgorithm<T> algorithm;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        algorithm = new NonHierarchicalViewBasedAlgorithm<>(metrics.widthPixels, metrics.heightPixels);
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setAlgorithm(NonHierarchicalViewBasedAlgorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    public void cluster() {
        algorithm.onCameraChange(map.getCameraPosition());
        renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom));
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }
}

// Stand-in for maps-utils' NonHierarchicalViewBasedAlgorithm (com.google.maps.android:android-maps-utils,
// which needs the real maps SDK), clustering for real. Items are placed on the Web Mercator world square
// (side 1 = 256 px at zoom 0, doubling with each zoom level). Only items inside the view (screen size given
// to the constructor, centred on the last camera position) are clustered. Each item not yet taken starts a
// cluster at its own position and takes every free visible item within half a span of it on both axes; the
// span, in world units, comes from getZoomSpecificSpan (by default 100 px at that zoom), which subclasses
// may change.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalViewBasedAlgorithm<T extends ClusterItem> {
    private final int screenWidth;
    private final int screenHeight;
    private final Set<T> items = new LinkedHashSet<>();
    private LatLng mapCenter;

    public NonHierarchicalViewBasedAlgorithm(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    public void onCameraChange(CameraPosition position) {
        mapCenter = position.target;
    }

    public double getZoomSpecificSpan(int zoom) {
        return 100.0 / Math.pow(2.0, zoom) / 256.0;
    }

    public Set<Cluster<T>> getClusters(float zoom) {
        int discreteZoom = (int) zoom;
        double half = getZoomSpecificSpan(discreteZoom) / 2.0;
        double worldPixels = 256.0 * Math.pow(2.0, discreteZoom);
        List<T> visible = new ArrayList<>();
        for (T item : items) {
            if (mapCenter == null || isVisible(item.getPosition(), worldPixels)) {
                visible.add(item);
            }
        }
        Set<T> taken = new HashSet<>();
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (T seed : visible) {
            if (!taken.add(seed)) continue;
            double seedX = x(seed.getPosition());
            double seedY = y(seed.getPosition());
            ItemCluster<T> cluster = new ItemCluster<>(seed.getPosition());
            cluster.items.add(seed);
            for (T other : visible) {
                if (!taken.contains(other)
                        && Math.abs(x(other.getPosition()) - seedX) <= half
                        && Math.abs(y(other.getPosition()) - seedY) <= half) {
                    taken.add(other);
                    cluster.items.add(other);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private boolean isVisible(LatLng position, double worldPixels) {
        double halfWidth = screenWidth / 2.0 / worldPixels;
        double halfHeight = screenHeight / 2.0 / worldPixels;
        return Math.abs(x(position) - x(mapCenter)) <= halfWidth
                && Math.abs(y(position) - y(mapCenter)) <= halfHeight;
    }

    private static double x(LatLng position) {
        return position.longitude / 360.0 + 0.5;
    }

    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        ItemCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}

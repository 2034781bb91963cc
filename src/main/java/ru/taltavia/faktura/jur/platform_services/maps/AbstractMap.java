/*
 * Map wrapper that builds a clustering strategy bound to a view and a click listener; its listener
 * interfaces declare no methods.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

public abstract class AbstractMap {
    public ClusteringStrategy clusteringStrategy;

    public abstract AbstractClusteringStrategy getClusteringStrategy(AbstractMapView abstractMapView, OnMapObjectClickListener listener);

    public interface OnCameraIdleListener {
    }

    public interface OnMyLocationButtonClickListener {
    }
}

/*
 * Wraps a GoogleMap as an AbstractMap and creates its clustering strategy lazily.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import com.google.android.gms.maps.GoogleMap;

public class MapWrapper extends AbstractMap {
    public final GoogleMap map;

    public MapWrapper(GoogleMap map) {
        this.map = map;
    }

    @Override
    public AbstractClusteringStrategy getClusteringStrategy(AbstractMapView mapView, OnMapObjectClickListener mapObjectClickListener) {
        // Only the first call builds the strategy and stores mapView and the listener; later calls
        // return the same instance and ignore their arguments.
        if (clusteringStrategy == null) {
            ClusteringStrategy strategy = new ClusteringStrategy(map);
            clusteringStrategy = strategy;
            strategy.mapView = mapView;
            strategy.mapObjectClickListener = mapObjectClickListener;
        }
        return clusteringStrategy;
    }
}

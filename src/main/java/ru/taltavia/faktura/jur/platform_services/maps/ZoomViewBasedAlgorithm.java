/*
 * Grid clustering whose per-zoom span uses a smaller base at high zoom: 50 below zoom 16, 25 at
 * 16–17, and 10 from 18.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;

public class ZoomViewBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalViewBasedAlgorithm<T> {
    public ZoomViewBasedAlgorithm(int gridWidthDP, int gridHeightDP) {
        super(gridWidthDP, gridHeightDP);

    }

    @Override
    public double getZoomSpecificSpan(int zoom) {
        int worldSize;
        if (zoom >= 18) {
            worldSize = 10;
        } else if (zoom >= 16) {
            worldSize = 25;
        } else {
            worldSize = 50;
        }
        // For example, zoom 10 gives 50 / 1024 / 256 ≈ 0.00019.
        return worldSize / Math.pow(2.0, (double) zoom) / 256.0;
    }
}

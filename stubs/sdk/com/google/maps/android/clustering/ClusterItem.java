// Stand-in for maps-utils' ClusterItem (com.google.maps.android:android-maps-utils, which needs the real maps
// SDK): a point that can be clustered.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}

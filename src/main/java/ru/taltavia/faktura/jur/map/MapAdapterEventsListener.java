/*
 * Holds the fragment manager, click listener and lifecycle owner a map object adapter works with,
 * as public mutable fields set by the constructor.
 */
package ru.taltavia.faktura.jur.map;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

public class MapAdapterEventsListener {

    public FragmentManager fragmentManager;
    public MapObjectAdapter.Listener listener;
    public LifecycleOwner lifecycleOwner;

    public MapAdapterEventsListener(FragmentManager fragmentManager,
                                    MapObjectAdapter.Listener listener,
                                    LifecycleOwner lifecycleOwner) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.lifecycleOwner = lifecycleOwner;
    }
}

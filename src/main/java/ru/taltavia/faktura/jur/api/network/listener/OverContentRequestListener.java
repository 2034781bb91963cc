/*
 * Listener whose progress is drawn over existing content (type 1); ending a request removes that
 * progress through removeSwipeRefreshing.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

public abstract class OverContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

    public OverContentRequestListener(Fragment f){
        super(f);
    }

    @Override
    public void removeSwipeRefreshing() {
        fragment.getViewState().setProgressRemove();
    }

    @Override
    public int getType() {
        return 1;
    }

}

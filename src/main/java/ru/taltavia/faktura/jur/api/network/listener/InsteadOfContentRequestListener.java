/*
 * Shows results in place of the content (type 2, so connection errors fill the empty view) and
 * stops an optional SwipeRefreshLayout when a request ends.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

public abstract class InsteadOfContentRequestListener<Fragment extends DataDroidFragment> extends FragmentListener<Fragment> {

    private SwipeRefreshLayout swipeRefreshLayout;

    public InsteadOfContentRequestListener(Fragment f, SwipeRefreshLayout swipeRefreshLayout) {
        super(f);
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void removeSwipeRefreshing() {
        // The layout may be null, in which case nothing is stopped.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}

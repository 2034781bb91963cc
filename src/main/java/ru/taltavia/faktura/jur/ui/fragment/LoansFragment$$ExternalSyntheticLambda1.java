/*
 * Serves two roles, chosen by the interface through which it is called. As a CriticalSection,
 * execute treats target as a WorkInitializer and passes every active context loaded from its store
 * to its scheduler with the value 1. As a menu listener, it forwards the item to
 * LoansFragment.onOptionsItemSelected. target must match the interface used.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

// Shared by the loans toolbar menu and the transport work initializer
public final class LoansFragment$$ExternalSyntheticLambda1 implements SynchronizationGuard.CriticalSection,
        Toolbar.OnMenuItemClickListener {
    public final Object target;

    public LoansFragment$$ExternalSyntheticLambda1(Object target) {
        this.target = target;
    }

    @Override
    public Object execute() {
        WorkInitializer initializer = (WorkInitializer) this.target;
        for (TransportContext context : initializer.store.loadActiveContexts()) {
            initializer.scheduler.schedule(context, 1);
        }
        // The critical section has no result to give back, so it returns null.
        return null;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return ((LoansFragment) this.target).onOptionsItemSelected(menuItem);
    }
}

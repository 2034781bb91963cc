/*
 * Keeps a reference back to a LoansScheduleAdapter, so schedule holders that only know the
 * ExpandListener type can cast it and reach the adapter's expansion state.
 */
package ru.taltavia.faktura.jur.ui.adapter;

public final class LoansScheduleAdapterExpandListener implements LoansScheduleAdapter.ExpandListener {
    private final LoansScheduleAdapter adapter;

    public LoansScheduleAdapterExpandListener(LoansScheduleAdapter adapter) {
        this.adapter = adapter;
    }

    public LoansScheduleAdapter getAdapter() {
        return adapter;
    }
}

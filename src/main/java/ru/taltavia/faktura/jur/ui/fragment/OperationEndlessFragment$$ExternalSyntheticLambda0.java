/*
 * Runnable that, when run, tells the held operation adapter that its whole data set changed, so
 * the notification can be posted and run later.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.OperationAdapter;

public final class OperationEndlessFragment$$ExternalSyntheticLambda0 implements Runnable {
    public final OperationAdapter adapter;

    public OperationEndlessFragment$$ExternalSyntheticLambda0(OperationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}

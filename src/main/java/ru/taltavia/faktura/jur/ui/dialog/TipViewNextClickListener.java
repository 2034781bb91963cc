package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;


public final class TipViewNextClickListener implements View.OnClickListener {
    public final boolean isLast;
    public final TipView tipView;

    @Override
    public final void onClick(View view) {
        // The current popup closes before the next one opens. Only the last step's close ends the
        // tips through the dismiss listener.
        if (!this.isLast) {
            this.tipView.tipWindow.setOnDismissListener(null);
        }
        this.tipView.tipWindow.dismiss();
        if (!this.isLast) {
            this.tipView.listener.onNext();
        }
    }

    public TipViewNextClickListener(TipView tipView, boolean isLast) {
        this.tipView = tipView;
        this.isLast = isLast;
    }
}

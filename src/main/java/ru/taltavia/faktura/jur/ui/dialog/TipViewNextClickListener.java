package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;


public final class TipViewNextClickListener implements View.OnClickListener {
    public final boolean isLast;
    public final TipView tipView;

    @Override
    public final void onClick(View view) {
        // The current popup closes before the next one opens, even on the last step.
        if (!this.isLast) {
            // Moving on is no hiding: the next step takes over the sequence.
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

package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment$AccountsPagerAdapter$1;

public final class TipViewNextClickListener implements View.OnClickListener {
    public final boolean isLast;
    public final TipView tipView;

    @Override
    public final void onClick(View view) {
        // The current popup closes before the next one opens, even on the last step.
        this.tipView.tipWindow.dismiss();
        if (!this.isLast) {
            // Steps count up by one: step 2 opens step 3 for the same account position.
            int nextStep = this.tipView.stepNumber + 1;
            // listener must be exactly this type, or the cast throws.
            MainPageFragment$AccountsPagerAdapter$1 tipListener = (MainPageFragment$AccountsPagerAdapter$1)this.tipView.listener;
            MainPageFragment fragment = tipListener.this$1.this$0;
            int accountPosition = tipListener.val$accountPosition;
            fragment.showTips(accountPosition, nextStep);
        }
    }

    public TipViewNextClickListener(TipView tipView, boolean isLast) {
        this.tipView = tipView;
        this.isLast = isLast;
    }
}

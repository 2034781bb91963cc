package ru.taltavia.faktura.jur.ui.dialog;

import android.widget.PopupWindow;

import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment$AccountsPagerAdapter$1;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class TipViewDismissListener implements PopupWindow.OnDismissListener {
    public final TipView.NextListener listener;

    @Override
    public final void onDismiss() {
        MainPageFragment$AccountsPagerAdapter$1 tipListener = (MainPageFragment$AccountsPagerAdapter$1)this.listener;
        // Any dismissal clears the flag, whether it came from a button or not.
        FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", false).apply();
        MainPageFragment fragment1 = tipListener.this$1.this$0;
        // Steps are 1-based, so step 1 removes index 0. corpCardTipStep must be at least 1 here
        // and must be read before the reset below.
        fragment1.frame.removeView(fragment1.focusViews.get(tipListener.val$accountPosition).get(tipListener.this$1.this$0.corpCardTipStep - 1));
        tipListener.this$1.this$0.corpCardTipStep = -1;
    }

    public TipViewDismissListener(TipView.NextListener listener) {
        this.listener = listener;
    }
}

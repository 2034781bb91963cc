/*
 * Runs when a tip popup closes with this listener still attached: it stores false under the
 * corp_cards_tips_key preference, then calls onHide to end the tips.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.widget.PopupWindow;

import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class TipViewDismissListener implements PopupWindow.OnDismissListener {
    public final TipView.NextListener listener;

    @Override
    public final void onDismiss() {
        FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", false).apply();
        listener.onHide();
    }

    public TipViewDismissListener(TipView.NextListener listener) {
        this.listener = listener;
    }
}

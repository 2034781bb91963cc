package ru.taltavia.faktura.jur.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import ru.taltavia.faktura.jur.rostfinance.R;

public class TipView {

    public final View anchorView;
    public final int layoutId;
    public final NextListener listener;
    public final int stepNumber;
    public final int maxSteps;

    public final boolean showAsDropDown;
    public final int gravity;

    /**
     * Assigned after construction. The click listeners dismiss it, so it must be set before the
     * popup can be clicked.
     */
    public PopupWindow tipWindow;

    /**
     * onNext moves to the next step; onHide ends the tips.
     */
    public interface NextListener {
        void onNext();

        void onHide();
    }

    public TipView(View anchorView, int layoutId, NextListener listener, int stepNumber, int maxSteps, boolean showAsDropDown, int gravity) {
        this.anchorView = anchorView;
        this.layoutId = layoutId;
        this.listener = listener;
        this.stepNumber = stepNumber;
        this.maxSteps = maxSteps;
        this.showAsDropDown = showAsDropDown;
        this.gravity = gravity;
    }

    /**
     * Shows the tip's layout in a popup at the anchor. Its tip_next button goes to the next step
     * (closes on the last), tip_close ends the tips.
     */
    public void show() {
        // Inflated against a parent so that the layout's own width (280dp) is kept.
        View content = LayoutInflater.from(anchorView.getContext()).inflate(layoutId, new FrameLayout(anchorView.getContext()), false);
        // One tip at a time: a step shown again (on another account page, or on pages rebuilt by a refresh)
        // takes the place of the tip still shown, without ending the tips.
        Object last = anchorView.getRootView().getTag(R.id.tip_shown);
        if (last instanceof PopupWindow && ((PopupWindow) last).isShowing()) {
            ((PopupWindow) last).setOnDismissListener(null);
            ((PopupWindow) last).dismiss();
        }
        tipWindow = new PopupWindow(content, content.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
        anchorView.getRootView().setTag(R.id.tip_shown, tipWindow);
        tipWindow.setOnDismissListener(new TipViewDismissListener(listener));
        View close = content.findViewById(R.id.tip_close);
        if (close != null) close.setOnClickListener(new TipViewClickListener(this, 0));
        View next = content.findViewById(R.id.tip_next);
        if (next != null) next.setOnClickListener(new TipViewNextClickListener(this, stepNumber == maxSteps));
        if (showAsDropDown) {
            tipWindow.showAsDropDown(anchorView, 0, 0, gravity);
        } else {
            // Lifted by the anchor's height (the bottom navigation) so the item the tip points at stays in sight.
            tipWindow.showAtLocation(anchorView, gravity, 0, anchorView.getHeight());
        }
    }
}

package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;
import android.widget.PopupWindow;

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
     * Declares no methods. Each listener casts it to the concrete type it expects.
     */
    public interface NextListener {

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
}

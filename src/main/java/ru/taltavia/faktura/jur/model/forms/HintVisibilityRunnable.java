/*
 * Asks for the tooltip view of a ValidateControl to be scrolled onto the screen, covering its full
 * width and its height plus Metrics.EDGE_MARGIN below it.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.graphics.Rect;

import java.util.Objects;

import ru.taltavia.faktura.jur.utils.Metrics;

/**
 * Scrolls the tooltip of a control into view.
 */
public final class HintVisibilityRunnable implements Runnable {
    public final ValidateControl control;

    public HintVisibilityRunnable(ValidateControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        ValidateControl validateControl = control;
        Objects.requireNonNull(validateControl);

        // The Rect is in the hint's own coordinates, starting at its top-left corner.
        Rect scrollBounds = new Rect(0, 0, validateControl.hint.getWidth(), validateControl.hint.getHeight() + Metrics.EDGE_MARGIN);

        validateControl.hint.requestRectangleOnScreen(scrollBounds, false);
    }
}

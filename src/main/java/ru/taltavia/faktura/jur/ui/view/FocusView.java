/*
 * Dim overlay with a circular hole around a target view. setFocusedView must be called before the
 * first draw, because onDraw reads the target's on-screen position every frame.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FocusView extends View {

    public View focusedView;

    public int shiftY;

    public final int[] location;
    public final Paint transparentPaint;
    public final Paint backgroundPaint;
    public final Path path;

    public FocusView(Context context) {
        super(context, null, 0);

        location = new int[2];

        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setStrokeWidth(10f);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setStrokeWidth(10f);

        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();

        focusedView.getLocationOnScreen(location);
        float centerX = location[0] + focusedView.getWidth() / 2f;
        // The target's screen coordinates are used directly as canvas coordinates, and shiftY is
        // added only to the vertical centre.
        float centerY = location[1] + focusedView.getHeight() / 2f + shiftY;
        // A view at x 100 that is 80 wide gives a centre x of 140 and a radius of 80, so the hole
        // is twice the view's width across.
        float radius = focusedView.getWidth();

        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // Inverse fill makes the path cover everything outside the circle, so clipping to it
        // limits the dim colour to that outside area.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawCircle(centerX, centerY, radius, transparentPaint);
        canvas.drawPath(path, backgroundPaint);
        canvas.clipPath(path);
        canvas.drawColor(UiUtils.getColor(R.color.tip_background_dim_color));
    }

    public void setFocusedView(View focusedView) {
        this.focusedView = focusedView;
    }

    public void setVerticalShift(int shiftY) {
        this.shiftY = shiftY;
    }
}

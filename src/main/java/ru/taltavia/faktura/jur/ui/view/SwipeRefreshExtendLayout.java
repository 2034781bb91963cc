/*
 * SwipeRefreshLayout with two styled options. The first blocks touches while a refresh runs. The
 * second moves the progress circle's start and end offsets by half its diameter. The default end
 * offset and circle diameter are read in the constructor before the attributes are applied,
 * because setProgressViewScale computes from them. onMeasure rewrites the inherited
 * mOriginalOffsetTop after every measure.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.rostfinance.R;

public class SwipeRefreshExtendLayout extends SwipeRefreshLayout {
    public boolean disableTouchWhenRefreshing;
    public boolean progressViewScale;
    public int defaultEndOffset;
    public int circleDiameter;

    public SwipeRefreshExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultEndOffset = getProgressViewEndOffset();
        circleDiameter = getProgressCircleDiameter();

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshExtendLayout);
            disableTouchWhenRefreshing = ta.getBoolean(0, false);
            setProgressViewScale(ta.getBoolean(1, false));
            ta.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting the event means child views get no touch events while refreshing.
        if (disableTouchWhenRefreshing && isRefreshing()) {
            return true; //свайпы не обрабатываются
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // offset the progress view by half its diameter when scaled, otherwise by the full diameter
        mOriginalOffsetTop = progressViewScale ? -circleDiameter / 2 : -circleDiameter;
    }

    public void setDisableTouchWhenRefreshing(boolean disable) {
        this.disableTouchWhenRefreshing = disable;
    }

    public void setProgressViewScale(boolean scale) {
        progressViewScale = scale;

        // re-calculate offset end
        setProgressViewEndTarget(scale, defaultEndOffset - (progressViewScale ? circleDiameter / 2 : 0));
    }
}

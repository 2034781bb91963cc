/*
 * A ViewPager that stops reacting to touch while setPageLocked(true) is in force. Both touch
 * overrides then return false, so the pager neither intercepts nor consumes gestures. Setting the
 * page from code is not overridden here.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of FreeDocGroupFragment's layout: while locked, swipes don't change the page.
 */
public class LockableViewPager extends ViewPager {

    private boolean pageLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageLocked(boolean locked) {
        pageLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, this returns false before the ViewPager code runs at all.
        return !pageLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !pageLocked && super.onTouchEvent(ev);
    }
}

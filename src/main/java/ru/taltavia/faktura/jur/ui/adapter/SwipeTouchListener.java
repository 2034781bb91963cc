/*
 * Lets a RecyclerView drive horizontal swipes on its SwipeItemLayout rows through each row's
 * ViewDragHelper. On ACTION_DOWN it finds the row under the finger. If a different row was
 * captured, that row is reset with a cancel event, and the new row is captured if it is a
 * SwipeItemLayout. Later events go to that row's drag helper in row-local coordinates. A mostly
 * vertical move cancels the drag so the list can scroll. As the refresh layout's scroll-up
 * callback, it reports isSwipingNow, which keeps a pull-to-refresh from starting while it is true.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.ui.view.SwipeItemLayout;

public class SwipeTouchListener implements RecyclerView.OnItemTouchListener,
    SwipeRefreshLayout.OnChildScrollUpCallback, SwipeItemLayout.SwipeListener {

    public RecyclerView recyclerView;
    public SwipeItemLayout capturedView;
    public boolean isSwipingNow;
    public ViewDragHelper dragHelper;
    public float initialMotionX, initialMotionY;

    public SwipeTouchListener(@NonNull final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return isSwipingNow;
    }

    /**
     * The event is copied with obtain, shifted into the captured row's coordinates, and clamped at
     * 0. For example, a touch at y=250 on a row whose top is 200 becomes y=50.
     */
    public final MotionEvent convertEvent(final MotionEvent event) {
        MotionEvent newEvent = MotionEvent.obtain(event);
        if (capturedView != null) {
            newEvent.setLocation(Math.max(0, event.getX() - capturedView.getLeft()), Math.max(0, event.getY() - capturedView.getTop()));
        }
        return newEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            initialMotionX = e.getX();
            initialMotionY = e.getY();
            View viewUnder = null;
            if (recyclerView != null) {
                viewUnder = recyclerView.findChildViewUnder(initialMotionX, initialMotionY);
            }
            View child = viewUnder != null ? recyclerView.getChildViewHolder(viewUnder).itemView : null;
            // Touching another row or empty space closes the previously captured row. Its content
            // is captured at pointer 0 and then cancelled, and both references are cleared.
            if(capturedView != child && capturedView != null) {
                capturedView.captured = false;
                capturedView.dragHelper.captureChildView(capturedView.contentView, 0);
                capturedView.dragHelper.processTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                capturedView = null;
                dragHelper = null;
            }
            if (child instanceof SwipeItemLayout) {
                capturedView = (SwipeItemLayout) child;
                capturedView.setListener(this);
                dragHelper = capturedView.getDragHelper();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float dx = Math.abs(e.getX() - initialMotionX);
            final float dy = Math.abs(e.getY() - initialMotionY);
            // The drag is dropped only when horizontal travel exceeds the slop and vertical travel
            // is larger still. With slop 16, dx 20 and dy 40 cancel the drag, while dx 10 and dy
            // 40 do not.
            if (dragHelper != null && dx > dragHelper.getTouchSlop() && dy > dx) {
                dragHelper.cancel();
                return false;
            }
        }
        // With no captured row, the listener never intercepts, and RecyclerView handles the touch
        // itself.
        return dragHelper != null && dragHelper.shouldInterceptTouchEvent(convertEvent(e));
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragHelper == null) {
            return;
        }
        dragHelper.processTouchEvent(convertEvent(e));
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

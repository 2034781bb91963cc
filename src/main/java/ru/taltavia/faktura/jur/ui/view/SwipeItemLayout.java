/*
 * Row layout whose content view can be dragged left to reveal an actions view underneath. A
 * ViewDragHelper moves the content; its callback limits the drag with growing resistance. On
 * release it settles the content either fully open at −actionsWidth or closed at 0. Views and the
 * helper are created in onAttachedToWindow, and the drag limits in onLayout, so both must run
 * before touches arrive. computeScroll then drives the settle animation. The listener must be a
 * SwipeTouchListener, because the callbacks cast it and set its isSwipingNow flag while a drag is
 * active.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.utils.Metrics;

public class SwipeItemLayout extends FrameLayout {
	public int contentViewId, actionsViewId, dragParentViewId;
	public View contentView, actionsView;
	public ViewDragHelper dragHelper;
	public int actionsWidth;
	public float maxDragRight;
	public float maxDragLeft;
	public SwipeListener listener;
	public boolean captured;

	public ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the content view can be dragged. The result is remembered for the release
			// decision.
			captured = (child == contentView);
			return captured;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return actionsWidth;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// When already open to the left and moving right, the view follows the finger with no
			// resistance.
			if (left < 0 && dx > 0) {
				return left;
			}

			// Drag resistance grows as the view approaches the max drag distance
			float maxDrag = left < 0 ? maxDragLeft : maxDragRight;
			// left is the proposed position, so left − dx is the current one, and only part of dx
			// is applied. Example: actionsWidth 100 gives maxDragLeft 150. With left −75 and dx
			// −10, offset is 0.5 and the result is −65 + (−5) = −70.
			float offset = Math.min(1, Math.abs(left) / maxDrag);
			return left - dx + (int) (dx * (1 - offset));
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int contentLeft = contentView.getLeft();
			// It opens on any leftward fling. With no velocity, it opens only if dragged past half
			// the actions width. Example: actionsWidth 100 and left −60 opens to −100, while left
			// −40 closes to 0.
			boolean open = xvel < 0
					|| (xvel == 0 && contentLeft < -(actionsWidth / 2) && captured);
			dragHelper.settleCapturedViewAt(
					open ? -actionsWidth : 0,
					releasedChild.getTop()
			);
			setActionsEnabled(open);
			((SwipeTouchListener) listener).isSwipingNow = false;
			// invalidate triggers computeScroll, which runs the settle animation started above.
			invalidate();
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			((SwipeTouchListener) listener).isSwipingNow = true;
		}
	};

	public SwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeItemLayout);
		// A missing attribute yields −1, which the check below rejects for content and actions.
		contentViewId = ta.getResourceId(1, -1);
		actionsViewId = ta.getResourceId(0, -1);
		dragParentViewId = ta.getResourceId(2, -1);
		ta.recycle();

		if (contentViewId == -1 || actionsViewId == -1) {
			throw new IllegalStateException("Both contentViewId and actionsViewId must be declared");
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		actionsView = findViewById(actionsViewId);
		contentView = findViewById(contentViewId);
		// The actions start disabled, so their buttons cannot be tapped while hidden under the
		// content.
		setActionsEnabled(false);

		// Without a drag parent id, this layout itself hosts the drag helper.
		ViewGroup dragParentView = dragParentViewId == -1
				? this
				: (ViewGroup) findViewById(dragParentViewId);

		// A sensitivity of 2.0 makes the helper start a drag after a shorter movement than the
		// default.
		dragHelper = ViewDragHelper.create(dragParentView, 2.0f, dragHelperCallback);

		float density = getResources().getDisplayMetrics().density;
		// The minimum fling velocity is 50 dp/s, converted to pixels with the screen density.
		dragHelper.setMinVelocity(50f * density);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Example: a measured width of 120 with 20 left padding gives actionsWidth 100 and
		// maxDragLeft 150. Dragging right is limited to the edge margin.
		actionsWidth = actionsView.getMeasuredWidth() - actionsView.getPaddingLeft();
		maxDragLeft = actionsWidth * 1.5f;
		maxDragRight = Metrics.EDGE_MARGIN;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Keeps posting frames until the helper finishes settling the content.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void setActionsEnabled(boolean enabled) {
		if (actionsView != null) {
			ViewGroup parent = (ViewGroup) actionsView;
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	public void setListener(SwipeListener listener) {
		this.listener = listener;
	}

	public ViewDragHelper getDragHelper() {
		return dragHelper;
	}

	public interface SwipeListener {
	}
}

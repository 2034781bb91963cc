/*
 * A form control that groups other controls into one collapsible block. When collapsed, it shows
 * one summary row per nested control, made from the field name and the control's display value,
 * plus an arrow. When expanded, it shows the nested controls and the title instead. setControls
 * must run after findViews, because it fills the summary group that findViews looks up. The
 * block's own value is null and its validation always passes; server fields come only from the
 * nested controls, and only while collapsed.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.AnimUtilsKt;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class ContainerControl extends ValidateControl {

	/**
	 * The nested controls, matched by index with the summary rows in collapsedGroup.
	 */
	private ArrayList<ValidateControl> controls = new ArrayList<>();
	/**
	 * Starts collapsed and is restored from ContainerSavedState.
	 */
	private boolean isCollapsed = true;
	private ViewGroup collapsedGroup;
	private View arrowView;

	public ContainerControl(Context context) {
		super(context, null, 0);
	}

	@Override
	public int getLayout() {
		return R.layout.form_container;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public String getDisplayValue() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// do nothing
	}

	@Override
	public View getFocusableView() {
		return this;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void findViews() {
		collapsedGroup = findViewById(R.id.collapsed);
		arrowView = findViewById(R.id.arrow);

		// Stays hidden until setControls calls updateViews, which shows it while collapsed.
		collapsedGroup.setVisibility(GONE);

		arrowView.setOnClickListener(v -> toggleCollapsed());
	}

	// Switches the collapsed state; on expanding, the nested controls are shown with an animation
	void toggleCollapsed() {
		isCollapsed = !isCollapsed;
		updateViews();
		// updateViews has already made each control visible. Its height then grows from 0 to its
		// measured height while it fades in over 300 ms.
		if (!isCollapsed) {
			for (int i = 0; i < controls.size(); i++) {
				ValidateControl control = controls.get(i);
				control.setVisibility(View.VISIBLE);
				control.measure(-1, -2);
				AnimUtilsKt.appearWithAnimationAlpha(control, 300L);
				ValueAnimator expandAnimation = ValueAnimator.ofInt(0, control.getMeasuredHeight());
				expandAnimation.setDuration(AnimUtils.SHORT_DURATION);
				expandAnimation.setInterpolator(AnimUtils.DECELERATE_INTERPOLATOR);
				expandAnimation.addUpdateListener(valueAnimator -> {
								control.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
								control.requestLayout();
				});
				expandAnimation.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(@NonNull Animator animation) {
						// The height goes back to WRAP_CONTENT at the end, so the control can
						// resize with its content instead of keeping the last animated pixel
						// height.
						control.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						control.requestLayout();
					}
				});
				expandAnimation.start();
			}
		}
	}

	public void setControls(ArrayList<ValidateControl> controls, ArrayList<Field> fields) {
		// Controls and fields are paired by index up to the shorter list; for example, 3 controls
		// and 2 fields add 2 rows. Each row stores its field name in a tag for updateViews.
		// Calling this again appends rather than replaces.
		for (int i = 0; i < controls.size() && i < fields.size(); i++) {
			this.controls.add(controls.get(i));
			TextView arrowView = (TextView) LinearLayout.inflate(getContext(), R.layout.form_collapsed_value, null);
			arrowView.setTag(R.id.tag_position, fields.get(i).getName());
			collapsedGroup.addView(arrowView);
		}

		if (!controls.isEmpty()) {
			// The summary rows are redrawn once the last given control is attached to the window.
			controls.get(controls.size() - 1).addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					updateViews();
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
				}
			});
		}
		updateViews();
	}

	public void updateViews() {
		for (int i = 0; i < collapsedGroup.getChildCount() && i < controls.size(); i++) {
			TextView arrowView = (TextView) collapsedGroup.getChildAt(i);
			String name = (String) arrowView.getTag(R.id.tag_position);
			String value = controls.get(i).getDisplayValue();
			// The form_collapsed_field string is filled with the name and display value, then
			// parsed as HTML.
			Spanned html = UiUtilsKt.toHtml(getContext().getString(R.string.form_collapsed_field, name, value));
			arrowView.setText(html);
		}
		collapsedGroup.setVisibility(isCollapsed ? VISIBLE : GONE);
		for (ValidateControl control : controls) {
			control.setVisibility(isCollapsed ? GONE : VISIBLE);
		}
		name.setVisibility(isCollapsed ? GONE : VISIBLE);
		arrowView.setVisibility(isCollapsed ? VISIBLE : GONE);
	}

	@Override
	public String getReqKey() {
		String key = super.getReqKey();
		if (key == null || key.isEmpty()) {
			// With no request key, the title text is used as the key.
			return String.valueOf(name.getText());
		} else {
			return key;
		}
	}

	@Override
	public void setDefValue(String defValue) {
		// nothing
	}

	public ArrayList<FieldToServer> createFieldsToServer() {
		ArrayList<FieldToServer> fields = new ArrayList<>();
		// When expanded, the list stays empty. Controls that return null are skipped.
		if (isCollapsed) {
			for (ValidateControl control : controls) {
				FieldToServer field = control.createFieldToServer();
				if (field != null) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof ContainerSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		ContainerSavedState ss = (ContainerSavedState) state;
		// Only the flag is restored here; the views follow it the next time updateViews runs.
		super.onRestoreInstanceState(ss);
		isCollapsed = ss.isCollapsed;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		ContainerSavedState ss = new ContainerSavedState(getViewSuperState());
		ss.isCollapsed = isCollapsed;
		ss.value = getFakeServerValue();
		return ss;
	}

	public static class ContainerSavedState extends SavedState {

		public static final Creator<ContainerSavedState> CREATOR = new Creator<ContainerSavedState>() {
			@Override
			public ContainerSavedState createFromParcel(Parcel in) {
				return new ContainerSavedState(in);
			}

			@Override
			public ContainerSavedState[] newArray(int size) {
				return new ContainerSavedState[size];
			}
		};
		public boolean isCollapsed;

		public ContainerSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// One byte, 1 for collapsed, read back at the same position by the Parcel constructor.
			out.writeByte((byte) (isCollapsed ? 1 : 0));
		}

		public ContainerSavedState(Parcel in) {
			super(in);
			isCollapsed = in.readByte() == 1;
		}
	}

}

/*
 * Compound view that shows one payment state: an icon, a name with a date, and optional comment
 * and notes rows. The constructor inflates the row layout into this vertical LinearLayout.
 * setState fills it in or hides the whole view.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;

public class StateView extends LinearLayout {
	public ImageView image;
	public TextView name;

	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.state_view_detail, this);

		image = findViewById(R.id.image);
		name = findViewById(R.id.name);
	}

	/**
	 * Returns this so calls can be chained. A null state hides the view entirely with GONE, so it
	 * takes no space in the layout.
	 */
	public StateView setState(State state) {
		if (state == null) {
			setVisibility(View.GONE);
			return this;
		}

		setVisibility(View.VISIBLE);

		PaymentStateGroup code = state.getCode();

		// Name and date are joined with a single space, e.g. "Paid" and "01.02" become "Paid
		// 01.02".
		name.setText(state.getName() + " " + state.getDate());
		// The icon resource comes from the state's PaymentStateGroup code.
		image.setImageResource(code.getIcon());

		// The comment and notes rows are shown only when text is present, and hidden
		// otherwise.
		TextView comment = findViewById(R.id.comment);
		if (!TextUtils.isEmpty(state.getUserName())) {
			comment.setText(state.getUserName());
			comment.setVisibility(View.VISIBLE);
		} else {
			comment.setVisibility(View.GONE);
		}

		TextView notes = findViewById(R.id.notes);
		if (!TextUtils.isEmpty(state.getNotes())) {
			notes.setVisibility(View.VISIBLE);
			notes.setText(state.getNotes());
		} else {
			notes.setVisibility(View.GONE);
		}
		return this;
	}
}

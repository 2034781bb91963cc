/*
 * Base holder that shows active filters as chips inside the applied_filters group. For each
 * filter, addFilterIfNeeded looks the chip up by id and either fills in its text, shows it and
 * attaches a close handler built by the subclass, or hides it.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import ru.taltavia.faktura.jur.rostfinance.R;

public abstract class FilterHolder<Filter extends Object> extends RecyclerView.ViewHolder {
	public ChipGroup appliedFilters;

	public FilterHolder(@NonNull View itemView) {
		super(itemView);
		appliedFilters = itemView.findViewById(R.id.applied_filters);
	}

	/**
	 * Subclasses supply what a chip's close icon does, given the chip id, the current filter and
	 * the change listener.
	 */
	public abstract View.OnClickListener onFilterClosedListener(int id, Filter filter, OnFilterChangedListener<Filter> onFilterChangedListener);

	public void addFilterIfNeeded(@IdRes int filterId, boolean apply, String info,
	                              Filter filter, OnFilterChangedListener<Filter> onFilterChangedListener) {
		if (apply) {
			// The chip must already exist in the layout under filterId; findViewById gives null
			// otherwise.
			Chip filterInfo = appliedFilters.findViewById(filterId);
			filterInfo.setText(info);
			filterInfo.setVisibility(View.VISIBLE);
			filterInfo.setOnCloseIconClickListener(onFilterClosedListener(filterId, filter, onFilterChangedListener));
		} else {
			Chip filterInfo = appliedFilters.findViewById(filterId);
			filterInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the filter after a chip changes it.
	 */
	public interface OnFilterChangedListener<Filter extends Object> {
		void onFilterChanged(Filter filter);
	}
}

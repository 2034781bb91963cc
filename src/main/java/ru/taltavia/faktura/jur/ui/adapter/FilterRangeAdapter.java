/*
 * Two-page pager for entering a value filter, with page 0 for an exact value and page 1 for a
 * from/to range. Subclasses provide the layouts, page titles, field ids and setupControl.
 * instantiateItem inflates a page, keeps the controls it finds in exact, from and to, and seeds
 * them from the current RangeFilter, so these fields are set only after their page has been
 * created.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import ru.taltavia.faktura.jur.model.RangeFilter;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

public abstract class FilterRangeAdapter<T extends View> extends PagerAdapter {
	/**
	 * Null means no filter is applied yet, and every control is then seeded with null.
	 */
	public RangeFilter filter;
	public DataDroidFragment fragment;
	public T exact;
	public T from;
	public T to;

	public FilterRangeAdapter(@Nullable RangeFilter rangeFilter, DataDroidFragment fragment) {
		this.filter = rangeFilter;
		this.fragment = fragment;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Only positions 0 and 1 occur, since getCount returns 2.
		int layoutId = (position == 0) ? getExactLayout() : getRangeLayout();
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container, false);
		// PagerAdapter expects the page to be added here, and the page itself is returned as the
		// key that isViewFromObject compares by identity.
		container.addView(layout);

		if (position == 0) {
			exact = layout.findViewById(getExactField());
			// An exact filter with from value 100 seeds exact with 100 and gives from and to null;
			// a range filter 10 to 20 gives exact null, from 10 and to 20.
			setupControl(exact, filter != null && filter.isExactValue() ? filter.getFromValue() : null);
		}
		if (position == 1) {
			from = layout.findViewById(getFromField());
			setupControl(from, filter != null && !filter.isExactValue() ? filter.getFromValue() : null);
			to = layout.findViewById(getToField());
			setupControl(to, filter != null && !filter.isExactValue() ? filter.getToValue() : null);
		}
		return layout;
	}

	public abstract void setupControl(T control, String value);

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		int stringId = (position == 0) ? getFirstPageTitle() : getSecondPageTitle();
		// Needs the fragment attached so that getContext is not null.
		return fragment.getContext().getString(stringId);
	}

	// layouts
	public abstract int getExactLayout();

	public abstract int getRangeLayout();

	public abstract int getFirstPageTitle();

	public abstract int getSecondPageTitle();

	// exact
	public abstract int getExactField();

	// range
	public abstract int getFromField();

	public abstract int getToField();

}

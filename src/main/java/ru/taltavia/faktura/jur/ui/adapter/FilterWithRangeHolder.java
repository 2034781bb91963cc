/*
 * Builds the text shown on range filter chips. formatOpenedRange has to run before formatPeriod
 * for the same filter, because formatPeriod reads the one-sided text that formatOpenedRange stores
 * in openedAmountRange.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import ru.taltavia.faktura.jur.model.RangeFilter;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public abstract class FilterWithRangeHolder<Filter extends RangeFilter> extends FilterHolder<Filter> {
	/**
	 * Text for a range with only one end set; null when both ends or neither are set.
	 */
	public String openedAmountRange;

	public FilterWithRangeHolder(@NonNull View itemView) {
		super(itemView);
	}

	public void formatOpenedRange(Filter filter) {
		// From empty and to 500 gives filter_sum_to with 500; from 100 and to empty gives
		// filter_sum_from with 100.
		if (TextUtils.isEmpty(filter.getFromValue()) && !TextUtils.isEmpty(filter.getToValue())) {
			openedAmountRange = FakturaApp.getContext().getString(R.string.filter_sum_to, filter.getToValue());
		} else if (TextUtils.isEmpty(filter.getToValue()) && !TextUtils.isEmpty(filter.getFromValue())) {
			openedAmountRange = FakturaApp.getContext().getString(R.string.filter_sum_from, filter.getFromValue());
		} else {
			openedAmountRange = null;
		}
	}

	public String formatPeriod(String from, String to, boolean isExactValue, String currency) {
		// With the exact flag set and a one-sided text present, that text replaces from.
		if (isExactValue && openedAmountRange != null) {
			from = openedAmountRange;
		} else if (from == null || !from.equals(to)) {
			from = FakturaApp.getContext().getString(R.string.filter_range, from, to);
		}
		// The currency is added only when it is non-empty.
		if (!TextUtils.isEmpty(currency)) {
			from = FakturaApp.getContext().getString(R.string.filter_with_currency, from, currency);
		}
		return from;
	}

}

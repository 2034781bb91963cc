/*
 * Filter chip row for operation lists, where each chip's close button clears the fields behind
 * that chip and reports the result. The shared Filter object is changed in place, and the listener
 * gets null once getIfDefined reports that nothing is left.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.rostfinance.R;

public class OperationsFilterHolder extends FilterWithRangeHolder {
    public OperationsFilterHolder(View view) {
        super(view);
    }

    @Override
    public View.OnClickListener onFilterClosedListener(final int filterId, Object filter,
            FilterHolder.OnFilterChangedListener listener) {
        ru.taltavia.faktura.jur.model.Filter baseFilter = (ru.taltavia.faktura.jur.model.Filter) filter;
        return view -> {
            switch (filterId) {
                case R.id.account_filter:
                    // The id is set to -1 and the number to null; OperationAdapter decides whether
                    // to show the account chip by the number alone.
                    baseFilter.setAccountId(-1);
                    baseFilter.setAccountNumber(null);
                    break;
                case R.id.sum_filter:
                    // открытая сумма
                    openedAmountRange = null;
                    // The holder's openedAmountRange is dropped together with both amount bounds.
                    baseFilter.setMinAmount(null);
                    baseFilter.setMaxAmount(null);
                    break;
                case R.id.period_filter:
                    baseFilter.setDateFrom(null);
                    baseFilter.setDateTo(null);
                    break;
            }
            // A filterId matching none of the cases changes nothing but still notifies the
            // listener.
            listener.onFilterChanged(baseFilter.getIfDefined() == null ? null : baseFilter);
        };
    }

}

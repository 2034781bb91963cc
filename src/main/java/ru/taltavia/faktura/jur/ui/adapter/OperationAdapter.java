/*
 * Base adapter for operation lists, where date headers and operations sit together in one
 * dataList, with an optional filter row, an optional blank footer and the view-state rows from
 * ViewStateAdapter. getItemViewType first checks for the footer at the last position. It then
 * turns the parent's operation type into a header whenever AdapterListUtils says the slot at that
 * index is not an element. onCreateViewHolder builds a holder for every type, but onBindViewHolder
 * fills only headers and the filter row, leaving operation rows to subclasses. The filter and
 * listener fields are set by the caller and read each time the filter row binds.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

import ru.taltavia.faktura.jur.model.AdapterOperation;
import ru.taltavia.faktura.jur.model.TurnoverTotal;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Адаптер для списка операций.
 */
public abstract class OperationAdapter<T extends AdapterOperation> extends ViewStateAdapter<T>
        implements View.OnClickListener {
    /** Идентификаторы видов отображаемых элементов */
    // Заголовок
    static final int VIEW_TYPE_HEADER = 92;
    // Операции
    static final int VIEW_TYPE_OPERATION = 71;
    // Пустая строка в конце списка
    private static final int VIEW_TYPE_FOOTER = 93;
    // Фильтр
    static final int VIEW_TYPE_FILTER = 40;

    /**
     * When true and the data list is non-empty, one blank row is added at the end; an empty list
     * never gains the footer.
     */
    public boolean addEmptyRowInEnd;
    public OnFilterChangedListener listener;
    public ru.taltavia.faktura.jur.model.Filter filter;

    public OperationAdapter(Context contextCompat, boolean showState, boolean addEmptyRowInEnd) {
        super(contextCompat, showState);
        this.addEmptyRowInEnd = addEmptyRowInEnd;
    }

    @Override
    public int getItemCount() {
        // For example, if the parent reports 10 rows, data is present and the flag is on, the
        // count is 11 and position 10 is the footer.
        return super.getItemCount() + (addEmptyRowInEnd && !isEmptyDataList() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        //если это пустая строка в конце списка
        if (addEmptyRowInEnd && position == getItemCount() - 1 && !isEmptyDataList()) {
            return VIEW_TYPE_FOOTER;
        }
        // The footer check runs first, so the extra last position never reaches the parent's type
        // lookup.
        int type = super.getItemViewType(position);
        if (type == VIEW_TYPE_OPERATION) {
            // если это операция, то по положению в списке определяем, заголовок это или нет
            final int index = position - headerOffset;
            type = !AdapterListUtils.isElement(dataList, index) ? VIEW_TYPE_HEADER : VIEW_TYPE_OPERATION;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case VIEW_TYPE_HEADER: { // заголовок
                final int index = i - headerOffset;
                HeaderHolder holder = (HeaderHolder) viewHolder;
                // The header's date comes from its own list slot; subclasses call this before
                // reading holder.date or holder.dayOfWeek.
                holder.date = AdapterListUtils.getDate(dataList, index);
                holder.dayOfWeek = TimeUtils.getDayOfWeek(holder.date);
            }
            break;
            case VIEW_TYPE_FILTER: {
                OperationsFilterHolder holder = (OperationsFilterHolder) viewHolder;
                // Filter chips are set up only when getIfDefined reports a defined filter;
                // otherwise this row binds nothing.
                if (filter != null && filter.getIfDefined() != null) {
                    holder.formatOpenedRange(filter);
                    holder.addFilterIfNeeded(R.id.account_filter, filter.getAccountNumber() != null,
                            filter.getAccountNumber(), filter, listener);
                    // The chip shows if either bound is non-empty, so a range with only a minimum
                    // still appears; the currency name goes to the amount format, while the date
                    // range passes none.
                    holder.addFilterIfNeeded(R.id.sum_filter,
                            !TextUtils.isEmpty(filter.getMinAmount()) || !TextUtils.isEmpty(filter.getMaxAmount()),
                            holder.formatPeriod(filter.getMinAmount(), filter.getMaxAmount(), true,
                                    filter.getCurrency().getDisplayName()), filter, listener);
                    holder.addFilterIfNeeded(R.id.period_filter,
                            !TextUtils.isEmpty(filter.getDateFrom()) || !TextUtils.isEmpty(filter.getDateTo()),
                            holder.formatPeriod(filter.getDateFrom(), filter.getDateTo(), false, null),
                            filter, listener);
                }
            }
            break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                final View view = inflater.inflate(HeaderHolder.LAYOUT_ID, parent, false);
                viewHolder = new HeaderHolder(view);
            }
            break;
            case VIEW_TYPE_FOOTER: {
                Context context = parent.getContext();
                // The footer is a bare View with a minimum height of fab_bottom_offset, which
                // leaves space after the last row.
                View view = new View(context);
                view.setMinimumHeight(context.getResources()
                        .getDimensionPixelSize(R.dimen.fab_bottom_offset));
                viewHolder = new FakeHolder(view);
            }
            break;
            case VIEW_TYPE_FILTER: {
                View view = inflater.inflate(R.layout.filter_header, parent, false);
                viewHolder = new OperationsFilterHolder(view);
            }
            break;
            // This type wraps the view returned by the subclass's getViewStateView instead of
            // inflating a layout.
            case 41:
                viewHolder = new FakeHolder(getViewStateView());
                break;
            default:
                // Any other view type falls back to a small progress view, made visible
                // explicitly.
                View progress = inflater.inflate(R.layout.view_state_progress_small, parent, false);
                progress.setVisibility(View.VISIBLE);
                viewHolder = new FakeHolder(progress);
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for a date header; the base bind fills date and dayOfWeek, and subclasses read them
     * to build the title text.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        @LayoutRes
        static final int LAYOUT_ID = R.layout.item_header;
        public TextView headerName;
        public TextView debitSum;
        public TextView creditSum;
        public String date;
        public String dayOfWeek;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerName = itemView.findViewById(R.id.header_name);
            creditSum = itemView.findViewById(R.id.credit_sum);
            debitSum = itemView.findViewById(R.id.debit_sum);
        }

        /**
         * Each side is shown only when its total is present and non-zero and the type does not
         * exclude it: OUTCOMING hides credit and INCOMING hides debit. For example, type INCOMING
         * with credit 500 and debit 200 shows only the credit sum, and a null total hides both.
         */
        protected void bindTurnovers(String type, TurnoverTotal turnoverTotal) {
            BigDecimal credit = null, debit = null;
            if (turnoverTotal != null) {
                credit = turnoverTotal.getCredit();
                debit = turnoverTotal.getDebit();
            }
            // The null test comes first in the condition, so signum is never called on a null
            // credit; the same order holds for debit below.
            if (credit == null || "OUTCOMING".equals(type) || credit.signum() == 0) {
                creditSum.setVisibility(View.GONE);
            } else {
                creditSum.setVisibility(View.VISIBLE);
                creditSum.setText(NumberUtils.formatSignedSumCurWithSpan(credit, turnoverTotal.getCurrency().getCode()));
            }
            if (debit == null || "INCOMING".equals(type) || debit.signum() == 0) {
                debitSum.setVisibility(View.GONE);
            } else {
                debitSum.setVisibility(View.VISIBLE);
                debitSum.setText(NumberUtils.formatSignedSumCurWithSpan(debit, turnoverTotal.getCurrency().getCode()));
            }
        }
    }

    /**
     * Narrows the generic filter-change listener to the model Filter type that this adapter works
     * with.
     */
    public interface OnFilterChangedListener
            extends FilterHolder.OnFilterChangedListener<ru.taltavia.faktura.jur.model.Filter> {
    }

}

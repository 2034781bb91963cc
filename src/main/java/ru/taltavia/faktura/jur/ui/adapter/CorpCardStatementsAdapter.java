/*
 * Shows corporate card statements in a RecyclerView, with a header row of filter chips at position
 * 0 when the current filter has a criterion set. View types are the layout resource ids
 * themselves, so getItemViewType, onCreateViewHolder and onBindViewHolder all decide the row kind
 * by comparing against those ids. Callers set the public statements and filter fields directly,
 * and the header decision is read from filter again on every call. Tapping a statement row goes to
 * itemClickListener. Closing a chip in the header changes the filter in place and reports it
 * through filterChangedListener.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class CorpCardStatementsAdapter extends RecyclerView.Adapter {

    public final ItemClickListener itemClickListener;
    public final OnFilterChangedListener filterChangedListener;
    public final FilterResultListener filterResultListener;
    /**
     * Null is treated as an empty list, which gives zero rows.
     */
    public List<CorpCardStatement> statements;
    /**
     * The header row is shown only while filter.getIfDefined() is non-null.
     */
    public CorpCardStatementsFilter filter;

    public CorpCardStatementsAdapter(ItemClickListener itemClickListener,
                                     OnFilterChangedListener filterChangedListener,
                                     FilterResultListener filterResultListener) {
        this.itemClickListener = itemClickListener;
        this.filterChangedListener = filterChangedListener;
        this.filterResultListener = filterResultListener;
    }

    @Override
    public int getItemCount() {
        // The header, when shown, takes position 0 inside this count rather than adding an extra
        // row.
        return statements == null ? 0 : statements.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning layout ids as view types lets onCreateViewHolder inflate the matching layout
        // with no separate mapping.
        return position == 0 && filter != null && filter.getIfDefined() != null
                ? R.layout.filter_corp_card_statements_header
                : R.layout.item_corp_card_statement;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is computed again here so the cast below matches the holder that was created
        // for the same type.
        if (getItemViewType(position) == R.layout.filter_corp_card_statements_header) {
            FilterViewHolder fvh = (FilterViewHolder) holder;
            fvh.bindFilterView(filter, filterChangedListener, holder.itemView.getContext());
        } else {
            CorpCardStatementViewHolder svh = (CorpCardStatementViewHolder) holder;
            CorpCardStatement statement = statements.get(position);
            Context context = svh.itemView.getContext();
            svh.title.setText(statement.getTitle(context));
            // Number and date are formatted together through one string resource that takes two
            // arguments.
            svh.numberAndDate.setText(context.getString(R.string.corp_card_statement_number_date,
                    statement.getDisplayNumber(),
                    statement.getDocDate()));
            State state = statement.getState();
            // The status text and its icon are set when the statement carries a state, otherwise cleared.
            if (state != null) {
                svh.state.setText(context.getString(R.string.corp_card_statement_status,
                        state.getName(), state.getDate()));
                // The state code supplies a drawable resource, which is drawn to the left of the
                // status text.
                svh.state.setCompoundDrawablesWithIntrinsicBounds(state.getCode().getIcon(), 0, 0, 0);
            } else {
                // Clearing is needed because holders are recycled: a row without a state would
                // otherwise keep the previous row's status text and icon.
                svh.state.setText("");
                svh.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            svh.itemView.setOnClickListener(v -> itemClickListener.onItemClick(statements.get(position)));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        if (viewType == R.layout.filter_corp_card_statements_header) {
            return new FilterViewHolder(inflater.inflate(R.layout.filter_corp_card_statements_header, parent, false));
        } else {
            return new CorpCardStatementViewHolder(inflater.inflate(R.layout.item_corp_card_statement, parent, false));
        }
    }

    /**
     * Narrows the generic filter-changed callback to CorpCardStatementsFilter.
     */
    public interface OnFilterChangedListener extends FilterHolder.OnFilterChangedListener<CorpCardStatementsFilter> {
    }

    public interface ItemClickListener {
        void onItemClick(CorpCardStatement statement);
    }

    public interface FilterResultListener {
    }

    /**
     * Header holder that turns each set criterion of a CorpCardStatementsFilter into a chip
     * through the inherited addFilterIfNeeded, passing a label and a flag saying whether the
     * criterion is set.
     */
    public static class FilterViewHolder extends FilterHolder {

        public FilterViewHolder(View itemView) {
            super(itemView);
        }

        public void bindFilterView(CorpCardStatementsFilter filter,
                                   CorpCardStatementsAdapter.OnFilterChangedListener listener,
                                   Context context) {
            // With no filter, or nothing defined in it, no chips are built and the views are left
            // as they are.
            if (filter == null || filter.getIfDefined() == null) {
                return;
            }
            // The period counts as set if either end is non-empty, so an open-ended range still
            // gets a chip.
            boolean periodDefined = !TextUtils.isEmpty(filter.getDateFrom()) || !TextUtils.isEmpty(filter.getDateTo());
            String period = filter.getDateFrom();
            String dateTo = filter.getDateTo();
            // A single day is shown as one date, otherwise as a range
            if (period == null || !period.equals(dateTo)) {
                // For example, from and to set to the same day give that day alone. Different
                // ends, or a null start, go through filter_range with both values as arguments.
                period = FakturaApp.getContext().getString(R.string.filter_range, period, dateTo);
            }
            String currency = null;
            addFilterIfNeeded(R.id.period_filter, periodDefined,
                    !TextUtils.isEmpty(currency)
                            ? FakturaApp.getContext().getString(R.string.filter_with_currency, period, currency)
                            : period,
                    filter, listener);
            // The operation chip label is the localized title of the chosen statement type, and an
            // empty label is passed when no type is chosen.
            addFilterIfNeeded(R.id.operation_filter, filter.getStatementType() != null,
                    filter.getStatementType() == null ? "" : context.getString(filter.getStatementType().getTitle()),
                    filter, listener);
            List<Account> accounts = filter.getAccounts();
            String accountsText;
            // One account is labelled by its number. Several are labelled by a plural count: for
            // example, three accounts give the filter_accounts_selected quantity string for 3.
            if (accounts != null && !accounts.isEmpty()) {
                int size = accounts.size();
                accountsText = size == 1 ? accounts.get(0).getNumber()
                        : itemView.getContext().getResources()
                        .getQuantityString(R.plurals.filter_accounts_selected, size, size);
            } else {
                accountsText = "";
            }
            addFilterIfNeeded(R.id.accounts_filter, accounts != null && !accounts.isEmpty(), accountsText,
                    filter, listener);
            addFilterIfNeeded(R.id.pan_tail_filter, !TextUtils.isEmpty(filter.getPanTail()),
                    filter.getPanTail(), filter, listener);
            // The status is kept in the filter as a name and mapped back to Filter.State. A name
            // that maps to nothing gives a false flag and an empty label.
            Filter.State status = Filter.State.getByName(filter.getStatus());
            addFilterIfNeeded(R.id.status_filter, status != null,
                    status != null ? context.getString(status.getName()) : "", filter, listener);
        }

        @Override
        public View.OnClickListener onFilterClosedListener(@IdRes int id, Object tempFilter,
                                                           FilterHolder.OnFilterChangedListener listener) {
            CorpCardStatementsFilter filter = (CorpCardStatementsFilter) tempFilter;
            return v -> {
                // Each chip id clears only the fields that chip shows, so the period chip nulls
                // both ends at once.
                switch (id) {
                    case R.id.period_filter:
                        filter.setDateFrom(null);
                        filter.setDateTo(null);
                        break;
                    case R.id.operation_filter:
                        filter.setStatementType(null);
                        break;
                    case R.id.accounts_filter:
                        filter.setAccounts(null);
                        break;
                    case R.id.pan_tail_filter:
                        filter.setPanTail(null);
                        break;
                    case R.id.status_filter:
                        filter.setStatus(null);
                        break;
                }
                // When getIfDefined gives null after the change, null is reported; otherwise the
                // same filter object, now changed in place, is reported.
                listener.onFilterChanged(filter.getIfDefined() == null ? null : filter);
            };
        }
    }

    /**
     * Holds the three text views of one statement row, looked up once when the holder is created.
     */
    public static class CorpCardStatementViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView numberAndDate;
        public final TextView state;

        public CorpCardStatementViewHolder(View itemView) {
            super(itemView);
            numberAndDate = itemView.findViewById(R.id.number_and_date);
            title = itemView.findViewById(R.id.title);
            state = itemView.findViewById(R.id.state);
        }
    }
}

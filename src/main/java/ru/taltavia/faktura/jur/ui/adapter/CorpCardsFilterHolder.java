/*
 * Fills the header row of the corporate cards list with one chip for each set criterion of a
 * CorpCardsFilter: accounts, card number tail, holder, expiry period and statuses. Labels are
 * built here and passed to the inherited addFilterIfNeeded, together with a flag saying whether
 * that criterion is set. Closing a chip clears the matching criterion in the filter object. It
 * then reports that filter through the listener, or null when getIfDefined gives nothing.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.rostfinance.R;

public class CorpCardsFilterHolder extends FilterWithRangeHolder {

    public CorpCardsFilterHolder(View itemView) {
        super(itemView);
    }

    public void bindFilterView(CorpCardsFilter filter, CorporateCardsAdapter.OnFilterChangedListener listener) {
        // With no filter, or nothing defined in it, no chips are built.
        if (filter == null || filter.getIfDefined() == null) {
            return;
        }
        formatOpenedRange(filter);
        List<Account> accounts = filter.getAccounts();
        String accountsText;
        if (accounts != null && !accounts.isEmpty()) {
            int size = accounts.size();
            // One account shows its number, and several show a plural count, such as the
            // filter_accounts_selected quantity string for 2.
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
        addFilterIfNeeded(R.id.card_holder_filter, !TextUtils.isEmpty(filter.getCardHolder()),
                filter.getCardHolder(), filter, listener);
        // The period chip is flagged when either bound is set, and its label comes from
        // formatPeriod with the min and max dates.
        addFilterIfNeeded(R.id.period_filter,
                !TextUtils.isEmpty(filter.getMinDate()) || !TextUtils.isEmpty(filter.getMaxDate()),
                formatPeriod(filter.getMinDate(), filter.getMaxDate(), true, null), filter, listener);
        List<CorporateCard.Status> statuses = filter.getStatuses();
        String statusesText;
        if (statuses != null && !statuses.isEmpty()) {
            Context context = itemView.getContext();
            // A single status shows its own title resource, and several show a plural count
            // through filter_statuses_selected.
            statusesText = statuses.size() == 1 ? context.getString(statuses.get(0).title)
                    : context.getResources()
                    .getQuantityString(R.plurals.filter_statuses_selected, statuses.size(), statuses.size());
        } else {
            statusesText = "";
        }
        addFilterIfNeeded(R.id.statuses_filter, statuses != null && !statuses.isEmpty(), statusesText,
                filter, listener);
    }

    @NonNull
    @Override
    public View.OnClickListener onFilterClosedListener(@IdRes int id, Object tempFilter,
                                                       FilterHolder.OnFilterChangedListener listener) {
        // The cast happens when the handler is built, so tempFilter must already be a
        // CorpCardsFilter.
        CorpCardsFilter filter = (CorpCardsFilter) tempFilter;
        return v -> {
            switch (id) {
                case R.id.period_filter:
                    // Closing the period chip also resets the inherited openedAmountRange, as well
                    // as both date bounds.
                    openedAmountRange = null;
                    filter.setMinDate(null);
                    filter.setMaxDate(null);
                    break;
                case R.id.accounts_filter:
                    filter.setAccounts(null);
                    break;
                case R.id.pan_tail_filter:
                    filter.setPanTail(null);
                    break;
                case R.id.card_holder_filter:
                    filter.setCardHolder(null);
                    break;
                case R.id.statuses_filter:
                    filter.setStatuses(null);
                    break;
            }
            // Null is reported once getIfDefined gives null; otherwise the same filter object, now
            // changed in place, is reported.
            listener.onFilterChanged(filter.getIfDefined() == null ? null : filter);
        };
    }
}

/*
 * Lists corporate cards grouped under the accounts they belong to, with an optional filter chip
 * header at position 0. cards is a flat row list in which a null entry is a non-card row, and
 * accounts maps the positions of account rows to their Account. The two must therefore be rebuilt
 * together, as the constructor and implFilter do. Online balances arrive later through
 * implBalanceReceived and are kept in balanceMap by account id, then drawn into the account rows.
 * They survive refiltering, because implFilter never clears the map. Card taps go to listener,
 * chip closes to filterChangedListener, and whether a filter result is empty goes to
 * filterResultListener.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.NoBalance;
import ru.taltavia.faktura.jur.model.OnlineBalance;
import ru.taltavia.faktura.jur.model.SumBalance;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CorporateCardsAdapter extends RecyclerView.Adapter {

    public final Listener listener;
    public OnFilterChangedListener filterChangedListener;
    public FilterResultListener filterResultListener;
    /**
     * Row list: each entry is a card, or null for an account header or for the filter header at
     * position 0.
     */
    public ArrayList<CorporateCard> cards;
    public CorpCardsFilter filter;
    /**
     * Keyed by row position, not by account id, and each key points at a null slot in cards.
     */
    public SparseArrayCompat<Account> accounts;
    public LayoutInflater inflater;
    /**
     * Online balances keyed by account id, filled in as they arrive.
     */
    public ArrayMap<Long, OnlineBalance> balanceMap;

    public CorporateCardsAdapter(ArrayList<CorporateCard> cards,
                                 ArrayList<Account> accounts,
                                 Context ctx,
                                 Listener listener,
                                 OnFilterChangedListener filterChangedListener,
                                 FilterResultListener filterResultListener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(ctx);
        this.filterChangedListener = filterChangedListener;
        this.filterResultListener = filterResultListener;
        this.cards = new ArrayList<>(cards.size());
        this.accounts = new SparseArrayCompat<>(accounts.size());
        balanceMap = new ArrayMap<>();

        // Accounts keep their given order, and each one collects its cards in card-list order.
        // Accounts with no cards get no row, and cards whose account is not listed are dropped.
        // For example, accounts A (id 1) and B (id 2) with cards c1 (1), c2 (2) and c3 (1) give
        // cards [null, c1, c3, null, c2] and accounts {0: A, 3: B}.
        for (Account acc : accounts) {
            boolean insertedAccount = false;
            for (CorporateCard card : cards) {
                if (card.getAccountId() == acc.id) {
                    if (!insertedAccount) {
                        // The key is taken before the null is added, so it equals the position of
                        // that null.
                        this.accounts.put(this.cards.size(), acc);
                        this.cards.add(null);
                        insertedAccount = true;
                    }
                    this.cards.add(card);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        //Фильтр
        if (position == 0 && filter != null && filter.getIfDefined() != null) {
            return R.layout.filter_corp_cards_header;
        }
        // Reached only outside the header. A null slot is an account row if accounts has that
        // position, and any other null slot gets -1.
        return cards.get(position) != null ? R.layout.item_corp_card
                : accounts.get(position, null) != null ? R.layout.item_corp_card_account : -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are layout ids, so each case inflates the view type itself.
        switch (viewType) {
            case R.layout.filter_corp_cards_header:
                return new CorpCardsFilterHolder(inflater.inflate(viewType, parent, false));
            case R.layout.item_corp_card:
                return new CardHolder(inflater.inflate(viewType, parent, false));
            default:
                return new AccountHolder(inflater.inflate(viewType, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.filter_corp_cards_header: {
                CorpCardsFilterHolder fvh = (CorpCardsFilterHolder) holder;
                fvh.bindFilterView(filter, filterChangedListener);
                break;
            }
            case R.layout.item_corp_card: {
                CorporateCard card = cards.get(position);
                CardHolder ch = (CardHolder) holder;
                Context ctx = ch.itemView.getContext();
                ch.nameView.setText(ctx.getString(R.string.corp_card_system_pan, card.getPaymentSystem(), card.getPanTail()));
                ch.holderView.setText(card.getHolder());
                // Closed cards get a fixed icon. The Glide request for this view is cleared first,
                // so a load started for an earlier card on this recycled view cannot replace that
                // icon.
                if (card.getStatus() == CorporateCard.Status.CLOSED) {
                    Glide.with(ctx).clear(ch.iconView);
                    ch.iconView.setImageResource(R.drawable.ic_card_closed);
                } else {
                    Glide.with(ctx)
                            .load(card.getImageUrl())
                            .placeholder(R.drawable.ic_card_default)
                            .into(ch.iconView);
                }
                setCardStatus(card.getStatus(), card.isShowExpiring(), ch.statusIcon, ch.statusView, ch.nameView);
                holder.itemView.setOnClickListener(event -> listener.onCardClick(card));
                break;
            }
            case R.layout.item_corp_card_account: {
                // Looked up by position, and a missing entry leaves the row unbound.
                Account acc = accounts.get(position, null);
                if (acc == null)
                    break;
                AccountHolder ah = (AccountHolder) holder;
                OnlineBalance onlineBalance = balanceMap.get(acc.id);

                ah.nameView.setText(acc.getName());
                ah.numberView.setText(acc.getNumber());

                // No entry yet means the balance is still loading, so the text is emptied and the
                // loading indicator is shown.
                if (onlineBalance == null) {
                    ah.onlineBalanceView.setText(null);
                    ah.balanceLoadView.setVisibility(View.VISIBLE);
                } else if (onlineBalance instanceof NoBalance) {
                    ah.onlineBalanceView.setText(R.string.corp_cards_no_balance);
                    ah.onlineBalanceView.setTextColor(ah.itemView.getResources().getColor(R.color.corp_cards_no_balance_color));
                    ah.balanceLoadView.setVisibility(View.GONE);
                } else if (onlineBalance instanceof SumBalance) {
                    String sum = ((SumBalance) onlineBalance).getBalance();
                    ah.onlineBalanceView.setText(NumberUtils.setFractionSpan(sum, R.style.Fractional_Medium, 0));
                    ah.onlineBalanceView.setTextColor(ah.itemView.getResources().getColor(R.color.primary_text));
                    // The loading indicator stays visible while the received sum is an empty
                    // string.
                    ah.balanceLoadView.setVisibility(sum.isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the rows from all cards and accounts, keeping the cards that pass the filter. With a
     * defined filter a null entry at position 0 stands for its header.
     */
    public void implFilter(CorpCardsFilter filter, List<CorporateCard> allCards, List<Account> allAccounts) {
        this.filter = filter;
        // Both structures are cleared and refilled together so their position keys match the new
        // rows.
        cards.clear();
        accounts.clear();
        CorpCardsFilter defined = filter != null ? filter.getIfDefined() : null;
        // A null at position 0 reserves the header row, so every account key shifts by one
        // compared with the constructor. The earlier example gives {1: A, 4: B}.
        if (defined != null) {
            cards.add(null);
        }
        int cardCount = 0;
        for (Account acc : allAccounts) {
            // When the filter names accounts, other accounts are skipped entirely. A null or empty
            // account list keeps them all.
            if (defined != null && defined.getAccounts() != null && !defined.getAccounts().isEmpty()
                    && !defined.containsAccountWithId(acc.id)) {
                continue;
            }
            boolean insertedAccount = false;
            for (CorporateCard card : allCards) {
                // An account row is added only once one of its cards passes, so accounts left with
                // no matching card get no row.
                if (card.getAccountId() == acc.id && isCardFiltered(defined, card)) {
                    if (!insertedAccount) {
                        accounts.put(cards.size(), acc);
                        cards.add(null);
                        insertedAccount = true;
                    }
                    cards.add(card);
                    cardCount++;
                }
            }
        }
        // cardCount counts only cards, so isEmpty is true when no card passed, even though the
        // filter header row may remain.
        if (filterResultListener != null) {
            filterResultListener.onFilterResult(cardCount == 0);
        }
    }

    /**
     * Card numbers and holders match by their text, statuses by the chosen ones, and the expiry
     * ("MM/yy") by the chosen month or range.
     */
    public static boolean isCardFiltered(CorpCardsFilter filter, CorporateCard card) {
        // A null filter lets every card through; otherwise each set criterion below must hold.
        if (filter == null) return true;
        String panTail = filter.getPanTail();
        // Pan tails match as a case-sensitive substring test, and a card with no pan tail fails
        // when a tail is asked for.
        if (panTail != null && !panTail.isEmpty()
                && (card.getPanTail() == null || !card.getPanTail().contains(panTail))) {
            return false;
        }
        String holder = filter.getCardHolder();
        if (holder != null && !holder.isEmpty()
                && (card.getHolder() == null || !card.getHolder().toLowerCase().contains(holder.toLowerCase()))) {
            return false;
        }
        if (filter.getStatuses() != null && !filter.getStatuses().isEmpty()
                && !filter.getStatuses().contains(card.getStatus())) {
            return false;
        }
        // The server sends the expiry as a date ("dd.MM.yyyy"); the filter holds "MM/yy".
        java.util.Date expiry = TimeUtils.parseServerDate(card.getExpiredDate());
        // If the date cannot be parsed, the raw server string is compared as it is.
        String expires = expiry == null ? card.getExpiredDate() : TimeUtils.CARD_EXPIRES_DATE_FORMAT.format(expiry);
        // In exact mode only minDate matters: an empty minDate passes every card, otherwise the
        // formatted expiry must equal it.
        if (filter.isExactDate()) {
            return filter.getMinDate() == null || filter.getMinDate().isEmpty()
                    || filter.getMinDate().equals(expires);
        }
        // compareCardExpiresTime orders the later expiry first.
        if (filter.getMinDate() != null && !filter.getMinDate().isEmpty()
                && TimeUtils.compareCardExpiresTime(expires, filter.getMinDate()) > 0) {
            // A result above zero means the card expires before minDate, so it falls outside the
            // range.
            return false;
        }
        // The card is kept when the result is zero or above, so both bounds are inclusive: a card
        // expiring in the maxDate month compares as 0 and stays.
        return filter.getMaxDate() == null || filter.getMaxDate().isEmpty()
                || TimeUtils.compareCardExpiresTime(expires, filter.getMaxDate()) >= 0;
    }

    /**
     * Keeps the online balance of an account and redraws that account's header.
     */
    public void implBalanceReceived(long accountId, OnlineBalance balance) {
        // The balance is stored before redrawing so onBindViewHolder finds it. It is also kept for
        // accounts that are currently filtered out, ready for a later implFilter.
        balanceMap.put(accountId, balance);
        // accounts is keyed by position, so every entry is scanned for the id, and each matching
        // row position is redrawn.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.valueAt(i).id == accountId) {
                notifyItemChanged(accounts.keyAt(i));
            }
        }
    }

    /**
     * Shows a card's status: its title, a coloured dot for states that need attention, and red
     * for blocked or expired cards. A working card about to expire gets a warning dot.
     */
    public static void setCardStatus(CorporateCard.Status status, boolean showExpiring,
                                     ImageView statusIcon, TextView statusView, TextView nameView) {
        if (status == null) return;
        statusView.setText(status.title);
        // Colours and the check icon are reset first, because the views belong to a recycled row
        // that may have shown another status.
        nameView.setTextColor(UiUtils.getColor(R.color.primary_text));
        statusView.setTextColor(UiUtils.SECONDARY_TEXT);
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // mutate() gives this view its own drawable state, so recolouring the dot does not change
        // other views sharing that drawable. The status_icon drawable must be a GradientDrawable
        // for this cast.
        GradientDrawable gDrawable = (GradientDrawable) statusIcon.getDrawable().mutate();
        // The dot shows for every status except CLOSED and WORK, and WORK may turn it back on
        // below.
        if (status != CorporateCard.Status.CLOSED && status != CorporateCard.Status.WORK) {
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
        if (status == CorporateCard.Status.BLOCK || status == CorporateCard.Status.EXPIRED) {
            nameView.setTextColor(UiUtils.getColor(R.color.alert_color));
            statusView.setTextColor(UiUtils.getColor(R.color.alert_color));
            gDrawable.setColor(UiUtils.getColor(R.color.alert_color));
        } else if (status == CorporateCard.Status.WORK) {
            if (showExpiring) {
                statusIcon.setVisibility(View.VISIBLE);
                gDrawable.setColor(UiUtils.getColor(R.color.warning_color));
            } else {
                // A working card that is not near expiry gets a check mark after its status text
                // instead of a dot.
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            }
        } else {
            // CLOSED and all other statuses get grey text and a grey dot here, though CLOSED keeps
            // its dot hidden.
            statusView.setTextColor(UiUtils.SECONDARY_TEXT);
            gDrawable.setColor(UiUtils.SECONDARY_TEXT);
        }
    }

    public interface Listener {
        void onCardClick(CorporateCard card);
    }

    public interface FilterResultListener {
        /**
         * isEmpty is true when no card passed the filter.
         */
        void onFilterResult(boolean isEmpty);
    }

    /**
     * Account header row. Its loading animation is started once, when the holder is created, and
     * onBindViewHolder only toggles its visibility.
     */
    public static class AccountHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public TextView onlineBalanceView;
        public ImageView balanceLoadView;

        public AccountHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            onlineBalanceView = itemView.findViewById(R.id.online_balance);
            balanceLoadView = itemView.findViewById(R.id.balance_loading);
            ((AnimationDrawable)balanceLoadView.getDrawable()).start();
        }
    }

    public static class CardHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView statusIcon;
        public TextView nameView;
        public TextView statusView;
        public TextView holderView;

        public CardHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            statusIcon = itemView.findViewById(R.id.status_icon);
            nameView = itemView.findViewById(R.id.name);
            statusView = itemView.findViewById(R.id.status);
            holderView = itemView.findViewById(R.id.holder);
        }
    }

    /**
     * Narrows the generic filter-changed callback to CorpCardsFilter.
     */
    public interface OnFilterChangedListener extends FilterHolder.OnFilterChangedListener<CorpCardsFilter> {
    }

}

/*
 * Lists saved payment drafts, each showing its type title, ruble sum, payee, type icon and
 * last-edit time inside a draft status line. Each row's holder handles two taps. The row opens a
 * transfer form built from the draft. The action button deletes the draft from
 * PaymentDraftStorage, renumbers the remaining drafts and notifies the fragment's adapter. The
 * listener is also the fragment: its context builds the inflater, and holders cast it to
 * DraftPaymentsFragment to reach its drafts, recycler view and navigation.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.DraftPaymentsFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.PaymentsUiUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/** Адаптер для драфтов. */
public class PaymentDraftsAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    /** Список драфтов */
    public List<PaymentDraft> dataList;
    public Listener listener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown until drafts are provided.
        return dataList != null ? dataList.size() : 0;
    }

    public PaymentDraftsAdapter(Listener listener, List<PaymentDraft> values) {
        inflater = LayoutInflater.from(((Fragment)listener).getContext());
        this.listener = listener;
        this.dataList = values;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        DraftHolder holder = (DraftHolder) viewHolder;
        PaymentDraft draft = dataList.get(i);
        // The tag lets DraftHolder.onClick read the draft from the tapped view without a position.
        holder.item.setTag(R.id.tag_operation, draft);
        holder.number.setText(draft.getType().title);
        // The sum is always formatted in RUB, whatever the draft holds.
        holder.amount.setText(NumberUtils.formatSumCur(draft.getSum(), "RUB"));
        holder.payee.setText(draft.getPayee());
        PaymentsUiUtils.setPaymentTypeIcon(holder.icon, draft.getType());
        // Дата-время последнего изменений
        long lastEdit = draft.getLastModified();
        // The last-edit timestamp is formatted with the shared server date-time format and put
        // into the draft status text.
        String date = TimeUtils.SERVER_OUT_DATE_TIME_FORMAT.format(lastEdit);
        holder.stateText.setText(holder.itemView.getContext().getString(R.string.status_draft, date));
        holder.stateIcon.setImageResource(R.drawable.ic_status_ready);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = inflater.inflate(R.layout.item_payment_draft, viewGroup, false);
        return new DraftHolder(view, listener);
    }

    public interface Listener {
    }

    /**
     * Класс-холдер для {@link RecyclerView.ViewHolder} - драфта
     */
    public static class DraftHolder extends PaymentsAdapter.BasePaymentHolder<PaymentDraft> implements View.OnClickListener {
        public View item;
        public Listener listener;

        public DraftHolder(View itemView, Listener listener) {
            super(itemView);
            // The clickable child has id tag_operation, the same id used as the tag key, so
            // onClick's switch can send its taps to the open-draft case.
            item = itemView.findViewById(R.id.tag_operation);
            this.listener = listener;
            item.setOnClickListener(this);
            itemView.findViewById(R.id.action).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder with no listener ignores every tap.
            if (listener == null) return;
            switch (v.getId()) {
                case R.id.action: {
                    // The position is read at tap time; NO_POSITION means the holder is no longer
                    // bound to a position, so the tap is dropped.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    DraftPaymentsFragment fragment = (DraftPaymentsFragment) listener;
                    ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                    if (drafts != null) {
                        // The draft is removed from storage at the row's adapter position, so
                        // storage and the shown list must be in the same order. Later drafts then
                        // take their new index as id: removing position 1 of 4 renumbers the old
                        // drafts 2 and 3 to ids 1 and 2.
                        drafts.remove(position);
                        // перенумеровываем оставшиеся драфты
                        for (int i = position; i < drafts.size(); i++) {
                            drafts.get(i).setId(i);
                        }
                        // Marks the storage as changed, so the saved flag no longer holds after
                        // the removal.
                        PaymentDraftStorage.instance.saved = false;
                    }
                    ArrayList<PaymentDraft> fragmentDrafts = fragment.drafts;
                    // While the fragment still holds drafts, only this row is reported removed;
                    // otherwise two rows from position 0 are reported removed, and loadDrafts runs
                    // 300 ms later.
                    if (fragmentDrafts != null && !fragmentDrafts.isEmpty()) {
                        if (fragment.recyclerView.getAdapter() != null) {
                            fragment.recyclerView.getAdapter().notifyItemRemoved(position);
                        }
                    } else {
                        if (fragment.recyclerView.getAdapter() != null) {
                            fragment.recyclerView.getAdapter().notifyItemRangeRemoved(0, 2);
                        }
                        fragment.recyclerView.postDelayed(fragment::loadDrafts,
                                300L);
                    }
                }
                break;
                case R.id.tag_operation: {
                    // The tag set in onBindViewHolder gives back the draft for this row; a view
                    // without the tag does nothing.
                    PaymentDraft draft = (PaymentDraft) v.getTag(R.id.tag_operation);
                    if (draft != null) {
                        BaseFragment fragment = (DraftPaymentsFragment) listener;
                        TransferFragment transferFragment = new TransferFragment();
                        Bundle bundle = new Bundle();
                        // The form receives the draft's type name and the draft itself, and is
                        // opened through the fragment's innerClick.
                        bundle.putString("type_key", draft.getType().name());
                        bundle.putParcelable("draft", draft);
                        transferFragment.setArguments(bundle);
                        transferFragment.setPageNameExtra("payment-form-page", "by-draft");
                        fragment.innerClick(transferFragment);
                    }
                }
                break;
            }
        }
    }
}

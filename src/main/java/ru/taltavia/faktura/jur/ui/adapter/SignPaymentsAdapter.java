/*
 * Lists payments for group signing and supports an optional result mode that adds header rows. In
 * result mode, row 0 is the error header when any payment failed. The error rows follow it, then a
 * "sent" header, then the rest. The row-to-index mapping therefore treats the first errors.size()
 * payments as the failed ones. The error map is keyed by payment ID and supplies each row's
 * message. Tapping a row's action removes that payment from the GroupSignFragment's lists,
 * notifies the adapter and refreshes the fragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.List;

import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.GroupSignFragment;

public class SignPaymentsAdapter extends RecyclerView.Adapter {
    public List<Payment> payments;
    /**
     * This map must be non-null, because getItemCount and binding call it without a check.
     */
    public ArrayMap<Long, String> errors;
    public LayoutInflater inflater;
    public boolean isResultView;
    public Listener listener;

    public SignPaymentsAdapter(Listener listener, List<Payment> payments,
                               ArrayMap<Long, String> errors, boolean isResultView) {
        // The listener must be a Fragment, since the inflater comes from its context.
        this.inflater = LayoutInflater.from(((Fragment) listener).getContext());
        this.payments = payments;
        this.errors = errors;
        this.isResultView = isResultView;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = payments != null ? payments.size() : 0;
        int headers = 1;
        // A second header appears only when some payments failed but not all of them. With 5
        // payments and 2 errors, the list has 5 + 2 = 7 rows. With 5 payments and 5 errors, only
        // the error header is added.
        if (!errors.isEmpty() && (errors.size() != payments.size())) {
            headers++;
        }
        // Outside result mode, there are no headers and every row is a payment.
        return !isResultView ? count : count + headers;
    }

    @Override
    public int getItemViewType(int position) {
        if (isResultView) {
            // With no errors, the only header is "sent" at position 0.
            if (errors.isEmpty() && position == 0) {
                return R.string.group_sign_result_sent_header;
            }
            if (position == 0) {
                return R.string.group_sign_result_error_header;
            }
            // The sent header sits right after the error rows. With 2 errors, it is at position 3.
            if (!errors.isEmpty() && position == errors.size() + 1) {
                return R.string.group_sign_result_sent_header;
            }
        }
        // Type 0 marks a payment row. Header types are string resource IDs, so they are nonzero.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any nonzero type is a header, and its resource ID is used later as the header's text.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_payment_for_sign, parent, false);
            return new SignPaymentHolder(view, listener);
        }
        View view = inflater.inflate(R.layout.item_header, parent, false);
        return new FakeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            SignPaymentHolder signHolder = (SignPaymentHolder) holder;
            if (isResultView) {
                // Skip the header rows preceding the payment
                int errorsLastPos = errors.size() + 1;
                // With 2 errors, positions 1 and 2 map to indices 0 and 1, and positions 4 to 6
                // map to indices 2 to 4. With no errors, errorsLastPos is 1, so every payment
                // position is shifted by the single header.
                int errorsOffset = errors.isEmpty() ? 1 : 2;
                if (position < errorsLastPos) {
                    position = position - 1;
                } else {
                    position = position - errorsOffset;
                }
            }
            Payment payment = payments.get(position);
            signHolder.setItem(payment);
            // A payment with no entry gets a null message. Its error text and divider are then
            // hidden, which also resets recycled rows.
            String message = errors.get(payment.getId());
            boolean visible = !TextUtils.isEmpty(message);
            signHolder.error.setText(message);
            signHolder.error.setVisibility(visible ? View.VISIBLE : View.GONE);
            signHolder.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            Context context = holder.itemView.getContext();
            int count;
            int errorsCount = errors.size();
            // The error header shows the failed count, and the sent header shows payments minus
            // errors. With 5 payments and 2 errors, the headers read 2 and 3.
            if (position == 0 && errors.size() != 0) {
                count = errorsCount;
            } else {
                count = payments.size() - errorsCount;
            }
            TextView header = (TextView) holder.itemView.findViewById(R.id.header_name);
            // The count is passed to getString as a format argument. MessageFormat then fills any
            // {0} placeholder in the result with the same count.
            header.setText(MessageFormat.format(context.getString(viewType, count), count));
        }
    }

    public static class SignPaymentHolder extends PaymentsAdapter.PaymentHolder {

        public TextView error;
        public View divider;
        public Listener swipeListener;

        public SignPaymentHolder(View itemView, Listener swipeListener) {
            super(itemView, null, null);
            error = itemView.findViewById(R.id.error);
            divider = itemView.findViewById(R.id.divider);
            this.swipeListener = swipeListener;
            View action = itemView.findViewById(R.id.action);
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only taps on the action view are handled, and only when a listener was supplied.
            if (swipeListener == null || v.getId() != R.id.action) {
                return;
            }
            int position = getBindingAdapterPosition();
            // NO_POSITION occurs while a removal or layout is pending, so the tap is ignored then.
            if (position == RecyclerView.NO_POSITION) return;
            // In result view, skip the header rows preceding the payment.
            int index = position;
            RecyclerView.Adapter<?> bound = getBindingAdapter();
            if (bound instanceof SignPaymentsAdapter && ((SignPaymentsAdapter) bound).isResultView) {
                SignPaymentsAdapter adapter = (SignPaymentsAdapter) bound;
                int errorsOffset = adapter.errors.isEmpty() ? 1 : 2;
                // This repeats onBindViewHolder's header mapping and must change along with it.
                index = position < adapter.errors.size() + 1 ? position - 1 : position - errorsOffset;
            }
            GroupSignFragment fragment = (GroupSignFragment) swipeListener;
            // The removal edits the fragment's own payments list and errors map. notifyItemRemoved
            // takes the adapter position, which includes headers, not the list index.
            Payment payment = fragment.payments.remove(index);
            fragment.errors.remove(payment.getId());
            if (fragment.recyclerView.getAdapter() != null) {
                fragment.recyclerView.getAdapter().notifyItemRemoved(position);
            }
            fragment.updateData();
        }

    }

    public interface Listener {
    }

}

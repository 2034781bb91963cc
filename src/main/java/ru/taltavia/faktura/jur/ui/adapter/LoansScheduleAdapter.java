/*
 * Shows a loan repayment schedule, with an optional header view at position zero followed by one
 * expandable row per payment showing its date, total and breakdown. Every amount is formatted with
 * the single currency code given at construction. Expanded state lives in expandedArray, keyed by
 * adapter position. A click flips that entry and toggles the row's ExpandableLayout, and later
 * binds restore both the expansion and the arrow rotation from the array.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.LoanSchedule;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * <ul>
 * <li>Показывает разные item.
 * <li>Узнаёт о клике
 * </ul>
 */
public class LoansScheduleAdapter extends RecyclerView.Adapter {
    public ArrayList<LoanSchedule> schedules;
    public String currencyCode;
    public LayoutInflater inflater;

    public ExpandListener listener;
    /**
     * Keys are adapter positions, header included, not schedule indexes. Missing keys read as
     * false, so rows start collapsed.
     */
    public SparseBooleanArray expandedArray = new SparseBooleanArray(0);

    public View header;
    public int headerOffset;

    @SuppressWarnings("EmptyMethod")
    public interface ExpandListener {
    }

    public LoansScheduleAdapter(Context context, ArrayList<LoanSchedule> schedules,
                                String accountCurrency, View headerView) {
        this.schedules = schedules;
        currencyCode = accountCurrency;
        header = headerView;
        // With a header, schedule index i sits at position i + 1; without one, it sits at i.
        headerOffset = headerView != null ? 1 : 0;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        // The listener wraps this adapter so that each holder can reach expandedArray on click.
        listener = new LoansScheduleAdapterExpandListener(this);
    }

    @Override
    public int getItemCount() {
        // Example: a header plus 5 schedules gives 6 items; a null list with a header gives 1.
        return headerOffset + (schedules != null ? schedules.size() : 0);
    }

    /**
     * Возвращает тип View для определённой позиции. С учётом заголовка.
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a schedule row; without a header every position is type
        // 1.
        return headerOffset != 0 && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row is not bound, since its content is the view passed to the constructor.
        if (getItemViewType(position) == 1) {
            LoanScheduleHolder scheduleHolder = (LoanScheduleHolder) holder;
            LoanSchedule schedule = schedules.get(position - headerOffset);
            String currency = currencyCode;
            // Expansion is taken from the array, not from the recycled view, so a reused holder
            // does not keep another row's state.
            boolean isExpanded = expandedArray.get(position);
            scheduleHolder.data.setText(schedule.getDate());
            scheduleHolder.scheduleSum.setText(
                    NumberUtils.formatSumCur(schedule.getAmount(), currency));
            scheduleHolder.detailsBaseSum.setText(
                    NumberUtils.formatSumCur(schedule.getPrincipalAmount(), currency));
            scheduleHolder.detailsPercentSum.setText(
                    NumberUtils.formatSumCur(schedule.getInterestAmount(), currency));
            scheduleHolder.detailsComSum.setText(
                    NumberUtils.formatSumCur(schedule.getChargesAmount(), currency));
            scheduleHolder.detailsBaseEnd.setText(
                    NumberUtils.formatSumCur(schedule.getFinalBalance(), currency));
            scheduleHolder.view.setExpanded(isExpanded);
            scheduleHolder.arrow.setRotation(isExpanded ? 180 : 0);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the same view instance that was given at construction.
        return viewType == 1
                ? new LoanScheduleHolder(inflater.inflate(R.layout.item_schedule_loan, parent, false),
                listener)
                : new FakeHolder(header);
    }

    public static class LoanScheduleHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ExpandableLayout view;
        public TextView data;
        public TextView scheduleSum;
        public TextView detailsBaseSum;
        public TextView detailsPercentSum;
        public TextView detailsComSum;
        public TextView detailsBaseEnd;
        public ExpandListener listener;
        public ImageView arrow;

        public LoanScheduleHolder(View view, ExpandListener listener) {
            super(view);
            // The root of item_schedule_loan must be an ExpandableLayout, or this cast throws.
            this.view = (ExpandableLayout) view;
            data = this.view.findViewById(R.id.data);
            scheduleSum = this.view.findViewById(R.id.schedule_sum);
            detailsBaseSum = this.view.findViewById(R.id.details_base_sum);
            detailsPercentSum = this.view.findViewById(R.id.details_percent_sum);
            detailsComSum = this.view.findViewById(R.id.details_com_sum);
            detailsBaseEnd = this.view.findViewById(R.id.details_base_end);
            arrow = this.view.findViewById(R.id.spinner);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The binding adapter position counts the header, so it matches the keys read in
            // onBindViewHolder.
            final int position = getBindingAdapterPosition();
            final LoansScheduleAdapter adapter =
                    ((LoansScheduleAdapterExpandListener) listener).getAdapter();
            boolean isExpanded = adapter.expandedArray.get(position);
            adapter.expandedArray.put(position, !isExpanded);

            // isExpanded is read before toggle, so the arrow is rotated toward the state the
            // toggle is about to produce, over 300 ms.
            AnimUtils.rotate(arrow, !view.isExpanded, 300L);

            this.view.toggle();
        }
    }
}

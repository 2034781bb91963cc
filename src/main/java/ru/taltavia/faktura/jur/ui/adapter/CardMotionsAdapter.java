/*
 * Shows a list of card motions in a RecyclerView, where a null entry in the backing list is drawn
 * as a day header and every other entry as a motion row. setData builds the list through
 * AdapterListUtils.addAll and redraws everything. The view type of a position is the layout
 * resource to inflate, so getItemViewType, onCreateViewHolder and onBindViewHolder all branch on
 * the same null test. Taps on motion rows are passed to the Listener given at construction.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CardMotionsAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public List<CardMotion> list;

    public CardMotionsAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the motions, newest first as the view model sorts them, under a header per day.
     */
    public void setData(List<CardMotion> motions) {
        // The caller's list is copied into a new ArrayList first, so later changes to it do not
        // touch the adapter's rows; a null argument is passed on as null.
        list = AdapterListUtils.addAll(null, motions == null ? null : new java.util.ArrayList<>(motions), null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before the first setData, or if the built list is null, the adapter shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type so onCreateViewHolder can inflate it directly.
        return list.get(position) != null ? R.layout.item_motion : R.layout.item_header;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_motion) {
            final CardMotion operation = list.get(position);
            MotionHolder h = (MotionHolder) holder;
            h.itemView.setTag(R.id.tag_operation, operation);
            h.amount.setText(NumberUtils.formatSignedSumCurWithSpan(operation.getAmount(), operation.getCurrencyCode()));
            h.amount.setTextColor(UiUtils.getSumColor(operation.getAmount()));
            // Passing 0 clears the end icon, which matters because recycled holders may still show
            // the hold icon from an earlier row.
            h.number.setCompoundDrawablesWithIntrinsicBounds(0, 0, operation.isHold() ? R.drawable.ic_motion_hold : 0, 0);
            // Motions with a non-null getMotion() show document name and number with the purpose;
            // otherwise a generic card-motion label with the details text.
            if (operation.getMotion() != null) {
                Context ctx = h.number.getContext();
                h.number.setText(ctx.getString(R.string.operation_type_number, operation.getDocName(), operation.getNumber()));
                h.purpose.setText(operation.getPurpose());
            } else {
                h.number.setText(R.string.corp_card_motion);
                h.purpose.setText(operation.getDetails());
            }
            // The listener is called without a null check, so the constructor must receive a
            // non-null listener.
            h.itemView.setOnClickListener(view -> listener.onItemClick(operation));
        } else {
            DateHolder h = (DateHolder) holder;
            // The raw date string is parsed and reformatted so the header shows the display form
            // rather than the server form.
            String date = AdapterListUtils.getDate(list, position);
            date = TimeUtils.formatServerDate(TimeUtils.parseServerDate(date));
            String weekDay = TimeUtils.getDayOfWeek(date);
            date = h.itemView.getContext().getString(R.string.account_date_and_week_day, date, weekDay);
            // Only the text from the first occurrence of the weekday to the end is coloured, so
            // the date itself keeps the default colour.
            h.dateView.setText(UiUtils.applyColorSpan(date, R.color.operation_info_color,
                    date.indexOf(weekDay), date.length()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Any view type other than the motion layout gets a DateHolder.
        return viewType == R.layout.item_motion ? new MotionHolder(view) : new DateHolder(view);
    }

    public interface Listener {
        /** Called when a card motion row is tapped. */
        void onItemClick(CardMotion motion);
    }

    public static class DateHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        DateHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.header_name);
        }
    }

    public static class MotionHolder extends RecyclerView.ViewHolder {
        public TextView purpose;
        public TextView amount;
        public TextView number;

        MotionHolder(View v) {
            super(v);
            purpose = v.findViewById(R.id.purpose);
            amount = v.findViewById(R.id.amount);
            number = v.findViewById(R.id.number);
        }
    }
}

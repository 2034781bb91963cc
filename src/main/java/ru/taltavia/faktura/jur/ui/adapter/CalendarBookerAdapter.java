/*
 * Binds accounting events as one flat list in which date rows separate event rows.
 * AdapterListUtils decides for each position which kind of row it is and which date it carries.
 * Date rows take their top padding from a static value captured from the first inflated date
 * layout.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

import ru.taltavia.faktura.jur.model.BookerEvent;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Shows event rows and date rows in one list. AdapterListUtils.isElement picks the type: 1 for an
 * event, 0 for a date.
 */
public class CalendarBookerAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list returned by AdapterListUtils.addAll; positions index straight into it, and
     * its size is the item count.
     */
    public List<BookerEvent> events;

    /**
     * Shows the events under a header per day; they come from the server sorted by date.
     */
    public void setEvents(List<BookerEvent> events) {
        // The caller's list is copied first, so that list object is never passed to addAll itself.
        this.events = AdapterListUtils.addAll(null, events == null ? null : new java.util.ArrayList<>(events), null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return AdapterListUtils.isElement(events, position) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isEvent = AdapterListUtils.isElement(events, position);
        if (isEvent) {
            if (isEvent) {
                CalendarBookerItemHolder itemHolder = (CalendarBookerItemHolder) holder;
                BookerEvent event = events.get(position);
                itemHolder.description.setText(event.getDescription());
                itemHolder.whoDescription.setText(event.getPayer());
                itemHolder.controlDescription.
                        setText(event.getControlOrganization().getFullName());
            }
        } else {
            DateHolder dateHolder = (DateHolder) holder;
            String strDate = AdapterListUtils.getDate(events, position);
            // Every date row but the first is moved up by 10 dp from the layout's own top padding.
            // Example: at density 2 with a 24 px layout padding, later rows get 24 - 20 = 4 px.
            dateHolder.dateView.setPadding(dateHolder.dateView.getPaddingLeft(),
                    position != 0 ? dateTopPadding - Metrics.dpToPx(10) : dateTopPadding,
                    dateHolder.dateView.getPaddingRight(),
                    dateHolder.dateView.getPaddingBottom());
            // The server date string is parsed, formatted as "dd MMMM yyyy" in the device locale
            // and inserted into the date_format string.
            Date date = TimeUtils.parseServerDate(strDate);
            dateHolder.dateView.setText(
                    dateHolder.dateView.getContext().getString(R.string.date_format,
                            new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date))
            );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new CalendarBookerItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_booker, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_calendar_booker_date, parent, false);
            // Captured only once; a date row is always bound after a date holder has been created,
            // so the value is set before its first use.
            if (dateTopPadding == 0) {
                dateTopPadding = view.getPaddingTop();
            }
            return new DateHolder(view);
        }
    }

    public static class CalendarBookerItemHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView whoDescription;
        public TextView controlDescription;

        public CalendarBookerItemHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            whoDescription = itemView.findViewById(R.id.who_description);
            controlDescription = itemView.findViewById(R.id.control_description);
        }
    }

    /**
     * Top padding of a date row in pixels, 0 until it is captured; being static, it is shared by
     * all adapter instances.
     */
    public static int dateTopPadding = 0;

    public static class DateHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        public DateHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
        }
    }
}

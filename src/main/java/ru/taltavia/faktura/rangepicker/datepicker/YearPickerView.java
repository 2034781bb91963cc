/*
 * Shows a scrolling list of year labels from a minimum to a maximum year and lets the user pick
 * one. The constructor sets up a LinearLayoutManager, vertical in landscape and horizontal
 * otherwise, and gives the year data to the nested YearAdapter. setRange has to run before any
 * years appear, because the adapter's count starts at zero. setYear marks the activated year and,
 * once layout has happened, goToYear scrolls that year to the middle of the view. A tap on a label
 * updates the activated year, writes it into the RangeDatePicker registered as listener and asks
 * that picker to refresh.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * Displays a selectable list of years.
 */
public class YearPickerView extends RecyclerView {
    public LinearLayoutManager layoutManager;
    public YearAdapter adapter;
    /**
     * Pixel size of one label along the scroll axis: the label height in landscape, where the list
     * is vertical, and the label width otherwise. goToYear subtracts it from the view size to
     * centre a label.
     */
    public int childSize;

    /**
     * Sets up the YearPickerView with a valid context.
     *
     * @param context The context
     * @param attr    The view attributes
     */
    public YearPickerView(Context context, AttributeSet attr) {
        super(context, attr, 0);

        // Landscape gives a vertical list and portrait a horizontal one, so childSize below must
        // measure the matching dimension.
        final boolean isLandscape = PickerUtils.isLandscapeMode(context);
        final int orientation = isLandscape ? VERTICAL : HORIZONTAL;

        layoutManager = new LinearLayoutManager(context, orientation, false);
        this.setLayoutManager(layoutManager);

        Resources res = getContext().getResources();
        // getDimensionPixelSize rounds the value and keeps a non-zero size at least one pixel,
        // while getDimensionPixelOffset truncates it.
        childSize = isLandscape ? res.getDimensionPixelSize(R.dimen.sp_datepicker_year_label_height) :
                res.getDimensionPixelOffset(R.dimen.sp_datepicker_year_label_width);

        adapter = new YearAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Returns the top edge in pixels of the first attached child, which goes negative when that
     * child is partly scrolled off. Returns 0 when no child has been laid out yet.
     */
    public int getFirstPositionOffset() {
        final View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        return firstChild.getTop();
    }

    /**
     * Listener for year selections.
     */
    public interface OnYearSelectedListener {}

    /**
     * Adapter for displaying the years in a RecyclerView.
     */
    public static class YearAdapter extends Adapter<ViewHolder> implements OnClickListener {
        /**
         * Year shown at position 0, so position p shows mMinYear + p.
         */
        public int mMinYear;
        public int mCount;
        /**
         * 0 matches no real year, so no label is styled as activated until setYear or a tap sets
         * this.
         */
        public int mActivatedYear = 0;
        public OnYearSelectedListener onYearSelectedListener;

        public final LayoutInflater mInflater;

        public YearAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Example: minDate in 2015 and maxDate in 2024 give a count of 10 for positions 0..9. The
         * adapter is notified only when the first year or the count changes, so repeat calls with
         * the same range do not rebind the list.
         */
        void initialize(Calendar minDate, Calendar maxDate) {
            final int minYear = minDate.get(Calendar.YEAR);

            int maxYear = maxDate.get(Calendar.YEAR);
            final int count = maxYear - minYear + 1;

            if (mMinYear != minYear || mCount != count) {
                mMinYear = minYear;
                mCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int year = mMinYear + position;
            final boolean activated = mActivatedYear == year;

            final YearViewHolder yearHolder = (YearViewHolder) holder;
            final TextView view = yearHolder.year;
            // Recycled holders may still carry the other state, so the appearance is reapplied
            // only when the activation state actually changes.
            if (view.isActivated() != activated) {
                final int styleId = activated ? R.style.SPYearLabelActivatedTextAppearance : R.style.SPYearLabelTextAppearance;
                // setTextAppearance(int) exists from API 23; older versions need the overload that
                // takes a Context.
                if (PickerUtils.isApi23OrHigher()) {
                    view.setTextAppearance(styleId);
                } else {
                    //noinspection deprecation
                    view.setTextAppearance(mInflater.getContext(), styleId);
                }
                view.setActivated(activated);
            }

            // The year is stored as an Integer tag so that onClick can read it back from the
            // tapped item view.
            holder.itemView.setTag(year);
            view.setText(String.valueOf(year));
        }

        @Override
        public void onClick(View v) {
            // The click listener is set on itemView, which carries the tag written in
            // onBindViewHolder.
            final int year = (Integer) v.getTag();
            if (mActivatedYear != year) {
                mActivatedYear = year;
                // A full rebind lets the previously activated label lose its activated style.
                notifyDataSetChanged();
            }
            if (onYearSelectedListener != null) {
                // The listener must be a RangeDatePicker; any other implementation throws
                // ClassCastException here.
                RangeDatePicker rangeDatePicker = (RangeDatePicker) onYearSelectedListener;
                // The active header decides which date takes the year. When type is 1, both dates
                // take it in either branch. Otherwise the chosen date is updated and the other
                // date is checked against it.
                if (rangeDatePicker.tvHeaderDateStart.isActivated()) {
                    if (rangeDatePicker.currentDate.type == 1) {
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.firstDate, year);
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.secondDate, year);
                    } else {
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.firstDate, year);
                        rangeDatePicker.currentDate.checkSecondDate();
                    }
                } else {
                    if (rangeDatePicker.currentDate.type == 1) {
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.firstDate, year);
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.secondDate, year);
                    } else {
                        rangeDatePicker.currentDate.setYear(rangeDatePicker.currentDate.secondDate, year);
                        rangeDatePicker.currentDate.checkFirstDate();
                    }
                }
                // Runs only after the year has been written into currentDate, so the picker
                // refreshes from the updated dates.
                rangeDatePicker.onDateChanged(true, true);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed to supply layout params, but attachToRoot is false because
            // RecyclerView attaches the view itself.
            final View item = mInflater.inflate(R.layout.sp_year_label_text_view, parent, false);
            return new YearViewHolder(item, this);
        }

        public static class YearViewHolder extends ViewHolder {
            public final TextView year;

            public YearViewHolder(View itemView, OnClickListener onClickListener) {
                super(itemView);

                // Every holder shares the adapter as its click listener, and onClick tells the
                // items apart by their year tag.
                itemView.setOnClickListener(onClickListener);
                year = itemView.findViewById(R.id.year_text_view);
            }
        }
    }

    /**
     * Updates the range of years displayed by the picker.
     *
     * @param minDate The earliest date to display
     * @param maxDate The latest date to display
     */
    public void setRange(Calendar minDate, Calendar maxDate) {
        adapter.initialize(minDate, maxDate);
    }

    /**
     * Attempts to adjust the currently selected year such that it is visible.
     */
    public void goToYear(final int year) {
        final YearAdapter adapter = this.adapter;
        // Example: with mMinYear 2015, the year 2020 gives position 5, while 2014 gives -1, which
        // is out of range and causes no scroll.
        final int position = year - adapter.mMinYear;
        if (position >= 0 && position < adapter.getItemCount()) {
            final LinearLayoutManager layoutManager = this.layoutManager;
            final int totalSize;
            if (layoutManager.getOrientation() == VERTICAL) {
                totalSize = getHeight() - childSize;
            } else {
                // In horizontal mode the offset is (width - childSize) / 2, which centres the
                // label. For example, a width of 600 and a childSize of 100 give an offset of 250,
                // so the label spans 250..350 around the middle at 300. In vertical mode it is
                // (height - childSize) / 2, which centres the label the same way.
                totalSize = getWidth() - childSize;
            }
            final int listItemCenterOffset = totalSize / 2;
            // Places the item's leading edge at the computed offset from the list's leading edge.
            layoutManager.scrollToPositionWithOffset(position, listItemCenterOffset);
        }
    }

    /**
     * @param onYearSelectedListener data listener
     */
    public void setOnYearSelectedListener(OnYearSelectedListener onYearSelectedListener) {
        // Stored on the adapter because the adapter's onClick is what calls it.
        adapter.onYearSelectedListener = onYearSelectedListener;
    }

    public void setYear(final int year) {
        final YearAdapter adapter = this.adapter;
        if (adapter.mActivatedYear != year) {
            adapter.mActivatedYear = year;
            adapter.notifyDataSetChanged();
        }
        // The scroll is posted so it runs after pending layout, when getWidth and getHeight are
        // known. Run earlier, both would be 0 and the offset would be -childSize / 2.
        post(new Runnable() {
            @Override
            public void run() {
                goToYear(year);
            }
        });
    }
}

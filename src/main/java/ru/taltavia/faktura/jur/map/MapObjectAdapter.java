/*
 * Lists map points in a RecyclerView, one row per InputPoint with its icon, address, distance and
 * today's working hours. The adapter itself is the click listener for each row and its distance
 * view; tags set in onBindViewHolder tell the two apart, so a row click reports the point and a
 * distance click reports its coordinates to the Listener. The unit strings and the calendar are
 * static and are replaced by each new adapter.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;
import ru.taltavia.faktura.jur.platform_services.maps.LatLng;
import ru.taltavia.faktura.jur.platform_services.maps.WorkSchedule;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MapObjectAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public ArrayList<InputPoint> points;
    public Listener listener;
    public LayoutInflater inflater;
    public static String meter;
    public static String kilometer;
    /**
     * Taken once at construction and not refreshed here, so the open or closed colour reflects
     * that moment.
     */
    public static Calendar calendar;

    public MapObjectAdapter(ArrayList<InputPoint> points, Listener listener, Context context) {
        this.points = points;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        calendar = Calendar.getInstance();
        meter = context.getString(R.string.meter);
        kilometer = context.getString(R.string.kilometer);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return points != null ? points.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PointHolder pointHolder = (PointHolder) holder;
        InputPoint inputPoint = points.get(position);
        // The point tag goes on the row and the coordinates on the distance view, which is what
        // onClick checks.
        pointHolder.itemView.setTag(R.id.tag_bank, inputPoint);
        pointHolder.distanceView.setTag(R.id.tag_position, new LatLng(inputPoint.latitude, inputPoint.longitude));
        pointHolder.iconView.setImageResource(inputPoint.type.icon);
        pointHolder.iconView.setBackground(null);
        pointHolder.addressView.setText(inputPoint.address);
        double distance = inputPoint.distance;
        // A negative distance hides the distance view but keeps its space, as INVISIBLE does.
        pointHolder.distanceView.setVisibility(distance >= 0 ? View.VISIBLE : View.INVISIBLE);
        pointHolder.distanceTextView.setText(StringUtilsKt.formatDistance(distance, meter, kilometer));
        // setWorkTime runs on each bind, before schedule is read.
        inputPoint.setWorkTime();
        WorkSchedule schedule = inputPoint.schedule;
        if (schedule != null) {
            Context context = pointHolder.itemView.getContext();
            // Round-the-clock points are always coloured as open; others show today's hours, or
            // the not-working text when there are none, coloured by whether they work now.
            if (schedule.isWorkAroundTheClock()) {
                pointHolder.workTimeView.setText(R.string.around_the_clock);
                pointHolder.workTimeView.setTextColor(UiUtils.CREDIT_TEXT);
            } else {
                String todayWork = schedule.getTodayWorkText();
                if (todayWork == null) todayWork = context.getString(R.string.not_work);
                pointHolder.workTimeView.setText(context.getString(R.string.today_work_time, todayWork));
                boolean isWorkNow = schedule.isWork(calendar);
                pointHolder.workTimeView.setTextColor(isWorkNow ? UiUtils.CREDIT_TEXT : UiUtils.DEBIT_TEXT);
            }
            pointHolder.workTimeView.setVisibility(View.VISIBLE);
        } else {
            pointHolder.workTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The distance view carries no point tag, so for it point is null and the route branch
            // runs; a row click has a point and reports it.
            InputPoint point = (InputPoint) v.getTag(R.id.tag_bank);
            LatLng routePosition = (LatLng) v.getTag(R.id.tag_position);
            if (point != null) {
                listener.onMapObjectClick(point);
            } else if (routePosition != null) {
                listener.onRoutePositionClick(routePosition.latitude, routePosition.longitude);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PointHolder(inflater.inflate(R.layout.item_map_object, parent, false), this);
    }

    public static class PointHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView addressView;
        public View distanceView;
        public TextView distanceTextView;
        public TextView workTimeView;

        public PointHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            addressView = itemView.findViewById(R.id.address);
            distanceView = itemView.findViewById(R.id.distance);
            distanceTextView = itemView.findViewById(R.id.distance_text);
            workTimeView = itemView.findViewById(R.id.schedule);

            // Both views share one listener, and onClick tells them apart by their tags.
            distanceView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
        }
    }

    public interface Listener {
        void onMapObjectClick(InputPoint point);

        void showMapObject(InputPoint point);

        void onRoutePositionClick(double latitude, double longitude);
    }
}

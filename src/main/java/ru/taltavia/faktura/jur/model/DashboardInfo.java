/*
 * Gathers dashboard data: a scoring block, turnover info and a list of events with counts. The
 * Gson Deserializer builds it from a JSON object, creating one DashboardEvent for each EventType
 * whose JSON name is present, in enum order. Callers then adjust counts with changeEventCount or
 * setEventCount. When a count is capped and can't change locally, the type is remembered and
 * handed out once through popRefreshType.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardInfo implements Parcelable {

    private ScoringInfo score;
    private TurnoverInfo motionsInfo;
    private ArrayList<DashboardEvent> events;
    private EventType refreshType;

    public DashboardInfo() {
    }

    /**
     * Adds difference to every event of the given type. If a matching event shows "99+", the type
     * is stored for refresh instead, replacing any type stored earlier.
     */
    public void changeEventCount(EventType type, int difference) {
        if (events == null || difference == 0)
            return;

        for (DashboardEvent event : events) {
            // The list holds null header slots between its groups.
            if (event != null && event.getType() == type) {
                if (event.canRefreshLocally()) {
                    event.changeCount(difference);
                } else {
                    refreshType = type;
                }
            }
        }
    }

    public void addServiceEvents() {
        addInnCheckEvent();
    }

    private void addInnCheckEvent() {
        // The event is appended with count "0", so getCount reports no count and changeCount
        // leaves it untouched until setEventCount sets a number. The events list must already be
        // set.
        DashboardEvent event = new DashboardEvent(EventType.INN_CHECK, "0");
        events.add(event);
    }

    public void setEventCount(EventType type, int count) {
        // A count of -1 is ignored, and so is a missing list.
        if (events == null || count == -1)
            return;

        for (DashboardEvent event : events) {
            if (event != null && event.getType() == type) {
                event.setCount(count);
            }
        }
    }

    public ScoringInfo getScoreInfo() {
        return score;
    }

    public TurnoverInfo getMotionsInfo() {
        return motionsInfo;
    }

    public ArrayList<DashboardEvent> getEvents() {
        return events;
    }

    public static class Deserializer implements JsonDeserializer<DashboardInfo> {

        @Override
        public DashboardInfo deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context)
                throws JsonParseException {
            DashboardInfo dashboardInfo = new DashboardInfo();
            // Any input other than a JSON object gives an instance whose fields, events included,
            // are all null.
            if (json instanceof JsonObject) {
                JsonObject jsonObject = json.getAsJsonObject();
                dashboardInfo.score = context.deserialize(jsonObject.get("score"),
                        ScoringInfo.class);
                dashboardInfo.motionsInfo = context.deserialize(
                        jsonObject.get("motionsInfo"),
                        TurnoverInfo.class);
                dashboardInfo.events = new ArrayList<>();

                for (EventType type : EventType.values()) {
                    if (jsonObject.has(type.jsonName)) {
                        DashboardEvent e = context.deserialize(jsonObject
                                        .get(type.jsonName),
                                DashboardEvent.class);
                        // The parsed event supplies only its count, and the type comes from the
                        // enum constant matched by key. A "0" count becomes null through getCount.
                        String count = e != null ? e.getCount() : null;
                        dashboardInfo.events.add(new DashboardEvent(type, count));
                    }
                }
            }
            return dashboardInfo;
        }
    }

    public EventType popRefreshType(){
        // Returns the pending type and clears it, so a second call returns null until another
        // capped event is hit.
        EventType t = refreshType;
        refreshType = null;
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // refreshType isn't written, so an unparceled copy has no pending refresh.
        dest.writeParcelable(score, flags);
        dest.writeParcelable(motionsInfo, flags);
        dest.writeTypedList(events);
    }

    public DashboardInfo(final Parcel in) {
        score = in.readParcelable(ScoringInfo.class.getClassLoader());
        motionsInfo = in.readParcelable(TurnoverInfo.class.getClassLoader());
        events = in.createTypedArrayList(DashboardEvent.CREATOR);
    }

    public static final Creator<DashboardInfo> CREATOR =
            new Creator<DashboardInfo>() {
                @Override
                public DashboardInfo createFromParcel(final Parcel in) {
                    return new DashboardInfo(in);
                }

                @Override
                public DashboardInfo[] newArray(final int size) {
                    return new DashboardInfo[size];
                }
            };
}

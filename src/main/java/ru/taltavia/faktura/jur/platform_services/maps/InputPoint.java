/*
 * Holds one map point (its type, id, texts, coordinates, distance and working schedule) and moves
 * it between Android components as a Parcelable. The schedule starts as raw JSON text in
 * scheduleJson; setWorkTime parses it once into a WorkSchedule, clears the text and sets
 * workTimeLoaded. writeToParcel writes whichever schedule form is current, and the Parcel
 * constructor must read the fields back in exactly the same order. compareTo orders points by
 * distance, and searchValue is rebuilt from name and address in both constructors.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Информация о точке на карте
 */
public class InputPoint implements Parcelable, Comparable {
    /**
     * Resolved through PointType.getByType, which falls back to ATM, so an unknown code never
     * leaves this null.
     */
    public PointType type;
    public String id;
    public String name;
    public String address;
    public String searchValue;
    public String info;
    public String discount;
    public WorkSchedule schedule;
    public String scheduleJson;
    public boolean workTimeLoaded;
    public double latitude;
    public double longitude;
    /**
     * Stays -1 unless assigned, so compareTo sorts points without a distance ahead of any
     * non-negative distance.
     */
    public double distance = -1;

    /**
     * name and address must be non-null, because both are lower-cased to build searchValue.
     */
    public InputPoint(String id, double latitude, double longitude, String name, String address, String type, String info, String discount, String scheduleJson) {
        this.type = PointType.getByType(type);
        this.id = id;
        this.name = name;
        this.address = address;
        this.scheduleJson = scheduleJson;
        workTimeLoaded = false;
        // The two parts are joined with no separator, e.g. name "Office" and address "Main St 1"
        // give "officemain st 1".
        searchValue = name.toLowerCase().concat(address.toLowerCase());
        this.info = info;
        this.discount = discount;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Double.compare puts -1 before 0.5 and NaN after every other value; an argument that is not
     * an InputPoint throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object o) {
        InputPoint point = (InputPoint) o;
        return Double.compare(this.distance, point.distance);
    }

    /**
     * Every field takes part, including distance and workTimeLoaded, so the same point is no
     * longer equal to its earlier copy once setWorkTime has run.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputPoint point = (InputPoint) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hashing below.
        if (Double.compare(point.latitude, latitude) != 0) return false;
        if (Double.compare(point.longitude, longitude) != 0) return false;
        if (Double.compare(point.distance, distance) != 0) return false;
        if (workTimeLoaded != point.workTimeLoaded) return false;
        if (type != point.type) return false;
        if (id != null ? !id.equals(point.id) : point.id != null) return false;
        if (name != null ? !name.equals(point.name) : point.name != null) return false;
        if (address != null ? !address.equals(point.address) : point.address != null) return false;
        if (info != null ? !info.equals(point.info) : point.info != null) return false;
        if (discount != null ? !discount.equals(point.discount) : point.discount != null)
            return false;
        if (searchValue != null ? !searchValue.equals(point.searchValue) : point.searchValue != null)
            return false;
        if (schedule != null ? !schedule.equals(point.schedule) : point.schedule != null)
            return false;
        return scheduleJson != null ? scheduleJson.equals(point.scheduleJson) : point.scheduleJson == null;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so equal points get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (discount != null ? discount.hashCode() : 0);
        result = 31 * result + (searchValue != null ? searchValue.hashCode() : 0);
        // Folds the high and low 32 bits of the raw bits together, the same rule Double.hashCode
        // uses.
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (scheduleJson != null ? scheduleJson.hashCode() : 0);
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (workTimeLoaded ? 1 : 0);
        return result;
    }

    /**
     * Guarded by workTimeLoaded, so the JSON is parsed at most once; later calls do nothing.
     */
    public void setWorkTime() {
        if (!workTimeLoaded) {
            JSONObject object = null;
            // Null, empty or unparsable text leaves object null; the parse error is only logged,
            // and the point still ends up marked as loaded with a null schedule.
            if (!TextUtils.isEmpty(scheduleJson)) {
                try {
                    object = new JSONObject(scheduleJson);
                } catch (JSONException e) {
                    FakturaLog.w("WorkSchedule", e.getMessage());
                }
            }
            WorkSchedule workSchedule = null;
            if (object != null) {
                workSchedule = new WorkSchedule();
                // Seven slots are always allocated, and any day that is not filled in below stays
                // null.
                workSchedule.daySchedule = new int[7][];
                // расписание по дням недели: ожидается ровно 7 элементов
                JSONArray days = object.optJSONArray("s");
                // If "s" is missing or does not hold exactly 7 entries, all seven days stay null.
                if (days != null && days.length() == 7) {
                    for (int i = 0; i < days.length(); i++) {
                        JSONArray day = days.optJSONArray(i);
                        if (day != null) {
                            workSchedule.daySchedule[i] = new int[day.length()];
                            for (int j = 0; j < day.length(); j++) {
                                // Entries that cannot be read as an int become -1.
                                workSchedule.daySchedule[i][j] = day.optInt(j, -1);
                            }
                        }
                    }
                }
                // offsetGMT is null when "g" is absent.
                workSchedule.offsetGMT = object.optString("g", null);
                workSchedule.initTimeZone();
            }
            // After this, scheduleJson is cleared, so the schedule cannot be parsed again, and
            // writeToParcel sends the parsed schedule instead.
            schedule = workSchedule;
            workTimeLoaded = true;
            scheduleJson = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match InputPoint(Parcel) field by field. The flag byte tells the reader
     * whether a WorkSchedule or the JSON string follows.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // type is never null here when it was set by a constructor, because getByType always
        // returns a constant.
        parcel.writeString(type.type);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(info);
        parcel.writeString(discount);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(distance);
        parcel.writeByte((byte) (workTimeLoaded ? 1 : 0));
        if (workTimeLoaded) {
            parcel.writeParcelable(schedule, i);
        } else parcel.writeString(scheduleJson);
    }

    /**
     * Parcelable requires this CREATOR; it delegates to the Parcel constructor.
     */
    public static final Creator<InputPoint> CREATOR
            = new Creator<InputPoint>() {
        public InputPoint createFromParcel(Parcel in) {
            return new InputPoint(in);
        }

        public InputPoint[] newArray(int size) {
            return new InputPoint[size];
        }
    };

    public InputPoint(Parcel in) {
        type = PointType.getByType(in.readString());
        id = in.readString();
        name = in.readString();
        address = in.readString();
        // searchValue is derived from the values already read rather than stored in the parcel, so
        // it consumes no parcel data.
        searchValue = name.toLowerCase().concat(address.toLowerCase());
        info = in.readString();
        discount = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();
        // Only the byte 1 written for true restores the loaded state; 0 means the JSON string
        // follows.
        workTimeLoaded = in.readByte() == 1;
        if (workTimeLoaded) {
            schedule = in.readParcelable(WorkSchedule.class.getClassLoader());
        } else scheduleJson = in.readString();
    }
}

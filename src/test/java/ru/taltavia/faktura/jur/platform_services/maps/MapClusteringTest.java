package ru.taltavia.faktura.jur.platform_services.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapClusteringTest {

    private static ClusterInputPoint point(String id, double lat, double lon, String type) {
        return new ClusterInputPoint(new InputPoint(id, lat, lon, "Name " + id, "Address " + id, type, "h", "R", null));
    }

    @Test
    public void clustersGroupNearPointsAndSplitWhenZoomedInAndTapsReachTheListener() {
        MapViewWrapper mapView = new MapViewWrapper(RuntimeEnvironment.getApplication(), null);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        AbstractMap[] ready = new AbstractMap[1];
        mapView.getMapAsync(map -> ready[0] = map);
        shadowOf(Looper.getMainLooper()).idle();
        MapWrapper map = (MapWrapper) ready[0];
        List<ArrayList<InputPoint>> tapped = new ArrayList<>();
        ClusteringStrategy strategy = (ClusteringStrategy) map.getClusteringStrategy(mapView, tapped::add);
        strategy.init(Color.BLUE, Color.BLACK);

        // two offices 45 m apart and an ATM 5 km east
        strategy.clusterManager.addItems(Arrays.asList(point("1", 55.75, 37.60, "D"),
                point("2", 55.7504, 37.60, "D"), point("3", 55.75, 37.68, "A")));
        strategy.animateCamera(new LatLng(55.75, 37.62), 10f);
        strategy.clusterManager.cluster();
        assertEquals(Arrays.asList(1, 2), tapAll(map, tapped));

        // the camera never zooms out; at 17 the offices split and the ATM is out of view
        strategy.animateCamera(new LatLng(55.75, 37.60), 17f);
        strategy.animateCamera(new LatLng(55.75, 37.60), 12f);
        assertEquals(17f, map.map.getCameraPosition().zoom, 0f);
        strategy.clusterManager.cluster();
        assertEquals(Arrays.asList(1, 1), tapAll(map, tapped));
    }

    /** Taps every marker on the map; returns the sorted sizes of the point lists handed out. */
    private static List<Integer> tapAll(MapWrapper map, List<ArrayList<InputPoint>> tapped) {
        tapped.clear();
        for (Marker marker : map.map.getMarkers()) {
            assertTrue(map.map.clickMarker(marker));
        }
        List<Integer> sizes = new ArrayList<>();
        for (ArrayList<InputPoint> points : tapped) {
            sizes.add(points.size());
        }
        Collections.sort(sizes);
        return sizes;
    }

    @Test
    public void zoomBasedSpanHalvesFromZoom16() {
        // 15 "units" (1/2^15/256 of the world) apart: within the 50 px span of zoom 15; beyond the
        // 25 px span of zoom 16, where a fixed span would still group them
        double unit = 360.0 / 256 / Math.pow(2, 15);
        ZoomViewBasedAlgorithm<ClusterInputPoint> algorithm = new ZoomViewBasedAlgorithm<>(1080, 1920);
        algorithm.addItems(Arrays.asList(point("1", 0, 10, "A"), point("2", 0, 10 + 15 * unit, "A")));
        algorithm.onCameraChange(new CameraPosition(new LatLng(0, 10), 15f));
        assertEquals(1, algorithm.getClusters(15f).size());
        assertEquals(2, algorithm.getClusters(16f).size());
    }

    @Test
    public void workScheduleOpenNowAndTodaysHours() {
        // Monday to Saturday 09:00-13:00 and 14:00-18:00, Sunday closed, Moscow time
        String day = "[540,780,840,1080]";
        InputPoint point = new InputPoint("1", 55.75, 37.6, "Office", "Street", "D", "", "",
                "{\"s\":[" + day + "," + day + "," + day + "," + day + "," + day + "," + day + ",[]],\"g\":\"03:00\"}");
        point.setWorkTime();
        WorkSchedule schedule = point.schedule;

        // hours are read in the schedule's zone: 14:59 UTC is 17:59 in GMT+3
        assertTrue(schedule.isWork(utc(14, 14, 59)));
        assertFalse(schedule.isWork(utc(14, 15, 0)));   // 18:00
        assertFalse(schedule.isWork(utc(14, 10, 30)));  // 13:30, lunch
        assertFalse(schedule.isWork(utc(20, 9, 0)));    // Sunday
        assertFalse(schedule.isWorkAroundTheClock());

        InputPoint allDay = new InputPoint("2", 0, 0, "ATM", "Street", "A", "", "",
                "{\"s\":[[0,1440],[0,1440],[0,1440],[0,1440],[0,1440],[0,1440],[0,1440]],\"g\":\"03:00\"}");
        allDay.setWorkTime();
        assertTrue(allDay.schedule.isWorkAroundTheClock());
        assertEquals("00:00 - 24:00", allDay.schedule.getTodayWorkText());

        // the parsed schedule travels in a Parcel with its time zone
        android.os.Parcel parcel = android.os.Parcel.obtain();
        point.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        InputPoint copy = InputPoint.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(PointType.OFFICE_BANK, copy.type);
        assertTrue(copy.schedule.isWork(utc(14, 14, 59)));
        assertEquals(3 * 3600 * 1000, copy.schedule.timeZone.getRawOffset());
    }

    private static Calendar utc(int decemberDay, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, decemberDay, hour, minute);
        calendar.getTimeInMillis(); // fixes the instant before isWork moves the calendar to another zone
        return calendar;
    }
}

package ru.taltavia.faktura.jur.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ru.taltavia.faktura.jur.launch.HostPart;
import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.standin.BankServer;

/** M1-M5: the offices and ATMs map from the PIN screen (before sign-in), its filter, popup, search and route. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private BankServer server;
    private MainActivity activity;
    private GoogleMapFragment map;

    @Before
    public void openMapFromPinScreen() throws Exception {
        // a new process: no session or banks of an earlier test's app (as SignedInApp.launch)
        ru.taltavia.faktura.network.AbstractSession.instance = null;
        ru.taltavia.faktura.jur.datamanager.BanksHelper.instance = null;
        server = new BankServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        FakturaApp.getPrefs().edit().putString("selectedUrl", "http://127.0.0.1:" + server.port() + "/")
                .putString("fragment_login", "ivan").putBoolean("has_user_pin_code?", true).apply();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the points loaded", () -> FakturaApp.getPrefs().getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0) > 0);
        click(activity.findViewById(R.id.action_map_bg));
        waitFor("the map", () -> top() instanceof GoogleMapFragment && ((GoogleMapFragment) top()).clusteringStrategy != null);
        map = (GoogleMapFragment) top();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment top() {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            HostPart.runStartedServices(RuntimeEnvironment.getApplication());
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("waited for " + what + " on " + top());
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (InputPoint point : map.points) ids.add(point.id);
        java.util.Collections.sort(ids);
        return ids;
    }

    /** A shown TextView with the text. */
    private TextView text(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user zooms in on a point and taps its marker. */
    private void tapMarkerOf(double latitude, double longitude) throws Exception {
        com.google.android.gms.maps.model.LatLng at = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
        map.map.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(at, 18));
        for (Marker marker : map.map.map.getMarkers()) {
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                assertTrue(map.map.map.clickMarker(marker));
                waitFor("the popup", () -> top() instanceof MapPointPopupFragment);
                return;
            }
        }
        fail("no marker at " + at);
    }

    private void menu(androidx.appcompat.widget.Toolbar toolbar, int id) {
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void m1MarkersClusterAndTheUserLocationSortsByDistance() throws Exception {
        assertEquals(9, map.points.size());
        List<Marker> markers = map.map.map.getMarkers();
        assertTrue("clustered: " + markers.size(), markers.size() > 0 && markers.size() < 9);

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9391);
        here.setLongitude(30.3151);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).simulateLocation(here);
        waitFor("the distances", () -> map.myLocation != null);
        assertEquals("north-atm-1", map.points.get(0).id);
        assertTrue(map.points.get(0).distance < 50);

        Marker cluster = null;
        for (Marker marker : map.map.map.getMarkers()) {
            if (marker.getTitle() == null) cluster = marker;
        }
        assertTrue(map.map.map.clickMarker(cluster));
        waitFor("the popup", () -> top() instanceof MapPointPopupFragment);
    }

    @Test
    public void m2FilterOfTypesServicesAndCurrenciesChangesTheMarkers() throws Exception {
        menu(map.toolbar, R.id.action_filter);
        waitFor("the filter", () -> top() instanceof MapFilterFragment);
        MapFilterFragment filter = (MapFilterFragment) top();
        ViewGroup types = filter.requireView().findViewById(R.id.types);
        // terminals off; ATMs that take cash in ("u") and give euros
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            Object type = item.findViewById(R.id.btn).getTag(R.id.tag_position);
            if ("T".equals(type)) item.findViewById(R.id.btn).performClick();
            if ("A".equals(type)) {
                item.findViewById(R.id.atm_u).performClick();
                item.findViewById(R.id.atm_eur).performClick();
            }
        }
        menu(filter.requireView().findViewById(R.id.toolbar), R.id.apply_btn);
        waitFor("back on the map", () -> top() instanceof GoogleMapFragment);
        assertEquals(List.of("atm-1", "north-office-1", "office-1", "office-2"), shownIds());
    }

    @Test
    public void m3PopupShowsSchedulePhonesAndUrls() throws Exception {
        tapMarkerOf(55.7558, 37.6173);
        waitFor("the description", () -> text("+7 495 000-00-01") != null);
        assertTrue(text("Head office") != null);
        assertTrue(text("Accounts, payments and cash desks for companies") != null);
        // the week's schedule marks today (in the office's zone, GMT+3)
        java.util.Calendar office = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+03:00"));
        int today = ru.taltavia.faktura.jur.platform_services.maps.WorkSchedule.getCalendarDay(office.get(java.util.Calendar.DAY_OF_WEEK));
        ViewGroup week = top().requireView().findViewById(R.id.week);
        for (int i = 0; i < 7; i++) {
            TextView name = week.getChildAt(i).findViewById(R.id.name);
            assertEquals("day " + i, i == today, name.getCurrentTextColor() == android.graphics.Color.WHITE);
        }
        click(text("+7 495 000-00-01"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-01", dial.getData().toString());
        click(text("https://taltavia.example/offices/1"));
        assertEquals("https://taltavia.example/offices/1", nextStarted().getData().toString());
    }

    @Test
    public void m4SearchRanksByWordsAndShowsThePickedOnTheMap() throws Exception {
        menu(map.toolbar, R.id.action_search);
        waitFor("the search", () -> top() instanceof MapSearchFragment);
        MapSearchFragment search = (MapSearchFragment) top();
        search.searchView.setQuery("river branch", false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("office-2", "atm-2"), List.of(search.adapter.points.get(0).id, search.adapter.points.get(1).id));
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) search.viewState.content;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        click(list.getChildAt(0));
        waitFor("back on the map", () -> top() instanceof GoogleMapFragment);
        com.google.android.gms.maps.model.LatLng at = map.map.map.getCameraPosition().target;
        assertEquals(List.of(55.7410, 37.6030), List.of(at.latitude, at.longitude));
    }

    @Test
    public void m5RouteHandsThePointToTheMapsApp() throws Exception {
        tapMarkerOf(55.7558, 37.6173);
        click(top().requireView().findViewById(R.id.action_route));
        waitFor("the route chooser", () -> top() instanceof RouteFragment);
        click(((RouteFragment) top()).getDialog().findViewById(R.id.google_maps));
        Intent route = nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("https://maps.google.com/maps?daddr=55.7558,37.6173", route.getData().toString());
    }
}

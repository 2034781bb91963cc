/*
 * Shows bank offices and ATMs from the local location database, either as clustered markers on a
 * map or as a list sorted by distance, and follows the user's location. onCreate restores or
 * builds the Filter and registers the fragment result listeners. onCreateView sets up the toolbar,
 * map view and list, then calls loadPoints. loadPoints fills points and clusterPoints; showPoints
 * pushes them into the adapter and, once onMapReady and initClustering have run, into the cluster
 * manager. Location updates are requested in onStart after a settings check and removed in onStop,
 * and the map view receives the fragment's lifecycle calls.
 */
package ru.taltavia.faktura.jur.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.platform_services.maps.AbstractMap;
import ru.taltavia.faktura.jur.platform_services.maps.AbstractMapView;
import ru.taltavia.faktura.jur.platform_services.maps.ClusterInputPoint;
import ru.taltavia.faktura.jur.platform_services.maps.ClusteringStrategy;
import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;
import ru.taltavia.faktura.jur.platform_services.maps.MapWrapper;
import ru.taltavia.faktura.jur.platform_services.maps.OnMapObjectClickListener;
import ru.taltavia.faktura.jur.platform_services.maps.PointType;
import ru.taltavia.faktura.jur.platform_services.maps.location.LocationClient;
import ru.taltavia.faktura.jur.platform_services.maps.location.LocationResultWrapper;
import ru.taltavia.faktura.jur.platform_services.maps.location.OnFailureListener;
import ru.taltavia.faktura.jur.platform_services.maps.location.SettingsClientWrapper;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BeforeLoginDataDroidFragment;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.PermissionUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Bank offices and ATMs: the points of the local location database that pass the map Filter, as
 * clustered markers on the map or as a list sorted by distance from the user. A tap on a marker
 * opens MapPointPopupFragment; search, filter and route screens answer through fragment results.
 */
public class GoogleMapFragment extends BeforeLoginDataDroidFragment implements MapObjectAdapter.Listener,
        OnMapObjectClickListener, AbstractMapView.OnMapReadyCallback, PermissionUtils.Host {

    /**
     * Bundle keys for the state saved in onSaveInstanceState. SEARCH_KEY is also the key for the
     * search text sent to MapSearchFragment and read back from the "search_query" result.
     */
    private static final String FILTER_KEY = "filter_key";
    private static final String LIST_MODE_KEY = "list_mode_key";
    private static final String SEARCH_KEY = "my_search_substring_key";
    /**
     * Zoom for a city with its offices, and the least zoom used to show one point.
     */
    private static final float CITY_ZOOM = 11f;
    /**
     * showMyLocation zooms to CITY_ZOOM + 2, which is 13, between these two values.
     */
    private static final float POINT_ZOOM = 15f;

    /**
     * loadPoints adds each ClusterInputPoint to both lists, so they hold the same objects.
     * updateDistances reorders only points; clusterPoints keeps database order.
     */
    public ArrayList<InputPoint> points = new ArrayList<>();
    public ArrayList<ClusterInputPoint> clusterPoints = new ArrayList<>();
    public Filter filter;
    public boolean listMode;
    public String searchSubstring;
    /**
     * Null until the first location update. While it is null, no distances are computed and
     * showPoints centres the camera on the first point instead.
     */
    public Location myLocation;
    public Marker myLocationMarker;
    /**
     * Set when the location settings check fails. While it is set, a tap on the my-location button
     * runs the check again.
     */
    public boolean isLocationSettingsFailed;
    public LocationClient locationClient;
    public SettingsClientWrapper settingsClient;
    public AbstractMapView mapView;
    public MapWrapper map;
    public ClusteringStrategy clusteringStrategy;
    public RecyclerView list;
    public View listEmpty;
    public MapObjectAdapter adapter;
    public Toolbar toolbar;

    /**
     * Each location update recomputes the distances; the first one moves the camera to the user.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            GoogleMapFragment.this.onLocationResult(new LocationResultWrapper(locationResult));
        }
    };

    /**
     * The answer is kept in prefs under the permission's name, so PermissionUtils asks only once.
     */
    public final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                // Updates start only when permission is granted; a refusal just records false.
                FakturaApp.getPrefs().edit().putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, granted).apply();
                if (granted) {
                    startLocationUpdates();
                }
            });

    /**
     * Reloads the points whenever "ON_DB_UPDATED" is broadcast locally. It is registered only
     * between onStart and onStop.
     */
    public final BroadcastReceiver dbUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPoints();
        }
    };

    public static GoogleMapFragment newInstance() {
        GoogleMapFragment fragment = new GoogleMapFragment();
        fragment.setPageNameExtra("office-page", null);
        return fragment;
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins, so a default filter is built only when none was restored.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable(FILTER_KEY);
            listMode = savedInstanceState.getBoolean(LIST_MODE_KEY);
            searchSubstring = savedInstanceState.getString(SEARCH_KEY);
        }
        // The default filter covers every point type from PointUtils and the bank BanksHelper
        // picks for the map. With no bank, bic stays null and loadPoints queries all banks.
        if (filter == null) {
            filter = new Filter();
            for (PointType pointType : PointUtils.getAll()) {
                filter.types.add(pointType.type);
            }
            MapBankInfo bank = BanksHelper.getBankForMap();
            if (bank != null) {
                filter.pageName = bank.getName();
                filter.bic = bank.getBic();
            }
        }
        // The screens opened from here post their results on the fragment manager they share
        // with this one.
        FragmentManager fm = getParentFragmentManager();
        MapAdapterEventsListener events = new MapAdapterEventsListener(fm, this, this);
        // Each listener is tied to this fragment as lifecycle owner, so results are delivered
        // while it is started and the listeners go away with it.
        fm.setFragmentResultListener("showMapObject", this, new MapAdapterResultListener(events));
        // Coordinates posted under "routePositionClick" open the route screen for that position.
        fm.setFragmentResultListener("routePositionClick", this, (key, result) ->
                onRoutePositionClick(result.getDouble("latitude"), result.getDouble("longitude")));
        // The search closes itself after posting this, so a popup opened here would be the one its
        // back closes: the picked point is shown on the map.
        fm.setFragmentResultListener("map_item_click", this, (key, result) ->
                showMapObject(result.getParcelable("map_item_click")));
        // This only stores the text for the next search; loadPoints does not filter by it.
        fm.setFragmentResultListener("search_query", this,
                (key, result) -> searchSubstring = result.getString(SEARCH_KEY));
        // A result without a filter is ignored. Otherwise the new filter replaces the old one, its
        // BIC is kept in the preferences beyond this fragment, and the database is read again.
        fm.setFragmentResultListener("filter_applied", this, (key, result) -> {
            Filter applied = result.getParcelable("filter_value");
            if (applied != null) {
                filter = applied;
                FakturaApp.getPrefs().edit().putString("selected_for_map_bic", filter.bic).apply();
                loadPoints();
            }
        });
        Context context = requireContext();
        // startLocationUpdates uses the settings client first and the location provider client
        // only after the settings check succeeds.
        locationClient = new LocationClient(LocationServices.getFusedLocationProviderClient(context));
        settingsClient = new SettingsClientWrapper(LocationServices.getSettingsClient(context));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        // Toolbar menu clicks are routed through onOptionsItemSelected, just as options-menu items
        // would be.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        InsetUtils.applyTopInset(toolbar);

        mapView = view.findViewById(R.id.map_view);
        // The map view gets the saved state here and the later lifecycle calls in the overrides
        // below. onMapReady runs once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        list = view.findViewById(R.id.list);
        listEmpty = view.findViewById(R.id.list_empty);
        list.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
        // The adapter receives the same points list object that loadPoints fills and
        // updateDistances sorts.
        adapter = new MapObjectAdapter(points, this, inflater.getContext());
        list.setAdapter(adapter);
        InsetUtils.applyBottomInset(list);
        view.findViewById(R.id.my_location).setOnClickListener(v -> onMyLocationClick());

        // Points may load before the map is ready. In that case showPoints fills only the list,
        // and initClustering calls showPoints again to add the markers.
        loadPoints();
        // showMode needs the toolbar, map view, list and placeholder, so it runs only after they
        // have been found.
        showMode();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            MapSearchFragment searchFragment = new MapSearchFragment();
            Bundle args = new Bundle();
            // An empty string is passed rather than null when nothing has been searched yet.
            args.putString(SEARCH_KEY, searchSubstring != null ? searchSubstring : "");
            searchFragment.setArguments(args);
            searchFragment.setPageNameExtra("office-search-page", null);
            // MapSearchFragment reads the points of its target fragment.
            searchFragment.setTargetFragment(this, 0);
            innerClick(searchFragment);
            return true;
        } else if (id == R.id.action_filter) {
            MapFilterFragment filterFragment = new MapFilterFragment();
            Bundle args = new Bundle();
            // The current filter is the filter screen's starting state. A changed filter comes
            // back through the "filter_applied" listener set in onCreate.
            args.putParcelable("filter_value", filter);
            filterFragment.setArguments(args);
            filterFragment.setPageNameExtra("office-filter-page", null);
            innerClick(filterFragment);
            return true;
        } else if (id == R.id.action_list) {
            // Toggles the mode; showMode then changes the toolbar item's title to offer the other
            // mode.
            listMode = !listMode;
            showMode();
            return true;
        }
        return false;
    }

    /**
     * Shows the map or the list, and offers the other one in the toolbar.
     */
    public final void showMode() {
        mapView.setVisibility(listMode ? View.GONE : View.VISIBLE);
        // In list mode with no points, the empty placeholder shows instead of the list. The map is
        // hidden in both list cases.
        list.setVisibility(listMode && !points.isEmpty() ? View.VISIBLE : View.GONE);
        listEmpty.setVisibility(listMode && points.isEmpty() ? View.VISIBLE : View.GONE);
        // The item may be absent from the toolbar menu, so its title is set only when it is found.
        MenuItem modeItem = toolbar.getMenu().findItem(R.id.action_list);
        if (modeItem != null) {
            modeItem.setTitle(listMode ? R.string.map_show_map : R.string.map_show_list);
        }
    }

    /**
     * Reads the points of the filter's bank (or of all banks when it has none) and of its types
     * from the location database, keeps those that pass the ATM and "work now" conditions, and
     * shows them.
     */
    public final void loadPoints() {
        ArrayList<String> args = new ArrayList<>();
        // Starting with "1=1" lets every condition be appended with " AND " whether or not the BIC
        // clause came first. Values go in as ? arguments, in the same order as the placeholders.
        StringBuilder where = new StringBuilder("1=1");
        // A BIC equal to the text "null" counts as no BIC, so all banks are queried. The value is
        // added twice because it is matched against both bank_bic and head_bic.
        if (!TextUtils.isEmpty(filter.bic) && !"null".equals(filter.bic)) {
            where.append(" AND (bank_bic = ? OR head_bic = ?)");
            args.add(filter.bic);
            args.add(filter.bic);
        }
        where.append(" AND type IN (");
        // Adds one placeholder per type; for example, types [A, P] give "type IN (?,?)".
        for (int i = 0; i < filter.types.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(filter.types.get(i));
        }
        where.append(")");

        // Both lists are cleared in place rather than replaced, because the adapter already holds
        // a reference to points.
        points.clear();
        clusterPoints.clear();
        // One moment is taken for all points, so every "work now" test uses the same time.
        Calendar now = Calendar.getInstance();
        SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();
        Cursor c = db.rawQuery("select " + LocationDbHelper.SELECT_OBJECT_STRING + " FROM objects WHERE " + where,
                args.toArray(new String[0]));
        while (c.moveToNext()) {
            // Columns are read by index in the order of LocationDbHelper.SELECT_OBJECT_STRING.
            // Columns 4 and 7 are turned from null into empty strings.
            InputPoint point = new ClusterInputPoint(new InputPoint(c.getString(0), c.getDouble(5), c.getDouble(6),
                    nonNull(c.getString(4)), nonNull(c.getString(7)), c.getString(1), c.getString(2),
                    c.getString(3), c.getString(8)));
            // For types other than A and P, both wanted values are null and hasAll passes. For
            // example, atmServices "hu" keeps an own ATM only when its info contains both 'h' and
            // 'u'.
            if (!hasAll(point.info, filter.getAtmServices(point.type.type))
                    || !hasAll(point.discount, filter.getAtmCurrencies(point.type.type))) {
                continue;
            }
            // With "work now" on, a point is dropped if it has no schedule or if its schedule says
            // it is closed at this moment.
            if (filter.workTime == 1) {
                point.setWorkTime();
                if (point.schedule == null || !point.schedule.isWork(now)) {
                    continue;
                }
            }
            points.add(point);
            // The cast holds because every point in this loop was built as a ClusterInputPoint.
            clusterPoints.add((ClusterInputPoint) point);
        }
        // The cursor is closed before the helper's database is released.
        c.close();
        LocationDbHelper.getInstance().closeDatabase();
        // Distances are computed before showing, so a located user sees the list nearest first.
        updateDistances();
        showPoints();
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    /**
     * True when value holds every letter of wanted; an empty wanted asks for nothing.
     */
    private static boolean hasAll(String value, String wanted) {
        // For example, wanted "RU" with value "RUE" passes, while value "R" fails at 'U'. A null
        // value fails any non-empty wanted.
        if (TextUtils.isEmpty(wanted)) return true;
        for (int i = 0; i < wanted.length(); i++) {
            if (value == null || value.indexOf(wanted.charAt(i)) < 0) return false;
        }
        return true;
    }

    /**
     * Distances in metres from the user's last location; the list is sorted nearest first.
     */
    public final void updateDistances() {
        // Without a location, the points keep their database order and their distances stay as
        // they were.
        if (myLocation == null) return;
        // distanceBetween writes the distance into result[0]; the array is reused for every point.
        float[] result = new float[1];
        for (InputPoint point : points) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                    point.latitude, point.longitude, result);
            point.distance = result[0];
        }
        // Only points is sorted; clusterPoints is left in database order.
        Collections.sort(points);
    }

    public final void showPoints() {
        // adapter is null before onCreateView, and clusteringStrategy is null until the map is
        // laid out. Each half therefore runs only once its part exists.
        if (adapter != null) {
            adapter.points = points;
            adapter.notifyDataSetChanged();
            showMode();
        }
        if (clusteringStrategy != null) {
            clusteringStrategy.clusterManager.clearItems();
            clusteringStrategy.clusterManager.addItems(clusterPoints);
            // Before any location is known, the camera goes to the first point at CITY_ZOOM. Once
            // the user is located, the camera is left where it is.
            if (myLocation == null && !points.isEmpty()) {
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(points.get(0).latitude, points.get(0).longitude), CITY_ZOOM));
            }
            // Regroups the markers from the items just added.
            clusteringStrategy.clusterManager.cluster();
        }
    }

    @Override
    public void onMapReady(AbstractMap abstractMap) {
        map = (MapWrapper) abstractMap;
        // The clustering algorithm is sized by the map view, so it starts once the view is laid
        // out.
        if (mapView.getMeasuredWidth() > 0) {
            initClustering();
        } else {
            // The one-shot listener removes itself before starting clustering, so clustering
            // starts on the first layout only.
            mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    initClustering();
                }
            });
        }
    }

    public final void initClustering() {
        // Returns when there is no map yet, when clustering is already set up, or when the
        // fragment is detached. Repeated calls from onMapReady or the layout listener therefore do
        // nothing.
        if (map == null || clusteringStrategy != null || getContext() == null) return;
        clusteringStrategy = (ClusteringStrategy) map.getClusteringStrategy(mapView, this);
        clusteringStrategy.init(ContextCompat.getColor(requireContext(), R.color.map_cluster),
                ContextCompat.getColor(requireContext(), R.color.map_cluster_text));
        // The cluster manager regroups the markers whenever the camera stops moving.
        map.map.setOnCameraIdleListener(clusteringStrategy.clusterManager);
        // Points loaded before the map was ready get their markers now. The camera then moves to
        // the user if a location is known.
        showPoints();
        showMyLocation(true);
    }

    @Override
    public void onMapObjectsClick(ArrayList<InputPoint> clickedPoints) {
        // A tap may report more than one point, and all of them are passed to the popup.
        popupClick(MapPointPopupFragment.newInstance(clickedPoints, false));
    }

    /**
     * A list row or "show on map" in the point popup: the map is shown around the point.
     */
    @Override
    public void onMapObjectClick(InputPoint point) {
        showMapObject(point);
    }

    @Override
    public void showMapObject(InputPoint point) {
        if (point == null) return;
        // Switches to map mode first so the move can be seen. Without clustering set up, the mode
        // still changes but the camera stays where it is.
        listMode = false;
        showMode();
        if (clusteringStrategy != null) {
            clusteringStrategy.animateCamera(new LatLng(point.latitude, point.longitude), POINT_ZOOM);
        }
    }

    @Override
    public void onRoutePositionClick(double latitude, double longitude) {
        RouteFragment routeFragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putDouble("lat_key", latitude);
        args.putDouble("lon_key", longitude);
        routeFragment.setArguments(args);
        // The route screen is shown over this one on the parent fragment manager.
        routeFragment.show(getParentFragmentManager(), "RouteFragment");
    }

    /**
     * Moves the camera to the user. Without a location yet, the location check runs again when it
     * failed before.
     */
    public final void onMyLocationClick() {
        // With a known location, the map is shown and the camera moves to the user.
        if (myLocation != null) {
            listMode = false;
            showMode();
            showMyLocation(true);
        } else {
            // The check is retried only after a failed settings check; the toast shows in both
            // cases.
            if (isLocationSettingsFailed) {
                startLocationUpdates();
            }
            Toast.makeText(requireContext(), R.string.map_location_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMyLocation(boolean moveCamera) {
        if (map == null || myLocation == null) return;
        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        // The old marker is removed before a new one is added, so at most one my-location marker
        // is on the map.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        myLocationMarker = map.map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.map_my_location)));
        if (moveCamera && clusteringStrategy != null) {
            // CITY_ZOOM + 2 gives zoom 13 around the user.
            clusteringStrategy.animateCamera(latLng, CITY_ZOOM + 2);
        }
    }

    public final void onLocationResult(LocationResultWrapper wrapper) {
        Location location = wrapper.locationResult != null ? wrapper.locationResult.getLastLocation() : null;
        // Updates that arrive after the view is gone are ignored, because the adapter and the map
        // belong to that view.
        if (location == null || getView() == null) return;
        // first is true only for the first location since the fragment was created. The camera
        // therefore moves to the user once, and later updates only move the marker.
        boolean first = myLocation == null;
        myLocation = location;
        updateDistances();
        if (adapter != null) {
            // Distances changed and the list was re-sorted, so all rows are redrawn.
            adapter.notifyDataSetChanged();
        }
        showMyLocation(first);
    }

    /**
     * Checks the location settings, then asks for location updates on this thread's looper.
     */
    public final void startLocationUpdates() {
        // Asks for high-accuracy fixes every 10000 ms, which is every 10 seconds.
        LocationRequest request = LocationRequest.create()
                .setInterval(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        // A failed check only sets isLocationSettingsFailed, which onMyLocationClick reads to
        // retry.
        settingsClient.settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(response -> {
                    isLocationSettingsFailed = false;
                    // The settings answer can arrive after onStop, where updates are removed.
                    // Updates are not requested then, so none are left running while stopped.
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
                    // A failure to request updates is only logged.
                    OnFailureListener failureListener = e -> FakturaLog.w("GoogleMapFragment", e.getMessage());
                    locationClient.fusedLocationProviderClient
                            .requestLocationUpdates(request, locationCallback, Looper.myLooper())
                            .addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener::onFailure);
                })
                .addOnFailureListener(e -> isLocationSettingsFailed = true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(dbUpdatedReceiver, new IntentFilter("ON_DB_UPDATED"));
        // Updates start here only when PermissionUtils.softCheckPermission returns true. Otherwise
        // the permission launcher's result may start them later.
        if (PermissionUtils.softCheckPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getContext())) {
            startLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removes what onStart set up, so no location fixes or database broadcasts arrive while
        // the fragment is stopped.
        locationClient.fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dbUpdatedReceiver);
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // The strategy, map and marker belong to the destroyed view. A new view gets them again
        // through onMapReady and initClustering.
        clusteringStrategy = null;
        map = null;
        myLocationMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // mapView is null when no view has been created.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter, mode and search text are saved together and read back in onCreate.
        outState.putParcelable(FILTER_KEY, filter);
        outState.putBoolean(LIST_MODE_KEY, listMode);
        outState.putString(SEARCH_KEY, searchSubstring);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}

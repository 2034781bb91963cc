/*
 * Runs a search screen over the map points of the target GoogleMapFragment, which it shares by
 * reference. Each change of the query ranks the points by how many of its first five words occur
 * in each point's searchValue, then replaces the adapter's list. checkState then chooses between
 * the hint, the "no objects" view, the content and the progress indicator. Picking an item or a
 * route position sends the current query under "search_query" and the choice as fragment results
 * to the parent fragment manager, then closes through the activity's back press.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BeforeLoginDataDroidFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class MapSearchFragment extends BeforeLoginDataDroidFragment implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener, MapObjectAdapter.Listener {

    public SearchView searchView;
    public View searchHint;
    public ViewState viewState;
    public MapObjectAdapter adapter;
    public ArrayList<InputPoint> points;
    /**
     * Five buckets indexed by the number of query words a point misses, so bucket 0 holds points
     * that match every counted word; onQueryTextChange reads indexes 0 to 4.
     */
    public ArrayList<ArrayList<InputPoint>> resultByCount = new ArrayList<>(5);

    public MapSearchFragment() {
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_search_list, container, false);
        // Without arguments the bare layout is returned and viewState, adapter and searchView stay
        // unset, so getViewState returns null in that case.
        if (getArguments() == null) {
            return view;
        }
        final Fragment targetFragment = getTargetFragment();
        // When the target is not a GoogleMapFragment, points stays null and every non-empty query
        // produces an empty result list.
        if (targetFragment instanceof GoogleMapFragment) {
            points = ((GoogleMapFragment) targetFragment).points;
        }
        viewState = new ViewState(view, savedInstanceState, false, R.drawable.empty_search);
        searchHint = view.findViewById(R.id.empty).findViewById(R.id.search_hint);

        RecyclerView content = (RecyclerView) viewState.content;
        Context context = inflater.getContext();
        content.addItemDecoration(UiUtilsKt.getDividerDecoration(context));
        adapter = new MapObjectAdapter(points, this, context);
        content.setAdapter(adapter);
        InsetUtils.applyBottomInset(content);
        // The buckets are rebuilt each time the view is created, so get(0..4) in onQueryTextChange
        // always finds a list instead of throwing IndexOutOfBoundsException.
        resultByCount.clear();
        for (int i = 0; i < 5; i++) {
            resultByCount.add(new ArrayList<>());
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(item -> false);

        toolbar.setNavigationOnClickListener(view1 -> {
            closeFragment();
        });
        InsetUtils.applyTopInset(toolbar);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(this);
        // The expand listener is attached only after this expansion, so the initial expand does
        // not call onMenuItemActionExpand; setting the query then restores the saved substring and
        // runs the search through the text listener.
        searchItem.expandActionView();
        searchView.setQuery(getArguments() != null ? getArguments().getString("my_search_substring_key") : "", false);
        searchItem.setOnActionExpandListener(this);

        return view;
    }

    public final void closeFragment() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * With an empty query it shows the hint, and with no rows and an empty requestList it shows
     * "no objects". Otherwise it shows the content, with progress while requestList still has
     * entries.
     */
    public final void checkState() {
        if (searchView.getQuery().toString().length() < 1) {
            viewState.setEmptyShow(R.string.empty);
            viewState.setEmptyImage(0);
            searchHint.setVisibility(View.VISIBLE);
        } else if (adapter.getItemCount() == 0 && requestList.isEmpty()) {
            viewState.setEmptyShow(R.string.no_objects);
            viewState.setEmptyImage(R.drawable.empty_search);
            searchHint.setVisibility(View.GONE);
        } else {
            viewState.emptyHide();
            viewState.contentShow();
            if (requestList.isEmpty()) {
                viewState.progressHide();
            } else {
                viewState.progressShow();
            }
            searchHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMapObject(InputPoint point) {
    }

    @Override
    public void onRoutePositionClick(double latitude, double longitude) {
        // The query is posted before the fragment is popped, so the parent receives it together
        // with the coordinates.
        saveSearchSubstring();
        Bundle b = new Bundle();
        b.putDouble("latitude", latitude);
        b.putDouble("longitude", longitude);
        getParentFragmentManager().setFragmentResult("routePositionClick", b);
        closeFragment();
    }

    @Override
    public void onMapObjectClick(@NonNull InputPoint mapObject) {
        saveSearchSubstring();
        Bundle b = new Bundle();
        b.putParcelable("map_item_click", mapObject);
        getParentFragmentManager().setFragmentResult("map_item_click", b);
        closeFragment();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search action view leaves the screen; returning true lets the collapse
        // proceed.
        closeFragment();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        saveSearchSubstring();
        // Returning false leaves the submit to the SearchView's default handling after the query
        // is saved.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query leaves the adapter's last results in place and only refreshes the state,
        // which then shows the hint.
        if (s == null || s.length() < 1) {
            checkState();
            return false;
        }
        requestList.clear();
        ArrayList<InputPoint> result = new ArrayList<>();
        if (points != null) {
            int count;
            // Example: "  Lenina 5 " becomes ["lenina", "5"]. A query of only spaces trims to ""
            // and splits to [""], and since every string contains "", all points then land in
            // bucket 0.
            String[] searchStringArray = s.toLowerCase().trim().split("\\s+");
            for (int i = 0; i < 5; i++) {
                resultByCount.get(i).clear();
            }
            int countMax = Math.min(searchStringArray.length, 5);
            for (InputPoint point : points) {
                count = 0;
                for (int i = 0; i < countMax; i++) {
                    String str = searchStringArray[i];
                    if (point.searchValue.contains(str)) {
                        count++;
                    }
                }
                if (count > 0) {
                    // Example: with three words and a point matching two, countMax - count = 1, so
                    // it goes to the second bucket. Points matching no word are dropped.
                    resultByCount.get(countMax - count).add(point);
                }
            }

            // Concatenating the buckets in order ranks points with more matched words first,
            // keeping the original order of points within each bucket.
            for (ArrayList<InputPoint> pointsList : resultByCount) {
                result.addAll(pointsList);
            }
        }
        // A fresh list is assigned and the whole adapter is refreshed, so no per-item change
        // events are needed.
        adapter.points = result;
        adapter.notifyDataSetChanged();
        checkState();
        return false;
    }

    public final void saveSearchSubstring() {
        Bundle b = new Bundle();
        b.putString("my_search_substring_key", searchView.getQuery().toString());
        getParentFragmentManager().setFragmentResult("search_query", b);
    }
}

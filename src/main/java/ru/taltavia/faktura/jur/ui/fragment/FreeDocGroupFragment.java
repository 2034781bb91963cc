/*
 * Shows a group's or partition's free documents in a two-page pager: page 0 holds outgoing
 * documents split by state sub-tabs, and page 1 holds incoming documents. onCreateView reads the
 * group or partition code from the arguments. It then restores the saved lists or calls
 * requestData, whose listeners store each result in incoming, outgoing or partTypes and call
 * showData. showData does nothing until the inherited requestList is empty, then builds or
 * refreshes the pager and picks the page. Swipe-to-refresh and a local UPDATE broadcast both clear
 * requestList and reload. verticalOffset and scrollState are kept by listeners so canChildScrollUp
 * can decide whether a pull should refresh.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocListRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocAdapter;
import ru.taltavia.faktura.jur.ui.view.LockableViewPager;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocGroupFragment extends DataDroidFragment
        implements FreeDocAdapter.ClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback, AppBarLayout.OnOffsetChangedListener {

    /**
     * Each list key serves as a request key, a saved-state key and a result-bundle key; KEY_GROUP
     * also passes the clicked document to the popup.
     */
    private static final String KEY_GROUP = "json/freedocuments/groups/creatableTypes";
    private static final String PARTITION_KEY = "PARTITION_KEY";
    /**
     * FreeDocListListener tells the two list results apart by checking only for this key, so
     * anything else is taken as outgoing.
     */
    private static final String KEY_INCOMING = "json/freedocuments/incoming/list";
    private static final String KEY_OUTGOING = "json/freedocuments/outgoing/list";
    private static final String KEY_PART_TYPES = "json/freedocuments/partition/types";
    private static final String UPDATE = "UPDATE";

    /**
     * Written by the app bar offset listener and the page-change listener, and read only in
     * canChildScrollUp.
     */
    public int verticalOffset;
    public int scrollState;

    public Toolbar toolbar;
    public LockableViewPager viewPager;
    public TabLayout tabLayout;
    public SwipeRefreshLayout swipeLayout;
    public ViewState viewState;
    public UpdateReceiver receiver;

    public FreeDocGroup group;
    public String partCode;

    public ArrayList<FreeDoc> incoming;
    public ArrayList<FreeDoc> outgoing;
    public ArrayList<FreeDocType> partTypes;

    /**
     * Any true result blocks the swipe refresh, so a refresh starts only when the pager is idle,
     * the app bar is fully expanded and the current list is at its top.
     */
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        if (viewPager != null && viewPager.getChildCount() > 0) {
            // Takes the pager child at the index of the current page, so it relies on child order
            // matching page order.
            View view = viewPager.getChildAt(viewPager.getCurrentItem());
            View recyclerView = view.findViewById(R.id.recycler_view);
            return scrollState != ViewPager.SCROLL_STATE_IDLE ||
                    verticalOffset != 0 || recyclerView.canScrollVertically(-1);
        }
        return false;
    }

    @NonNull
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Example: with no group and partTypes empty, availableTypes is false and the create item is
     * hidden even when the bank allows creation.
     */
    public final void invalidateOptionsMenu() {
        if (toolbar.getMenu().findItem(R.id.create) != null) {
            boolean availableTypes = group != null && !group.isEmptyTypes() ||
                    (partTypes != null && !partTypes.isEmpty());
            toolbar.getMenu().findItem(R.id.create).setVisible(BanksHelper.isCanCreateFreeDoc() && availableTypes);
        }
    }

    /**
     * Skips the inherited progress while the swipe spinner is already showing, so a
     * pull-to-refresh shows only one indicator.
     */
    @Override
    public void addProgress() {
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_free_doc_tabs, container, false);
        viewState = new ViewState(rootView, savedInstanceState, true, R.drawable.empty_statements);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> {
            if (FreeDocGroupFragment.this.getActivity() != null) {
                FreeDocGroupFragment.this.getActivity().onBackPressed();
            }
        });

        // On a fresh instance group and partTypes are still null here, so the create item stays
        // hidden until showData calls this again.
        invalidateOptionsMenu();

        InsetUtils.applyTopInset(toolbar);

        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });

        InsetUtils.applyBottomInset(viewPager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        AppBarLayout appbar = rootView.findViewById(R.id.tabs_appbar);
        appbar.addOnOffsetChangedListener(this);

        swipeLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnChildScrollUpCallback(this);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        // requestData uses partCode when it is set and group.getId() otherwise, so the arguments
        // must supply at least one of them.
        group = getArguments() != null ? (FreeDocGroup) getArguments().getParcelable(KEY_GROUP) : null;
        partCode = getArguments() != null ? getArguments().getString(PARTITION_KEY) : null;

        // Only the lists saved as non-null come back; if incoming is missing, everything is
        // requested again below.
        if (savedInstanceState != null) {
            incoming = savedInstanceState.getParcelableArrayList(KEY_INCOMING);
            outgoing = savedInstanceState.getParcelableArrayList(KEY_OUTGOING);
            partTypes = savedInstanceState.getParcelableArrayList(KEY_PART_TYPES);
        }

        if (incoming == null) requestData();
        else showData();

        // Registered each time the view is created and unregistered in onDestroyView, so reloads
        // are only handled while the views exist.
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                .registerReceiver(receiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                .unregisterReceiver(receiver);
    }

    /**
     * Opens the popup with the clicked document and both full lists, then marks the document
     * viewed and redraws the current page.
     */
    @Override
    public void onFreeDocClick(FreeDoc freeDoc) {
        ArrayList<FreeDoc> ins = incoming;
        ArrayList<FreeDoc> outs = outgoing;

        FreeDocPopupFragment fragment = new FreeDocPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_GROUP, freeDoc);
        args.putParcelableArrayList("incoming", ins);
        args.putParcelableArrayList("outgoing", outs);
        args.putBoolean("fromGroups", true);
        fragment.setArguments(args);
        popupClick(fragment);

        // mark the document as viewed and refresh the list of the current page
        boolean needNotify = false;
        if (viewPager != null && viewPager.getChildCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.recycler_view);

            // The adapter is notified only when the viewed flag actually changed, so clicking an
            // already viewed document does not redraw the list.
            if (!freeDoc.isViewed()) {
                freeDoc.setViewed();
                needNotify = true;
            }
            if (needNotify && recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * Types come from the group when there is one and from partTypes otherwise. Example: one type
     * opens its form directly, while two or more open the type chooser.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.create) {
            ArrayList<FreeDocType> types = group != null ? group.getTypes() : partTypes;
            if (types.size() == 1) {
                innerClick(FreeDocFormFragment.newInstance(types.get(0).getId(), types.get(0).getName()));
            } else {
                innerClick(FreeDocTypesFragment.newInstance(types));
            }
            return true;
        }
        return false;
    }

    /**
     * requestList is cleared before the new requests so that showData waits for this round of
     * results.
     */
    @Override
    public void onRefresh() {
        requestList.clear();
        requestData();
    }

    /**
     * Null lists are left out, which makes the restore in onCreateView see null and request them
     * again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (incoming != null) {
            outState.putParcelableArrayList(KEY_INCOMING, incoming);
        }
        if (outgoing != null) {
            outState.putParcelableArrayList(KEY_OUTGOING, outgoing);
        }
        if (partTypes != null) {
            outState.putParcelableArrayList(KEY_PART_TYPES, partTypes);
        }
    }

    /**
     * The partition path sends up to three requests, and the types request only when creation is
     * allowed. The group path sends two, because the group already carries its types.
     */
    public final void requestData() {
        // request the lists by partition code if it is set, otherwise by group id
        if (partCode != null) {
            Request incomingRequest = new GetFreeDocListRequest(KEY_INCOMING);
            incomingRequest.appendParameter("partitionCode", partCode);
            incomingRequest.listener = new FreeDocListListener(this);
            sendRequest(incomingRequest);
            Request outgoingRequest = new GetFreeDocListRequest(KEY_OUTGOING);
            outgoingRequest.appendParameter("partitionCode", partCode);
            outgoingRequest.listener = new FreeDocListListener(this);
            sendRequest(outgoingRequest);
            if (BanksHelper.isCanCreateFreeDoc()) {
                Request typesRequest = new GetFreeDocTypesRequest(partCode);
                typesRequest.listener = new FreeDocGroupListener(this);
                sendRequest(typesRequest);
            }
        } else {
            Request incomingRequest = new GetFreeDocListRequest(KEY_INCOMING);
            incomingRequest.appendParameter("groupId", group.getId());
            incomingRequest.listener = new FreeDocListListener(this);
            sendRequest(incomingRequest);
            Request outgoingRequest = new GetFreeDocListRequest(KEY_OUTGOING);
            outgoingRequest.appendParameter("groupId", group.getId());
            outgoingRequest.listener = new FreeDocListListener(this);
            sendRequest(outgoingRequest);
        }
    }

    /**
     * Returns while requestList is non-empty, so the pager is built only once every answer of the
     * round has been stored.
     */
    public final void showData() {
        if (!requestList.isEmpty()) return;
        invalidateOptionsMenu();
        int selectedTab = viewPager.getCurrentItem();
        boolean isEmptyInc = incoming == null || incoming.isEmpty();
        boolean isEmptyOut = outgoing == null || outgoing.isEmpty();
        // The first call sets the adapter. Later calls notify it, which makes it call
        // getItemPosition for each live page, and that method rebinds the page data.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new TabPagerAdapter());
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        // if outgoing is empty then show incoming tab,
        // if incoming is empty then show outgoing tab and
        // if both are not empty then show tab that was selected
        selectedTab = isEmptyOut ? 1 : isEmptyInc ? 0 : selectedTab;
        // When both lists are empty isEmptyOut wins, so the incoming page is shown. Either list
        // being empty locks the pager and hides the top tabs, which leaves only the chosen page
        // reachable.
        viewPager.setCurrentItem(selectedTab);
        viewPager.setPageLocked(isEmptyInc || isEmptyOut);
        tabLayout.setVisibility(isEmptyInc || isEmptyOut ? View.GONE : View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        viewState.setContentShow();
    }

    /**
     * Serves both list requests. Each result is stored in its field and showData runs, but the
     * screen only updates after the last pending request.
     */
    public static class FreeDocListListener extends InsteadOfContentRequestListener<FreeDocGroupFragment> {

        public FreeDocListListener(FreeDocGroupFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            if (bundle.containsKey(KEY_INCOMING)) {
                fragment.incoming = bundle.getParcelableArrayList(KEY_INCOMING);
            } else {
                fragment.outgoing = bundle.getParcelableArrayList(KEY_OUTGOING);
            }
            fragment.showData();
        }

        @Override
        public void removeSwipeRefreshing() {
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }
    }

    /**
     * Handles the partition types request. It stores the types and reruns showData so the create
     * item can appear.
     */
    public static class FreeDocGroupListener extends InsteadOfContentRequestListener<FreeDocGroupFragment> {

        public FreeDocGroupListener(FreeDocGroupFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.partTypes = bundle.getParcelableArrayList(KEY_PART_TYPES);
            fragment.showData();
        }
    }

    /**
     * Always has two pages, and instantiateItem, getPageTitle and getItemPosition all treat
     * position 0 as outgoing and any other position as incoming.
     */
    public class TabPagerAdapter extends PagerAdapter {

        /**
         * Array index equals the position of the outgoing sub-tab, and tabPosition is an index
         * into it.
         */
        public final Filter.State[] tabOrder = {
                Filter.State.PROCESSED,
                Filter.State.TO_SIGN,
                Filter.State.RETURNED,
                Filter.State.WAIT
        };

        /**
         * Last selected outgoing sub-tab. getItemPosition uses it to refilter the outgoing page
         * after a refresh.
         */
        public int tabPosition;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            switch (position) {
                case 0:
                    // The layout is attached to the container, so the new page is then looked up
                    // by its id.
                    inflater.inflate(R.layout.layout_outgoing_list, container);
                    ViewGroup outgoingView = container.findViewById(R.id.outgoing);
                    RecyclerView outgoingRecycler = outgoingView.findViewById(R.id.recycler_view);
                    outgoingRecycler.addItemDecoration(UiUtilsKt.getDividerDecoration(outgoingView.getContext()));
                    TabLayout tabLayout = outgoingView.findViewById(R.id.tabs);
                    // Added before the tabs, so selecting a tab while it is being added fills the
                    // list through onTabSelected.
                    TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            tabPosition = tab.getPosition();
                            setData(outgoingView, outgoing, tabOrder[tabPosition]);
                            // The choice is kept on the pager so a rebuilt outgoing page reselects
                            // the same sub-tab.
                            viewPager.setTag(R.id.tag_position, tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // do nothing
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            // do nothing
                        }
                    };

                    tabLayout.addOnTabSelectedListener(listener);

                    // Example: a stored position of 2 selects the third tab, RETURNED, as it is
                    // added, because getTabCount is 2 at that moment. With no stored value the
                    // first tab is selected.
                    int selectedTab = viewPager.getTag(R.id.tag_position) != null ? (int) viewPager.getTag(R.id.tag_position) : 0;
                    for (Filter.State state : tabOrder) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setCustomView(R.layout.tab_state_group);
                        tab.setIcon(state.getIcon());
                        tab.setText(state.getName());
                        tabLayout.addTab(tab, tabLayout.getTabCount() == selectedTab);
                    }
                    return outgoingView;
                default:
                    inflater.inflate(R.layout.layout_incoming_list, container);
                    ViewGroup incomingView = container.findViewById(R.id.incoming);
                    RecyclerView incomingRecycler = incomingView.findViewById(R.id.recycler_view);
                    incomingRecycler.addItemDecoration(UiUtilsKt.getDividerDecoration(incomingView.getContext()));
                    setData(incomingView, incoming, null);
                    return incomingView;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Rebinds the page with the current lists and always reports POSITION_UNCHANGED, so
         * notifyDataSetChanged refreshes pages without recreating them.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            ViewGroup view = (ViewGroup) object;
            int id = view.getId();
            if (id == R.id.incoming) {
                setData(view, incoming, null);
            } else if (id == R.id.outgoing) {
                setData(view, outgoing, tabOrder[tabPosition]);
            }
            return POSITION_UNCHANGED;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.free_doc_outgoing : R.string.free_doc_incoming);
        }

        /**
         * A null state shows the whole list with the generic empty text. A non-null state keeps
         * only the documents whose derived state matches it.
         */
        public final void setData(ViewGroup container, ArrayList<FreeDoc> list, Filter.State state) {
            View empty = container.findViewById(R.id.empty);
            ImageView image = empty.findViewById(R.id.empty_img);
            TextView text = empty.findViewById(R.id.empty_text);
            image.setImageResource(Filter.State.getEmptyImageForState(state));
            text.setText(state != null ? state.getEmptyDocText() : R.string.no_documents);
            // keep only the documents that belong to the given state
            if (state != null) {
                ArrayList<FreeDoc> filtered = new ArrayList<>();
                if (list != null) {
                    for (FreeDoc doc : list) {
                        Filter.State docState;
                        // Documents without a state count as WAIT.
                        if (doc.getState() == null) {
                            docState = Filter.State.WAIT;
                        } else {
                            switch (doc.getState().getCode()) {
                                case PROCESSED:
                                    docState = Filter.State.PROCESSED;
                                    break;
                                // READY and SIGNED count as TO_SIGN only when signing is
                                // available, and otherwise as WAIT. Example: a SIGNED document
                                // without sign rights appears under WAIT.
                                case READY:
                                case SIGNED:
                                    docState = doc.isSignAvailable() ? Filter.State.TO_SIGN : Filter.State.WAIT;
                                    break;
                                case RETURNED:
                                    docState = Filter.State.RETURNED;
                                    break;
                                default:
                                    docState = Filter.State.WAIT;
                                    break;
                            }
                        }
                        if (docState.equals(state)) {
                            filtered.add(doc);
                        }
                    }
                }
                list = filtered;
            }
            // A new adapter is created on every bind, and the fragment receives its clicks through
            // onFreeDocClick.
            FreeDocAdapter adapter = new FreeDocAdapter(FreeDocGroupFragment.this, list);
            RecyclerView recyclerView = container.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(adapter);
            // Shows either the list or the empty view, depending on whether the filtered list has
            // any items.
            recyclerView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Handles the local UPDATE broadcast by reloading both lists.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards against a broadcast arriving after the fragment is detached.
            if (isAdded() && UPDATE.equals(intent.getAction())) {
                // Turns the swipe spinner on first, so addProgress skips the inherited progress
                // during this reload.
                swipeLayout.setRefreshing(true);
                requestList.clear();
                requestData();
            }
        }
    }
}

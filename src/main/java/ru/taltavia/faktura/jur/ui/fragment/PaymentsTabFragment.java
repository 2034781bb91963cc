/*
 * Hosts a payments screen with one ViewPager2 page per payment state in tabOrder, mirrored by a
 * TabLayout through a mediator. Each page reports its fragment tag and state through a child
 * fragment result, and the inner adapter stores that tag so it can later find the page again. It
 * uses the tag to pass a new filter to the page or to let the shown page prepare the shared
 * toolbar menu. A filter arrives as a parent fragment result, is kept in a field and is saved with
 * the tags across recreation. The tab strip is shown and a tab selected in showContent, which the
 * preloading base class calls.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.NavigationHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.viewmodel.ToolbarViewModel;

public class PaymentsTabFragment extends PreloadAccountsFragment implements SwipeRefreshLayout.OnChildScrollUpCallback, FilterFragment.OnFilterListener {
    /**
     * Maps tab positions to payment states. Adapter pages, tab titles, icons and analytics page
     * names all index into this array, so reordering it moves them together.
     */
    public static final Filter.State[] tabOrder = {
            Filter.State.PROCESSED,
            Filter.State.TO_SIGN,
            Filter.State.DRAFT,
            Filter.State.RETURNED,
            Filter.State.WAIT
    };
    /**
     * Linear search for the position of a state, falling back to 0 when the state is not found.
     * For example, WAIT gives 4 and null gives 0.
     */
    public static int getTabIndex(Filter.State state) {
        for (int i = 0; i < tabOrder.length; i++) {
            if (tabOrder[i].equals(state)) {
                return i;
            }
        }
        return 0;
    }
    public TabLayout tabLayout;
    public AppBarLayout appBar;
    public ViewPager2 viewPager;
    public Toolbar toolbar;
    public ViewState viewState;
    public BottomNavigationLayout bottomNavigation;
    /**
     * Each observer is told the inverse of the hidden flag whenever this fragment's hidden state
     * changes.
     */
    public final List<PaymentsFragment.VisibilityObserver> visibilityObservers = new ArrayList<>(1);
    /**
     * Holds the last ViewPager2 scroll state. The page change callback writes it and
     * canChildScrollUp reads it.
     */
    public int scrollState;
    /**
     * Null until a filter is applied or restored. It is copied into each non-draft page when the
     * page is created and again on each onFilter rebind.
     */
    public Filter filter;
    /**
     * Regenerated tabs lose their custom view and icon, so this runs again after each rebuild. It
     * also runs on tabs that were not rebuilt (a page added, the content shown), where Material
     * 1.4.0 would add a second custom view: only a tab without one gets it. A defaultPos outside
     * the tab range leaves the selection unchanged.
     */
    public final void configureTabs(int defaultPos) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_state_group);
                }
                tab.setIcon(tabOrder[i].getIcon());
                if (i == defaultPos) {
                    tab.select();
                }
            }
        }
    }

    /**
     * Empty, because this screen does not use the account list that the base class loads.
     */
    @Override
    public void setAccounts(AccountList body) {
    }

    @Override
    public void showContent(Bundle state) {
        // Runs after the delay and selects the SELECTED_TAB tab again.
        tabLayout.postDelayed(() -> {
            // Reads SELECTED_TAB inside the delayed task, so the arguments as they are when it
            // runs apply. Missing arguments mean tab 0.
            int arg = getArguments() != null ? getArguments().getInt("SELECTED_TAB", 0) : 0;
            tabLayout.setVisibility(View.VISIBLE);
            configureTabs(arg);
        }, AnimUtils.LONG_DURATION);

        // Switches the activity to the fragment for the chosen bottom item, assuming the host is a
        // MainActivity. An id with no matching fragment does nothing.
        bottomNavigation.setListener(itemId -> {
            if (getActivity() != null) {
                MainActivity activity = (MainActivity) getActivity();
                Fragment selected = NavigationHelper.getFragmentById(itemId, false, activity.shortcut);
                if (selected != null) {
                    activity.onNavigationFragmentSelected(selected);
                }
            }
        });
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // Blocks pull-to-refresh while the pager is dragging or settling, so a horizontal page
        // change is not taken as a refresh.
        return scrollState != ViewPager2.SCROLL_STATE_IDLE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filters applied elsewhere arrive under "appliedFilter", with the Filter stored under
        // "filter_key".
        getParentFragmentManager().setFragmentResultListener("appliedFilter", this, (requestKey, result) -> onFilter((Filter) result.getParcelable("filter_key")));
        getChildFragmentManager().setFragmentResultListener(
                "payment_tab_added_key",
                this,
                (requestKey, result) -> {
                    // A page reports its tag and state once added: the adapter keeps the tag, all
                    // tabs are restyled, and the toolbar's menu goes back to the shown page.
                    StateGroupAdapter adapter = (StateGroupAdapter) viewPager.getAdapter();
                    // The reported state is mapped to a slot through getTabIndex, so a state not
                    // in tabOrder overwrites slot 0.
                    adapter.tags[getTabIndex(Filter.State.getByName(result.getString(PaymentsFragment.PAYMENT_STATE_KEY)))] = result.getString("tag_key");
                    configureTabs(viewPager.getCurrentItem());
                    adapter.prepareOptionsMenu(viewPager.getCurrentItem());
                }
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_tab_payments, container, false);
        if (savedInstanceState != null) {
            // The filter is restored before the adapter exists, so pages created during restore
            // receive it.
            filter = savedInstanceState.getParcelable("filter_key");
        }
        viewState = new ViewState(result, savedInstanceState, true, R.drawable.empty_payments_draft);
        bottomNavigation = result.findViewById(R.id.bottom_navigation);
        bottomNavigation.setSelectedItemId(R.id.menu_payments);
        InsetUtils.applyBottomInset(bottomNavigation, true);
        toolbar = result.findViewById(R.id.toolbar);
        InsetUtils.applyTopInset(toolbar);
        AppCompatSpinner spinner = toolbar.findViewById(R.id.org_spinner);
        UiUtils.setupClientSpinner(spinner, this, R.id.menu_payments);
        viewPager = result.findViewById(R.id.pager);
        StateGroupAdapter value = new StateGroupAdapter(PaymentsTabFragment.this);
        // Restored tags let the adapter find existing pages before they report in again.
        String[] savedTags = savedInstanceState != null ? savedInstanceState.getStringArray("payments_tags_key") : null;
        if (savedTags != null) {
            value.tags = savedTags;
        }
        viewPager.setAdapter(value);
        // Kept in a field so that onDestroyView unregisters the same instance.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PaymentsTabFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Swiping is off, so pages change only through tab selection or calls to the pager.
        viewPager.setUserInputEnabled(false);
        tabLayout = result.findViewById(R.id.tabs);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(getString(tabOrder[position].getName())));
        mediator.attach();
        // On first creation page 0 is prepared and logged directly, and the tab strip stays
        // hidden until the content shows. On restore both come from the saved state.
        if (savedInstanceState == null) {
            onPageSelected(0);
            tabLayout.setVisibility(View.GONE);
        }

        appBar = result.findViewById(R.id.tab_appbar);
        Bundle arguments = getArguments();
        // Styles the tabs now. showContent repeats this after the delay, once the strip is
        // visible.
        configureTabs(arguments != null ? arguments.getInt("SELECTED_TAB", 0) : 0);
        // When the toolbar view model emits the state of the current page, that page prepares the
        // toolbar menu again. Other states and unknown names are ignored.
        new ViewModelProvider(requireActivity()).get(ToolbarViewModel.class)
                .toolbarLiveData
                .observe(getViewLifecycleOwner(), state -> {
                    Filter.State newSt = Filter.State.getByName(state);
                    if (newSt != null) {
                        // indexOf gives -1 for a state not in tabOrder, and -1 never matches the
                        // current item.
                        int selectedTabIndex = Arrays.asList(tabOrder).indexOf(newSt);
                        StateGroupAdapter adapter1 = (StateGroupAdapter) viewPager.getAdapter();
                        if (adapter1 != null) {
                            if (viewPager != null && viewPager.getCurrentItem() == selectedTabIndex) {
                                adapter1.prepareOptionsMenu(selectedTabIndex);
                            }
                        }
                    }
                });
        return result;
    }

    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onFilter(@NonNull Filter newFilter) {
        filter = newFilter;
        if (viewPager.getAdapter() != null) {
            // Rebinding every page with a non-empty payload makes onBindViewHolder hand the new
            // filter to each page found by its tag. The tabs are then styled again, keeping the
            // current selection.
            viewPager.getAdapter().notifyItemRangeChanged(0, tabLayout.getTabCount(), new Object());
            configureTabs(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        for (PaymentsFragment.VisibilityObserver observer : visibilityObservers) {
            observer.onVisibilityChanged(!hidden);
        }
    }

    public final void onPageSelected(int position) {
        // Once any page other than the first is shown, all pages are kept offscreen. Nothing here
        // lowers the limit again.
        if (position != 0) {
            viewPager.setOffscreenPageLimit(tabOrder.length);
        }
        StateGroupAdapter adapter = (StateGroupAdapter) viewPager.getAdapter();
        if (adapter != null) {
            adapter.prepareOptionsMenu(position);
        }
        // Logs the analytics page name of the state at this position.
        Analytics.logPageEvent(tabOrder[position].getPageName(), null, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("filter_key", filter);
        StateGroupAdapter adapter = (StateGroupAdapter) viewPager.getAdapter();
        if (adapter != null) {
            outState.putStringArray("payments_tags_key", adapter.tags);
        }
    }

    /**
     * Animates the app bar height between 0 and 88 dp: it expands when the flag is true and
     * collapses when it is false.
     */
    public void setShowAppbar(boolean needMultiAccountAppbar) {
        if (needMultiAccountAppbar) {
            AnimUtils.animateHeight(appBar, 0, Metrics.dpToPx(88));
        } else {
            AnimUtils.animateHeight(appBar, Metrics.dpToPx(88), 0);
        }
    }

    /**
     * Creates one page per state in tabOrder and records each page's fragment tag in tags by
     * position. A slot stays null until its page reports itself.
     */
    public class StateGroupAdapter extends FragmentStateAdapter {
        public String[] tags = new String[tabOrder.length];
        public StateGroupAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            Filter.State tabState = tabOrder[position];
            // DRAFT gets a DraftPaymentsFragment with no arguments. Every other state gets a
            // PaymentsFragment whose arguments carry the state name.
            if (tabState == Filter.State.DRAFT) {
                fragment = new DraftPaymentsFragment();
            } else {
                fragment = new PaymentsFragment();
                Bundle arguments = new Bundle();
                arguments.putString("json/getPaymentHistory", tabState.name());
                fragment.setArguments(arguments);
            }
            // Adds the current filter, possibly null, to a non-draft page's arguments. A fragment
            // without an arguments bundle gets nothing.
            if (tabOrder[position] != Filter.State.DRAFT) {
                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    arguments.putString("json/getPaymentHistory", tabOrder[position].name());
                    arguments.putParcelable("filter_key", filter);
                }
            }
            // The most recently created page takes over toolbar menu clicks until
            // prepareOptionsMenu points them back at the shown page.
            toolbar.setOnMenuItemClickListener(fragment::onOptionsItemSelected);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return tabOrder.length;
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
            // Only a page that has already reported its tag and implements the filter listener
            // receives the filter, and only on a payload rebind such as the one onFilter issues.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tags[position]);
            if (fragment instanceof FilterFragment.OnFilterListener) {
                if (!payloads.isEmpty()) {
                    ((FilterFragment.OnFilterListener) fragment).onFilter(filter);
                }
            }
        }

        public void prepareOptionsMenu(int position) {
            // Acts only for the shown page, so an offscreen page cannot take over the shared
            // toolbar menu.
            if (viewPager != null && viewPager.getCurrentItem() == position) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tags[position]);
                if (fragment != null) {
                    fragment.onPrepareOptionsMenu(toolbar.getMenu());
                    // The listener returns false after delegating, so the click is reported as not
                    // consumed.
                    toolbar.setOnMenuItemClickListener(menuItem -> {
                        fragment.onOptionsItemSelected(menuItem);
                        return false;
                    });
                }
            }
        }
    }

}

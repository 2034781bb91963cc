/*
 * Shows the company's corporate cards in a refreshable list with a toolbar for filtering, card
 * statements and new card requests. requestData sends two requests, one for whether new cards can
 * be requested and one for the card list, while the inherited preload supplies accounts through
 * setAccounts. Each response listener stores its part on the fragment and calls showContent, which
 * renders only when no requests are left in the inherited request list or one has failed. Once it
 * renders, it keeps only accounts that own cards, builds the adapter, subscribes to each account's
 * balance, reapplies any filter and refreshes the menu. Fragment results keyed
 * "corpCardsRefreshKey" and "appliedFilter" trigger a full reload or a refilter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.api.network.request.IsCorpCardRequestAvailable;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.OnlineBalance;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerOnlyTypeDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.OnlineBalanceViewModel;

/**
 * Fields are public because the static listener classes below write cards and
 * isCardRequestAvailable straight into the fragment.
 */
public class CorporateCardsFragment extends PreloadAccountsFragment implements SwipeRefreshLayout.OnRefreshListener, CorporateCardsAdapter.OnFilterChangedListener {

    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public ViewState viewState;
    public Toolbar toolbar;
    /**
     * Null means not loaded yet. After showContent it holds only accounts that own at least one
     * card, so an empty list differs from null for menu visibility.
     */
    public ArrayList<Account> accounts;
    public CorporateCardsAdapter adapter;
    /**
     * Last applied filter. It is restored from saved state or arguments and reapplied each time
     * the adapter is rebuilt.
     */
    public CorpCardsFilter filter;
    public boolean isCardRequestAvailable;
    public View cardRequestButton;
    /**
     * Null until the card response arrives; refresh sets it back to null so stale cards are not
     * mixed with new ones.
     */
    public ArrayList<CorporateCard> cards;
    public OnlineBalanceViewModel balanceModel;

    public CorporateCardsFragment() {
    }

    public static CorporateCardsFragment newInstance() {
        CorporateCardsFragment fragment = new CorporateCardsFragment();
        Bundle args = new Bundle();
        args.putBoolean("NEED_PRELOAD", true);
        fragment.setArguments(args);
        fragment.setPageNameExtra("corp-cards-page", null);
        return fragment;
    }

    /**
     * Opens the card's popup with the account that holds it (null when none is loaded).
     */
    public final void onCardClick(CorporateCard card) {
        Account account = null;
        if (accounts != null) {
            for (Account candidate : accounts) {
                // The first account whose id equals the card's account id wins and null entries
                // are skipped; with no match the popup receives a null account.
                if (candidate != null && candidate.id == card.getAccountId()) {
                    account = candidate;
                    break;
                }
            }
        }
        CorpCardPopupFragment popupFragment = new CorpCardPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/card/list", card);
        bundle.putParcelable("json/getAccounts", account);
        popupFragment.setArguments(bundle);
        popupFragment.setPageNameExtra("corp-card-detail-page", null);
        popupClick(popupFragment);
    }

    @Override
    public void addProgress() {
        // Skips the base progress indicator while the swipe spinner is already showing, so only
        // one indicator appears. It does nothing before onCreateView has set swipeLayout.
        if (swipeLayout != null) {
            if (!swipeLayout.isRefreshing()) {
                super.addProgress();
            }
        }
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeLayout;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Must run after onCreateView, since cardRequestButton is dereferenced. The menu must contain
     * the statements and request items, because the code further down calls findItem without null
     * checks.
     */
    public final void invalidateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        if (menu.findItem(R.id.filter_btn) != null) {
            // Filtering needs more than one card and at least one account. Statements need
            // accounts loaded, even an empty list.
            menu.findItem(R.id.filter_btn).setVisible(cards != null && cards.size() > 1 && accounts != null && !accounts.isEmpty());
        }
        if (menu.findItem(R.id.statements_btn) != null) {
            menu.findItem(R.id.statements_btn).setVisible(accounts != null);
        }
        boolean hasCards = cards != null && !cards.isEmpty();
        if (menu.findItem(R.id.request_card_btn) != null) {
            menu.findItem(R.id.request_card_btn).setVisible(hasCards && isCardRequestAvailable);
        }
        // With no cards the request action moves from the menu to the button inside the empty
        // view, so exactly one of them can be visible.
        cardRequestButton.setVisibility(isCardRequestAvailable && !hasCards ? View.VISIBLE : View.GONE);

        // Counts visible items after the toggles above. For example, filter, statements and
        // request all visible gives 3, which is over 2, so two items move to the overflow.
        int iconsCount = 0;
        int orderedSize = menu.size();
        for (int i = 0; i < orderedSize; i++) {
            iconsCount += menu.getItem(i).isVisible() ? 1 : 0;
        }

        // Lets icons also draw next to items that end up in the overflow popup.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // Items pushed to the overflow get small icons, and items that stay on the toolbar get
        // full-size ones.
        if (iconsCount > 2) {
            menu.findItem(R.id.statements_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.statements_btn).setIcon(R.drawable.ic_menu_statements_small);

            menu.findItem(R.id.request_card_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.request_card_btn).setIcon(R.drawable.ic_menu_create_card);
        } else {
            menu.findItem(R.id.statements_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.statements_btn).setIcon(R.drawable.ic_doc);

            menu.findItem(R.id.request_card_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.request_card_btn).setIcon(R.drawable.ic_menu_create);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same reload as onRefresh, except that the spinner is started by hand because no swipe
        // gesture started it. Clearing the activity-scoped balance cache forces fresh balances.
        getParentFragmentManager().setFragmentResultListener("corpCardsRefreshKey", this, (key, bundle) -> {
            swipeLayout.setRefreshing(true);
            cards = null;
            accounts = null;
            balanceModel.accountData.clear();
            requestAccounts(false);
            requestData();
        });
        // The filter screen opened from the filter item sends its result back here, and onFilter
        // applies it to the existing adapter.
        getParentFragmentManager().setFragmentResultListener("appliedFilter", this, (key, bundle) -> {
            onFilter(bundle.getParcelable("corp_cards_filter_key"));
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_cards, container, false);

        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_cards);
        // Scoped to the activity, so cached balances outlive this fragment; that is why refresh
        // paths clear accountData explicitly.
        balanceModel = new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);

        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar owns its menu, so its clicks are routed to onOptionsItemSelected by hand.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setBackgroundResource(R.color.skeleton_color);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        recyclerView = view.findViewById(R.id.content);
        recyclerView.setBackgroundResource(R.color.header_bg);

        // Puts the request button inside the empty container, so it is only seen when the empty
        // state is shown.
        inflater.inflate(R.layout.empty_card_request_btn, (ViewGroup) view.findViewById(R.id.empty));
        cardRequestButton = view.findViewById(R.id.card_request_button);
        cardRequestButton.setOnClickListener(it -> innerClick(new CorpCardRequestFormFragment()));
        DividerItemDecoration divider = new DividerOnlyTypeDecoration(view.getContext(), DividerItemDecoration.VERTICAL, R.layout.item_corp_card);
        Drawable dividerDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.divider_left_80);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(divider);

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(recyclerView);

        // At this point cards, accounts and the availability flag are unset, so filter, statements
        // and both request controls start hidden.
        invalidateOptionsMenu();

        // Keys match onSaveInstanceState. Data is requested only when no cards came back from
        // saved state.
        if (savedInstanceState != null) {
            cards = savedInstanceState.getParcelableArrayList("json/card/list");
            accounts = savedInstanceState.getParcelableArrayList("json/getAccounts");
            filter = savedInstanceState.getParcelable("corp_cards_filter_key");
            isCardRequestAvailable = savedInstanceState.getBoolean("json/card/availabilityStatusForCreateStatement");
        } else if (getArguments() != null) {
            // On first creation an initial filter may arrive through the arguments.
            filter = getArguments().getParcelable("corp_cards_filter_key");
        }
        if (cards == null || cards.isEmpty()) {
            requestData();
        }

        return view;
    }

    public final void onFilter(CorpCardsFilter corpCardsFilter) {
        filter = corpCardsFilter;
        // The adapter recomputes its visible rows from the full card and account lists, and the
        // whole list is then rebound.
        adapter.implFilter(filter, cards, accounts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterChanged(CorpCardsFilter filter) {
        onFilter(filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_btn) {
            // When a filter exists, the same object is reused, so setting available statuses below
            // also changes the stored filter.
            CorpCardsFilter filterItem = this.filter;
            if (filterItem == null) {
                filterItem = new CorpCardsFilter();
            }
            ArrayList<CorporateCard.Status> statuses = new ArrayList<>();
            if (cards != null) {
                for (CorporateCard card : cards) {
                    // Collects distinct non-null statuses in their natural order. For example,
                    // statuses A, B, A on three cards give [A, B].
                    if (card.getStatus() != null && !statuses.contains(card.getStatus())) {
                        statuses.add(card.getStatus());
                    }
                }
            }
            Collections.sort(statuses);
            filterItem.setAvailableStatuses(statuses);
            ArrayList<Account> accountsItem = this.accounts;
            CorporateCardsFilterFragment fragment = new CorporateCardsFilterFragment();
            Bundle args = new Bundle();
            args.putParcelable("corp_cards_filter_key", filterItem);
            args.putParcelableArrayList("json/getAccounts", accountsItem);
            fragment.setArguments(args);
            fragment.setPageNameExtra("corp-cards-filter-page", null);
            innerClick(fragment);
            return true;
        } else if (item.getItemId() == R.id.statements_btn) {
            ArrayList<Account> accountsItem = this.accounts;
            CorpCardStatementsFragment fragment = new CorpCardStatementsFragment();
            Bundle args = new Bundle();
            // The statements screen reads accounts under a different key than the filter screen
            // does.
            args.putParcelableArrayList("accounts_key", accountsItem);
            fragment.setArguments(args);
            fragment.setPageNameExtra("corp-card-requests-page", null);
            innerClick(fragment);
            return true;
        } else if (item.getItemId() == R.id.request_card_btn) {
            BaseFragment fragment = new CorpCardRequestFormFragment();
            fragment.setPageNameExtra("corp-card-request-form-page", null);
            innerClick(fragment);
            return true;
        }
        // False leaves unknown items to other handlers.
        return false;
    }

    @Override
    public void onRefresh() {
        // Both lists go back to null so showContent treats them as unloaded until all three
        // responses arrive again.
        cards = null;
        accounts = null;
        balanceModel.accountData.clear();
        requestAccounts(false);
        requestData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only loaded lists are written, so a restore gets null for anything not yet loaded and
        // requests it again.
        if (cards != null) {
            outState.putParcelableArrayList("json/card/list", cards);
        }
        if (accounts != null) {
            outState.putParcelableArrayList("json/getAccounts", accounts);
        }
        if (filter != null) {
            outState.putParcelable("corp_cards_filter_key", filter);
        }
        outState.putBoolean("json/card/availabilityStatusForCreateStatement", isCardRequestAvailable);
    }

    public final void requestData() {
        // Both requests go out back to back. Each listener calls showContent, but only the call
        // after the last pending response renders.
        ru.taltavia.faktura.network.request.Request requestCardCreationStatement = new IsCorpCardRequestAvailable();
        requestCardCreationStatement.listener = new CardRequestAvailableListener(this);
        sendRequest(requestCardCreationStatement);

        ru.taltavia.faktura.network.request.Request requestCards = new GetCorpCardsRequest(true);
        requestCards.listener = new CorpCardListListener(this);
        sendRequest(requestCards);
    }

    @Override
    public void setAccounts(AccountList accounts) {
        // Stores the full account list from the preload. showContent later narrows it to accounts
        // that own cards.
        this.accounts = accounts.getAccounts();
    }

    public static class CardRequestAvailableListener extends InsteadOfContentRequestListener<CorporateCardsFragment> {

        public CardRequestAvailableListener(CorporateCardsFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Reads the flag under the same key used for saved state, then lets showContent decide
            // whether everything has arrived.
            fragment.isCardRequestAvailable = bundle.getBoolean("json/card/availabilityStatusForCreateStatement");
            fragment.showContent(null);
        }
    }

    public static class CorpCardListListener extends InsteadOfContentRequestListener<CorporateCardsFragment> {

        public CorpCardListListener(CorporateCardsFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.cards = bundle.getParcelableArrayList("json/card/list");
            fragment.showContent(null);
        }
    }

    @Override
    public void showContent(@Nullable Bundle bundle) {
        // Gate for rendering. Early responses return here without drawing. A failed request also
        // lets it through, so for example a failed card request leaves cards null and the empty
        // state is shown.
        if (requestList.isEmpty() || hasFailedRequests()) {
            if (accounts != null && cards != null) {
                // keep only the accounts that have at least one card
                ArrayList<Account> activeAccounts = new ArrayList<>();
                // Keeps account order and drops null entries. For example, accounts 1 and 2 with
                // cards only on account 1 leave just account 1.
                for (Account account : accounts) {
                    for (CorporateCard card : cards) {
                        if (account != null && card.getAccountId() == account.id) {
                            activeAccounts.add(account);
                            break;
                        }
                    }
                }
                this.accounts = activeAccounts;
            }
            if (accounts != null && !accounts.isEmpty() && cards != null && !cards.isEmpty()) {
                viewState.setContentShow();
                // The last callback swaps between the list and a filter-specific empty message
                // when a filter leaves no rows.
                adapter = new CorporateCardsAdapter(cards, accounts, recyclerView.getContext(), this::onCardClick, this, (isEmpty) -> {
                    if (isEmpty) {
                        viewState.setEmptyShow(R.string.corp_cards_filter_empty);
                    } else {
                        viewState.setContentShow();
                    }
                });
                recyclerView.setAdapter(adapter);
                // Every call in this class passes null, so each fresh render drops cached balances
                // before asking again.
                if (bundle == null) {
                    balanceModel.accountData.clear();
                }
                for (Account item : accounts) {
                    LiveData<OnlineBalance> resultLiveData = balanceModel.getBalance(item);
                    // Observers are tied to the view lifecycle, so they stop with the view; each
                    // balance update reaches the adapter by account id.
                    resultLiveData.observe(getViewLifecycleOwner(), data -> {
                        adapter.implBalanceReceived(item.id, data);
                    });
                }
                if (filter != null) {
                    onFilter(filter);
                }
            } else {
                viewState.setEmptyShow(R.string.corp_cards_empty);
            }
            // Runs after accounts are narrowed and cards are set, so menu visibility reflects the
            // final lists.
            invalidateOptionsMenu();
        }
    }
}

/*
 * Shows one group of payments, chosen either by a state group or by an event type, and loads it in
 * pages of 40 through a PaymentsViewModel. The list refreshes on swipe, on local broadcasts and on
 * "status_changed" fragment results. subscribeUi sends each load result either to setData or to
 * handleErrors, and loadMore passes the id of the last loaded payment as a cursor. In the TO_SIGN
 * state group, a MultipleChoiceHelper lets the user pick up to 20 payments for group signing. That
 * selection is coordinated with an activity-scoped GroupSignStatusViewModel, the parent tab's
 * visibility callbacks and saved instance state. onCreateView must assign eventType and viewModel
 * before the other methods read them.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.GroupSignStatus;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.PaymentsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.MultipleChoiceHelper;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.GroupSignStatusViewModel;
import ru.taltavia.faktura.jur.viewmodel.PaymentsViewModel;
import ru.taltavia.faktura.jur.viewmodel.ToolbarViewModel;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Фрагмент отображения списка платежей
 * с подгрузкой данных при прокрутке и обновлением свайпом
 */
public class PaymentsFragment extends OperationEndlessFragment<Payment> implements PaymentsAdapter.Listener,
        SwipeRefreshLayout.OnChildScrollUpCallback,
        MultipleChoiceHelper.MultipleChoiceListener,
        ViewEventFragment {
    /** The page's state group, reported to PaymentsTabFragment with "payment_tab_added_key". */
    public static final String PAYMENT_STATE_KEY = "position_key";
    /**
     * Decoded from the arguments in onCreateView. When it is non-null, the event layout with its
     * own toolbar is used, the filter button is hidden, and the value is passed to every load.
     */
    public EventType eventType;
    /**
     * Only assigned when eventType is non-null, so each use checks it for null.
     */
    public Toolbar toolbar;

    //приёмник оповещений об изменении статусов и обновлении платежей
    public PaymentsReceiver receiver;

    //статус группового подписания, общий для фрагментов активности
    public GroupSignStatusViewModel groupSignStatusViewModel;
    /**
     * Activity-scoped; setData posts the current state group to it after each successful load.
     */
    public ToolbarViewModel toolbarViewModel;

    //ViewModel загрузки списка платежей в фрагмент
    public PaymentsViewModel viewModel;

    /**
     * Only created for the TO_SIGN state group when both an activity and a PaymentsAdapter exist,
     * so it stays null elsewhere and every use checks for that.
     */
    public MultipleChoiceHelper choiceHelper;

    /**
     * Kept as a single instance so the same reference can be added to, and later removed from, the
     * parent tab's observer list.
     */
    private final VisibilityObserver visibilityObserver = this::onVisibilityChanged;

    @NonNull
    public static PaymentsFragment newInstance(EventType eventType, ru.taltavia.faktura.jur.model.Filter.State stateGroup) {
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        args.putString("json/dashboard/getAll", eventType.name());
        args.putString("json/getPaymentHistory", stateGroup.name());
        fragment.setArguments(args);
        if (eventType == EventType.PAYMENT_TO_SIGN) {
            fragment.setPageNameExtra("main-payment-to-sign-page", null);
        } else if (eventType == EventType.PAYMENT_RETURNED) {
            fragment.setPageNameExtra("main-payment-returned-page", null);
        }
        return fragment;
    }

    @Override
    public int getProgressId() {
        return R.id.payments_progress;
    }

    @Override
    public int getLayout() {
        // The event layout is chosen whenever an event type is present, which is why onCreateView
        // resolves eventType before calling the superclass.
        return eventType != null ? R.layout.fragment_event_operations : R.layout.fragment_operations;
    }

    @Override
    public int getEmptyImage() {
        ru.taltavia.faktura.jur.model.Filter.State state = ru.taltavia.faktura.jur.model.Filter.State.getByName(getStateGroup());
        return ru.taltavia.faktura.jur.model.Filter.State.getEmptyImageForState(state);
    }

    @Override
    public int getEmptyText() {
        // For an event type, its own empty text wins; otherwise the state group's text is used,
        // and R.string.no_processed_payments is the fallback when getByName finds no state.
        if (eventType != null) {
            return eventType.emptyText;
        } else {
            ru.taltavia.faktura.jur.model.Filter.State state = ru.taltavia.faktura.jur.model.Filter.State.getByName(getStateGroup());
            return state != null ? state.getEmptyText() : R.string.no_processed_payments;
        }
    }

    @Override
    public ViewStateAdapter getAdapter() {
        // Builds a new adapter on every call; the header flag is taken from the current filter.
        return new PaymentsAdapter(this, isFilterHeader(filter), false);
    }

    @Override
    public RecyclerView.Adapter getViewableAdapter() {
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    @Override
    public ArrayList<? extends Viewable> getViewableList() {
        // Returns the loaded list only when the latest resource has code 0; any other code, or no
        // value yet, yields null.
        Resource<?> payments = viewModel.paymentsLiveData.getValue();
        return payments != null && payments.getCode() == 0 ? (ArrayList<? extends Viewable>) payments.getData() : null;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    public final String getStateGroup() {
        // Null when the fragment has no arguments or was created without a state group.
        return getArguments() != null ? getArguments().getString("json/getPaymentHistory") : null;
    }

    @Override
    public void subscribeUi(boolean force) {
        // The current parameters are always copied into the view model. The LiveData and list are
        // recreated and the first page is requested only when forced or missing, so a surviving
        // view model keeps its loaded data and the observer simply reattaches.
        String stateGroup = getStateGroup();
        viewModel.count = 40;
        viewModel.stateGroup = stateGroup;
        viewModel.eventType = eventType;
        viewModel.filter = filter;
        if (force || viewModel.paymentsLiveData == null || viewModel.payments == null) {
            viewModel.paymentsLiveData = new MutableLiveData<>();
            viewModel.payments = new ArrayList<>(40);
            viewModel.loadPayments(viewModel.count, stateGroup, null, filter, eventType);
        }
        // Bound to the view lifecycle, so a new view registers a fresh observer. Status 2 only
        // sets isLoading; any other status stops the refresh spinner, then status 1 passes the
        // data to setData and the rest go to handleErrors.
        viewModel.paymentsLiveData.observe(getViewLifecycleOwner(), resource -> {
            if (resource.getStatus() == 2) {
                isLoading = true;
            } else {
                isLoading = false;
                swipeLayout.setRefreshing(false);
                if (resource.getStatus() == 1) {
                    setData((List<Payment>) resource.getData(), resource.getPartSize());
                } else {
                    handleErrors(resource);
                }
            }
        });
    }

    @Override
    public void loadMore(int loadType) {
        Operation lastOperation = null;
        // loadType 1, or an empty list, leaves the cursor null and restarts from the first page.
        // Otherwise, with 40 payments loaded whose last id is 987, the request is loadPayments(40,
        // group, 987, filter, eventType).
        if (!viewModel.payments.isEmpty() && loadType != 1) {
            lastOperation = viewModel.payments.get(viewModel.payments.size() - 1);
        }
        Long lastId = lastOperation == null ? null : Long.valueOf(lastOperation.getId());
        viewModel.loadPayments(viewModel.count, viewModel.stateGroup, lastId, viewModel.filter, viewModel.eventType);
    }

    @Override
    public void setData(List<Payment> newData, int partSize) {
        // The menu is prepared again after the base class stores the data, because the choice
        // button's visibility depends on the list being non-empty.
        super.setData(newData, partSize);
        if (toolbar != null) {
            onPrepareOptionsMenu(toolbar.getMenu());
        }
        // postValue delivers the state group to the toolbar observers asynchronously on the main
        // thread.
        toolbarViewModel.toolbarLiveData.postValue(getStateGroup());
    }

    @Override
    public void setError() {
        // On error the adapter is redrawn and the menu is recomputed from whatever list the view
        // model still holds.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (toolbar != null) {
            onPrepareOptionsMenu(toolbar.getMenu());
        }
    }

    @NonNull
    @Override
    public ru.taltavia.faktura.jur.model.Filter getFilter() {
        // When no filter is set, a default non-header RUB filter is returned; it is created anew
        // on each call and not stored.
        return this.filter != null ? filter : new ru.taltavia.faktura.jur.model.Filter(false, Currency.RUB);
    }

    @Override
    public void refreshOperations() {
        // Clears the accumulated list and requests the first page (null cursor) into the existing
        // LiveData, so the already attached observer receives the result.
        viewModel.filter = filter;
        viewModel.payments = new ArrayList<>(40);
        viewModel.loadPayments(viewModel.count, viewModel.stateGroup, null, filter, viewModel.eventType);
    }

    //при смене статуса платежа обновляем список
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate with the fragment as lifecycle owner, so it survives view
        // recreation. A reload happens only when the result carries a true "status_changed" flag.
        getParentFragmentManager().setFragmentResultListener("status_changed", this, (requestKey, result) ->
        {
            switch (requestKey) {
                case "status_changed":
                    if (result.getBoolean("status_changed", false)) {
                        refreshOperations();
                    }
                    break;

                default:
                    break;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        eventType = EventType.getByName(getArguments() != null ? getArguments().getString("json/dashboard/getAll") : null);
        // The view model is scoped to this fragment; when a state group exists, it also serves as
        // the key.
        if (getStateGroup() != null) {
            viewModel = new ViewModelProvider(this).get(getStateGroup(), PaymentsViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(PaymentsViewModel.class);
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (eventType != null) {
            // A separate toolbar exists only in the event layout. Its menu is prepared
            // immediately, so the filter, choice and read buttons start with the right visibility.
            toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setTitle(eventType.title);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

            InsetUtils.applyBottomInset(recyclerView);
            InsetUtils.applyTopInset(toolbar);

            onPrepareOptionsMenu(toolbar.getMenu());
        }

        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider, 70));

        swipeLayout.setEnabled(true);
        // With this callback, canChildScrollUp reports true while an action mode is active, which
        // blocks pull-to-refresh during multi-selection.
        swipeLayout.setOnChildScrollUpCallback(this);

        receiver = new PaymentsReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions are subscribed, but PaymentsReceiver handles only "update_payments";
        // "status_changed" falls through to its default branch.
        filter.addAction("status_changed");
        filter.addAction("update_payments");

        //регистрация приёмника в LocalBroadcastManager
        //чтобы реагировать и обновлять список документов
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application context; onDestroyView unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, filter);

        //множественный выбор платежей для группового подписания
        if (ru.taltavia.faktura.jur.model.Filter.State.TO_SIGN.name().equals(getStateGroup())) {
            PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();
            if (getActivity() != null && adapter != null) {
                choiceHelper = new MultipleChoiceHelper((AppCompatActivity) getActivity(), adapter);
                // The helper's listener wrapper is created if it is absent and then pointed at
                // this fragment, which receives the action mode callbacks below.
                if (choiceHelper.multipleChoiceListener == null) {
                    choiceHelper.multipleChoiceListener = choiceHelper.new MultiChoiceModeWrapper();
                }
                choiceHelper.multipleChoiceListener.wrapped = this;
                adapter.setChoiceHelper(choiceHelper);
            }
            //отслеживание видимости вкладки
            if (getParentFragment() instanceof PaymentsTabFragment) {
                ((PaymentsTabFragment) getParentFragment()).visibilityObservers.add(visibilityObserver);
            }
            //обработка статусов подготовки группового подписания
            groupSignStatusViewModel = new ViewModelProvider(requireActivity()).get(GroupSignStatusViewModel.class);
            // Observed with the view lifecycle; when the shared status becomes RETURNED, the
            // action mode restarts with the kept selection.
            groupSignStatusViewModel.liveData.observe(getViewLifecycleOwner(), groupSignStatus -> {
                if (groupSignStatus == GroupSignStatus.RETURNED && choiceHelper != null) {
                    choiceHelper.startActionMode();
                }
            });
        }

        //обработка ситуации пересоздания фрагмента
        if (savedInstanceState != null && choiceHelper != null) {
            // The selection is rebuilt from the parallel arrays written by onSaveInstanceState.
            // The action mode reopens only when something was checked and signing has not started,
            // and its title and limit are then refreshed from the restored count.
            MultipleChoiceHelper.SavedState state = savedInstanceState.getParcelable("helper_state");
            if (state != null) {
                SparseBooleanArray checkedArray = new SparseBooleanArray(state.size);
                for (int i = 0; i < state.size; i++) {
                    checkedArray.append(state.keys[i], state.values[i]);
                }
                choiceHelper.checkedArray = checkedArray;
                if (checkedArray.size() > 0 && choiceHelper.groupSignStatus != GroupSignStatus.STARTED) {
                    choiceHelper.startActionMode();
                    ActionMode actionMode = choiceHelper.actionMode;
                    if (actionMode != null) {
                        choiceHelper.multipleChoiceListener.wrapped.onCheckedCountChanged(actionMode, choiceHelper.checkedArray.size());
                    }
                }
            }
        }

        // Obtained from the activity so that setData can report state changes to the shared
        // toolbar.
        toolbarViewModel = new ViewModelProvider(requireActivity()).get(ToolbarViewModel.class);
        //оповещение родителя о добавлении вкладки
        Bundle result = new Bundle();
        result.putString("tag_key", getTag());
        result.putString(PAYMENT_STATE_KEY, getStateGroup());
        // Tells the parent which tab was added, by fragment tag and state group.
        getParentFragmentManager().setFragmentResult("payment_tab_added_key", result);

        return rootView;
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // True only while multi-selection is active; the parent and child arguments are not
        // consulted.
        return choiceHelper != null && choiceHelper.actionMode != null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is inflated, then the count is reset to zero, which sets the title to "0/20"
        // and hides the sign button. The parent tab's app bar is hidden for the duration of the
        // mode.
        mode.getMenuInflater().inflate(R.menu.menu_fragment_sign, menu);
        onCheckedCountChanged(mode, 0);
        if (getParentFragment() instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) getParentFragment()).setShowAppbar(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the mode menu changes here; visibility is handled in onCheckedCountChanged
        // instead.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.sign_btn) {
            if (groupSignStatusViewModel != null) {
                // The status is set to STARTED before the selection is checked, so it changes even
                // when nothing is selected.
                groupSignStatusViewModel.liveData.setValue(GroupSignStatus.STARTED);
            }

            SparseBooleanArray checkedItems = choiceHelper.checkedArray;
            if (checkedItems.size() == 0) {
                return true;
            }

            ArrayList<Payment> selectedPayments = new ArrayList<>(checkedItems.size());
            PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();
            // Keys of checkedArray are adapter positions, and headerOffset converts them to data
            // indices: with an offset of 1, position 3 maps to dataList index 2.
            for (int i = 0; i < checkedItems.size() && adapter != null; i++) {
                int position = checkedItems.keyAt(i);
                selectedPayments.add((Payment) adapter.dataList.get(position - adapter.headerOffset));
            }
            GroupSignFragment signFragment = new GroupSignFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("operations_key", selectedPayments);
            signFragment.setArguments(args);
            signFragment.setPageNameExtra("payment-group-sign-page", String.valueOf(selectedPayments.size()));
            // The selected payments and their count go to GroupSignFragment, after which the count
            // is reset and the mode finished.
            innerClick(signFragment);

            onCheckedCountChanged(mode, 0);
            mode.finish();

            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (getParentFragment() instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) getParentFragment()).setShowAppbar(true);
        }
    }

    @Override
    public void onCheckedCountChanged(ActionMode mode, int checkedCount) {
        PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // At 20 checked items the adapter switches to limited mode; at 19 it switches back.
            // notifyDataSetChanged runs only when that flag actually flips. The title shows the
            // count, for example "5/20", and the sign button is visible only for a count above
            // zero.
            boolean limited = checkedCount >= 20;
            if (adapter.isLimited() != limited) {
                adapter.setLimited(limited);
                adapter.notifyDataSetChanged();
            }
        }
        mode.setTitle(checkedCount + "/20");
        MenuItem signBtn = mode.getMenu().findItem(R.id.sign_btn);
        signBtn.setVisible(checkedCount > 0);
    }

    @Override
    public boolean stayInActionMode() {
        // Keeps the action mode alive while a group signing started from this list is in progress.
        return choiceHelper != null && choiceHelper.groupSignStatus == GroupSignStatus.STARTED;
    }


    //обработка нажатия на пункты меню
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Starting multi-select is possible only where choiceHelper exists, that is, in the
        // TO_SIGN state group.
        if (item.getItemId() == R.id.choice_btn && choiceHelper != null) {
            choiceHelper.startActionMode();
            return true;
        }

        if (item.getItemId() == R.id.read_btn) {
            showViewAllDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //настройка видимости пунктов меню
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The filter button appears only without an event type. The choice button needs the
        // TO_SIGN state group and a non-empty list, and the read button is shown only for returned
        // payments with unviewed documents.
        menu.findItem(R.id.filter_btn).setVisible(eventType == null);
        menu.findItem(R.id.choice_btn).setVisible(ru.taltavia.faktura.jur.model.Filter.State.TO_SIGN.name().equals(getStateGroup()) &&
                viewModel.payments != null && !viewModel.payments.isEmpty());
        if (eventType == EventType.PAYMENT_RETURNED && menu.findItem(R.id.read_btn) != null) {
            menu.findItem(R.id.read_btn).setVisible(hasNotViewedDocuments());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Selections are cleared only when the fragment itself is destroyed, not when only its
        // view is.
        if (choiceHelper != null) {
            choiceHelper.clearChoices();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //отключаем получение сообщения об обновлении платежей
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
        if (getParentFragment() instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) getParentFragment()).visibilityObservers.remove(visibilityObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //при удалении фрагмента рассылаем оповещение для обновления дашборда
        if (isRemoving()) {
            // Sent only when the fragment is actually being removed, so ordinary stops do not
            // trigger a dashboard refresh.
            LocalBroadcastManager.getInstance(CoreApp.getAppContext()).sendBroadcast(new Intent("json/dashboard/"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing through the fragment manager is routed into the same visibility
        // handling the parent tab uses.
        onVisibilityChanged(!hidden);
    }

    /**
     * Becoming visible while signing is STARTED turns the status into RETURNED. RETURNED with a
     * non-empty selection reopens the action mode, and EMPTY clears all choices. For example,
     * coming back from the sign screen with 3 items still checked reopens "3/20".
     */
    public final void onVisibilityChanged(boolean visible) {
        if (choiceHelper != null) {
            if (visible && choiceHelper.groupSignStatus == GroupSignStatus.STARTED) {
                choiceHelper.groupSignStatus = GroupSignStatus.RETURNED;
            }
            if (choiceHelper.groupSignStatus == GroupSignStatus.RETURNED) {
                if (choiceHelper.getCheckedCount() != 0) {
                    choiceHelper.startActionMode();
                }
            } else if (choiceHelper.groupSignStatus == GroupSignStatus.EMPTY) {
                choiceHelper.clearChoices();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //обработка ситуации пересоздания фрагмента
        if (choiceHelper != null) {
            // checkedArray is written as parallel key and value arrays plus a size; onCreateView
            // reads them back under "helper_state".
            MultipleChoiceHelper.SavedState state = new MultipleChoiceHelper.SavedState();
            state.size = choiceHelper.checkedArray.size();
            state.keys = new int[choiceHelper.checkedArray.size()];
            state.values = new boolean[choiceHelper.checkedArray.size()];
            for (int i = 0; i < choiceHelper.checkedArray.size(); i++) {
                state.keys[i] = choiceHelper.checkedArray.keyAt(i);
                state.values[i] = choiceHelper.checkedArray.valueAt(i);
            }
            outState.putParcelable("helper_state", state);
        }
    }

    @Override
    public void viewAllDocuments() {
        // Delegates explicitly to the default implementation in ViewEventFragment.
        ViewEventFragment.super.viewAllDocuments();
    }

    //обработчик оповещений из LocalBroadcastManager
    public class PaymentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                switch (action) {

                    //обновление счётчика и списка платежей к подписи
                    case "update_payments": {
                        // The new count falls back to 0 when the extra is missing. The to-sign
                        // counter is broadcast, the list reloads from the first page, and the view
                        // jumps to the top.
                        int count = intent.getIntExtra("saved_bundle_data", 0);
                        broadcastCountChanged(EventType.PAYMENT_TO_SIGN, count);
                        refreshOperations();
                        recyclerView.scrollToPosition(0);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Implemented by onVisibilityChanged through a method reference and registered with
     * PaymentsTabFragment, so the parent can report tab visibility changes.
     */
    public interface VisibilityObserver {
        void onVisibilityChanged(boolean visible);
    }
}

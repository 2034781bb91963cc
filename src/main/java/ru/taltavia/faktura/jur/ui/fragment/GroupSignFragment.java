/*
 * Shows a batch of payments for group signing, totals their amounts and sends them together for
 * confirmation. onCreateView reads the payments from the arguments and restores totalSum,
 * isResultView and the per-payment error map from saved state. It then builds the adapter and
 * calls updateData, which chooses between the empty, editing and result layouts. The sign button
 * sends GroupConfirmPayments. GroupSignListener applies the reply by moving failed payments to the
 * top with their error text, and on confirmation it switches to the result view with the confirmed
 * sum. The activity-scoped GroupSignStatusViewModel is set to STARTED on create, RETURNED on back
 * and EMPTY after confirmation.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GroupConfirmPayments;
import ru.taltavia.faktura.jur.model.GroupSignConfirmationInfo;
import ru.taltavia.faktura.jur.model.GroupSignStatus;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.adapter.SignPaymentsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.GroupSignStatusViewModel;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class GroupSignFragment extends DataDroidFragment implements View.OnClickListener,
        SignPaymentsAdapter.Listener, BackInterface {

    /**
     * The errors map is stored in the Bundle as two parallel arrays, one of payment ids and one of
     * error texts, under these two keys.
     */
    private static final String ERRORS_KEYS = "errors_keys";
    private static final String ERRORS_VALUES = "errors_values";
    private static final String OPERATIONS_KEY = "operations_key";
    private static final String RESULT_VIEW_KEY = "is_result_view";
    private static final String TOTAL_SUM_KEY = "total_sum";
    public RecyclerView recyclerView;
    /**
     * The order of this list is shown on screen. GroupSignListener reorders it in place so that
     * failed payments come first.
     */
    public ArrayList<Payment> payments;
    public View header;
    public TextView title;
    public TextView error;
    public View signButton;
    public ViewState viewState;
    public GroupSignStatusViewModel groupSignStatusViewModel;
    public Toolbar toolbar;
    /**
     * The formatted total of all listed payments. After a confirmation it holds only the confirmed
     * payments' sum.
     */
    public String totalSum;
    public boolean isResultView;
    /**
     * Maps payment id to the server's error text. Any entry keeps the sign button disabled in
     * editing mode.
     */
    public ArrayMap<Long, String> errors = new ArrayMap<>();
    public SwipeTouchListener swipeListener;

    @Override
    public boolean customBackBehaviour() {
        // Publishes RETURNED to observers of the shared status and returns false, so the back
        // press is not consumed here.
        groupSignStatusViewModel.liveData.setValue(GroupSignStatus.RETURNED);
        return false;
    }

    @UiThread
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(final View v) {
        // Sends every payment currently listed. The confirmation info carries the formatted total
        // and the count, for example 3 for three payments.
        Request request = new GroupConfirmPayments(payments);
        request.listener = new GroupSignListener(this,
                new GroupSignConfirmationInfo(totalSum, payments.size()));
        sendRequest(request);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_group_sign, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(view.findViewById(R.id.container));
        if (toolbar != null) {
            toolbar.setTitle(isResultView ? R.string.group_sign_result_title : R.string.group_to_sign);
        }
        header = view.findViewById(R.id.header);
        title = view.findViewById(R.id.title);
        error = view.findViewById(R.id.error);
        signButton = view.findViewById(R.id.sign_btn);
        signButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
        swipeListener = new SwipeTouchListener(recyclerView);
        viewState = new ViewState(view, savedInstanceState, false,
                R.drawable.empty_payments_to_sign);
        // Without arguments the list starts empty. A missing key can leave it null, and updateData
        // treats null as empty.
        payments = getArguments() != null
                ? getArguments().getParcelableArrayList(OPERATIONS_KEY) : new ArrayList<>();
        if (savedInstanceState != null) {
            totalSum = savedInstanceState.getString(TOTAL_SUM_KEY);
            isResultView = savedInstanceState.getBoolean(RESULT_VIEW_KEY);
            final long[] keys = savedInstanceState.getLongArray(ERRORS_KEYS);
            final String[] values = savedInstanceState.getStringArray(ERRORS_VALUES);
            // The map is replaced only when both arrays were saved. They are written together with
            // equal lengths in onSaveInstanceState.
            if (keys != null && values != null) {
                errors = new ArrayMap<>();
                for (int i = 0; i < keys.length; i++) {
                    errors.put(keys[i], values[i]);
                }
            }
        }
        // Scoped to the activity, so other screens of the same activity share this status. Each
        // view creation resets it to STARTED.
        groupSignStatusViewModel = new ViewModelProvider(requireActivity()).get(GroupSignStatusViewModel.class);
        groupSignStatusViewModel.liveData.setValue(GroupSignStatus.STARTED);
        // The adapter gets the same list and map objects, so the listener's in-place edits appear
        // after notifyDataSetChanged.
        recyclerView.setAdapter(new SignPaymentsAdapter(this, payments, errors, isResultView));
        updateData();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The error arrays are written only when the map is non-empty. On restore, their absence
        // keeps the empty map from the field initializer.
        if (!errors.isEmpty()) {
            final long[] keys = new long[errors.size()];
            final String[] values = new String[errors.size()];
            for (int i = 0; i < errors.size(); i++) {
                keys[i] = errors.keyAt(i);
                // Keys and values share index i, giving parallel arrays that the restore loop
                // pairs back up.
                values[i] = errors.get(errors.keyAt(i));
            }
            outState.putLongArray(ERRORS_KEYS, keys);
            outState.putStringArray(ERRORS_VALUES, values);
        }
        outState.putBoolean(RESULT_VIEW_KEY, isResultView);
        outState.putString(TOTAL_SUM_KEY, totalSum);
    }

    public final void updateData() {
        // Empty or null list: after a 300 ms delay the empty state is shown and both the header
        // and the sign button are hidden.
        if (payments == null || payments.isEmpty()) {
            recyclerView.postDelayed(() -> {
                viewState.setEmptyShow(R.string.group_sign_empty);
                header.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
            }, 300);
        } else if (isResultView) {
            // Result view is read-only: header and button are hidden and swipe handling is
            // removed.
            header.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
            recyclerView.removeOnItemTouchListener(swipeListener);
        } else {
            recyclerView.addOnItemTouchListener(swipeListener);
            // Editing mode enables swipe and sums all amounts with BigDecimal. For example, 100.00
            // and 250.50 give 350.50, formatted with "RUB".
            BigDecimal sum = BigDecimal.ZERO;
            for (Payment payment : payments) {
                sum = sum.add(payment.getAmount());
            }
            totalSum = NumberUtils.formatSumCur(sum, "RUB");
            // getString fills group_sign_title with the count and total, and the result is then
            // passed to MessageFormat again with the count.
            title.setText(MessageFormat.format(getString(R.string.group_sign_title, payments.size(),
                    totalSum), payments.size()));
            // hasErrors is captured now and applied after AnimUtils.SHORT_DURATION. The button is
            // enabled only with no errors and a non-empty list.
            final boolean hasErrors = errors.size() > 0;
            error.postDelayed(() -> {
                error.setVisibility(hasErrors ? View.VISIBLE : View.GONE);
                signButton.setEnabled(!hasErrors && !payments.isEmpty());
            }, AnimUtils.SHORT_DURATION);
        }
    }

    public static class GroupSignListener extends ConfirmationRequestListener<GroupSignFragment> {

        public GroupSignListener(final GroupSignFragment target,
                                 GroupSignConfirmationInfo info) {
            super(target, info);
        }

        @Override
        public void setBundle(final Bundle bundle) {
            // The reply bundle carries the failed items as SelectItem (id and error text), the
            // confirmed payment ids, and whether anything was confirmed.
            final ArrayList<SelectItem> errorList = bundle.getParcelableArrayList("json/groupConfirmPayments");
            final long[] ids = bundle.getLongArray("saved_bundle_data");
            final boolean isConfirmed = bundle.getBoolean("is_confirmed_key");
            GroupSignFragment fragment = this.fragment;
            GroupSignConfirmationInfo confirmationInfo =
                    (GroupSignConfirmationInfo) this.confirmationInfo;
            if (errorList != null) {
                // Payments that failed are moved to the top of the list together with their error text
                for (SelectItem item : errorList) {
                    // Each matched payment is moved to index 0 and its error recorded, so later
                    // items land in front of earlier ones. For example, with A,B,C,D and errors
                    // for B then D: B gives B,A,C,D, then D gives D,B,A,C. Errors for other ids
                    // already in the map are kept.
                    Long id = Long.valueOf(item.id);
                    for (int j = 0; j < fragment.payments.size(); j++) {
                        if (fragment.payments.get(j).getId() == id) {
                            Payment payment = fragment.payments.remove(j);
                            fragment.payments.add(0, payment);
                            fragment.errors.put(id, item.name);
                            break;
                        }
                    }
                }
            } else {
                // A reply with no error list clears all earlier errors.
                fragment.errors.clear();
            }
            if (isConfirmed) {
                fragment.isResultView = true;
                if (ids != null && ids.length > 0) {
                    // The ids are sorted so binarySearch works. Only payments whose id is among
                    // them are summed, so {7,3} becomes {3,7} before lookups.
                    Arrays.sort(ids);
                    BigDecimal sum = BigDecimal.ZERO;
                    for (Payment payment : fragment.payments) {
                        if (Arrays.binarySearch(ids, payment.getId()) >= 0) {
                            sum = sum.add(payment.getAmount());
                        }
                    }
                    fragment.totalSum = NumberUtils.formatSumCur(sum, "RUB");

                    // The broadcast carries the negated confirmed count, for example -2 for two
                    // signed payments.
                    LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                            .sendBroadcast(new Intent("update_payments")
                                    .putExtra("saved_bundle_data", -ids.length));
                }
                // Records the total, the confirmed count (0 when ids is null) and the error count.
                // totalSum keeps its earlier value when ids is null or empty.
                if (confirmationInfo != null) {
                    confirmationInfo.setResult(fragment.totalSum, ids == null ? 0 : ids.length,
                            fragment.errors.size());
                }
                // A new adapter is needed because isResultView is passed only when the adapter is
                // built.
                fragment.recyclerView.setAdapter(new SignPaymentsAdapter(fragment, fragment.payments,
                        fragment.errors, fragment.isResultView));
                if (fragment.toolbar != null) {
                    fragment.toolbar.setTitle(fragment.isResultView
                            ? R.string.group_sign_result_title
                            : R.string.group_to_sign);
                }
            } else if (fragment.recyclerView.getAdapter() != null) {
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Runs in both cases. In the result view it hides the header and button; otherwise it
            // recomputes the total and the error display.
            fragment.updateData();
            if (isConfirmed) {
                // EMPTY is published and the parent's handling runs only after a confirmed
                // signing.
                fragment.groupSignStatusViewModel.liveData.setValue(GroupSignStatus.EMPTY);
                super.setBundle(bundle);
            }
        }
    }
}

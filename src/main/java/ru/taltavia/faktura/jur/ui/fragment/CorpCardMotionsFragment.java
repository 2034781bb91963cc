/*
 * Shows one corporate card's operations screen: it reads the card and its account from the
 * arguments, shows the account's online balance, lists the card's operations and shows chips for
 * the active filter. Three view models work together. The list model belongs to this fragment,
 * while the filter and balance models belong to the activity, so the filter outlives this view.
 * Each filter published through filterData reloads the list when it differs from the list model's
 * current one, and swipe-to-refresh reloads both the list and the balance.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.NoBalance;
import ru.taltavia.faktura.jur.model.SumBalance;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.CorpCardMotionsViewModel;
import ru.taltavia.faktura.jur.viewmodel.OnlineBalanceViewModel;

public class CorpCardMotionsFragment extends BaseFragment {

    @SuppressWarnings("CodeBlock2Expr")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_card_statement, container, false);
        // The same ViewState serves the early empty return below and later mirrors the list
        // model's viewState.
        ViewState state = new ViewState(view, null, true, R.drawable.empty_cards);

        InsetUtils.applyTopInset(view);
        InsetUtils.applyBottomInset(view.findViewById(R.id.nested_scrollview));

        // Both values come from the arguments under these exact keys. If either is missing, only
        // the empty state is shown, and no view model, listener or observer is set up.
        CorporateCard card = requireArguments().getParcelable("json/card/list");
        Account account = requireArguments().getParcelable("json/getAccounts");

        if (card == null || account == null) {
            state.setState(ViewState.ViewStateInfo.empty(R.string.no_operations));
            return view;
        }

        // The list model is scoped to this fragment; the filter and balance models are scoped to
        // the activity and are shared across its fragments.
        CorpCardMotionsViewModel viewModel =
                new ViewModelProvider(this).get(CorpCardMotionsViewModel.class);
        StatementFilterFragment.FilterViewModel filterViewModel =
                new ViewModelProvider(requireActivity()).get(StatementFilterFragment.FilterViewModel.class);
        OnlineBalanceViewModel balanceViewModel =
                new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);

        ImageView balanceLoading = view.findViewById(R.id.balance_loading);
        ((AnimationDrawable) balanceLoading.getDrawable()).start();
        TextView balanceText = view.findViewById(R.id.balance);
        TextView noBalanceText = view.findViewById(R.id.no_balance);
        // A null value means the balance is still loading. It only shows the spinner and leaves
        // any earlier balance text visible. Balance types other than SumBalance and NoBalance
        // change nothing.
        balanceViewModel.getBalance(account).observe(getViewLifecycleOwner(), onlineBalance -> {
            if (onlineBalance == null) {
                balanceLoading.setVisibility(View.VISIBLE);
            } else if (onlineBalance instanceof SumBalance) {
                String balance = ((SumBalance) onlineBalance).getBalance();

                balanceText.setVisibility(View.VISIBLE);
                balanceText.setText(NumberUtils.setFractionSpan(balance, R.style.Fractional_Medium, 0));

                noBalanceText.setVisibility(View.GONE);

                balanceLoading.setVisibility(View.GONE);
            } else if (onlineBalance instanceof NoBalance) {
                balanceText.setVisibility(View.GONE);
                noBalanceText.setVisibility(View.VISIBLE);

                balanceLoading.setVisibility(View.GONE);
            }
        });

        TextView cardPanView = view.findViewById(R.id.pan);
        cardPanView.setText(card.getPanName(view.getContext()));

        MotionLayout motionLayout = view.findViewById(R.id.motion_layout);

        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.load();
            balanceViewModel.load(account);
        });
        // Returning true tells the refresh layout its child can still scroll up, so a pull starts
        // a refresh only while the motion layout's progress is exactly 0.
        refreshLayout.setOnChildScrollUpCallback((p, c) -> motionLayout.getProgress() != 0);
        UiUtilsKt.setDefaultColorSchemeResources(refreshLayout);

        CardMotionsAdapter adapter = new CardMotionsAdapter(this::onMotionClick);

        RecyclerView content = view.findViewById(R.id.content);
        content.addItemDecoration(UiUtilsKt.getDividerDecoration(view.getContext()));
        content.setAdapter(adapter);

        View repeatButton = view.findViewById(R.id.repeat_button);
        repeatButton.setOnClickListener(v -> viewModel.load());

        View filterButton = view.findViewById(R.id.filter);
        filterButton.setOnClickListener(v -> ((BaseFragment) this)
                .innerClick(new StatementFilterFragment()));

        View arrowButton = view.findViewById(R.id.arrow);
        arrowButton.setOnClickListener(v -> requireActivity().onBackPressed());

        TextView periodFilter = view.findViewById(R.id.period_filter);

        Chip sumFilter = view.findViewById(R.id.sum_filter);
        Chip confirmedFilter = view.findViewById(R.id.confirmed_filter);

        sumFilter.setOnCloseIconClickListener(v -> {
            // Clearing both amount bounds makes them null, so once the applied filter reaches the
            // observer below, the sum chip and, without the confirmed flag, the chip group are
            // hidden.
            filterViewModel.setAmount(null, null, false);
            filterViewModel.applyFilter();
        });

        confirmedFilter.setOnCloseIconClickListener(v -> {
            filterViewModel.setConfirmed(false);
            filterViewModel.applyFilter();
        });

        // The list model feeds both the screen state and the adapter's rows.
        viewModel.viewState.observe(getViewLifecycleOwner(), state::setState);
        viewModel.motions.observe(getViewLifecycleOwner(), adapter::setData);

        // The filter is reset on a fresh start, or when the activity-scoped filter belongs to
        // another card. Otherwise a restored screen keeps the user's filter. After a reset,
        // filterData holds the default date range before the observer below is attached, so that
        // observer receives it at once.
        if (savedInstanceState == null || !card.equals(filterViewModel.filter.card)) {
            filterViewModel.filter = new StatementFilterFragment.Filter();
            filterViewModel.filter.card = card;
            filterViewModel.filter.dateFrom = TimeUtils.formatServerDate(StatementFilterFragment.Filter.DEFAULT_DATE_FROM);
            filterViewModel.filter.dateTo = TimeUtils.formatServerDate(StatementFilterFragment.Filter.DEFAULT_DATE_TO);
            filterViewModel.filterData.setValue(filterViewModel.filter.appliedFilter());
            filterViewModel.emptyData.setValue(filterViewModel.filter.isEmpty());
        }

        filterViewModel.filterData.observe(getViewLifecycleOwner(), filter -> {
            // A load runs only for a filter the list model doesn't already hold. After rotation,
            // the fragment-scoped list model still has the same filter, so the same filter
            // delivered again causes no refetch.
            if (!filter.equals(viewModel.filter)) {
                viewModel.filter = filter;
                viewModel.load();
            }

            String period = StatementFilterFragment.Filter.formatRange(filter.dateFrom, filter.dateTo, view.getContext());
            periodFilter.setText(getString(R.string.corp_card_operations_period, period));

            String amountRange = StatementFilterFragment.Filter.formatRange(
                    filter.minAmount, filter.maxAmount, view.getContext());
            // A null range gives the chip empty text, which hides it two lines below. Otherwise
            // the currency suffix for "RUB" is appended.
            sumFilter.setText(amountRange == null
                    ? null
                    : amountRange + NumberUtils.formatCurrencyWithSpace("RUB"));
            //noinspection ConstantConditions
            confirmedFilter.setText(
                    filter.isOnlyConfirmed() ? R.string.corp_card_filter_hold_chip : R.string.empty);

            // Each filter view is shown only when its text is non-empty.
            periodFilter.setVisibility(periodFilter.getText().length() == 0 ? View.GONE : View.VISIBLE);
            sumFilter.setVisibility(sumFilter.getText().length() == 0 ? View.GONE : View.VISIBLE);
            confirmedFilter.setVisibility(confirmedFilter.getText().length() == 0 ? View.GONE : View.VISIBLE);

            // The chip group's visibility depends on the filter fields, not on chip text. It is
            // hidden when both amount bounds are null and the confirmed flag is off.
            view.findViewById(R.id.chip_group).setVisibility(filter.minAmount == null && filter.maxAmount == null && !filter.isOnlyConfirmed() ? View.GONE : View.VISIBLE);
        });

        return view;
    }


    /**
     * Opens the tapped operation in its popup.
     */
    public final void onMotionClick(CardMotion motion) {
        // The tapped operation is passed to the popup under the "json/card/motions" key. The popup
        // is tagged with its page name and opened through BaseFragment's popupClick.
        CardMotionPopupFragment fragment = new CardMotionPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("json/card/motions", motion);
        fragment.setArguments(args);
        fragment.setPageNameExtra("corp-card-operation-page", null);
        popupClick(fragment);
    }
}

/*
 * Edits a Filter of the statement or payment list and sends it back to the parent. onCreateView
 * builds the controls from the filter in the saved state or the arguments. setFilter copies the
 * controls back into that filter, and applyFilter sends filter.getIfDefined() as the
 * "appliedFilter" result. The period listener keeps its choice in dateFrom and dateTo until
 * setFilter runs. For a filter that is not a motions filter, AccountsRequestHelper fills the
 * account chooser and reports through onAccountsLoaded. The clear menu item resets the filter,
 * applies it and closes the screen.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.Date;

import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.forms.AccountComboboxType;
import ru.taltavia.faktura.jur.model.forms.AccountsControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.AllowEmptyValues;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TransferTextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FilterRangeAdapter;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Filter of the statement (motions) and payment lists: account (payments only), exact sum or sum
 * range, period. The applied filter goes back as the parent result "appliedFilter" under
 * "filter_key", null when nothing narrows the list.
 */
public class FilterFragment extends BaseFilterFragment implements ValidateControl.ChangeEventHost,
        AccountsRequestHelper.Host {
    /**
     * This is the filter being edited. setFilter writes into it directly, and it is what gets
     * saved and applied.
     */
    public Filter filter;
    public AccountsControl accountsControl;
    /**
     * This is created only in account-chooser mode. Its being non-null is what makes setFilter and
     * onSaveInstanceState handle the account.
     */
    public AccountsRequestHelper accountsHelper;
    public PeriodControl periodControl;
    public ViewPager sumPager;
    public SumAdapter adapter;
    public ErrorTextView rangeErrorView;
    /**
     * These are server-format dates of the chosen period, or null for all time. They reach the
     * filter only through setFilter.
     */
    public String dateFrom;
    public String dateTo;

    /**
     * The filter may be null. onCreateView then starts from new Filter(false).
     */
    public static FilterFragment newInstance(Filter filter) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("filter_key", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        viewState = new ViewState(view, savedInstanceState, true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_clear) {
                // Clearing keeps only the motions flag and the currency. It applies and closes
                // without calling setFilter, so the values in the controls are dropped.
                filter = new Filter(filter.isMotionsFilter(), filter.getCurrency());
                applyFilter();
                getParentFragmentManager().popBackStack();
                return true;
            }
            return false;
        });
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(view.findViewById(R.id.apply_btn_parent), true);

        // Saved state comes before the arguments, so edits made before recreation survive.
        // onSaveInstanceState writes the filter, after setFilter, under the same key.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        filter = source != null ? source.getParcelable("filter_key") : null;
        if (filter == null) {
            filter = new Filter(false);
        }

        accountsControl = view.findViewById(R.id.account);
        if (filter.isMotionsFilter()) {
            // The statement is already shown for one account.
            accountsControl.setVisibility(View.GONE);
            view.findViewById(R.id.account_title).setVisibility(View.GONE);
        } else {
            accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
            accountsControl.setValuesMode(new AllowEmptyValues(R.string.operation_all_accounts, true));
            accountsControl.setChooserType(AccountComboboxType.ALL);
            accountsControl.setFragment(this);
            // A saved account id preselects that account in the chooser.
            if (filter.getAccountId() != null) {
                accountsControl.setDefValue(String.valueOf(filter.getAccountId()));
            }
            try {
                accountsHelper.addView(accountsControl);
            } catch (NoPayAccountsException e) {
                accountsControl.setVisibility(View.GONE);
            }
            accountsHelper.checkAccounts();
        }

        periodControl = view.findViewById(R.id.period);
        periodControl.setFragment(this);
        // These start from the filter, so an untouched period keeps its dates.
        dateFrom = filter.getDateFrom();
        dateTo = filter.getDateTo();
        // The "all time" choice reports a null name.
        periodControl.setListener((name, start, end) -> {
            // start and end are millisecond times. They are turned into server-format date strings
            // only when a named period was chosen.
            dateFrom = name != null ? TimeUtils.formatServerDate(new Date(start)) : null;
            dateTo = name != null ? TimeUtils.formatServerDate(new Date(end)) : null;
        });
        periodControl.setDates(TimeUtils.parseServerDate(filter.getDateFrom()),
                TimeUtils.parseServerDate(filter.getDateTo()));

        sumPager = view.findViewById(R.id.sum_pager);
        adapter = new SumAdapter(filter, this);
        sumPager.setAdapter(adapter);
        TabLayout tabs = view.findViewById(R.id.sum_tabs);
        tabs.setupWithViewPager(sumPager);
        // Page 0 is shown for an exact-sum filter and page 1 for a range.
        sumPager.setCurrentItem(filter.isExactAmount() ? 0 : 1);

        rangeErrorView = view.findViewById(R.id.range_error);
        view.findViewById(R.id.apply_btn).setOnClickListener(v -> onFilterApplied());
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (accountsHelper != null) {
            accountsHelper.saveState(outState);
        }
        // When the range is invalid, setFilter shows the error and returns false. The filter is
        // then saved without the current edits.
        setFilter();
        outState.putParcelable("filter_key", filter);
    }

    /**
     * Copies the controls into the filter. A range whose start is above its end (for example 500
     * and 100) shows filter_range_error and leaves the filter as it was.
     */
    @Override
    public boolean setFilter() {
        // Before onCreateView there are no controls to read.
        if (adapter == null) {
            return false;
        }
        // On page 0 both bounds come from the exact field, so an exact 100 gives a minimum and a
        // maximum of 100.
        boolean isExact = sumPager.getCurrentItem() == 0;
        ValidateControl fromField = isExact ? adapter.exact : adapter.from;
        ValidateControl toField = isExact ? adapter.exact : adapter.to;
        // The null default turns an empty or unreadable field into a null, open bound.
        BigDecimal from = fromField == null ? null : NumberUtils.parseBigDecimal(fromField.getValue(), null);
        BigDecimal to = toField == null ? null : NumberUtils.parseBigDecimal(toField.getValue(), null);
        // Only two present bounds are compared. One open end never counts as an error.
        if (from != null && to != null && from.compareTo(to) > 0) {
            rangeErrorView.showError(getString(R.string.filter_range_error));
            return false;
        }
        rangeErrorView.hideError();
        filter.setExactAmount(isExact);
        filter.setMinAmount(from != null ? NumberUtils.formatSum(from) : null);
        filter.setMaxAmount(to != null ? NumberUtils.formatSum(to) : null);

        filter.setDateFrom(dateFrom);
        filter.setDateTo(dateTo);

        if (accountsHelper != null) {
            Account account = accountsControl.getAccount();
            // With no account chosen, the filter gets id -1 and a null number.
            filter.setAccountId(account != null ? account.id : -1);
            filter.setAccountNumber(account != null ? account.getNumber() : null);
        }
        return true;
    }

    @Override
    public void applyFilter() {
        Bundle result = new Bundle();
        // getIfDefined may give null. Per the class comment, that is when nothing narrows the
        // list.
        result.putParcelable("filter_key", filter.getIfDefined());
        getParentFragmentManager().setFragmentResult("appliedFilter", result);
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public void onAccountsLoaded(int accountsLoadedResult) {
        // Any non-zero result hides the chooser. Content is shown either way, which ends the
        // progress.
        if (accountsLoadedResult != 0) {
            accountsControl.setVisibility(View.GONE);
        }
        viewState.setContentShow();
    }

    @Override
    public boolean onChangeEvent(String reqKey, boolean validate) {
        // Every change is accepted, and the filter is read only when it is applied or saved.
        return true;
    }

    @Override
    public boolean isUpdatingForm() {
        return false;
    }

    @Override
    public boolean stealNextAction(ValidateControl control) {
        return false;
    }

    /**
     * Receives a filter that has been applied.
     */
    public interface OnFilterListener {
        void onFilter(Filter filter);
    }

    /**
     * Page 0 holds the exact sum, page 1 the from/to range.
     */
    public static class SumAdapter extends FilterRangeAdapter<TransferTextboxControl> {

        /**
         * The sum page layouts, titles and field ids are supplied by the getters below.
         */
        public SumAdapter(Filter filter, DataDroidFragment fragment) {
            super(filter, fragment);
        }

        @Override
        public void setupControl(TransferTextboxControl control, String value) {
            control.setFragment(fragment);
            control.setDefValue(value);
        }

        @Override
        public int getExactLayout() {
            return R.layout.filter_sum_exact;
        }

        @Override
        public int getRangeLayout() {
            return R.layout.filter_sum_range;
        }

        @Override
        public int getFirstPageTitle() {
            return R.string.exact_sum;
        }

        @Override
        public int getSecondPageTitle() {
            return R.string.range;
        }

        @Override
        public int getExactField() {
            return R.id.sum_exact;
        }

        @Override
        public int getFromField() {
            return R.id.sum_from;
        }

        @Override
        public int getToField() {
            return R.id.sum_to;
        }
    }
}

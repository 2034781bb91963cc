/*
 * Edits a statement filter that lives in an activity-scoped FilterViewModel, so every fragment of
 * that activity works on one shared Filter. The period control, the confirmed switch and the
 * two-page amount pager each write straight into viewModel.filter. Amount edits go through
 * setFilterAmount, which checks the range before storing anything. Changes to amounts or to the
 * switch republish emptyData, which hides the apply button and the clear action while the filter
 * matches the defaults. Applying or clearing publishes a copy made by appliedFilter into
 * filterData, so later edits do not alter the published value.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.TransferTextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class StatementFilterFragment extends BaseFragment {
    public ViewPager viewPager;
    public FilterViewModel viewModel;
    public PeriodControl periodControl;
    public SwitchCompat confirmedSwitch;
    public ErrorTextView sumErrorView;

    /**
     * Resets all three amount fields to no value. The child count is zero before the adapter has
     * created any page, and then the lookups would find nothing. With two pages and the default
     * offscreen limit, the pager holds both pages, so the fields of the hidden page are cleared
     * too.
     */
    public final void clearSum() {
        if (viewPager.getChildCount() > 0) {
            ((TextboxControl) viewPager.findViewById(R.id.sum_exact)).setValue(null);
            ((TextboxControl) viewPager.findViewById(R.id.sum_from)).setValue(null);
            ((TextboxControl) viewPager.findViewById(R.id.sum_to)).setValue(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statement_filter, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // Clear resets the dates to the defaults and unchecks the switch. If the switch was on,
        // its listener stores false. It then empties the amounts and publishes the result at once,
        // staying on this screen, unlike the apply button.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_clear) {
                periodControl.setDates(Filter.DEFAULT_DATE_FROM, Filter.DEFAULT_DATE_TO);
                confirmedSwitch.setChecked(false);

                clearSum();

                viewModel.applyFilter();
                return true;
            }
            return false;
        });
        // Hides the soft keyboard before going back, since an amount field may still hold focus.
        toolbar.setNavigationOnClickListener(v2 -> {
            if (getActivity() != null) {
                UiUtilsKt.hideKeyboard(requireActivity());
                getActivity().onBackPressed();
            }
        });

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(v.findViewById(R.id.content));
        InsetUtils.applyBottomInset(v.findViewById(R.id.apply_btn_parent), true);

        // Scoped to the activity, so the filter outlives this fragment's recreation and is shared
        // with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(FilterViewModel.class);
        // On a fresh open, unapplied edits from an earlier visit are dropped: the working filter
        // becomes a copy of the last applied one, when there is one. After recreation the working
        // filter is kept, because onSaveInstanceState has already pushed the typed amounts into
        // it.
        if (savedInstanceState == null) {
            Filter filter = viewModel.filterData.getValue() != null
                    ? viewModel.filterData.getValue().appliedFilter()
                    : viewModel.filter;
            viewModel.filter = filter;
            viewModel.emptyData.setValue(filter.isEmpty());
        }

        v.findViewById(R.id.apply_btn)
                .setOnClickListener(view -> {
                    // A false return means an inverted range, so the error stays visible and the
                    // screen stays open.
                    if (setFilterAmount()) {
                        viewModel.applyFilter();
                        getActivity().onBackPressed();
                    }
                });

        periodControl = v.findViewById(R.id.period);
        periodControl.setFragment(this);
        // Dates arrive as millisecond timestamps and are stored in the server date format, the
        // same format that isEmpty compares against.
        periodControl.setListener((name, from, to) -> {
            viewModel.filter.dateFrom = TimeUtils.formatServerDate(new Date(from));
            viewModel.filter.dateTo = TimeUtils.formatServerDate(new Date(to));
        });

        confirmedSwitch = v.findViewById(R.id.confirmed_switch);
        // The listener is attached before setChecked, so restoring a stored true goes back through
        // setConfirmed and refreshes emptyData. setChecked only calls the listener when the state
        // actually changes.
        confirmedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> viewModel.setConfirmed(isChecked));
        confirmedSwitch.setChecked(viewModel.filter.isOnlyConfirmed());

        Date dateFrom = TimeUtils.parseServerDate(viewModel.filter.dateFrom);
        Date dateTo = TimeUtils.parseServerDate(viewModel.filter.dateTo);
        periodControl.setDates(dateFrom, dateTo);

        viewPager = v.findViewById(R.id.sum_pager);
        viewPager.setAdapter(new SumPagerAdapter());

        TabLayout tabLayout = v.findViewById(R.id.sum_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Page 0 is the exact amount and page 1 is the range. The initial page is chosen before
        // the tab listener below is added, so restoring it does not wipe the stored amounts.
        viewPager.setCurrentItem(viewModel.filter.isExactAmount ? 0 : 1);

        // Switching tabs empties every amount field, so values typed in one mode never carry over
        // into the other.
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearSum();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        sumErrorView = v.findViewById(R.id.range_error);

        // Bound to the view lifecycle, so this observer goes away with the view while the
        // activity-scoped model lives on.
        viewModel.emptyData.observe(getViewLifecycleOwner(), isEmpty -> {
            v.findViewById(R.id.apply_btn).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            toolbar.getMenu().findItem(R.id.action_clear).setVisible(!isEmpty);
        });

        return v;
    }

    /**
     * Stores the typed amounts in the view model before state is saved, so they survive
     * recreation. The result is ignored, which means an inverted range is simply left out of the
     * filter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setFilterAmount();
    }

    /**
     * Reads the fields of the current page, checks them and stores them, returning false only for
     * an inverted range. On the exact page both lookups hit the same field, so from equals to and
     * the check always passes; minAmount and maxAmount then hold the same text. On the range page,
     * from 500 and to 100 gives 500 > 100, shows the error and leaves the filter unchanged. From
     * 100 and to 500 stores both values reformatted by formatSum. A side that parses to null is
     * stored as null.
     */
    public final boolean setFilterAmount() {
        boolean isExactAmount = viewPager.getCurrentItem() == 0;

        int fromId = isExactAmount ? R.id.sum_exact : R.id.sum_from;
        int toId = isExactAmount ? R.id.sum_exact : R.id.sum_to;

        ValidateControl fromField = viewPager.findViewById(fromId);
        ValidateControl toField = viewPager.findViewById(toId);
        BigDecimal fromDecimal = NumberUtils.parseBigDecimal(fromField.getValue(), null);
        BigDecimal toDecimal = NumberUtils.parseBigDecimal(toField.getValue(), null);

        if (fromDecimal != null && toDecimal != null && fromDecimal.compareTo(toDecimal) > 0) {
            sumErrorView.showError(getString(R.string.filter_range_error));
            return false;
        } else {
            sumErrorView.hideError();
        }

        String fromText = fromDecimal != null ? NumberUtils.formatSum(fromDecimal) : null;
        String toText = toDecimal != null ? NumberUtils.formatSum(toDecimal) : null;
        viewModel.setAmount(fromText, toText, isExactAmount);
        return true;
    }

    /**
     * Holds the working filter plus two observables. filterData gets a fresh copy each time the
     * filter is applied, and emptyData says whether the working filter matches the defaults.
     * setAmount and setConfirmed refresh emptyData, but date changes made through the period
     * listener do not.
     */
    public static class FilterViewModel extends ViewModel {
        public MutableLiveData<Filter> filterData = new MutableLiveData<>();
        public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
        public Filter filter = new Filter();

        public void setAmount(String from, String to, boolean isExactAmount) {
            filter.minAmount = from;
            filter.maxAmount = to;
            filter.isExactAmount = isExactAmount;

            emptyData.setValue(filter.isEmpty());
        }

        public void setConfirmed(boolean isOnlyConfirmed) {
            filter.isOnlyConfirmed = isOnlyConfirmed;

            emptyData.setValue(filter.isEmpty());
        }

        public void applyFilter() {
            filterData.setValue(filter.appliedFilter());
        }
    }

    /**
     * The fields are public and the fragment changes them in place. Amounts are kept as formatted
     * strings and dates as server-format strings.
     */
    public static class Filter {
        /**
         * Static finals are computed once, when the class is initialised, and are not refreshed
         * afterwards.
         */
        public static final Date DEFAULT_DATE_FROM = TimeUtils.getYesterday();
        public static final Date DEFAULT_DATE_TO = TimeUtils.getToday();

        public CorporateCard card;
        public String minAmount;
        public String maxAmount;
        public String dateFrom;
        public String dateTo;
        /**
         * Null means never set. isEmpty and isOnlyConfirmed() both read null as false. Turning the
         * switch off stores false, not null.
         */
        public Boolean isOnlyConfirmed;
        public boolean isExactAmount;

        /**
         * Builds a display label for an amount range. Equal bounds, as stored for an exact amount,
         * give just the value: from "100" and to "100" returns "100", while "100" and "500" use
         * filter_range. A single bound uses the from or the to template, and no bounds return
         * null.
         */
        public static String formatRange(String from, String to, Context context) {
            if (from != null) {
                if (to != null) {
                    if (!from.equals(to)) {
                        from = context.getString(R.string.filter_range, from, to);
                    }
                } else {
                    from = context.getString(R.string.filter_sum_from, from);
                }

                return from;
            } else if (to != null) {
                return context.getString(R.string.filter_sum_to, to);
            } else {
                return null;
            }
        }

        /**
         * Copies every field into a new Filter; the card reference is shared, not cloned.
         * Publishing this copy keeps later edits to the working filter from changing what
         * filterData observers already hold.
         */
        public Filter appliedFilter() {
            Filter filter = new Filter();
            filter.card = card;
            filter.minAmount = minAmount;
            filter.maxAmount = maxAmount;
            filter.dateFrom = dateFrom;
            filter.dateTo = dateTo;
            filter.isOnlyConfirmed = isOnlyConfirmed;
            filter.isExactAmount = isExactAmount;
            return filter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Filter.class != o.getClass()) return false;
            Filter filter = (Filter) o;
            return Objects.equals(isOnlyConfirmed, filter.isOnlyConfirmed) &&
                    isExactAmount == filter.isExactAmount &&
                    Objects.equals(card, filter.card) &&
                    Objects.equals(minAmount, filter.minAmount) &&
                    Objects.equals(maxAmount, filter.maxAmount) &&
                    Objects.equals(dateFrom, filter.dateFrom) &&
                    Objects.equals(dateTo, filter.dateTo);
        }

        /**
         * True when no amount is set, both dates equal the defaults in server format, and
         * only-confirmed is off. The card and isExactAmount are ignored, so switching the amount
         * tab alone does not count as a change.
         */
        public boolean isEmpty() {
            return minAmount == null && maxAmount == null
                    && dateFrom.equals(TimeUtils.formatServerDate(DEFAULT_DATE_FROM))
                    && dateTo.equals(TimeUtils.formatServerDate(DEFAULT_DATE_TO))
                    && !isOnlyConfirmed();
        }

        public boolean isOnlyConfirmed() {
            return isOnlyConfirmed != null && isOnlyConfirmed;
        }
    }

    /**
     * A non-static inner class, so pages can reach the fragment's view model and setFilterAmount.
     * Each page's key object is the page view itself, which isViewFromObject relies on. The
     * adapter also serves as the text watcher for every amount field.
     */
    public class SumPagerAdapter extends PagerAdapter implements TextWatcher {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.exact_sum : R.string.range);
        }

        /**
         * Only the page matching the stored mode is prefilled, so exact amounts never appear as a
         * range or the other way round. The watcher is attached after setDefValue, so prefilling
         * does not trigger setFilterAmount.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layoutResId = position == 0 ? R.layout.filter_sum_exact : R.layout.filter_sum_range;
            ViewGroup holder = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);
            container.addView(holder);

            if (position == 0) {
                TransferTextboxControl exactControl = holder.findViewById(R.id.sum_exact);
                exactControl.setFragment(StatementFilterFragment.this);
                if (viewModel.filter.isExactAmount) {
                    exactControl.setDefValue(viewModel.filter.minAmount);
                }
                ((EditText) exactControl.getFocusableView()).addTextChangedListener(this);
            }

            if (position == 1) {
                TransferTextboxControl fromControl = holder.findViewById(R.id.sum_from);
                fromControl.setFragment(StatementFilterFragment.this);

                TransferTextboxControl toControl = holder.findViewById(R.id.sum_to);
                toControl.setFragment(StatementFilterFragment.this);

                if (!viewModel.filter.isExactAmount) {
                    fromControl.setDefValue(viewModel.filter.minAmount);
                    toControl.setDefValue(viewModel.filter.maxAmount);
                }

                ((EditText) fromControl.getFocusableView()).addTextChangedListener(this);
                ((EditText) toControl.getFocusableView()).addTextChangedListener(this);
            }

            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Every edit checks and stores the amounts at once, so the range error and emptyData
         * follow the typing live.
         */
        @Override
        public void afterTextChanged(Editable s) {
            setFilterAmount();
        }
    }
}

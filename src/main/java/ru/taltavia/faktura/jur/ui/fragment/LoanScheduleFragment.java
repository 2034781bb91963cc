/*
 * Shows a loan's repayment schedule as tabs of payments already made and payments planned.
 * onCreateView takes the loan from the arguments and the schedule from saved state. If there is no
 * saved schedule, it sends GetLoanScheduleRequest, whose listener passes the result to
 * setSchedule. setSchedule builds one RecyclerView page per non-empty payment list, each with a
 * header of totals, and hands the pages and titles to LoansPagerAdapter. The schedule is kept in a
 * field and saved under the same key the listener reads.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetLoanScheduleRequest;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.model.LoanSchedule;
import ru.taltavia.faktura.jur.model.LoanScheduleItem;
import ru.taltavia.faktura.jur.model.LoanScheduleList;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.adapter.LoansScheduleAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class LoanScheduleFragment extends DataDroidFragment {
	public ViewState viewState;
	public Loan loan;
	public LoanScheduleList schedule;

	public TabLayout tabLayout;
	public ViewPager viewPager;


	/**
	 * tabTitle and tabViewGroup are parallel lists, so index i holds the title resource and the
	 * page for tab i. LoansPagerAdapter stores these same list objects, so clearing them in
	 * setSchedule also changes the adapter's data.
	 */
	public ArrayList<Integer> tabTitle = new ArrayList<>();
	public ArrayList<ViewGroup> tabViewGroup = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loans_schedule, container, false);
		// ViewState is created first because every branch below, including setSchedule, calls into
		// it.
		viewState = new ViewState(view, savedInstanceState, true);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view1 -> {
			if (getActivity() != null)
				getActivity().onBackPressed();
		});

		viewPager = view.findViewById(R.id.content);
		tabLayout = view.findViewById(R.id.tab_layout);

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(viewPager);
		// Without arguments the loan stays null, which leads to the empty message below instead of
		// a request.
		if (getArguments() != null) {
			//noinspection ConstantConditions
			loan = getArguments().getParcelable("loan_currency_key");
		} else {
			loan = null;
		}
		if (savedInstanceState != null) {
			schedule = savedInstanceState.getParcelable("json/loan/getSchedule");
		}
		// A restored schedule wins over a request. A request is sent only for a non-null loan
		// whose id is not -1; for example, loan.id == -1 shows no_info_from_bank and makes no
		// network call.
		if (schedule != null) {
			setSchedule(schedule);
		} else if (loan == null || loan.id == -1) {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		} else {
			Request request = new GetLoanScheduleRequest(loan.id);
			// On success the listener's setBundle calls setSchedule on this fragment.
			request.listener = new LoanScheduleFragment.LoanScheduleRequestListener(LoanScheduleFragment.this);
			sendRequest(request);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The schedule is saved only when non-null, so after a failed or pending request,
		// recreating the fragment sends the request again.
		if (schedule != null) {
			outState.putParcelable("json/loan/getSchedule", schedule);
		}
	}

	@NonNull
	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	/**
	 * Passes null as the swipe layout because this screen has no pull-to-refresh. setBundle reads
	 * the schedule under the same key used for saved state.
	 */
	public static class LoanScheduleRequestListener extends InsteadOfContentRequestListener<LoanScheduleFragment> {
		public LoanScheduleRequestListener(LoanScheduleFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			fragment.setSchedule((LoanScheduleList) bundle.getParcelable("json/loan/getSchedule"));
		}
	}

	/**
	 * Fills the header with four sums in the loan's currency (total, principal, interest and
	 * charges), then a trailing space. The label of the total depends on isPlanned. loan must be
	 * non-null here.
	 */
	public final void setHeader(LinearLayout header, LoanScheduleItem item, boolean isPlanned) {
		String currency = loan.getCurrency().getCode();

		PropsHelper propsHelper = new PropsHelper(header);
		propsHelper.addDetailSum(isPlanned ? R.string.loan_schedule_all : R.string.loan_schedule_success,
				item.getTotalAmount(), currency, 3);
		propsHelper.addDetailSum(R.string.loan_amount_base_include,
				item.getPrincipalAmount(), currency, 2);
		propsHelper.addDetailSum(R.string.loan_percent_include,
				item.getInterestAmount(), currency, 2);
		propsHelper.addDetailSum(R.string.loan_amount_include,
				item.getChargesAmount(), loan.getCurrency().getCode(), 2);
		propsHelper.addSpace(-1, Metrics.EDGE_MARGIN);
	}

	public final void setSchedule(LoanScheduleList s) {
		this.schedule = s;
		// A null schedule or missing arguments shows the empty message and returns before any tab
		// is built. Otherwise the schedule is also stored in the arguments under "loan_key".
		if (getArguments() != null && s != null) {
			getArguments().putParcelable("loan_key", s);
		} else {
			viewState.setEmptyShow(R.string.no_info_from_bank);
			return;
		}
		// A side counts as empty when its item is null, its list is null, or its list has size 0.
		// For example, 0 actual and 5 planned payments yield a single "planned" tab.
		boolean actualPaymentsEmpty = s.getActualPayments() == null || s.getActualPayments().getSchedules() == null || s.getActualPayments().getSchedules().size() == 0;
		boolean plannedPaymentsEmpty = s.getPlannedPayments() == null || s.getPlannedPayments().getSchedules() == null || s.getPlannedPayments().getSchedules().size() == 0;

		// Pager Loan Schedule
		tabTitle.clear();
		// The lists are cleared so that a repeated call rebuilds the tabs instead of appending
		// duplicates.
		tabViewGroup.clear();
		LayoutInflater inflater = LayoutInflater.from(viewPager.getContext());
		if (!actualPaymentsEmpty) {
			// The page is inflated with viewPager for layout params but not attached;
			// instantiateItem attaches it later.
			RecyclerView tabContent = (RecyclerView) inflater.inflate(R.layout.recycler_view, viewPager, false);
			LinearLayout header = (LinearLayout) inflater.inflate(R.layout.loan_schedule_header, tabContent, false);
			setHeader(header, s.getActualPayments(), false);

			ArrayList<LoanSchedule> actualPayments = s.getActualPayments().getSchedules();
			// Actual payments are sorted in place by TimeUtils.reverseCompareTime on their dates,
			// while planned ones use LoanSchedule's natural order. In-place sorting also reorders
			// the lists held in schedule.
			Collections.sort(actualPayments, (o1, o2) -> TimeUtils.reverseCompareTime(o1.getDate(), o2.getDate()));
			// adapter to fill recycler view with available data
			LoansScheduleAdapter adapter = new LoansScheduleAdapter(getContext(), actualPayments, loan.getCurrency().getCode(), header);
			tabContent.setAdapter(adapter);
			tabContent.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
			// The title and page are added together so their indices stay aligned. The actual tab
			// is added first, so it is tab 0 when both lists exist.
			tabTitle.add(R.string.loan_tab_success);
			tabViewGroup.add(tabContent);
		}
		if (!plannedPaymentsEmpty) {
			RecyclerView tabContent = (RecyclerView) inflater.inflate(R.layout.recycler_view, viewPager, false);
			LinearLayout header = (LinearLayout) inflater.inflate(R.layout.loan_schedule_header, tabContent, false);
			setHeader(header, s.getPlannedPayments(), true);

			ArrayList<LoanSchedule> plannedPayments = s.getPlannedPayments().getSchedules();
			Collections.sort(plannedPayments);
			// adapter to fill recycler view with available data
			LoansScheduleAdapter adapter = new LoansScheduleAdapter(getContext(), plannedPayments, loan.getCurrency().getCode(), header);
			tabContent.setAdapter(adapter);
			tabContent.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
			tabTitle.add(R.string.loan_tab_planed);
			tabViewGroup.add(tabContent);
		}
		// When both lists are empty, the pager gets no adapter and only the empty message is
		// shown.
		if (actualPaymentsEmpty && plannedPaymentsEmpty) {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		} else {
			LoansPagerAdapter mPagerAdapter = new LoansPagerAdapter(tabViewGroup, tabTitle);
			viewPager.setAdapter(mPagerAdapter);
			// setupWithViewPager creates the tabs from the adapter's getPageTitle.
			tabLayout.setupWithViewPager(viewPager);
			viewState.setContentShow();
		}
	}

	/**
	 * Holds prebuilt pages. instantiateItem attaches a page and returns the view itself as its
	 * key, which is why isViewFromObject compares by identity and destroyItem removes that same
	 * view. It is an inner class because getPageTitle uses the fragment's getString.
	 */
	public class LoansPagerAdapter extends PagerAdapter {

		public ArrayList<ViewGroup> pages;
		public ArrayList<Integer> titles;

		public LoansPagerAdapter(ArrayList<ViewGroup> pages, ArrayList<Integer> titles) {
			this.pages = pages;
			this.titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titles.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
			return arg0 == arg1;
		}

		@NonNull
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}
	}
}

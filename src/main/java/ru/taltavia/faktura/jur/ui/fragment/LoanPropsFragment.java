/*
 * Shows a loan's full terms as labeled rows. onCreateView inflates the layout, wires the toolbar's
 * navigation to the activity's back press, and reads the loan from the "loan_key" argument. With a
 * loan it adds a terms section, then main-debt and current-debt sections when additional info
 * provides them, and shows the content. Without a loan it shows an empty state with a no-info
 * message. Every amount is formatted with one currency string built from the loan's currency code.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.model.Debt;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class LoanPropsFragment extends DataDroidFragment {

  /**
   * Created in onCreateView, so getViewState returns null before that call.
   */
  public ViewState viewState;

  @Override
  public ViewStateInterface getViewState() {
    return viewState;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_product_props, container, false);
    viewState = new ViewState(view, savedInstanceState, true);

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.loan_terms);
    toolbar.setNavigationOnClickListener((v) -> {
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    });
    InsetUtils.applyTopInset(toolbar);
    InsetUtils.applyBottomInset(view.findViewById(R.id.content));

    Loan loan = getArguments() != null ? getArguments().getParcelable("loan_key") : null;

    if (loan != null) {
      // Rows are appended to the ViewState's content view, which must be a LinearLayout or the
      // cast throws.
      LinearLayout linearLayout = (LinearLayout) viewState.content;
      PropsHelper helper = new PropsHelper(linearLayout);
      // A loan without a currency gives an empty code, which is still passed through
      // formatCurrencyWithSpace.
      String currency = NumberUtils.formatCurrencyWithSpace(loan.getCurrency() != null ? loan.getCurrency().getCode() : "");
      // Both debts are null when additional info is missing, and their sections below are then
      // skipped.
      Debt mainDebt = loan.getAdditionalInfo() != null ? loan.getAdditionalInfo().getMainDebt() : null;
      Debt currentDebt = loan.getAdditionalInfo() != null ? loan.getAdditionalInfo().getCurrentDebt() : null;

      helper.addTitle(R.string.loan_info_title);
      helper.addPropsView(R.string.loan_name, loan.getTerms().getAssignment());
      helper.addPropsView(R.string.loan_data, loan.getTerms().getDateOfIssue());
      helper.addPropsView(R.string.loan_cloase, loan.getCloseDate());
      helper.addPropsView(R.string.loan_planned_date, loan.getTerms().getPlanedCloseDate());
      helper.addPropsView(R.string.loan_amount,
          NumberUtils.formatSumCurrency(loan.getTerms().getAmount(), currency));
      helper.addPropsView(R.string.loan_interest_rate_percent, NumberUtils.formatPercent(loan.getInterestRate()));
      helper.addPropsView(R.string.loan_preferential, loan.getTerms().getGracePeriodComment());

      // The grace-period rate is shown only when its string parses as a double. For example, "5.5"
      // becomes percentFormat's text plus "%", while "abc" leaves preferentialAmount null.
      String preferentialAmount = null;
      String amountString = loan.getTerms().getInterestGracePeriod();
      if (!TextUtils.isEmpty(amountString)) {
        boolean validAmount = true;
        try {
          // This parse only checks that the string is valid. The value is parsed again for
          // formatting below.
          Double.parseDouble(amountString);
        } catch (NumberFormatException | NullPointerException ignored) {
          validAmount = false;
        }
        if (validAmount)
          preferentialAmount = NumberUtils.percentFormat.format(Double.parseDouble(amountString)) + "%";
      }
      // A null preferentialAmount is still passed to addPropsView.
      helper.addPropsView(R.string.loan_preferential_amount, preferentialAmount);

      helper.addPropsView(R.string.loan_number, loan.getTerms().getRepayAccountNumber());

      if (mainDebt != null) {
        helper.addTitle(R.string.loan_info_main);
        helper.addPropsView(R.string.loan_amount_with_all_charges, NumberUtils.formatSumCurrency(mainDebt.getAmountWithAllCharges(), currency));
        helper.addPropsView(R.string.loan_amount_base, NumberUtils.formatSumCurrency(mainDebt.getPrincipalAmount(), currency));
        helper.addPropsView(R.string.loan_amount_base_charge, NumberUtils.formatSumCurrency(mainDebt.getAmountOfInterest(), currency));
        helper.addPropsView(R.string.loan_amount_expire_base_charge, NumberUtils.formatSumCurrency(mainDebt.getOverduePrincipalAmount(), currency));
        helper.addPropsView(R.string.loan_amount_expire_percent, NumberUtils.formatSumCurrency(mainDebt.getAmountOfOverdueInterest(), currency));
        helper.addPropsView(R.string.loan_amount_percent_charge, NumberUtils.formatSumCurrency(mainDebt.getInterestForCurrent(), currency));
        helper.addPropsView(R.string.loan_amount_penalty_long, NumberUtils.formatSumCurrency(mainDebt.getPenaltyForFulfilment(), currency));
        helper.addPropsView(R.string.loan_amount_penalty, NumberUtils.formatSumCurrency(mainDebt.getAmountOfPenalty(), currency));
        helper.addPropsView(R.string.loan_amount_other, NumberUtils.formatSumCurrency(mainDebt.getOtherCharges(), currency));
      }

      if (currentDebt != null) {
        // This section repeats several labels from the main-debt section, but the values come from
        // the current debt.
        helper.addTitle(R.string.loan_info_current);
        helper.addPropsView(R.string.loan_amount_next_date, NumberUtils.formatSumCurrency(currentDebt.getAmount(), currency));
        helper.addPropsView(R.string.loan_next_date, currentDebt.getShceduledDate());
        helper.addPropsView(R.string.loan_amount_base, NumberUtils.formatSumCurrency(currentDebt.getPrincipalAmount(), currency));
        helper.addPropsView(R.string.loan_amount_base_charge, NumberUtils.formatSumCurrency(currentDebt.getAmountOfInterest(), currency));
        helper.addPropsView(R.string.loan_amount_expire_base_charge, NumberUtils.formatSumCurrency(currentDebt.getOverduePrincipalAmount(), currency));
        helper.addPropsView(R.string.loan_amount_expire_percent, NumberUtils.formatSumCurrency(currentDebt.getAmountOfOverdueInterest(), currency));
        helper.addPropsView(R.string.loan_amount_penalty_long, NumberUtils.formatSumCurrency(currentDebt.getPenaltyForFulfilment(), currency));
        helper.addPropsView(R.string.loan_amount_penalty, NumberUtils.formatSumCurrency(currentDebt.getAmountOfPenalty(), currency));
        helper.addPropsView(R.string.loan_amount_other, NumberUtils.formatSumCurrency(currentDebt.getOtherCharges(), currency));
      }


      // Shown only after all sections have been added.
      viewState.setContentShow();
    } else {
      viewState.setEmptyShow(R.string.no_info_from_bank);
    }

    return view;
  }
}

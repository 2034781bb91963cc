/*
 * Fills a popup with a summary of the loan passed under "loan_key". The summary shows the name,
 * contract number and date, next payment, overdue total and interest rate. When additional info
 * exists, it also shows the main-debt amounts. The loan layout is inflated into the content
 * container prepared by the parent onCreateView. Two action rows get dispatcher listeners built
 * from this fragment and an integer.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.model.forms.CheckboxClickDispatcher;
import ru.taltavia.faktura.jur.model.forms.ClickDispatcher;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.LoanUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class LoanPopupFragment extends PopupFragment {

    /**
     * Set in onCreateView from the arguments, and null when none were passed.
     */
    public Loan loan;

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // content comes from super.onCreateView, so this inflation must follow that call.
        inflater.inflate(R.layout.fragment_popup_loan, content);

        loan = getArguments() != null ? getArguments().getParcelable("loan_key") : null;
        // Without a loan the popup keeps the inflated layout but gets no listeners or data.
        if (loan == null) {
            return view;
        }

        view.findViewById(R.id.action_loan_terms)
                .setOnClickListener(new ClickDispatcher(this, 1));
        view.findViewById(R.id.action_loan_schedule)
                .setOnClickListener(new CheckboxClickDispatcher(this, 3));

        // The schedule row is shown only when the loan allows it, and is otherwise removed from
        // the layout.
        view.findViewById(R.id.action_loan_schedule).setVisibility(loan.getShowSchedule() ? View.VISIBLE : View.GONE);

        UiUtilsKt.fixBottomMargin(view.findViewById(R.id.actions), view);

        ((TextView) view.findViewById(R.id.name)).setText(loan.getName());
        ((TextView) view.findViewById(R.id.number_and_date)).setText(
                getString(R.string.loan_contract_number, loan.getNumber(), loan.getDate())
        );

        PropsHelper propsHelper = new PropsHelper((LinearLayout)view.findViewById(R.id.details));
        String currencyCode = loan.getCurrency().getCode();
        // The next-payment sum is labeled with text that includes the next payment date.
        propsHelper.addDetailSumWithText(R.string.loan_next_amount,
                loan.getNextPaymentAmount(),
                currencyCode,
                getString(R.string.loan_amount_to_date, loan.getNextPaymentDate()),
                false);
        propsHelper.addDetailSum(R.string.loan_current_expiration, LoanUtils.getAllOverdue(loan.getAdditionalInfo()),
                currencyCode, true);

        // When formatPercent returns null, the rate row is left out.
        String ir = NumberUtils.formatPercent(loan.getInterestRate());
        if (ir != null) {
            propsHelper.addPropsView(R.string.loan_interest_rate, ir);
        }

        // The main-debt amounts are added only when additional info exists, in the order total
        // with charges, principal, then interest.
        if (loan.getAdditionalInfo() != null) {
            propsHelper.addDetailSum(R.string.loan_amount_with_all_charges,
                    loan.getAdditionalInfo().getMainDebt().getAmountWithAllCharges(),
                    currencyCode);
            propsHelper.addDetailSum(R.string.loan_amount_base,
                    loan.getAdditionalInfo().getMainDebt().getPrincipalAmount(),
                    currencyCode);
            propsHelper.addDetailSum(R.string.loan_amount_base_charge,
                    loan.getAdditionalInfo().getMainDebt().getAmountOfInterest(),
                    currencyCode);
        }

        return view;
    }
}

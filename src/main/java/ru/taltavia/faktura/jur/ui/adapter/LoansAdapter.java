/*
 * Lists loans and shows each row as open or closed, depending on whether the loan has a close
 * date. Open loans show the contract line, the next payment when both its amount and date are
 * known, and the overdue sum when there is one. Closed loans hide that block and show the interest
 * rate instead. Tapping a row passes the loan as a Parcelable to a LoanPopupFragment, which the
 * owning LoansFragment shows through popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoansFragment;
import ru.taltavia.faktura.jur.utils.LoanUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class LoansAdapter extends RecyclerView.Adapter {
    public List<Loan> loans;
    public LayoutInflater inflater;

    /**
     * Must be a Fragment for the constructor and a LoansFragment when a row is tapped, or the
     * casts throw.
     */
    public ClickListener listener;

    @SuppressWarnings("EmptyMethod")
    public interface ClickListener {
    }

    public LoansAdapter(ClickListener listener, ArrayList<Loan> loans) {
        this.loans = loans;
        this.listener = listener;
        // The inflater is only created when the fragment already has a context, and
        // onCreateViewHolder needs it.
        final Fragment fragment = (Fragment) listener;
        if (fragment.getContext() != null) {
            inflater = LayoutInflater.from(fragment.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return loans == null ? 0 : loans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoanHolder loanHolder = (LoanHolder) holder;
        final Loan loan = loans.get(position);
        Context context = loanHolder.list.getContext();
        // Any non-empty close date marks the loan closed; a null or empty date means it is open.
        boolean closed = !TextUtils.isEmpty(loan.getCloseDate());
        loanHolder.icon.setEnabled(!closed);
        loanHolder.name.setText(loan.getName());
        loanHolder.list.setVisibility(closed ? View.GONE : View.VISIBLE);
        loanHolder.percent.setVisibility(closed ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so the click captures this row's loan; a recycled
        // holder has its old listener replaced.
        loanHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragment = (LoansFragment) listener;
                LoanPopupFragment popupFragment = new LoanPopupFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("loan_key", loan);
                popupFragment.setArguments(bundle);
                popupFragment.setPageNameExtra("credit-detail-page", null);
                fragment.popupClick(popupFragment);
            }
        });

        loanHolder.date.setText(context.getString(
                R.string.loan_contract_number, loan.getNumber(), loan.getDate()));

        // A missing currency gives an empty code, which is still passed to the sum formatter.
        String currencyCode = loan.getCurrency() != null ? loan.getCurrency().getCode() : "";

        // Both branches set visibility because holders are recycled. If only one of amount and
        // date is known, the whole next-payment block is hidden.
        if (!closed && loan.getNextPaymentAmount() != null && loan.getNextPaymentDate() != null) {
            String sumFirst = NumberUtils.formatSumCur(loan.getNextPaymentAmount(), currencyCode);
            loanHolder.sumFirstLayout.setVisibility(View.VISIBLE);
            loanHolder.sumTitleFirst.setVisibility(View.VISIBLE);
            loanHolder.sumFirst.setText(sumFirst);
            loanHolder.textFirst.setText(context.getString(
                    R.string.loan_amount_to_date, loan.getNextPaymentDate()));
        } else {
            loanHolder.sumTitleFirst.setVisibility(View.GONE);
            loanHolder.sumFirstLayout.setVisibility(View.GONE);
        }

        // The overdue total is formatted before the closed check; it is shown only for open loans
        // and only when the formatted text is non-empty.
        String sumSecond = NumberUtils.formatSumCur(
                LoanUtils.getAllOverdue(loan.getAdditionalInfo()), currencyCode);
        if (!closed && !TextUtils.isEmpty(sumSecond)) {
            loanHolder.sumTitleSecond.setVisibility(View.VISIBLE);
            loanHolder.sumSecond.setVisibility(View.VISIBLE);
            loanHolder.sumSecond.setText(sumSecond);
        } else {
            loanHolder.sumTitleSecond.setVisibility(View.GONE);
            loanHolder.sumSecond.setVisibility(View.GONE);
        }

        // Only closed loans fill the rate text; for open loans the percent view was already hidden
        // above.
        if (closed) {
            loanHolder.percent.setText(context.getString(R.string.loan_interest_rate) +
                    " " + NumberUtils.formatPercent(loan.getInterestRate()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoanHolder(inflater.inflate(R.layout.item_loan, parent, false));
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. The name_first and
     * name_second views serve as the titles of the two sum blocks.
     */
    public class LoanHolder extends RecyclerView.ViewHolder {
        public View icon;
        public TextView name;
        public TextView date;
        public ViewGroup list;
        public TextView percent;
        public View sumTitleFirst;
        public View sumFirstLayout;
        public View sumTitleSecond;
        public TextView textFirst;
        public TextView sumFirst;
        public TextView sumSecond;

        public LoanHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            list = itemView.findViewById(R.id.list);
            percent = itemView.findViewById(R.id.percent);
            sumTitleFirst = itemView.findViewById(R.id.name_first);
            sumTitleSecond = itemView.findViewById(R.id.name_second);
            sumFirst = itemView.findViewById(R.id.sum_first);
            sumFirstLayout = itemView.findViewById(R.id.sum_first_layout);
            textFirst = itemView.findViewById(R.id.text_first);
            sumSecond = itemView.findViewById(R.id.sum_second);
        }
    }
}

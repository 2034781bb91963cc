/*
 * Shows deposits in a RecyclerView with one card per deposit: its name, a close or planned-close
 * date and, for open deposits, one row per account with balance and interest rate. Binding stores
 * each Deposit as a view tag. A click climbs to the tag_deposit view, reads that tag and gives the
 * host fragment a DepositPopupFragment carrying the deposit. The listener passed in is used as a
 * Fragment for the inflater's context, and as a DepositsFragment when a card is clicked.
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

import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.DepositAccount;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.DepositPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.DepositsFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;

@SuppressWarnings("ALL")
public class DepositsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	public List<Deposit> deposits;
	/**
	 * Built once from the listener fragment's context, and left null if that fragment has no
	 * context yet.
	 */
	public LayoutInflater inflater;
	public ClickListener listener;

	public DepositsAdapter(ClickListener listener, ArrayList<Deposit> deposits) {
		this.deposits = deposits;
		this.listener = listener;
		// The listener doubles as the host fragment, so an implementation that is not a Fragment
		// fails here with ClassCastException.
		Fragment fragment = (Fragment) listener;
		if (fragment.getContext() != null) {
			inflater = LayoutInflater.from(fragment.getContext());
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return deposits == null ? 0 : deposits.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DepositHolder depositHolder = (DepositHolder) holder;

		Deposit deposit = deposits.get(position);
		Context context = depositHolder.list.getContext();
		// A non-empty close date is what marks a deposit closed; this flag drives the icon state,
		// which date is shown and whether account rows appear.
		boolean closed = !TextUtils.isEmpty(deposit.getCloseDate());

		// The card keeps its Deposit so onClick can recover it without tracking adapter positions.
		depositHolder.itemView.setTag(R.id.tag_req_key, deposit);

		depositHolder.icon.setEnabled(!closed);
		depositHolder.name.setText(deposit.getDisplayName());
		// A closed deposit shows its close date in deposit_close_date; an open one shows its
		// expiry date in deposit_planned_close_date; if the chosen date is empty the text is
		// cleared so a recycled card keeps no old date.
		String date = closed ? deposit.getCloseDate() : deposit.getExpiryDate();
		if (!TextUtils.isEmpty(date)) {
			depositHolder.date.setText(context.getString(closed ? R.string.deposit_close_date : R.string.deposit_planned_close_date, date));
		} else {
			depositHolder.date.setText("");
		}

		// Holders are recycled, so rows from the previously bound deposit must be removed first or
		// they would pile up.
		depositHolder.list.removeAllViewsInLayout();
		if (!closed) {
			List<DepositAccount> list = deposit.getDepositAccountsList();
			for (DepositAccount item : list) {
				if (item != null) {
					View.inflate(context, R.layout.props_sum_with_text, depositHolder.list);
					// View.inflate with a root attaches the row and returns the root, so the new
					// row is taken as the last child.
					View reqView = depositHolder.list.getChildAt(depositHolder.list.getChildCount() - 1);
					// A missing currency formats the sum with an empty code instead of failing.
					String currencyCode = item.getCurrency() != null ? item.getCurrency().getCode() : "";
					String sum = NumberUtils.formatSumCur(item.getCurrentAmount(), currencyCode);
					((TextView) reqView.findViewById(R.id.sum)).setText(sum);
					String rate = NumberUtils.formatPercent(item.getInterestRate());
					((TextView) reqView.findViewById(R.id.text)).setText(context.getString(R.string.deposit_rate, rate));
				}
			}
		}
		depositHolder.list.setVisibility(closed ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Stops at the view with id tag_deposit or at the top of the view hierarchy.
		while (!(v.getId() == R.id.tag_deposit) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		Deposit deposit = (Deposit) v.getTag(R.id.tag_req_key);
		DepositPopupFragment fragment = new DepositPopupFragment();
		Bundle bundle = new Bundle();
		// The deposit reaches the popup as a parcelable argument under deposit_key.
		bundle.putParcelable("deposit_key", deposit);
		fragment.setArguments(bundle);
		fragment.setPageNameExtra("deposit-detail-page", null);
		((DepositsFragment) listener).popupClick(fragment);
	}

	/**
	 * Declares no methods; it only types the listener, which onClick treats as a DepositsFragment.
	 */
	public interface ClickListener {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflateView = inflater.inflate(R.layout.item_deposit, parent, false);
		return new DepositHolder(inflateView, this);
	}

	public static class DepositHolder extends RecyclerView.ViewHolder {
		public View icon;
		public TextView name;
		public TextView date;
		public ViewGroup list;

		public DepositHolder(@NonNull View itemView, View.OnClickListener listener) {
			super(itemView);
			// Only the tag_deposit view gets the click listener, and the adapter itself is that
			// listener.
			itemView.findViewById(R.id.tag_deposit).setOnClickListener(listener);
			this.icon = itemView.findViewById(R.id.icon);
			this.name = itemView.findViewById(R.id.name);
			this.date = itemView.findViewById(R.id.date);
			this.list = itemView.findViewById(R.id.list);
		}
	}

}

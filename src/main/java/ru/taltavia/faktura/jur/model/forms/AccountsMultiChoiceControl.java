/*
 * A form control for choosing several accounts, with the selection kept as a list in an
 * AccountsAndCardsMultipleChooser. findViews builds the chooser and the views, and setAccountsInfo
 * supplies the products. A click opens SelectItemFragment in multi-choice mode, and the result
 * comes back through onItemsSelected. updateData switches the row between a placeholder, a
 * single-account view and a summary with a count. The control always reports itself as not
 * read-only, always validates as true and ignores default values.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.R$layout;
import ru.taltavia.faktura.jur.R$styleable;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.MultipleItemsViewHolder;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

public class AccountsMultiChoiceControl extends ValidateControl
		implements View.OnClickListener, SelectItemFragment.Listener, AccountsView {
	public AccountsAndCardsMultipleChooser multipleChooser;
	private ProductsSpinnerAdapter.ViewHolder viewHolder;
	private View container;
	private View decorativeSpinner;
	private View selectAnAccount;
	private View accountView;
	private MultipleItemsViewHolder multipleItemsViewHolder;
	private String searchHint;

	public AccountsMultiChoiceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the styled attribute at index 0 as the search hint, then recycles the TypedArray
		// as the framework requires.
		TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.AccountsMultiChoiceControl, 0, 0);

		searchHint = a.getString(0);

		a.recycle();
	}

	@Override
	public int getLayout() {
		return R.layout.form_account;
	}
	@Override
	public int getTitle() {
		return R.string.form_select_account;
	}

	@Override
	public void findViews() {
		multipleChooser = new AccountsAndCardsMultipleChooser(this);
		container = findViewById(R.id.container);
		container.setOnClickListener(this);
		decorativeSpinner = container.findViewById(R.id.decorative_spinner);
		selectAnAccount = container.findViewById(R.id.select_an_account);
		accountView = container.findViewById(R.id.account);
		viewHolder = new ProductsSpinnerAdapter.ViewHolder(accountView, false);
		multipleItemsViewHolder = new MultipleItemsViewHolder(findViewById(R.id.multi_items_container));
	}

	public List<Account> getAccounts() {
		return multipleChooser.selectedProducts;
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems getAdapter(SelectItemFragment fragment) {
		return new ProductsSpinnerAdapter<>(multipleChooser.productsList,
				multipleChooser.selectedProducts, fragment, R.string.operation_all_accounts,
				true, multipleChooser.restrictions);
	}

	@Override
	public String getDisplayValue() {
		if (multipleChooser.selectedProducts == null || multipleChooser.selectedProducts.isEmpty()) {
			return null;
		}
		int count = multipleChooser.selectedProducts.size();
		// One account shows its name. More than one shows the plural summary string, so a count of
		// 3 selects the plural form for 3 and inserts 3.
		return count == 1 ? multipleChooser.selectedProducts.get(0).getName() :
				getContext().getResources().getQuantityString(R.plurals.filter_accounts_selected, count, count);
	}

	@Override
	public View getFocusableView() {
		return container;
	}

	@Override
	public String getValue() {
		// The value is the string form of the whole selected list, or null when the selection is
		// empty.
		return multipleChooser.selectedProducts == null || multipleChooser.selectedProducts.isEmpty()
				? null
				: multipleChooser.selectedProducts.toString();
	}

	@Override
	public boolean isEmptyValueAllowed() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	public boolean isEmpty() {
		return multipleChooser.selectedProducts == null || multipleChooser.selectedProducts.isEmpty();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Bundle result = new Bundle();
		result.putInt("id", getId());
		if (fragment != null) {
			// Unlike the single-choice control, the result key does not include the field name.
			fragment.getParentFragmentManager().setFragmentResult(
					"controlAttached", result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId()== R.id.container) {
			// The product list must already be set through setAccountsInfo, because isEmpty is
			// called on it directly.
			boolean empty = multipleChooser.productsList.isEmpty();

			if (!empty) {
				BaseActivity root = (BaseActivity) fragment.getActivity();
				if (root != null) {
					// The true flag opens the selector in multi-choice mode.
					root.addToBackStack(SelectItemFragment.newInstance(fieldName, getId(), true), null);
				}
			}
		}
	}

	@Override
	public void onItemSelected(Object item) {
		Account accountPos = (Account) item;
	}

	@Override
	public void onItemsSelected(List items) {
		multipleChooser.setChosenProducts(items);
	}

	/**
	 * Replaces the products and clears the restrictions; the three-argument overload sets the
	 * products and the restrictions.
	 */
	public void setAccountsInfo(ArrayList<Account> productsList) {
		multipleChooser.productsList = productsList;
		multipleChooser.restrictions = null;
	}

	@Override
	public void setAccountsInfo(ArrayList<Account> productsList, ArrayList<AccountRestriction> restrictions, boolean needShowError) {
		multipleChooser.productsList = productsList;
		multipleChooser.restrictions = restrictions;
	}

	@Override
	public void setDefValue(String defValue) {
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		container.setOnClickListener(readOnly ? null : this);
		container.setClickable(!readOnly);
		decorativeSpinner.setVisibility(readOnly ? GONE : VISIBLE);
	}

	public void updateData(List<Account> positions) {
		// A non-null list replaces the selection by reference, so the chooser and the caller share
		// it. Null clears the existing list in place, which requires a current selection list.
		if (positions != null) {
			multipleChooser.selectedProducts = positions;
		} else {
			multipleChooser.selectedProducts.clear();
		}
		if (positions == null || positions.isEmpty()) {
			selectAnAccount.setVisibility(View.VISIBLE);
			accountView.setVisibility(View.GONE);
			decorativeSpinner.setVisibility(View.VISIBLE);
			multipleItemsViewHolder.hideData();
		} else if (positions.size() == 1) {
			selectAnAccount.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			decorativeSpinner.setVisibility(View.VISIBLE);
			viewHolder.setData(positions.get(0), false, false,
					R$layout.isAccountRestricted(positions.get(0), multipleChooser.restrictions));
			viewHolder.itemView.setTag(R.id.tag_req_key, positions);
			multipleItemsViewHolder.hideData();
		} else {
			selectAnAccount.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			decorativeSpinner.setVisibility(View.VISIBLE);
			// With several accounts, a summary with the count takes over and the single-account
			// fields are hidden.
			multipleItemsViewHolder.setData(R.string.card_account,
					R.plurals.filter_accounts_selected, positions.size());
			multipleItemsViewHolder.itemView.setTag(R.id.tag_req_key, positions);
			viewHolder.itemView.setSelected(false);
			viewHolder.name.setVisibility(View.GONE);
			viewHolder.number.setVisibility(View.GONE);
			viewHolder.current.setVisibility(View.GONE);
			viewHolder.restriction.setVisibility(View.GONE);
		}
		// The change event fires on every call, with no first-call suppression.
		onChangeEvent();
	}

	@Override
	public boolean validate() {
		return true;
	}

}

/*
 * A form control for choosing one account from a list kept in an AccountsAndCardsChooser. It shows
 * either the chosen account or a placeholder, sends the account id to the server and checks
 * whether a required value is missing. findViews builds the chooser and the views, so it must run
 * before any other call. setField and setAccountsInfo then feed the chooser. A click opens a
 * SelectItemFragment, which reads its list from getAdapter and hands the picked account back
 * through onItemSelected. updateData redraws the row and fires the change and validation events. A
 * pair of controls can be linked through relatedControl so that they do not hold the same account.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.R$layout;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;

public class AccountsControl extends ValidateControl implements View.OnClickListener,
		SelectItemFragment.Listener, AccountsView {
	private TextView fieldTitle;
	public AccountsAndCardsChooser chooser;
	private ProductsSpinnerAdapter.ViewHolder viewHolder;
	private boolean forceChangeEvent;
	private View container;
	private View decorativeSpinner;
	private View selectAnAccount;
	private View accountView;
	/**
	 * Counter that holds back the first data-change event in updateData. The first call tests 1 <
	 * 1, which is false, and leaves 0. Later calls test 0 < 1 or lower, which is true. So
	 * onChangeEvent is skipped once unless forceChangeEvent is set.
	 */
	private int updating = 1;
	private boolean isWriteOff;
	public AccountsControl relatedControl;
	private String fieldName;
	private AccountsControlValuesMode valuesMode;

	public interface OnAccountChangedListener {
		void onAccountChanged(Account account);
	}

	public AccountsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountsControl(Context context) {
		super(context, null, 0);
	}

	private int getAdapterEmptyTitle() {
		if (valuesMode instanceof AllowEmptyValues) {
			return ((AllowEmptyValues) valuesMode).getEmptyText();
		}
		// Used as the adapter's empty-item title when no AllowEmptyValues mode is set.
		return R.string.operation_all_accounts;
	}

	public boolean addEmptyValue() {
		// True only when the mode allows empty values and also asks for the empty item to be added
		// by hand.
		return valuesMode instanceof AllowEmptyValues &&
				((AllowEmptyValues)valuesMode).getAddEmptyValueManually();
	}

	public void addToAccountsRequestHelper(Fragment fragment) throws NoPayAccountsException {
		// Registers this control only when the fragment hosts an AccountsRequestHelper; otherwise
		// the call does nothing.
		if (fragment instanceof AccountsRequestHelper.Host) {
			((AccountsRequestHelper.Host)fragment).getAccountsRequestHelper().addView(this);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.form_account;
	}

	@Override
	public FieldToServer createFieldToServer() {
		String name = getReqKey();
		String value = getValue();
		// A field is sent only when both the request key and the selected account id are
		// non-empty. With no selection, getValue is null and the method returns null.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
			return new FieldToServer(name, value, Field.Type.ACCOUNT_SELECT.name());
		}
		return null;
	}
	@Override
	public int getTitle() {
		return R.string.form_select_account;
	}

	@Override
	public void findViews() {
		chooser = new AccountsAndCardsChooser(this);
		container = findViewById(R.id.container);
		container.setOnClickListener(this);
		decorativeSpinner = container.findViewById(R.id.decorative_spinner);
		selectAnAccount = container.findViewById(R.id.select_an_account);
		accountView = container.findViewById(R.id.account);
		fieldTitle = container.findViewById(R.id.field_name);
		viewHolder = new ProductsSpinnerAdapter.ViewHolder(accountView, false);
	}

	public Account getAccount() {
		return chooser.selectedProduct;
	}

	public long getAccountId() {
		return chooser.getAccountId();
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems getAdapter(SelectItemFragment fragment) {
		return new ProductsSpinnerAdapter<>(chooser.productsList,
				chooser.selectedProduct, fragment, getAdapterEmptyTitle(), chooser.restrictions);
	}

	@Nullable
	public Currency getCurrency() {
		return chooser.selectedProduct == null ? null : chooser.selectedProduct.getCurrency();
	}

	@Nullable
	public String getCurrencyCode() {
		Currency currency = getCurrency();
		return currency == null ? null : currency.getCode();
	}

	@Override
	public String getDisplayValue() {
		return chooser.selectedProduct != null ? chooser.selectedProduct.getName() : null;
	}

	@Override
	public View getFocusableView() {
		return container;
	}

	public Product getPayProduct() {
		return chooser.selectedProduct;
	}

	public int getProductsCount() {
		// A null first entry counts as a placeholder and is not counted. For example, [null, A, B]
		// gives 2 and [A, B] gives 2.
		return chooser.productsList == null || chooser.productsList.isEmpty() ? 0 :
				(chooser.productsList.get(0) == null ?
						chooser.productsList.size() - 1 : chooser.productsList.size());
	}

	public AccountComboboxType getType() {
		return chooser.type;
	}

	@Override
	public String getValue() {
		// The selected account's id as a decimal string, or null when nothing is chosen.
		return chooser.selectedProduct == null ? null : String.valueOf(chooser.selectedProduct.id);
	}

	@Override
	public void hideError(boolean animate) {
		super.hideError(animate);
		// Besides hiding the error, this restores the divider's normal background and doubles its
		// vertical scale.
		if (divider != null) {
			divider.setBackgroundResource(R.drawable.selectable_divider_bg);
			divider.setScaleY(2);
		}
	}

	public boolean isAllowEmptyValue() {
		return valuesMode instanceof AllowEmptyValues;
	}

	@Override
	public boolean isEmptyValueAllowed() {
		return valuesMode instanceof AllowEmptyValues;
	}

	public boolean isNotFilled() {
		return chooser.selectedProduct == null;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only state comes only from whether the container still has a click listener, which
		// setReadOnly removes or restores.
		return !container.hasOnClickListeners();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Bundle result = new Bundle();
		result.putInt("id", getId());
		if (fragment != null) {
			// Announces the attach through a fragment result whose key ends with fieldName and
			// whose bundle carries this view's id. Nothing is sent until a fragment is set.
			fragment.getParentFragmentManager().setFragmentResult(
					"controlAttached" + fieldName, result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.container) {
			// The selector opens only when there is at least one product; with a null or empty
			// list the click is ignored.
			boolean empty = chooser.productsList == null || chooser.productsList.isEmpty();

			if (!empty) {
				BaseActivity root = (BaseActivity) fragment.getActivity();
				if (root != null) {
					// The selector is opened in single-choice mode (false) and is identified by
					// this field's name and view id.
					root.addToBackStack(SelectItemFragment.newInstance(fieldName, getId(), false), null);
				}
			}
		}
	}

	@Override
	public void onItemSelected(Object item) {
		Account accountPos = (Account) item;
		// The chooser keeps the picked account; getAccount, getValue and getCurrency all read from
		// it afterwards.
		chooser.setChosenProduct(accountPos);
	}

	public void setAccountsInfo(ArrayList<Account> productsList, ArrayList<AccountRestriction> restrictions,
								boolean needShowError) throws NoPayAccountsException {
		chooser.setAccountsInfo(productsList, restrictions, needShowError);
	}

	public void setChooserType(AccountComboboxType type) {
		chooser.type = type;
	}

	@Override
	public void setDefValue(String defValue) {
		this.defValue = defValue;
		chooser.setDefaultValue(defValue);
	}

	@Override
	public void onItemsSelected(List items) {
	}

	@Override
	public void setField(Field field) {
		fieldName = field.getName();
		// fieldName and the chooser's ids are set before the base implementation runs, so both are
		// already in place during it.
		chooser.setIds(field.values);
		super.setField(field);
	}

	public void setForceChangeEvent(boolean forceChangeEvent) {
		this.forceChangeEvent = forceChangeEvent;
	}

	@Override
	public void setFragment(BaseFragment fragment) {
		super.setFragment(fragment);
		if (fragment instanceof FreeDocFormFragment) {
			((TextView) selectAnAccount).setText(fieldName);
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		container.setOnClickListener(readOnly ? null : this);
		container.setClickable(!readOnly);
		decorativeSpinner.setVisibility(readOnly ? GONE : VISIBLE);
		if (divider != null) {
			divider.setVisibility(readOnly ? GONE : VISIBLE);
		}
	}

	public void setRelatedControl(AccountsControl control) {
		relatedControl = control;
		// The link is made in both directions. When both controls hold the very same product
		// instance, the other control's default is cleared so the account is not chosen twice.
		relatedControl.relatedControl = this;

		Product currentProduct = getPayProduct();
		if (currentProduct != null && currentProduct == relatedControl.getPayProduct()) {
			//Снимаем тот же счет у связанного поля
			relatedControl.setDefValue(null);
		}
	}

	public void setSelectedWithAnimation(Account payProduct) {
		//Анимируем перевод счета
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "translationY", 0f, relatedControl.getBottom() - getBottom());
		animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The account is applied only when the animation ends, and the offset is then
				// reset so the view returns to its place in the layout.
				chooser.setCurrentSelectedEnforce(payProduct);
				setTranslationY(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animation.start();
	}

	public void setValuesMode(AccountsControlValuesMode mode) {
		valuesMode = mode;
	}

	public void setWriteOff(boolean writeOff) {
		isWriteOff = writeOff;
	}

	public void updateData(Account position, boolean animateArrow, boolean callDataChanged) {

		// Clickability, taken from the click listener, decides whether the spinner arrow and the
		// divider are shown for a selected account.
		boolean clickable = container.hasOnClickListeners();

		if (position == null) {
			if(animateArrow) {
				// With no account, animateArrow set and a REQUIRED validator present, the fragment
				// is told there are no payment accounts. The fragment must implement
				// AccountsRequestHelper.Host here because it is cast without a check.
				if (validators != null && !validators.isEmpty() &&
						validators.stream().filter(validator -> validator.getType() == Validator.ValidatorType.REQUIRED)
								.findFirst().isPresent()) {
					((AccountsRequestHelper.Host) fragment).onAccountsLoaded(R.string.no_payment_accounts);
				}
			}
			selectAnAccount.setVisibility(View.VISIBLE);
			accountView.setVisibility(View.GONE);
			decorativeSpinner.setVisibility(View.VISIBLE);
			// In an empty-allowed mode, the placeholder shows the mode's own empty text instead of
			// its default.
			if (valuesMode instanceof AllowEmptyValues) {
				AllowEmptyValues allowEmptyValues = (AllowEmptyValues) valuesMode;
				int emptyText = allowEmptyValues
						.getEmptyText();
				((TextView) selectAnAccount).setText(emptyText);
			}
		} else {
			selectAnAccount.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			decorativeSpinner.setVisibility(clickable ? View.VISIBLE : GONE);
			viewHolder.setData(position, false, false, R$layout.isAccountRestricted(position, chooser.restrictions));
			// The shown account is stored as a tag on the row view under the request-key id.
			viewHolder.itemView.setTag(R.id.tag_req_key, position);
			if (fieldTitle != null) {
				fieldTitle.setVisibility(fragment instanceof FreeDocFormFragment ?
						View.VISIBLE :
						View.GONE);
				fieldTitle.setText(fieldName);
			}

		}


		if (divider != null) {
			divider.setVisibility(clickable ? VISIBLE : GONE);
		}

		if (callDataChanged) {
			// Only write-off controls notify the fragment, and they may pass a null account.
			if (isWriteOff && fragment instanceof OnAccountChangedListener) {
				((OnAccountChangedListener) fragment).onAccountChanged(position);
			}
			validateOnlyAccount();
			if (updating-- < 1 || forceChangeEvent) {
				onChangeEvent();
			}
		}

	}

	@Override
	public boolean validate() {
		return validateOnlyAccount();
	}

	public final boolean validateOnlyAccount() {
		// When checkValidators passes, the first REQUIRED validator met while nothing is selected
		// shows its message and fails. In every other case the error is hidden without animation
		// and the result is true.
		if (checkValidators()) {
			for (Validator validator : validators) {
				if (validator.getType() == Validator.ValidatorType.REQUIRED && isNotFilled()) {
					showError(Validator.getRequiredMessage(validator.getMessage(), getContext()));
					return false;
				}
			}
		}
		hideError(false);
		return true;
	}
}

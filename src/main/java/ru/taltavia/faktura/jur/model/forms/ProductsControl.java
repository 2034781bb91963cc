/*
 * Form control for choosing one deposit, loan or card, by field type, from the lists a
 * ProductsFormFragment holds. It shows the choice through a ProductsSpinnerAdapter view holder and
 * sends the product id to the server. getProducts loads the list lazily and caches it. That first
 * load also picks a starting product (the default id, else the first one) and locks the control
 * when only one product exists. Clicking the container opens a SelectItemFragment, whose pick
 * returns through onItemSelected. A click listener on the container marks the control editable,
 * and isReadOnly, setProduct and setReadOnly all rely on it.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.R$layout;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.ProductsFormFragment;

/**
 * Form control for selecting a deposit, loan or card.
 */
public class ProductsControl extends ValidateControl implements View.OnClickListener, SelectItemFragment.Listener {

    private TextView fieldTitle;
    private View container;
    private View productView;
    private View spinner;
    private TextView selectAnProduct;
    /**
     * Allowed entries from the field definition; passed with the fragment's list to
     * R$layout.getProductsByIds.
     */
    private ArrayList<SelectItem> values;
    private Field.Type type;
    /**
     * Stays null until the fragment is a ProductsFormFragment, so earlier getProducts calls return
     * null and later ones retry.
     */
    private ArrayList<Product> products;
    private Product currentProduct;
    private ProductsSpinnerAdapter.ViewHolder viewHolder;
    private String fieldName;

    public ProductsControl(Context context) {
        super(context, null, 0);
    }

    public int getLayout() {
        return R.layout.form_account;
    }

    private ArrayList<Product> getProducts() {
        if (products == null && fragment instanceof ProductsFormFragment) {
            ProductsFormFragment productsFragment = (ProductsFormFragment) fragment;
            ArrayList<Product> source;
            // setField must have set type first, because a switch on a null enum throws
            // NullPointerException.
            switch (type) {
                case DEPOSIT_SELECT:
                    source = productsFragment.deposits;
                    break;
                case LOAN_SELECT:
                    source = productsFragment.loans;
                    break;
                case CARD_SELECT:
                    source = productsFragment.cards;
                    break;
                default:
                    source = null;
                    break;
            }
            products = R$layout.getProductsByIds(source, values);
            // setProduct(defValue) calls getProducts again, but products is already assigned, so
            // it gets the cache rather than recursing. A default id not in the list selects
            // nothing, and no fallback to the first product happens in that case.
            if (currentProduct == null && !products.isEmpty()) {
                if (!TextUtils.isEmpty(defValue)) {
                    setProduct(defValue);
                } else {
                    setProduct(products.get(0));
                }
                // With one option there is nothing to choose, so the control locks, which drops
                // the listener and hides the spinner arrow.
                if (products.size() == 1) {
                    setReadOnly(true);
                }
            }
        }
        return products;
    }

    @Override
    public @Nullable
    FieldToServer createFieldToServer() {
        String reqKey = getReqKey();
        String value = getValue();
        // The request needs both a key and a selected product id; the field type's enum name goes
        // along as the third value.
        if (TextUtils.isEmpty(reqKey) || TextUtils.isEmpty(value))
            return null;
        return new FieldToServer(reqKey, value, type.name());
    }

    @Override
    public void findViews() {
        container = findViewById(R.id.container);
        container.setOnClickListener(this);
        spinner = container.findViewById(R.id.decorative_spinner);
        selectAnProduct = container.findViewById(R.id.select_an_account);
        productView = container.findViewById(R.id.account);
        fieldTitle = container.findViewById(R.id.field_name);

        // One holder bound to productView is reused; setProduct rebinds it on each selection.
        viewHolder = new ProductsSpinnerAdapter.ViewHolder(productView, false);
    }

    @Override
    public SelectItemFragment.AdapterWithSelectedItems getAdapter(SelectItemFragment selectItemFragment) {
        // currentProduct is passed so the selection list can mark the current choice.
        return new ProductsSpinnerAdapter<>(getProducts(), currentProduct, selectItemFragment, 0, null);
    }

    @Override
    public String getDisplayValue() {
        return currentProduct != null ? currentProduct.getListTitle(getContext()) : null;
    }

    @Override
    public View getFocusableView() {
        return container;
    }

    @Override
    public int getTitle() {
        if (type != null) {
            switch (type) {
                case DEPOSIT_SELECT:
                    return R.string.form_select_deposit;
                case LOAN_SELECT:
                    return R.string.form_select_loan;
                case CARD_SELECT:
                    return R.string.form_select_card;
                default:
                    break;
            }
        }
        return R.string.select_value;
    }

    @Override
    public String getValue() {
        return currentProduct != null ? currentProduct.getProductId() : null;
    }

    @Override
    public boolean isReadOnly() {
        // Derived from the listener instead of a flag, so it follows both findViews' registration
        // and setReadOnly.
        return !container.hasOnClickListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Publishes this view's id under "controlAttached" so the parent fragment manager's
        // listener learns the control is attached.
        Bundle result = new Bundle();
        result.putInt("id", getId());
        if (fragment != null)
            fragment.getParentFragmentManager().setFragmentResult("controlAttached", result);
    }

    @Override
    public void onClick(View v) {
        final ArrayList<Product> products = getProducts();
        // The picker opens only from the container and only when at least one product exists;
        // fragment is dereferenced here without a null check.
        if ((v.getId() == R.id.container) && products != null && !products.isEmpty()) {
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            if (activity != null)
                activity.addToBackStack(SelectItemFragment.newInstance(fieldName, getId(), false), null);
        }
    }

    @Override
    public void onItemsSelected(List objects) {

    }

    @Override
    public void onItemSelected(Object object) {
        this.setProduct((Product) object);
        // Fires after setProduct so change listeners read the new value.
        onChangeEvent();
    }

    @Override
    public void setDefValue(String defValue) {
        this.defValue = defValue;
        // Looks the id up through getProducts, which may trigger the lazy load; an id not in the
        // list keeps the current selection.
        setProduct(defValue);
    }

    @Override
    public void setField(Field field) {
        // Stored before super.setField; getTitle below needs type to pick the prompt text.
        this.values = field.values;
        this.type = field.getType();
        this.fieldName = field.getName();
        super.setField(field);
        selectAnProduct.setText(getTitle());
    }

    @Override
    public void setFragment(BaseFragment fragment) {
        super.setFragment(fragment);
        // Free document forms use the field name as the prompt instead of the type-specific text.
        if (fragment instanceof FreeDocFormFragment)
            selectAnProduct.setText(fieldName);
    }

    public void setProduct(Product product) {
        // Captured before any view change. A null product brings back the prompt and arrow. A
        // product is bound to the holder, with the arrow hidden in read-only mode.
        boolean isReadOnlyMode = !container.hasOnClickListeners();
        currentProduct = product;

        if (product == null) {
            selectAnProduct.setVisibility(View.VISIBLE);
            productView.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        } else {
            selectAnProduct.setVisibility(View.GONE);
            productView.setVisibility(View.VISIBLE);
            spinner.setVisibility(isReadOnlyMode ? View.GONE : View.VISIBLE);
            viewHolder.setData(product, false, false, false);
            viewHolder.itemView.setTag(R.id.tag_req_key, product);
            if (fieldTitle != null) {
                fieldTitle.setVisibility(fragment instanceof FreeDocFormFragment
                        ? View.VISIBLE : View.GONE);
                fieldTitle.setText(fieldName);
            }
        }
        if (divider != null)
            divider.setVisibility(isReadOnlyMode ? View.GONE : View.VISIBLE);
        // Revalidating here clears a required-field error as soon as a product is set.
        validateOnlyProduct();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Removing the listener is itself the read-only state that isReadOnly and setProduct read.
        if (readOnly)
            container.setOnClickListener(null);
        else {
            container.setOnClickListener(this);
        }
        container.setClickable(!readOnly);
        spinner.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        if (divider != null)
            divider.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean validate() {
        return validateOnlyProduct();
    }

    public final boolean validateOnlyProduct() {
        // Only the REQUIRED rule is checked, against currentProduct; every other validator type
        // passes. Success hides any shown error.
        if (checkValidators()) {
            for (Validator validator : validators) {
                if (validator.getType() == Validator.ValidatorType.REQUIRED && currentProduct == null) {
                    showError(Validator.getRequiredMessage(validator.getMessage(), getContext()));
                    return false;
                }
            }
        }
        hideError(false);
        return true;
    }

    public boolean isEmptyValueAllowed() {
        return false;
    }

    private void setProduct(String productId) {
        ArrayList<Product> products = getProducts();
        // Exact id match with the first hit selected; an empty id or a null list changes nothing.
        if (!TextUtils.isEmpty(productId) && products != null) {
            for (Product product : products) {
                if (productId.equals(product.getProductId())) {
                    setProduct(product);
                    break;
                }
            }
        }
    }

}

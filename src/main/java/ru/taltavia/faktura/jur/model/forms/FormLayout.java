/*
 * Builds a vertical form from a list of Field descriptions, turning each field type into its
 * control view and appending it to this layout, then reads the entered data back out. createForm
 * clears the previous form and calls createFieldControl for each field, which recurses into
 * containers and sends every control through setupControl; it then tells each control the form is
 * complete. Views added before fixValidatePosition form a fixed header that clearForm keeps.
 * Container state is saved on clearing and restored on rebuild by request key. Lookups such as
 * getControl, getFields and the payee and mode queries all walk the child views and match the
 * request key tag.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.FormFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class FormLayout extends LinearLayout implements FormParameters {
    /**
     * Saved state of each container, keyed by its request key. clearForm fills it, and it is read
     * back when a container with the same key is rebuilt, so that state survives a form rebuild.
     */
    private Bundle containerStates = new Bundle();
    /**
     * First account selector of a transfer form: it is marked write-off, and every later account
     * selector is passed to it as related. Reset only at the start of createForm.
     */
    private AccountsControl firstControl;
    /**
     * Child index where the form's own views start; views below it are kept by clearForm and
     * ignored by isEmpty. Set by fixValidatePosition.
     */
    private int validateFormPosition;
    /**
     * Last view appended, or null after a container; labels use it to pick their top padding, and
     * non-editable text controls receive it when constructed.
     */
    private View lastView;
    /**
     * Number of account selectors created for a transfer form, checked in createForm.
     */
    private int accountsCount;
    /**
     * True while the form is cleared or rebuilt; createForm leaves it set, so it stays true until
     * setUpdating(false) or the next clearForm.
     */
    private boolean isUpdating;
    /**
     * Request key of the write-off account selector, used by getCurrency; cleared by clearForm.
     */
    private String payReqKey;
    /**
     * Request key of the control the user was on when stealNextAction ran; setupControl refocuses
     * the control with this key when the form is rebuilt.
     */
    private String focusedKey;
    private boolean isNewContragentMode;

    public FormLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Binds the field and fragment, gives the control a fresh view id, adds it at the end with
     * side margins and records it as lastView. If the control carries the remembered focused key,
     * it takes focus and shows the keyboard, which puts the user back in place after a rebuild.
     */
    public final ValidateControl setupControl(ValidateControl control, Field field, FormFragment fragment) {
        control.setField(field);
        control.setFragment(fragment);
        control.setId(generateViewId());
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.rightMargin = params.leftMargin = Metrics.EDGE_MARGIN;
        addView(control, params);
        if (focusedKey != null && focusedKey.equals(control.getReqKey()))
            UiUtilsKt.requestFocusAndShowKeyboard(control.getFocusableView());
        lastView = control;
        return control;
    }

    /**
     * Remembers the current control's key for refocusing, then returns the
     * changeEventOnFocusLosing result of the child that now has focus. It returns false when
     * nothing is focused or the focused child is not a ValidateControl.
     */
    public boolean stealNextAction(ValidateControl currentControl) {
        focusedKey = currentControl.getReqKey();
        final View focusedView = getFocusedChild();
        if (focusedView instanceof ValidateControl) {
            ValidateControl focusedControl = ((ValidateControl) focusedView);
            return focusedControl.changeEventOnFocusLosing();
        }
        return false;
    }

    /**
     * Removes views from the last one down to validateFormPosition, so header views stay; with a
     * position of 3 and 8 children, indices 7 to 3 are removed. Containers save their state first
     * so a rebuild can restore it.
     */
    public void clearForm() {
        isUpdating = true;
        for (int i = getChildCount() - 1; i >= validateFormPosition; --i) {
            View child = getChildAt(i);
            if (child instanceof ContainerControl) {
                ContainerControl containerControl = (ContainerControl) child;
                containerStates.putParcelable(containerControl.getReqKey(), containerControl.onSaveInstanceState());
            }
            removeViewAt(i);
        }
        payReqKey = null;
        isUpdating = false;
    }

    /**
     * Creates the control for one field, adds it to this layout and returns it. Labels are added
     * as plain views and return null through the final return. Container fields recurse, so their
     * child controls are added to this layout as siblings after the container.
     */
    public final ValidateControl createFieldControl(Field f, FormFragment fragment) throws NoPayAccountsException {
        final boolean isTransfer = fragment instanceof TransferFragment;
        switch (f.getType()) {
            case ACCOUNT_SELECT: {
                AccountsControl accountsControl = new AccountsControl(getContext());
                // In a transfer, the first account selector becomes the write-off one and supplies
                // payReqKey; each later one is handed to it as its related control.
                if (isTransfer) {
                    accountsCount++;
                    if (firstControl == null) {
                        payReqKey = f.getRequestKey();
                        firstControl = accountsControl;
                        firstControl.setWriteOff(true);
                    } else {
                        firstControl.setRelatedControl(accountsControl);
                    }
                }
                setupControl(accountsControl, f, fragment);
                accountsControl.addToAccountsRequestHelper(fragment);
                return accountsControl;
            }
            case DEPOSIT_SELECT:
            case LOAN_SELECT:
            case CARD_SELECT: {
                ProductsControl productsControl = new ProductsControl(getContext());
                setupControl(productsControl, f, fragment);
                return productsControl;
            }
            case SUM: {
                TransferTextboxControl textboxControl = new TransferTextboxControl(getContext());
                setupControl(textboxControl, f, fragment);
                return textboxControl;
            }
            case DATE: {
                PeriodControl textboxControl = new PeriodControl(getContext(), null);
                setupControl(textboxControl, f, fragment);
                return textboxControl;
            }
            case COMBOBOX:
            case COMBOBOX_WITH_PICTURE: {
                ComboboxControl control = new ComboboxControl(getContext(), null);
                setupControl(control, f, fragment);
                return control;
            }
            case RADIOBUTTON: {
                RadiobuttonControl control = new RadiobuttonControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            case CHECKBOX: {
                CheckboxControl control = new CheckboxControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            case AGREEMENT: {
                AgreementControl control = new AgreementControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            case SEARCH_FIELD: {
                SearchItemControl control = new SearchItemControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            case MASKED_TEXT: {
                MaskControl control = new MaskControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            case LABEL: {
                // Labels become a plain title view rather than a ValidateControl.
                View view = inflate(getContext(), R.layout.form_title, null);
                // Top padding is reduced by the field bottom padding when a view precedes the
                // label. It is reduced by the edge margin when the label is first or follows a
                // container.
                int paddingTop = Metrics.getDimensionPixelSize(lastView != null
                        ? R.dimen.field_bottom_padding : R.dimen.edge_margin);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() - paddingTop,
                        view.getPaddingRight(), view.getPaddingBottom());
                ((TextView) view.findViewById(R.id.title)).setText(f.getName());

                // The key and group tags let setFieldVisibilityAction show or hide the label by
                // its key or its group.
                view.setTag(R.id.tag_req_key, f.getRequestKey());
                view.setTag(R.id.tag_req_group_key, f.getRequestGroupKey());
                view.setId(generateViewId());
                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.rightMargin = params.leftMargin = Metrics.EDGE_MARGIN;
                addView(view, params);
                lastView = view;
                break;
            }
            case CONTAINER: {
                ContainerControl control = new ContainerControl(getContext());
                // The container is added before its children, so the child controls created below
                // follow it in this layout.
                setupControl(control, f, fragment);
                if (f.getFields() != null) {
                    ArrayList<ValidateControl> controls = new ArrayList<>(f.getFields().size());
                    for (Field field : f.getFields()) {
                        // Child labels return null and are not passed to the container.
                        ValidateControl c = createFieldControl(field, fragment);
                        if (c != null) controls.add(c);
                    }
                    // Restores any state clearForm saved for this key before the children are
                    // handed over; on a first build the bundle has no entry for the key.
                    control.onRestoreInstanceState(containerStates.getParcelable(control.getReqKey()));
                    control.setControls(controls, f.getFields());

                    // draw line delimiter
                    View mLineView = new View(getContext());
                    mLineView.setBackgroundResource(R.color.header_bg);
                    mLineView.setId(View.generateViewId());
                    // The divider is full width and 10 dp tall, sits 12 dp below the last child,
                    // and is added only when the container has a field list.
                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT, Metrics.dpToPx(10));
                    params.topMargin = Metrics.dpToPx(12);
                    addView(mLineView, params);
                }
                // Clearing lastView makes a following label use the edge margin padding, as at the
                // top of the form.
                lastView = null;
                return control;
            }
            case NON_EDITABLE_ZONE_TEXT: {
                // Receives the view added just before it.
                NonEditableZoneTextControl control =
                        new NonEditableZoneTextControl(getContext(), lastView);
                setupControl(control, f, fragment);
                return control;
            }
            case BUTTON: {
                ButtonControl control = new ButtonControl(getContext());
                setupControl(control, f, fragment);
                return control;
            }
            default: {
                // Every other field type is a text field. The key payeeInn, matched ignoring case,
                // gets an InnFieldControl when the current bank's settings enable client checks.
                Bank bank = BanksHelper.getCurrentBank();
                boolean showClientCheck = bank != null && bank.getSettings() != null &&
                        bank.getSettings().isShowClientCheck();
                if (showClientCheck && "payeeInn".equalsIgnoreCase(f.getRequestKey())) {
                    InnFieldControl control = new InnFieldControl(getContext());
                    control.setFormHost(fragment);
                    // The fragment keeps the control as its report result listener, and the
                    // control reaches the fragment's view model through the form host.
                    fragment.reportResultListener = control;
                    setupControl(control, f, fragment);
                    return control;
                } else {
                    ValidateControl control;
                    // Read-only fields are shown as plain text, the rest as an editable text box.
                    if (f.isReadOnly()) {
                        control = new TextControl(getContext());
                    } else {
                        control = new TextboxControl(getContext(), null);
                    }
                    setupControl(control, f, fragment);
                    return control;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the form: clears the previous one, then creates a control for every field that has
     * a type, skipping null entries. A null or empty form only clears.
     */
    public void createForm(Form form, FormFragment fragment) throws NoPayAccountsException {
        clearForm();
        if (form != null && form.getFields() != null && !form.getFields().isEmpty()) {
            isUpdating = true;
            firstControl = null;
            final boolean isTransfer = fragment instanceof TransferFragment;
            accountsCount = 0;
            for (Field f : form.getFields()) {
                if (f == null || f.getType() == null) continue;
                createFieldControl(f, fragment);
            }
            // A transfer with exactly two account selectors needs the first one's chooser to offer
            // two different products. Otherwise it throws with the no-transfer-accounts message;
            // by then the controls are already added and isUpdating is still true.
            if (isTransfer && accountsCount == 2 && !firstControl.chooser.hasAtLeastTwoDifferentProducts()) {
                throw new NoPayAccountsException(
                        getContext().getString(R.string.no_transfer_accounts));
            }
            // Runs only after every control exists, and reaches each direct ValidateControl child,
            // header ones included.
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child instanceof ValidateControl) {
                    ((ValidateControl) child).dispatchFormCreated();
                }
            }
        }
    }

    /**
     * Marks every view present now as a fixed header that clearForm keeps; header views must be
     * added before this call and before createForm.
     */
    public void fixValidatePosition() {
        validateFormPosition = getChildCount();
    }

    @SuppressWarnings("WeakerAccess")
    public ValidateControl getControl(String key) {
        if (key == null || key.isEmpty()) return null;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (key.equals(child.getTag(R.id.tag_req_key))) return ((ValidateControl) child);
        }
        return null;
    }

    public Currency getCurrency() {
        // Currency of the write-off account selector, or null when the form has none, since a null
        // payReqKey finds no control.
        AccountsControl c = (AccountsControl) getControl(payReqKey);
        return c != null ? c.getCurrency() : null;
    }

    @Override
    public ArrayList<FieldToServer> getFields() {
        final ArrayList<FieldToServer> outData = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            if (!(child instanceof ValidateControl)) continue;
            if (child instanceof ContainerControl) {
                outData.addAll(((ContainerControl) child).createFieldsToServer());
            } else {
                FieldToServer dataToServer = ((ValidateControl) child).createFieldToServer();
                if (dataToServer != null) outData.add(dataToServer);
            }
        }
        return outData;
    }

    private static final String PAYEE_NAME_FIELD = "payee";

    /**
     * Tries sources in order: the payee control's value; the payeeId control's stored value parsed
     * as a JSON SelectItem, of whose name only the first line is kept; the accountTo selector's
     * account name with number; otherwise null.
     */
    public String getPayeeValue() {
        ValidateControl payeeControl = getControl(PAYEE_NAME_FIELD);
        if (payeeControl != null) {
            return payeeControl.getValue();
        }
        ValidateControl payeeIdControl = getControl("payeeId");
        if (payeeIdControl != null) {
            String contractorInfoString = payeeIdControl.getFakeServerValue();
            SelectItem selectItem = null;
            try {
                selectItem = new Gson().fromJson(contractorInfoString, SelectItem.class);
            } catch (JsonSyntaxException ignored) { }
            if (selectItem != null) {
                return selectItem.name.split("\n")[0];
            }
        }
        ValidateControl accountToControl = getControl("accountTo");
        if (accountToControl instanceof AccountsControl) {
            Account transferAccount = ((AccountsControl) accountToControl)
                    .getAccount();
            if (transferAccount != null) {
                return transferAccount.getNameWithNumber();
            }
        }
        return null;
    }

    public Account getPayerAccount() {
        // The payerAccountId selector takes precedence over accountFrom; returns null when neither
        // exists.
        AccountsControl contractorsAccountControl =
                (AccountsControl) getControl("payerAccountId");
        if (contractorsAccountControl != null) {
            return contractorsAccountControl.getAccount();
        }

        AccountsControl bankAccountControl =
                (AccountsControl) getControl("accountFrom");
        if (bankAccountControl != null) {
            return bankAccountControl.getAccount();
        }

        return null;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setFieldVisibilityAction(SelectAction action) {
        // Shows or hides every child whose key tag equals the action's request key, or whose group
        // tag equals its group key. A null action changes nothing.
        for (int i = getChildCount() - 1; action != null && i >= 0; --i) {
            View child = getChildAt(i);
            String fieldId = action.requestKey;
            if (fieldId != null && fieldId.equals(child.getTag(R.id.tag_req_key))) {
                child.setVisibility(action.visible ? VISIBLE : GONE);
            }
            String groupID = action.requestGroupKey;
            if (groupID != null && groupID.equals(child.getTag(R.id.tag_req_group_key))) {
                child.setVisibility(action.visible ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public String getSearchPayeeResultType() {
        ValidateControl control = getControl("payeeSearchByInn");
        if (!(control instanceof SearchItemControl))
            return null;
        SearchItemControl itemControl = (SearchItemControl) control;
        return itemControl.getSearchPayeeResultType();
    }

    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    @Override
    public boolean isNewContragentMode() {
        ValidateControl contragentControl = getControl("contragentSearchButton");
        if (contragentControl instanceof ButtonControl) {
            ButtonControl buttonControl = (ButtonControl) contragentControl;
            Boolean isNewItem = buttonControl.isNewItemMode();
            if (isNewItem != null) {
                isNewContragentMode = isNewItem;
            }
        }
        ValidateControl control = getControl("payeeSearchByInn");
        if (control instanceof SearchItemControl) {
            SearchItemControl itemControl = (SearchItemControl) control;
            Boolean isNewItem = itemControl.isNewItemMode();
            if (isNewItem != null) {
                isNewContragentMode = isNewItem;
            }
        }
        return isNewContragentMode;
    }

    @Override
    public boolean isNewContragentSelected() {
        ValidateControl control = getControl("payeeSearchByInn");
        ValidateControl control2 = getControl("contragentSearchButton");
        return (control instanceof SearchItemControl && ((SearchItemControl) control).isNewItemSelected())
                || (control2 instanceof ButtonControl && ((ButtonControl) control2).isNewItemSelected());
    }

    @Override
    public boolean isNewKbkMode() {
        ValidateControl control = getControl("budgetKbk");
        if (!(control instanceof SearchItemControl))
            return true;
        SearchItemControl itemControl = (SearchItemControl) control;
        return itemControl.isNewItemModeSet();
    }

    @Override
    public boolean isNewOktmoMode() {
        ValidateControl control = getControl("budgetOktmo");
        if (!(control instanceof SearchItemControl))
            return true;
        SearchItemControl itemControl = (SearchItemControl) control;
        return itemControl.isNewItemModeSet();
    }

    /**
     * True when nothing beyond the fixed header views is present.
     */
    public boolean isEmpty() {
        return getChildCount() <= validateFormPosition;
    }
}

/*
 * Loads and submits a payment form, choosing how to load it from the arguments: an existing
 * payment by id for copy or edit, a new form by type (rebuilt from a stored draft if there is
 * one), a template, or a motion. On a button click it sends a TransferRequest that carries
 * confirmation details, and it may also send a CommissionRequest so the fee can be shown on the
 * confirmation. hasEnoughConfirmationInfo and onCommissionReceived share isCommissionReady and
 * confirmBundle: if the commission is already in, the confirmation goes ahead; otherwise the
 * bundle waits until the commission arrives. Unfinished new payments are kept as drafts in
 * PaymentDraftStorage, and TransferListener removes the draft once an action is confirmed.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CommissionRequest;
import ru.taltavia.faktura.jur.api.network.request.PaymentFormRequest;
import ru.taltavia.faktura.jur.api.network.request.TransferRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountSettings;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.CommissionInfo;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.TransferConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ButtonControl;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.SearchItemControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class TransferFragment extends ProductsFormFragment implements CommissionInfo.Listener {

    /**
     * DRAFT_KEY is used in two bundles: in the arguments it holds the PaymentDraft, and in saved
     * instance state it holds initialFields.
     */
    private static final String TYPE_KEY = "type_key";
    private static final String ACTION_KEY = "action_key";
    private static final String PAYMENT_ID_KEY = "payment_id_key";
    private static final String DRAFT_KEY = "draft";
    private static final String TEMPLATE_ID_KEY = "template_id_key";
    private static final String PAYMENT_NUMBER_KEY = "payment_number_key";
    private static final String CONFIRMED_ACTION_KEY = "confirmed_action_key";

    /**
     * True when the confirmation need not wait for a commission. onClick sets it,
     * onCommissionReceived sets it to true, and both confirmation paths reset it to false after
     * use.
     */
    public boolean isCommissionReady;

    /**
     * The last commission result, or null when there is none or the commission request ended in a
     * custom error.
     */
    public CommissionInfo commissionInfo;

    /**
     * A copy of the confirmation bundle, held while the commission is still pending so
     * onCommissionReceived can show it later.
     */
    public Bundle confirmBundle;

    /**
     * Taken from the payer account's settings in onAccountChanged; false when there is no account
     * or no settings.
     */
    public boolean isCommissionRequired;

    /**
     * The form's fields as first laid out. saveDraft compares against them so an untouched form
     * makes no draft, and they survive recreation through saved state.
     */
    public ArrayList<FieldToServer> initialFields;
    /**
     * Set after a successful saveDraft so onSaveInstanceState and onStop do not store the same
     * draft twice.
     */
    public boolean isDraftSaved;

    public static Fragment newInstance(PaymentType type) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, type.name());
        fragment.setArguments(args);
        // The page name suffix is the lowercase enum name of the payment type.
        fragment.setPageNameExtra("payment-form-page", type.name().toLowerCase());
        return fragment;
    }

    /**
     * number is the existing payment's number; it is formatted into the confirmation details when
     * the form is submitted.
     */
    public static Fragment newInstance(Action action, long id, String number) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putString(ACTION_KEY, action.name());
        args.putLong(PAYMENT_ID_KEY, id);
        args.putString(PAYMENT_NUMBER_KEY, number);
        fragment.setArguments(args);
        fragment.setPageNameExtra("payment-form-page", action.name().toLowerCase());
        return fragment;
    }

    public static Fragment newTemplateInstance(long templateId) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putLong(TEMPLATE_ID_KEY, templateId);
        fragment.setArguments(args);
        fragment.setPageNameExtra("payment-form-page", "by-template");
        return fragment;
    }

    @Nullable
    @Override
    public Request getFormParamsRequest() {
        Action action = getPaymentAction();
        if (action == Action.COPY || action == Action.EDIT) {
            // Bundle.getLong without a default gives 0 when the key is absent, so -1 only comes
            // from missing arguments.
            long id = getArguments() != null ? getArguments().getLong(PAYMENT_ID_KEY) : -1;
            return new PaymentFormRequest("json/paymentForm/" + id);
        } else {
            PaymentType type = getPaymentType();
            if (type != null) {
                PaymentDraft draft = null;
                if (getArguments() != null) {
                    draft = getArguments().getParcelable(DRAFT_KEY);
                }
                if (draft != null) {
                    // A stored draft rebuilds the form from the draft's saved values, not from a
                    // blank form.
                    return PaymentFormRequest.onChangedForm(type, draft, lastParamName);
                }
                Request request = new PaymentFormRequest("json/paymentForm/" + type.url);
                request.appendParameter("bankId", BanksHelper.getCurrentBankId());
                request.appendParameter("curOrgId", BanksHelper.getCurrentOrgId());
                return request;

            } else {
                if (getTemplateId() != -1) {
                    Request request = new PaymentFormRequest("json/paymentForm/getByTemplate");
                    request.appendParameter("docId", getTemplateId());
                    request.appendParameter("clientId", BanksHelper.getCurrentOrgId());
                    return request;
                } else if (getMotionId() != -1) {
                    // Defaults to -1 when the arguments have no account id.
                    long accountId = getArguments() != null ? getArguments().getLong("json/getAccount", -1) : -1;
                    Request request = new PaymentFormRequest("json/paymentForm/getByMotion");
                    request.appendParameter("docId", getMotionId());
                    request.appendParameter("accountId", accountId);
                    return request;
                }
            }
        }
        return null;
    }

    public final Action getPaymentAction() {
        return getArguments() != null ? Action.getActionByName(getArguments().getString(ACTION_KEY)) : null;
    }

    public final long getMotionId() {
        // The motion id is read under the key "json/getMotions"; -1 means the form was not opened
        // from a motion.
        return getArguments() != null ? getArguments().getLong("json/getMotions", -1) : -1;
    }

    public final long getTemplateId() {
        return getArguments() != null ? getArguments().getLong(TEMPLATE_ID_KEY, -1) : -1;
    }

    public final PaymentType getPaymentType() {
        // Once a form is loaded, its type wins over the argument. This is how forms opened by
        // template, motion or id get a type, which onClick and getChangeEventRequest need.
        if (form != null && form.getPaymentType() != null) {
            return form.getPaymentType();
        } else {
            return getArguments() != null ? PaymentType.getByName(getArguments().getString(TYPE_KEY)) : null;
        }
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return true;
    }

    @Override
    public Request getChangeEventRequest() {
        // The form is rebuilt from the current layout values, with lastParamName naming the field
        // that changed. Without a type, no request is made.
        PaymentType paymentType = getPaymentType();
        if (paymentType != null) {
            return PaymentFormRequest.onChangedForm(paymentType, formLayout, lastParamName);
        } else {
            return null;
        }
    }

    @Override
    public void createFormLayout() {
        // lastParamName is cleared after each rebuild so the next change event does not name a
        // field from an earlier one.
        super.createFormLayout();
        lastParamName = null;
        PaymentType paymentType = getPaymentType();
        if (toolbar != null && paymentType != null) {
            toolbar.setTitle(paymentType.title);
        }

        // Only the first non-empty capture is kept, so later rebuilds of the form do not move the
        // baseline that saveDraft compares against.
        if (initialFields == null || initialFields.isEmpty()) {
            initialFields = formLayout.getFields();
        }
    }

    @Override
    public void onAccountChanged(Account account) {
        // With no account, the button action falls back to NONE and no commission is required.
        setButtonAction(account != null ? account.getAvailableAction() : Action.NONE);

        AccountSettings settings = account != null ? account.getSettings() : null;
        isCommissionRequired = settings != null && settings.isCommissionRequestAllow();
    }

    @Override
    public void onClick(View v) {
        UiUtilsKt.hideKeyboard(requireActivity());

        // If the focused control fires a change event when it loses focus, the click stops here so
        // the form is not submitted while it is being recalculated; the user has to press again.
        View focusedChild = formLayout.getFocusedChild();
        if (focusedChild instanceof ValidateControl) {
            ValidateControl control = (ValidateControl) focusedChild;
            lastParamName = control.getReqKey();
            if (control.changeEventOnFocusLosing()) {
                return;
            }
        }

        if (validate()) {
            Action action = (Action) v.getTag();
            // Clears the commission and the waiting bundle left from an earlier attempt.
            this.confirmBundle = null;
            this.commissionInfo = null;

            // The transfer is only sent when a form is loaded, no other request is in flight and
            // the payment type is known.
            if (form != null && requestList.isEmpty() && getPaymentType() != null) {
                Long paymentId = null;
                // Only EDIT passes the payment id to TransferRequest; every other action passes
                // null.
                if (getPaymentAction() == Action.EDIT) {
                    paymentId = getArguments() != null ? getArguments().getLong(PAYMENT_ID_KEY) : -1;
                }
                Request request = new TransferRequest("json/".concat(getPaymentType().url), formLayout, action, paymentId);
                String currencyCode = formLayout.getCurrency() != null ? formLayout.getCurrency().getCode() : null;

                Account account = formLayout.getPayerAccount();
                String payerAccount = account != null ? account.getNameWithNumber() : null;
                String payeeAccount = formLayout.getPayeeValue();
                ValidateControl validateControl = formLayout.getControl("sum");
                String value = validateControl == null ? null : validateControl.getValue();
                String sum = NumberUtils.formatSumCur(value, currencyCode);
                String number = getArguments() != null ? getArguments().getString(PAYMENT_NUMBER_KEY) : null;
                number = NumberUtils.formatPaymentNumber(number);

                PaymentType paymentType = getPaymentType();
                FragmentManager fragmentManager = getParentFragmentManager();
                // The tag defaults to this class's simple name. It is replaced by
                // OperationPopupFragment, or else by TemplateSearchFragment, when a fragment with
                // that tag is in the parent manager.
                String tag = this.getClass().getSimpleName();
                if (fragmentManager != null) {
                    if (fragmentManager.findFragmentByTag("OperationPopupFragment") != null) {
                        tag = "OperationPopupFragment";
                    } else if (fragmentManager.findFragmentByTag("TemplateSearchFragment") != null) {
                        tag = "TemplateSearchFragment";
                    }
                }

                ConfirmationInfo confirmationInfo = new TransferConfirmationInfo(payerAccount, payeeAccount, sum, number, action, paymentType, tag);
                request.listener = new TransferListener(this, confirmationInfo);
                sendRequest(request);
            }

            // A commission is needed only when the account requires it, the action is SEND and the
            // transfer is not between own accounts in the bank. For example, required with SEND on
            // any other type gives false, so a CommissionRequest goes out alongside the transfer.
            boolean isOwnTransfer = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(getPaymentType());
            isCommissionReady = !isCommissionRequired || !Action.SEND.equals(action) || isOwnTransfer;

            if (!isCommissionReady) {
                isCommissionReady = false;
                Request request = new CommissionRequest(formLayout);
                request.listener = new CommissionListener(this);
                sendRequest(request);
            }
        }
    }

    @Override
    public boolean hasEnoughConfirmationInfo(Bundle bundle) {
        if (!isCommissionReady) {
            viewState.progressShow();
            confirmBundle = new Bundle();
            confirmBundle.putAll(bundle);
            return false;
        }
        String currencyCode = formLayout.getCurrency() != null ? formLayout.getCurrency().getCode() : null;
        String data = commissionInfo != null ? commissionInfo.getDisplayValue(currencyCode) : null;
        ConfirmationInfo confirmationInfo = bundle.getParcelable("need_confirm");
        if (confirmationInfo != null) {
            confirmationInfo.extraInfo = data;
            confirmationInfo.extraTitle = R.string.payment_commission;
        }
        isCommissionReady = false;
        viewState.progressHide();
        return true;
    }

    @Override
    public void onCommissionReceived(CommissionInfo info) {
        commissionInfo = info;

        isCommissionReady = true;
        // The cast assumes the host activity is a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (isCommissionReady && confirmBundle != null && activity != null) {
            String currencyCode = formLayout.getCurrency() != null ? formLayout.getCurrency().getCode() : null;
            String data = commissionInfo != null ? commissionInfo.getDisplayValue(currencyCode) : null;
            ConfirmationInfo confirmationInfo = confirmBundle.getParcelable("need_confirm");
            if (confirmationInfo != null) {
                confirmationInfo.extraInfo = data;
                confirmationInfo.extraTitle = R.string.payment_commission;
            }

            showConfirmFragment(confirmBundle);

            isCommissionReady = false;
            viewState.progressHide();
        }
    }

    /**
     * Runs after the transfer response. It records the confirmed action in the arguments, which
     * stops saveDraft from storing this form again. It broadcasts update_payments, then deletes
     * the draft the form came from, if there was one.
     */
    public static class TransferListener extends ConfirmationRequestListener<DataDroidFragment> {

        public TransferListener(DataDroidFragment fragment, ConfirmationInfo confirmationInfo) {
            super(fragment, confirmationInfo);
        }

        @Override
        public void setBundle(Bundle data) {
            String actionName = data.getString("saved_bundle_data");
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.putString(CONFIRMED_ACTION_KEY, actionName);
            }
            Action action = Action.getActionByName(actionName);
            confirmationInfo.action = action;
            Action fragmentAction = fragment instanceof TransferFragment ? ((TransferFragment) fragment).getPaymentAction() : null;
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(CoreApp.getAppContext());
            Intent intent = new Intent("update_payments");
            // The extra depends on how the form was opened. COPY gives 1 for SAVE and 0 otherwise.
            // EDIT gives -1 for SEND or SIGN and 0 otherwise. Any other form gives -1 for SEND,
            // SIGN or DELETE and 0 otherwise; for example, signing a new payment sends -1.
            int arg = -1;
            if (fragmentAction == Action.COPY) {
                arg = action == Action.SAVE ? 1 : 0;
            } else if (fragmentAction == Action.EDIT) {
                arg = action == Action.SEND || action == Action.SIGN ? -1 : 0;
            } else {
                arg = action == Action.SEND || action == Action.SIGN || action == Action.DELETE ? -1 : 0;
            }
            intent.putExtra("saved_bundle_data", arg);
            instance.sendBroadcast(intent);

            PaymentDraft draft = args != null ? args.getParcelable(DRAFT_KEY) : null;
            if (draft != null) {
                ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                if (drafts != null) {
                    // remove(int) removes by position, relying on each draft's id matching its
                    // index. The drafts after it are renumbered to keep that true: with ids 0, 1,
                    // 2, removing 1 moves the old id 2 to index 1 and gives it id 1.
                    drafts.remove(draft.getId());
                    for (int i = draft.getId(); i < drafts.size(); i++) {
                        drafts.get(i).setId(i);
                    }
                    PaymentDraftStorage.getInstance().setSaved(false);
                }
                if (args != null) {
                    // Removing the draft from the arguments means any later saveDraft builds a new
                    // draft instead of updating the deleted one.
                    args.remove(DRAFT_KEY);
                }
                instance.sendBroadcast(new Intent("update_drafts"));
            }

            super.setBundle(data);
        }
    }

    /**
     * Passes the commission result, or null after a custom error, to the fragment through
     * CommissionInfo.Listener.
     */
    public static class CommissionListener extends OverContentRequestListener<DataDroidFragment> {

        public CommissionListener(DataDroidFragment fragment) {
            super(fragment);
        }

        @Override
        public void removeSwipeRefreshing() {

        }

        @Override
        public void onRequestConnectionError(Request request, String message) {
            // Only hides progress after the base handling; onCommissionReceived is not called on a
            // connection error.
            super.onRequestConnectionError(request, message);
            if (fragment.getViewState() != null) {
                fragment.getViewState().progressHide();
            }
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException ex) {
            // A request that is no longer tracked has already been handled and is ignored.
            // Otherwise it is untracked and a null commission is reported so the confirmation can
            // go ahead.
            if (!mRequestList.contains(request)) {
                return;
            }
            mRequestList.remove(request);
            if (fragment instanceof CommissionInfo.Listener) {
                ((CommissionInfo.Listener) fragment).onCommissionReceived(null);
            }
        }

        @Override
        public void setBundle(Bundle data) {
            CommissionInfo info = data.getParcelable("json/getNewPaymentCommission");
            if (fragment instanceof CommissionInfo.Listener) {
                ((CommissionInfo.Listener) fragment).onCommissionReceived(info);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reset on each new view so that edits made after coming back can be saved again.
        isDraftSaved = false;
        PaymentType type = getPaymentType();
        // The tip for each payment type is shown once. The preference defaults to true and is set
        // to false before the popup is added, so reopening the type does not show it again.
        if (type != null && FakturaApp.getPrefs().getBoolean(type.prefKey, true)) {
            FakturaApp.getPrefs().edit().putBoolean(type.prefKey, false).apply();

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.addPopupToBackStack(TipsPopupFragment.newInstance(type.url, type.title, type.tipsText));
            }
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);

        PaymentType paymentType = getPaymentType();
        if (toolbar != null && paymentType != null) {
            toolbar.setTitle(paymentType.title);
        }

        if (savedInstanceState != null) {
            // After recreation, the baseline saved by onSaveInstanceState takes the place of
            // whatever the rebuilt layout captured.
            initialFields = savedInstanceState.getParcelableArrayList(DRAFT_KEY);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isDraftSaved keeps onSaveInstanceState and onStop from writing the same draft twice.
        // onCreateView and onStart reset it, so edits made after a return are saved again.
        if (!isDraftSaved) {
            isDraftSaved = saveDraft();
        }
        // initialFields goes under DRAFT_KEY in outState, not in the arguments where the
        // PaymentDraft is kept.
        if (initialFields != null) {
            outState.putParcelableArrayList(DRAFT_KEY, initialFields);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isDraftSaved = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A draft is saved here only when the fragment is being removed, not on every stop, and
        // the toast appears only if something was stored.
        if (!isDraftSaved) {
            if (isRemoving()) {
                isDraftSaved = saveDraft();
                if (isDraftSaved) {
                    Toast.makeText(getContext(), R.string.draft_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(int controlId, SelectItem item) {
        // The selected item goes to a ButtonControl or a SearchItemControl with that id; any other
        // view is left as it is.
        View view = formLayout.findViewById(controlId);
        if (view instanceof ButtonControl) {
            ((ButtonControl) view).updateValue(item);
        } else {
            view = formLayout.findViewById(controlId);
            if (view instanceof SearchItemControl) {
                ((SearchItemControl) view).updateValue(item);
            }
        }
    }

    /**
     * A draft is kept only for a new, non-empty form with no action, no confirmed action, no
     * template and no motion, and never for transfers between own accounts in the bank. It returns
     * true when a draft was stored or updated.
     */
    public final boolean saveDraft() {
        PaymentType paymentType = getPaymentType();
        if (!formLayout.isEmpty()
                && getPaymentAction() == Action.NONE
                && (getArguments() != null ? Action.getActionByName(getArguments().getString(CONFIRMED_ACTION_KEY)) : null) == Action.NONE
                && !PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(paymentType)
                && getTemplateId() == -1 && getMotionId() == -1) {

            PaymentDraft draft = getArguments() != null ? getArguments().getParcelable(DRAFT_KEY) : null;
            ArrayList<FieldToServer> fields = formLayout.getFields();
            // An existing draft whose values changed is updated and moved to the front, and
            // positions 0 to its old id are renumbered. For example, with [d0, d1, d2] and id 2,
            // the list becomes [d2, d0, d1] with ids 0, 1, 2.
            if (draft != null && draft.isDifferentForm(fields)) {
                draft.setRequestValues(fields);
                draft.setModes(formLayout);
                ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                if (drafts != null) {
                    int id = draft.getId();
                    if (drafts.contains(draft)) {
                        drafts.remove(id);
                        draft.setLastModified(TimeUtils.getToday().getTime());
                        drafts.add(0, draft);
                        for (int i = 0; i <= id; i++) {
                            drafts.get(i).setId(i);
                        }
                        PaymentDraftStorage.getInstance().setSaved(false);
                    }
                }
                LocalBroadcastManager instance = LocalBroadcastManager.getInstance(CoreApp.getAppContext());
                instance.sendBroadcast(new Intent("update_drafts"));
                return true;
            } else if (draft == null) {
                draft = new PaymentDraft(paymentType);
                draft.setRequestValues(fields);
                draft.setModes(formLayout);
                // A new draft is stored only if it differs from the initial fields. Putting it in
                // the arguments makes later saves update it instead of adding another draft.
                if (draft.isDifferentFromInitial(initialFields)) {
                    if (getArguments() != null) {
                        getArguments().putParcelable(DRAFT_KEY, draft);
                    }
                    ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                    if (drafts == null) {
                        drafts = new ArrayList<>();
                        PaymentDraftStorage.getInstance().setDrafts(drafts);
                    }
                    draft.setLastModified(TimeUtils.getToday().getTime());
                    drafts.add(0, draft);
                    // Ids are renumbered from the new draft's current id to the end of the list,
                    // so positions after it match their indexes again.
                    for (int i = draft.getId(); i < drafts.size(); i++) {
                        drafts.get(i).setId(i);
                    }
                    PaymentDraftStorage.getInstance().setSaved(false);

                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(CoreApp.getAppContext());
                    instance.sendBroadcast(new Intent("update_drafts"));
                    return true;
                }
            }
        }
        // Also reached when an existing draft is unchanged or a new one matches the initial
        // fields.
        return false;
    }
}

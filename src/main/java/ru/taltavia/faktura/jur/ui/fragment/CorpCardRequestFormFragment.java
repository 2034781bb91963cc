/*
 * Shows a corporate-card request form whose fields are loaded from the server with
 * GetCorpCardRequestForm once accounts have loaded. The same request is reused for field change
 * events, carrying lastParamName as the field that changed. A click hides the keyboard, validates
 * the form and sends CardStatementSendRequest through a confirmation listener.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CardStatementSendRequest;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardRequestForm;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CardStatementConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardRequestFormFragment extends ProductsFormFragment {

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public void onAccountChanged(Account account) {
    }

    @Override
    public void createFormLayout() {
        try {
            // A NoPayAccountsException is swallowed so the content is still shown with whatever
            // form was built.
            formLayout.createForm(form, this);
        } catch (NoPayAccountsException ignored) {
        }
        viewState.setContentShow();
        // Cleared after each build so the next parameters request is not tied to a stale field.
        lastParamName = null;
    }

    @Override
    public Request getFormParamsRequest() {
        return new GetCorpCardRequestForm(formLayout, lastParamName);
    }

    @Override
    public Request getChangeEventRequest() {
        return new GetCorpCardRequestForm(formLayout, lastParamName);
    }

    @Override
    public void onAccountsLoaded(int size) {
        createForm();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        toolbar.setTitle(R.string.corp_card_request);
        // The standard save button is hidden; submission goes through this fragment's onClick
        // instead.
        saveButton.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onClick(View view) {
        UiUtilsKt.hideKeyboard(requireActivity());
        View focus = formLayout.getFocusedChild();
        // If the focused control sends its own change event on focus loss, the click only records
        // its key and returns without validating or sending.
        if (focus instanceof ValidateControl) {
            lastParamName = ((ValidateControl) focus).getReqKey();
            boolean changeEventOnFocusLosing = ((ValidateControl) focus).changeEventOnFocusLosing();

            if (changeEventOnFocusLosing)
                return;
        }
        if (validate()) {
            Request req = new CardStatementSendRequest(formLayout);
            req.listener = new ConfirmationRequestListener<DataDroidFragment>(this, new CardStatementConfirmationInfo()) {
            };
            sendRequest(req);
        }
    }
}

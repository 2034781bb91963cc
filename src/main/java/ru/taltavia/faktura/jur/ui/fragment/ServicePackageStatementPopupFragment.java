/*
 * Shows a popup with the details of one service package statement, taken from the arguments, and a
 * collapsible history of its states. onCreateView fills the header and detail rows from the
 * statement, then either requests the state history or restores it from saved state.
 * StatesRequestListener hands the fetched list to setStates, which turns on the history toggle.
 * History rows are inflated into stateList on the first tap of state_view, or at once after a
 * restore, and onClick then expands or collapses them.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class ServicePackageStatementPopupFragment extends PopupFragment {

    /**
     * Null until the history request answers or a saved list is restored; setStates writes it and
     * onSaveInstanceState saves it as is.
     */
    public ArrayList<State> states;
    public ExpandableLayout stateList;
    public ServicePackageStatement statement;

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Adds one StateView row per state, in list order. Inflating with a parent attaches the row
     * and returns the parent, so the new row is read back as the last child. A second call would
     * append duplicate rows, which is why onClick only calls it while the list has no children.
     */
    public final void inflateStateList() {
        if (states == null || stateList == null) return;
        LayoutInflater inflater = LayoutInflater.from(stateList.getContext());
        for (int i = 0; i < states.size(); i++) {
            inflater.inflate(R.layout.item_state, stateList);
            ((StateView) stateList.getChildAt(stateList.getChildCount() - 1)).setState(states.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
            case R.id.state_view: {
                // On the first tap after the history arrived, the rows are built here and the
                // toggle is posted to run on a later turn of the message queue, after the rows
                // just added. Every later tap only toggles.
                if (states != null && stateList.getChildCount() == 0) {
                    inflateStateList();
                    stateList.post(() -> stateList.toggle());
                } else {
                    stateList.toggle();
                }
                AnimUtils.rotate(v.findViewById(R.id.arrow_state), !stateList.isExpanded, 300L);
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_statement, content);

        statement = getArguments() != null
                ? getArguments().getParcelable("json/servicePackage/statements/getList")
                : null;

        viewState = new ViewState(view, savedInstanceState, false);
        view.findViewById(R.id.touch_outside).setOnClickListener(this);

        TextView title = content.findViewById(R.id.title);
        TextView date = content.findViewById(R.id.date);
        String dateStr = TimeUtils.formatServerDate(TimeUtils.parseServerDate(statement.getDate()));
        date.setText(getString(R.string.operation_from_date, dateStr));
        TextView currentState = content.findViewById(R.id.current_state);
        currentState.setText(statement.getState().getName());

        // A processed state gets a check icon at the end of its text; any other state gets no icon
        // and takes the title text color instead.
        if (PaymentStateGroup.isProcessed(statement.getState().getCode())) {
            currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        } else {
            currentState.setTextColor(getResources().getColor(R.color.title_text));
        }

        String statementName = statement.getStatementType();
        // Only the exact type SET_SERVICE_PACKAGE gets the set wording; every other type, null
        // included, is shown as a change. The set text also carries the formatted statement date,
        // and the change text does not.
        boolean setStatement = "SET_SERVICE_PACKAGE".equals(statementName);

        title.setText(setStatement
                ? R.string.service_package_installation_set_title
                : R.string.service_package_installation_change_title);
        LinearLayout details = content.findViewById(R.id.details);

        BankClient client = BanksHelper.instance.bankClient;

        // The bank and organization line is added only when a bank client exists.
        if (client != null) {
            String fromTo = getString(R.string.service_package_installation_to_bank_from_org,
                    client.bank.getName(), client.organization.getName());
            PropsHelper.addPropsView(null, fromTo, details);
        }

        if (setStatement) {
            String text = getString(R.string.service_package_installation_set_package_for_account,
                    statement.getAccountNumber(), statement.getServicePackageName(), dateStr);
            PropsHelper.addPropsView(null, text, details);
        } else {
            String text = getString(R.string.service_package_installation_change_package_for_account,
                    statement.getAccountNumber(), statement.getServicePackageName());
            PropsHelper.addPropsView(null, text, details);
        }

        stateList = content.findViewById(R.id.state_list);
        ProgressBar progressBar = content.findViewById(R.id.state_progress);
        UiUtilsKt.tint(progressBar, R.color.color_accent);

        // On first creation the history is fetched by statement id. After recreation the saved
        // list is used and its rows are built at once, so a later tap finds children and only
        // toggles.
        if (savedInstanceState == null) {
            long id = statement.getId();
            Request getStatesRequest = new GetStatesRequest("json/servicePackage/statements/getHistory");
            getStatesRequest.appendParameter("servicePackageStatementId", id);
            getStatesRequest.listener = new StatesRequestListener(this);
            sendRequest(getStatesRequest);
        } else {
            setStates(savedInstanceState.getParcelableArrayList("json/getPaymentHistory"));
            inflateStateList();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the history response uses, so setStates gets its list the same
        // way from either source.
        outState.putParcelableArrayList("json/getPaymentHistory", states);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A duration of 0 turns the arrow to match the restored expanded flag without animation.
        if (stateList != null)
            AnimUtils.rotate(content.findViewById(R.id.arrow_state), stateList.isExpanded, 0L);
    }

    /**
     * Receives the fetched or the restored history. Only a non-empty list makes state_view
     * clickable, shows the arrow and posts an empty status_changed result to the parent fragment
     * manager. The progress bar is hidden in every case, so an empty or null list leaves the
     * header with no toggle.
     */
    public final void setStates(ArrayList<State> parcelableArrayList) {
        states = parcelableArrayList;

        if (states != null && states.size() > 0) {
            content.findViewById(R.id.state_view).setOnClickListener(this);
            content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
            isSettlingState();
            getParentFragmentManager().setFragmentResult("status_changed", new Bundle());
        }
        content.findViewById(R.id.state_progress).setVisibility(View.GONE);
    }

    public static class StatesRequestListener extends OverContentRequestListener<ServicePackageStatementPopupFragment> {

        public StatesRequestListener(ServicePackageStatementPopupFragment fragment) {
            super(fragment);
        }

        /**
         * Passes the response's history to the fragment, possibly null.
         */
        @Override
        public void setBundle(Bundle bundle) {
            ArrayList<State> parcelableArrayList = bundle.getParcelableArrayList("json/getPaymentHistory");
            fragment.setStates(parcelableArrayList);
        }
    }
}

/*
 * Shows one corporate card request in a popup. onCreateView reads the request and its account from
 * the arguments and fills the title, the number and date, the current state and one row per
 * property. onViewCreated then gets a StateHistoryViewModel keyed by the request's id and hands
 * its states to a CorpCardStatementStatusObserver built with this fragment. The state history rows
 * are inflated only on the first tap of the state view or its arrow. After that, taps just expand
 * or collapse stateList, and the arrow is turned to match.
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
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.StateHistoryViewModel;
import ru.taltavia.faktura.jur.viewmodel.StateHistoryViewModelFactory;

/**
 * Popup for one corporate card request ("json/card/requests") of the account passed under
 * "json/getAccounts": its properties and its state history, which StateHistoryViewModel loads and
 * CorpCardStatementStatusObserver shows.
 */
public class CorpCardStatementPopupFragment extends PopupFragment implements View.OnClickListener {

    /**
     * History to show as rows. While it is null, inflateStateList adds nothing and a tap only
     * toggles the empty list.
     */
    public ArrayList<State> states;
    /**
     * Found in onCreateView. It holds one StateView per state once inflateStateList has run.
     */
    public ExpandableLayout stateList;
    /**
     * Read from the "json/card/requests" argument. onCreateView and onViewCreated call methods on
     * it without a null check, so the popup needs that argument.
     */
    public CorpCardStatement statement;

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Appends one row per state; it is only called while stateList has no children.
     */
    public final void inflateStateList() {
        // Either field may still be null when this runs, and then nothing is added.
        if (states == null || stateList == null) return;
        LayoutInflater inflater = LayoutInflater.from(stateList.getContext());
        for (int i = 0; i < states.size(); i++) {
            // Inflating with stateList as root attaches the row and returns the root, not the row.
            // The new row is therefore taken as the last child.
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
            case R.id.state_view:
            case R.id.arrow_state: {
                // The rows are built only once, on the first tap after states is known. The toggle
                // is posted, so it runs on a later turn of the UI thread, after the rows have been
                // added.
                if (states != null && stateList.getChildCount() == 0) {
                    inflateStateList();
                    stateList.post(() -> stateList.toggle());
                } else {
                    stateList.toggle();
                }
                // In the posted branch the toggle has not run yet when isExpanded is read here.
                AnimUtils.rotate(content.findViewById(R.id.arrow_state), !stateList.isExpanded, 300L);
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The popup's own layout goes into content, which comes from PopupFragment. That is why
        // the lookups below search content and not view.
        inflater.inflate(R.layout.fragment_popup_statement, content);

        statement = getArguments() != null ? getArguments().getParcelable("json/card/requests") : null;
        // The account may be null, for example when the caller found no match for the request.
        Account account = getArguments() != null ? getArguments().getParcelable("json/getAccounts") : null;

        viewState = new ViewState(view, savedInstanceState, false);

        TextView title = content.findViewById(R.id.title);
        // This is the first use of statement, so a missing argument fails here.
        title.setText(statement.getTitle(getContext()));
        TextView date = content.findViewById(R.id.date);
        date.setText(getString(R.string.corp_card_statement_number_date,
                statement.getDisplayNumber(), statement.getDocDate()));

        TextView currentState = content.findViewById(R.id.current_state);
        State state = statement.getState();
        if (state != null) {
            currentState.setText(state.getName());
            // Processed states get a check icon at the end. Every other state gets the title_text
            // colour and no icon.
            if (PaymentStateGroup.isProcessed(state.getCode())) {
                currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            } else {
                currentState.setTextColor(getResources().getColor(R.color.title_text));
            }
        }

        LinearLayout details = content.findViewById(R.id.details);
        // Null entries from getProperties are skipped. Each remaining entry adds a row made of its
        // title resource and its value.
        for (PropsInfo info : statement.getProperties(getContext(), account)) {
            if (info != null) {
                PropsHelper.addPropsView(getString(info.getTitleId()), info.getInfo(), details);
            }
        }

        stateList = content.findViewById(R.id.state_list);
        ProgressBar progressBar = content.findViewById(R.id.state_progress);
        UiUtilsKt.tint(progressBar, R.color.color_accent);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The factory gets the request id. Because the provider is scoped to this fragment, the
        // same view model comes back after recreation.
        StateHistoryViewModel viewModel = new ViewModelProvider(this, new StateHistoryViewModelFactory(statement.getId()))
                .get(StateHistoryViewModel.class);
        // Observing with the view's lifecycle owner stops updates once the view is destroyed.
        viewModel.statesLiveData.observe(getViewLifecycleOwner(), new CorpCardStatementStatusObserver(this));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This turns the arrow with no animation so it matches the expanded state that stateList
        // has after the saved view state is restored.
        if (stateList != null)
            AnimUtils.rotate(content.findViewById(R.id.arrow_state), stateList.isExpanded, 0L);
    }
}

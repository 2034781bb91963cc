/*
 * Lets the user pick one or several items offered by a form control. The control is a view in the
 * activity that implements Listener; it is found by the id given to newInstance and supplies the
 * adapter, the title and the callbacks. In single-choice mode, picking an item reports it to the
 * control and goes back at once. In multiple-choice mode, selections build up, and the choose
 * button, shown only while something is selected, reports the whole list. If the control is not
 * attached when the view is built, a later "controlAttached" result carrying its id binds it.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.List;

import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

/**
 * Screen for choosing one or several items offered by a form control.
 */
public class SelectItemFragment<ItemType> extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ExtendedFloatingActionButton button;
    private Toolbar toolbar;

    /**
     * The form control view found by id in the activity; it is null when no view there has that
     * id.
     */
    public Listener<ItemType> selectControl;
    private boolean isMultipleChoiceEnabled;

    /**
     * The key both names the page and is appended to "controlAttached" to form the result key, so
     * the sender must post under "controlAttached" + key, with the control id in "id".
     */
    static public <T> SelectItemFragment<T> newInstance(String key, int id, boolean isMultipleChoiceEnabled) {
        Bundle args = new Bundle();
        args.putString("attach_listen_key", key);
        args.putInt("select_control_id", id);
        args.putBoolean("multiple_choice_key", isMultipleChoiceEnabled);

        SelectItemFragment<T> selectItemFragment = new SelectItemFragment<>();
        selectItemFragment.setArguments(args);

        selectItemFragment.setPageNameExtra("form-select-item", key);
        return selectItemFragment;
    }

    public interface Listener<ItemType> {
        AdapterWithSelectedItems<ItemType> getAdapter(SelectItemFragment<ItemType> activity);
        boolean isEmptyValueAllowed();
        void onItemSelected(ItemType item);
        void onItemsSelected(List<ItemType> items);
        @StringRes int getTitle();
    }

    /**
     * Returns false when no adapter has been bound yet, or when its selection is null or empty.
     */
    private boolean isSomethingSelected() {
        return adapter != null && adapter.getSelectedItems() != null && !adapter.getSelectedItems().isEmpty();
    }

    @Override
    public void onClick(@NonNull View v) {
        final int id = v.getId();
        // Only the choose button is handled here. It forwards the adapter's full selection to the
        // control, if there is one, and then goes back in either case.
        if (id == R.id.choose_btn) {
            if (selectControl != null) {
                selectControl.onItemsSelected(adapter.getSelectedItems());
            }
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the result key is just "controlAttached".
        String controlAttachedResultKey = new StringBuilder("controlAttached")
                .append(getArguments() != null ? getArguments().getString("attach_listen_key") : "")
                .toString();

        // Results tied to this lifecycle arrive only while the fragment is started, so the views
        // created in onCreateView already exist. When the posted id matches the argument id,
        // the control found by that id replaces selectControl, and the list, button and title are
        // rebound to it.
        getParentFragmentManager().setFragmentResultListener(controlAttachedResultKey, this,
                (requestKey, bundle) -> {
            int id = bundle.getInt("id");
            // -1 stands in when arguments are missing, so such a fragment never matches a posted
            // id.
            int controllerId = getArguments() != null ? getArguments().getInt("select_control_id") : -1;
            if (id == controllerId) {
                selectControl = requireActivity().findViewById(id);
                adapter = selectControl.getAdapter(this);
                recyclerView.setAdapter(adapter);
                // The button uses the same visibility rule as in onCreateView, now checked against
                // the new adapter's selection.
                button.setVisibility(isSomethingSelected() && isMultipleChoiceEnabled ? View.VISIBLE : View.GONE);
                toolbar.setTitle(selectControl.getTitle());
            }
        });
    }

    private AdapterWithSelectedItems<ItemType> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing key mean single-choice mode.
        isMultipleChoiceEnabled = getArguments() != null && getArguments().getBoolean("multiple_choice_key", false);
        View root = inflater.inflate(R.layout.fragment_recycler_view_with_button, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(getContext()));
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BackClickListener(this, 0));
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(root.findViewById(R.id.view));

        int controllerId = getArguments() != null ? getArguments().getInt("select_control_id") : -1;
        // Without arguments the id is -1, which is View.NO_ID, so findViewById returns null and
        // the screen gets no adapter and no title.
        selectControl = requireActivity().findViewById(controllerId);

        // The instanceof test also rules out null. The adapter is bound only if the control view
        // is attached to a window; otherwise the list stays empty until the "controlAttached"
        // result arrives. The title is set in both cases.
        if (selectControl instanceof ValidateControl) {
            if (ViewCompat.isAttachedToWindow((View) selectControl)) {
                adapter = selectControl.getAdapter(this);
                recyclerView.setAdapter(adapter);
            }
            toolbar.setTitle(selectControl.getTitle());
        }

        button = root.findViewById(R.id.choose_btn);
        // The button starts hidden unless multiple choice is on and the adapter already has
        // selected items.
        button.setVisibility(isSomethingSelected() && isMultipleChoiceEnabled? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        return root;
    }

    /**
     * In multiple-choice mode this only refreshes the button from the adapter's current selection,
     * so an adapter must already be bound. In single-choice mode it reports the item to the
     * control and leaves the screen.
     */
    public void onItemSelected(ItemType item) {
        if (isMultipleChoiceEnabled) {
            List<ItemType> items = adapter.getSelectedItems();
            button.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            if (selectControl != null) {
                selectControl.onItemSelected(item);
            }
            // The host activity is cast to MainActivity, so this fragment must run inside it.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * The adapter type a control must return. Its getSelectedItems list decides whether the choose
     * button is shown and is what the button passes to onItemsSelected.
     */
    public static abstract class AdapterWithSelectedItems<ItemType> extends RecyclerView.Adapter {
        protected abstract List<ItemType> getSelectedItems();
    }
}

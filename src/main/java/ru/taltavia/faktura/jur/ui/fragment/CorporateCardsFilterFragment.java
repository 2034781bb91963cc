/*
 * Edits a corporate-cards filter in a form and sends the result back to the parent fragment.
 * onCreateView reads the filter from saved state or arguments and fills each control from it.
 * onChangeEvent uses isEmpty to show or hide the apply button and to enable the clear item after
 * every edit. setFilter checks the period dates and copies the controls back into the filter.
 * applyFilter then posts the filter to the parent fragment manager.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.forms.AccountsMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.ComboboxMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FilterRangeAdapter;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class CorporateCardsFilterFragment extends BaseFilterFragment implements View.OnClickListener, ValidateControl.ChangeEventHost, AccountsRequestHelper.Host {
    /**
     * The filter being edited. It is filled in onCreateView, written back by setFilter and saved
     * in onSaveInstanceState under "corp_cards_filter_key".
     */
    public CorpCardsFilter filter;

    public AccountsMultiChoiceControl accountsControl;
    public TextboxControl panTailControl;
    public TextboxControl cardHolderControl;
    public ComboboxMultiChoiceControl cardStatusControl;
    public CardPeriodAdapter adapter;
    public ViewPager cardPeriodViewPager;
    public ErrorTextView rangeErrorView;
    public AccountsRequestHelper accountsHelper;
    public ExtendedFloatingActionButton applyButton;
    public ActionMenuItemView clearItem;

    @Override
    public void applyFilter() {
        Bundle result = new Bundle();
        result.putParcelable("corp_cards_filter_key", filter.getIfDefined());
        getParentFragmentManager().setFragmentResult("appliedFilter", result);
    }

    @Nullable
    public final List<SelectItem> convertStatuses(@Nullable List<CorporateCard.Status> statuses) {
        if (getContext() == null || statuses == null) {
            return null;
        }
        List<SelectItem> items = new ArrayList<>(statuses.size());

        for (CorporateCard.Status status : statuses) {
            items.add(new SelectItem(String.valueOf(status.ordinal()), getContext().getString(status.title)));
        }

        return items;
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public boolean isUpdatingForm() {
        return false;
    }

    @Override
    public boolean stealNextAction(ValidateControl validateControl) {
        return false;
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_cards_filter, container, false);
        viewState = new ViewState(view, savedInstanceState, true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        clearItem = toolbar.findViewById(R.id.action_clear);
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(view.findViewById(R.id.scroll_view));
        InsetUtils.applyBottomInset(view.findViewById(R.id.button), true);

        // Saved state takes priority over arguments. The code below reads the filter without a
        // null check, so one of these sources must supply it.
        filter = savedInstanceState != null ?
                savedInstanceState.getParcelable("corp_cards_filter_key") :
                getArguments() == null ? null : getArguments().getParcelable("corp_cards_filter_key");
        applyButton = view.findViewById(R.id.apply_btn);
        // On first creation the controls and adapter are still null, so isEmpty returns true and
        // the button starts hidden. It appears once finishUpdate or a text edit calls
        // onChangeEvent.
        applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        applyButton.setOnClickListener(this);

        // The account chooser is only set up when arguments exist. The helper restores from saved
        // state when present, otherwise from the arguments. If a NoPayAccountsException is thrown
        // anywhere in this block, the chooser and its title are hidden.
        if (getArguments() != null) {
            try {
                accountsHelper = new AccountsRequestHelper(this, savedInstanceState!= null ? savedInstanceState : getArguments());
                accountsControl = view.findViewById(R.id.account);
                accountsControl.setFragment(this);
                accountsHelper.addView(Objects.requireNonNull(accountsControl));
                // Account infos passed in by the caller under the "json/getAccounts" key, as an
                // untyped list.
                ArrayList infos = getArguments().getParcelableArrayList("json/getAccounts");
                accountsControl.setAccountsInfo(infos);
                accountsHelper.checkAccounts();
                accountsControl.updateData(
                        filter.getAccounts() != null ? filter.getAccounts() : new ArrayList<>());
            } catch (NoPayAccountsException e) {
                hideAccountControl();
            }
        } else {
            hideAccountControl();
        }

        panTailControl = view.findViewById(R.id.card_number);
        panTailControl.setValue(filter.getPanTail());
        panTailControl.setFragment(this);
        panTailControl.setOnChangeEventImmediately(true);

        cardHolderControl = view.findViewById(R.id.card_holder);
        cardHolderControl.setValue(filter.getCardHolder());
        cardHolderControl.setFragment(this);
        cardHolderControl.setOnChangeEventImmediately(true);

        cardStatusControl = view.findViewById(R.id.status_chooser);
        cardStatusControl.setFragment(this);
        cardStatusControl.setValues(convertStatuses(filter.getAvailableStatuses()));
        // Preselects the filter's chosen statuses, converted in the same way as the available
        // ones.
        cardStatusControl.onItemsSelected(convertStatuses(filter.getStatuses()));

        cardPeriodViewPager = view.findViewById(R.id.card_period_pager);
        adapter = new CardPeriodAdapter(filter, this);
        cardPeriodViewPager.setAdapter(adapter);
        TabLayout tabs = view.findViewById(R.id.period_tabs);
        tabs.setupWithViewPager(cardPeriodViewPager);
        // Page 0 is the exact-date page and page 1 is the range page; setFilter reads this same
        // index back.
        cardPeriodViewPager.setCurrentItem(filter.isExactDate() ? 0 : 1);

        rangeErrorView = view.findViewById(R.id.range_error);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns false as soon as any control holds input, checked in order: accounts, card number,
     * holder, statuses, then the date fields. A control that is still null counts as empty. When
     * the adapter exists, its exact, from and to views are read as EditText, so they must already
     * be created.
     */
    public final boolean isEmpty() {
        if (accountsControl != null && !accountsControl.isEmpty()) {
            return false;
        }
        if (panTailControl != null && !TextUtils.isEmpty(panTailControl.getValue())) {
            return false;
        }
        if (cardHolderControl != null && !TextUtils.isEmpty(cardHolderControl.getValue())) {
            return false;
        }
        if (cardStatusControl != null) {
            // Selected statuses are kept as a tag on the value view
            List<?> selected = (List<?>) cardStatusControl.value.getTag(R.id.tag_position);
            if (selected != null && !selected.isEmpty()) {
                return false;
            }
        }
        if (adapter != null) {
            EditText exact = (EditText) adapter.exact;
            if (!TextUtils.isEmpty(exact.getText())) {
                return false;
            }
            EditText from = (EditText) adapter.from;
            if (!TextUtils.isEmpty(from.getText())) {
                return false;
            }
            EditText to = (EditText) adapter.to;
            return TextUtils.isEmpty(to.getText());
        }
        return true;
    }

    @Override
    public void onAccountsLoaded(int status) {
        if (status != 0) {
            hideAccountControl();
        }
        viewState.setContentShow();
    }

    public final void hideAccountControl() {
        // The title is a sibling view, so it is looked up through the chooser's parent.
        accountsControl.setVisibility(View.GONE);
        ((View)accountsControl.getParent()).findViewById(R.id.account_title).setVisibility(View.GONE);
    }

    @Override
    public boolean onChangeEvent(String pointer, boolean blurred) {
        applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        clearItem.setEnabled(!isEmpty());
        clearItem.setTextColor(getResources().getColor(isEmpty() ? R.color.menu_item_disabled : R.color.white));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_btn) {
            onFilterApplied();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Empties every control, including whichever date fields exist. It then copies the empty
        // values into the filter and publishes them at once, without waiting for the apply button.
        // With both dates empty, the range check in setFilter cannot fail.
        if (item.getItemId() == R.id.action_clear) {
            accountsControl.updateData(null);
            panTailControl.setValue(null);
            cardHolderControl.setValue(null);
            cardStatusControl.onItemSelected(null);
            if (adapter.exact != null) {
                adapter.clearField(adapter.exact);
            }
            if (adapter.from != null && adapter.to != null) {
                adapter.clearField(adapter.from);
                adapter.clearField(adapter.to);
            }
            setFilter();
            applyFilter();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // setFilter runs before saving so the bundle holds the current input. If the dates are
        // invalid, it returns false and the saved filter keeps its previous dates.
        accountsHelper.saveState(outState);
        setFilter();
        outState.putParcelable("corp_cards_filter_key", filter);
    }

    @Override
    public boolean setFilter() {
        // The exact flag, card number and holder are written before the date check. Accounts and
        // statuses are written after it, so a date error leaves them unchanged.
        int periodId = cardPeriodViewPager.getCurrentItem();
        boolean isExact = periodId == 0;
        filter.setExactDate(isExact);

        filter.setPanTail(panTailControl.getValue());
        filter.setCardHolder(cardHolderControl.getValue());
        // In exact mode both ends read the same field, so the min and max dates are equal; for
        // example, "05/27" gives min = max = "05/27".
        final EditText from = cardPeriodViewPager.findViewById(isExact ? R.id.period_exact : R.id.date_from);
        final EditText to = cardPeriodViewPager.findViewById(isExact ? R.id.period_exact : R.id.date_to);
        String dateFrom = from.getText().toString();
        String dateTo = to.getText().toString();
        // It is an error when a non-empty date fails parseCardExpiresTime (returns null), or when
        // both dates are present and compareCardExpiresTime(dateFrom, dateTo) is negative. Two
        // empty dates never count as an error.
        boolean hasError = (!TextUtils.isEmpty(dateFrom) || !TextUtils.isEmpty(dateTo)) && (
                (!TextUtils.isEmpty(dateFrom) && TimeUtils.parseCardExpiresTime(dateFrom) == null) ||
                        (!TextUtils.isEmpty(dateTo) && TimeUtils.parseCardExpiresTime(dateTo) == null) ||
                        (!TextUtils.isEmpty(dateFrom) && !TextUtils.isEmpty(dateTo) &&
                                TimeUtils.compareCardExpiresTime(dateFrom, dateTo) < 0));
        if (hasError) {
            rangeErrorView.showError(getString(R.string.filter_range_error));
            return false;
        }
        filter.setMinDate(dateFrom);
        filter.setMaxDate(dateTo);

        filter.setAccounts(accountsControl.getAccounts());

        // Each selected item is matched to the first status whose localized title, taken from the
        // app context, equals the item's name. An item with no match adds a null entry to the
        // list.
        List<SelectItem> items = cardStatusControl.getItems();
        ArrayList<CorporateCard.Status> statusList = new ArrayList<>();
        if (items != null) {
            for (SelectItem status : items) {
                String title = status.name;
                Context context = FakturaApp.getContext();
                CorporateCard.Status statusFound = null;
                for (CorporateCard.Status variant : CorporateCard.Status.values()) {
                    if (context.getString(variant.title).equals(title)) {
                        statusFound = variant;
                        break;
                    }
                }
                statusList.add(statusFound);
            }
        }
        filter.setStatuses(statusList);

        return true;
    }

    /**
     * Supplies the shared range adapter with its layouts, tab titles and field ids, with the
     * exact-date page first. It also formats every date field and reports edits back to the
     * fragment.
     */
    public class CardPeriodAdapter extends FilterRangeAdapter {

        public CardPeriodAdapter(CorpCardsFilter filter, DataDroidFragment fragment) {
            super(filter, fragment);
        }

        @Override
        public int getExactLayout() {
            return R.layout.filter_period_exact;
        }

        @Override
        public int getRangeLayout() {
            return R.layout.filter_period_range;
        }

        @Override
        public int getFirstPageTitle() {
            return R.string.filter_exact_date;
        }

        @Override
        public int getSecondPageTitle() {
            return R.string.filter_date_range;
        }

        @Override
        public int getExactField() {
            return R.id.period_exact;
        }

        @Override
        public int getFromField() {
            return R.id.date_from;
        }

        @Override
        public int getToField() {
            return R.id.date_to;
        }

        @Override
        public void setupControl(@NonNull View v, String data) {
            EditText control = (EditText) v;
            control.setText(data);

            // The format hint shows only while the field has focus; gaining focus also raises the
            // keyboard.
            control.setOnFocusChangeListener((v1, hasFocus) -> {
                if (hasFocus) {
                    control.setHint(R.string.filter_date_format);
                    UiUtilsKt.requestFocusAndShowKeyboard(control);
                } else {
                    control.setHint(null);
                }
            });

            // Keeps only digits and inserts '/' after the first two of them
            control.addTextChangedListener(new TextWatcher() {
                // Set in beforeTextChanged when the edit is a net deletion that removes at least
                // one '/'. For example, backspace over the slash in "12/3" gives start 2, count 1,
                // after 0.
                boolean separatorDeleted;
                // Guards against re-entry, because replacing the text in afterTextChanged fires
                // this watcher again.
                boolean selfChange;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (selfChange) {
                        return;
                    }
                    boolean hasSlash = false;
                    for (int i = start; i < start + count; ++i) {
                        if (s.charAt(i) == '/') {
                            hasSlash = true;
                        }
                    }
                    separatorDeleted = (after < count) && hasSlash;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (selfChange) {
                        return;
                    }
                    selfChange = true;
                    int source = Selection.getSelectionEnd(s);

                    StringBuilder sb = new StringBuilder();
                    int separatorPos = -1;
                    // The slash is appended when the second digit arrives, so the length then
                    // jumps to 3 and only one slash is ever inserted. For example, "1234" becomes
                    // "12/34". The length of the text is not capped.
                    for (int i = 0; i < s.length(); i++) {
                        if (Character.isDigit(s.charAt(i))) {
                            sb.append(s.charAt(i));
                        } else if (s.charAt(i) == '/') {
                            separatorPos = i;
                        }
                        if (sb.length() == 2) {
                            sb.append('/');
                        }
                    }
                    s.replace(0, s.length(), sb.toString());
                    // Backspacing the slash in "12/" leaves "12", which is rebuilt as "12/" with
                    // the caret restored to 2. The effect is that the slash stays and the caret
                    // sits before it.
                    if (separatorDeleted || (separatorPos != -1 && sb.length() < 2)) {
                        Selection.setSelection(s, Math.min(s.length(), Math.max(0, (source))));
                    } else if (separatorPos > 2 && separatorPos == source) {
                        Selection.setSelection(s, Math.min(s.length(), Math.max(0, source + (separatorPos - 2))));
                    }
                    selfChange = false;
                    // Notifies the fragment after every formatted edit so the apply button and
                    // clear item follow the text.
                    onChangeEvent(null, false);
                }
            });
        }

        /**
         * Setting null empties the field, which runs the watcher above and so also calls
         * onChangeEvent.
         */
        public void clearField(View field) {
            ((EditText)field).setText(null);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            onChangeEvent(null, false);
        }
    }
}

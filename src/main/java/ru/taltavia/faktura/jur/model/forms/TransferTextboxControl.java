/*
 * Extends the sum text field with a choice between two currencies, a source and a target.
 * setCurrencyFrom and setCurrencyTo fill a two-slot code array that backs a spinner. Once both are
 * set, the spinner replaces the postfix when the codes differ and at least one fails
 * Currency.isRu; otherwise the postfix stays. Choosing a spinner entry, or setting the target,
 * sets the field's decimal places from the selected currency, and a spinner choice also calls
 * spinnerCallable. setCurrency, from Currency.Host, handles just the postfix and decimals for a
 * single currency.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class TransferTextboxControl extends TextboxControl implements Currency.Host {

    /**
     * Slot 0 holds the source code and slot 1 the target code; both are empty strings until set.
     * The array is assigned in findViews during the superclass constructor and has no initializer
     * here, so it survives.
     */
    private String[] objects;
    private Spinner spinner;
    private Currency from;
    private Currency to;
    private Callable spinnerCallable;

    public TransferTextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferTextboxControl(Context context) {
        super(context, null);
    }

    @Override
    public void findViews() {
        super.findViews();

        objects = new String[]{"", ""};

        spinner = findViewById(R.id.transfer_spinner);
        // The adapter is built over objects itself, so writes to the array appear after
        // notifyDataSetChanged.
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, objects));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before both currencies are set are ignored; position 0 means the
                // source currency.
                if (from != null && to != null) {
                    Currency currency = position == 0 ? from : to;
                    int decimals = currency.getRoundDecimals();
                    setRoundDecimals(decimals);

                    if (spinnerCallable != null) {
                        spinnerCallable.methodToPass();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setCurrencyFrom(Currency currency) {
        objects[0] = currency.getCode();
        from = currency;
        // The postfix shows the source currency. setCurrencyTo reads from only once objects[0] has
        // been filled here.
        postfix.setText(NumberUtils.formatCurrency(currency.getCode()));
    }

    public void setCurrencyTo(Currency currency) {
        objects[1] = currency.getCode();
        to = currency;

        if (!TextUtils.isEmpty(objects[0]) && !TextUtils.isEmpty(objects[1])) {
            // Example: "USD" to "EUR" shows the spinner; equal codes, or two codes that both pass
            // Currency.isRu, show the postfix with the source decimals.
            boolean showTransferSpinner = !objects[0].equals(objects[1])
                    && (!Currency.isRu(objects[0]) || !Currency.isRu(objects[1]));
            int decimals;

            if (showTransferSpinner) {
                spinner.setVisibility(VISIBLE);
                postfix.setVisibility(GONE);
                ((BaseAdapter) spinner.getAdapter()).notifyDataSetChanged();
                Currency selectedCurrency = spinner.getSelectedItemPosition() == 0 ? from : to;
                decimals = selectedCurrency.getRoundDecimals();
            } else {
                spinner.setVisibility(GONE);
                postfix.setVisibility(VISIBLE);
                decimals = from.getRoundDecimals();
            }

            setRoundDecimals(decimals);
        } else {
            spinner.setVisibility(GONE);
            postfix.setVisibility(GONE);
        }
    }

    @Override
    public void setCurrency(Currency currency) {
        int decimals;
        if (currency == null) {
            postfix.setVisibility(View.GONE);
            postfix.setText(null);
            // Without a currency, the field falls back to 2 decimal places.
            decimals = 2;
        } else {
            postfix.setVisibility(View.VISIBLE);
            postfix.setText(NumberUtils.formatCurrency(currency.getCode()));
            decimals = currency.getRoundDecimals();
        }
        setRoundDecimals(decimals);
    }

    public String getPostfixFrom() {
        return from.getCode();
    }

    public String getPostfixTo() {
        return to.getCode();
    }

    public String getSelectedCurrencyCode() {
        // Returns the code in the selected slot, which is empty if that currency was never set.
        return objects[spinner.getSelectedItemPosition()];
    }

    public int getChosenRoundDecimals() {
        Currency selectedCurrency = spinner.getSelectedItemPosition() == 0 ? from : to;
        int decimals = selectedCurrency.getRoundDecimals();
        return decimals;
    }

    public int getCalculatedRoundDecimals() {
        // The opposite of getChosenRoundDecimals: with slot 0 selected, this returns the target
        // currency's decimals.
        Currency selectedCurrency = spinner.getSelectedItemPosition() == 0 ? to : from;
        int decimals = selectedCurrency.getRoundDecimals();
        return decimals;
    }

    public void setSpinnerCallable(Callable callable) {
        this.spinnerCallable = callable;
    }
}

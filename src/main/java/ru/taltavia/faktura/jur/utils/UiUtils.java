/*
 * Holds the app's colours, resolved once from resources through CoreApp's app context, plus small
 * helpers: sum colouring, centred toasts, a vertical layout factory, and spans over part of a
 * string. setupClientSpinner links the toolbar spinner to BanksHelper's current bank client. When
 * the user picks another client, it makes that client current and asks MainActivity to open the
 * given page again.
 */
package ru.taltavia.faktura.jur.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.adapter.ClientSpinnerAdapter;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * The app's colours and small view helpers shared by the screens.
 */
public final class UiUtils {

    /**
     * These constants are read when the class first loads, so CoreApp's app context must exist by
     * then; later resource changes do not update them.
     */
    @ColorInt public static final int ACCENT_COLOR = getColor(R.color.color_accent);
    @ColorInt public static final int PRIMARY_TEXT = getColor(R.color.primary_text);
    @ColorInt public static final int SECONDARY_TEXT = getColor(R.color.secondary_text);
    @ColorInt public static final int CREDIT_TEXT = getColor(R.color.credit_color);
    @ColorInt public static final int DEBIT_TEXT = getColor(R.color.debit_color);
    @ColorInt public static final int ERROR_COLOR = getColor(R.color.alert_color);
    @ColorInt public static final int FORM_DIVIDER_COLOR = getColor(R.color.form_divider_color);

    private UiUtils() {
    }

    @ColorInt
    public static int getColor(@ColorRes int color) {
        return ContextCompat.getColor(CoreApp.getAppContext(), color);
    }

    /** Incoming sums (positive) in the credit colour, the rest in the debit colour. */
    @ColorInt
    public static int getSumColor(BigDecimal sum) {
        // Null and zero both take the debit colour: 0 gives DEBIT_TEXT, 150.00 gives CREDIT_TEXT.
        return sum != null && sum.signum() > 0 ? CREDIT_TEXT : DEBIT_TEXT;
    }

    public static void vertCenterToaster(Toast toast) {
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static LinearLayout getVerticalLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Full width, height of its content; the caller adds it to a parent.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** value with the text appearance style on the characters start..end. */
    public static Spanned applyTextAppearanceSpan(String value, @StyleRes int style, int start, int end) {
        SpannableString result = new SpannableString(value);
        // start and end index into value, with end exclusive; a range outside value makes setSpan
        // throw.
        result.setSpan(new TextAppearanceSpan(CoreApp.getAppContext(), style), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /** value with the colour on the characters start..end. */
    public static Spanned applyColorSpan(String value, @ColorRes int color, int start, int end) {
        SpannableString result = new SpannableString(value);
        result.setSpan(new ForegroundColorSpan(getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The toolbar's organisation (bank client) picker: lists the user's clients with the current
     * one selected; picking another makes it current and opens the page menuId anew for it.
     */
    public static void setupClientSpinner(AppCompatSpinner spinner, Fragment fragment, @IdRes int menuId) {
        if (spinner == null) return;
        ClientSpinnerAdapter adapter = new ClientSpinnerAdapter();
        spinner.setAdapter(adapter);
        ArrayList<BankClient> clients = adapter.bankClients;
        // The match uses BankClient.equals; when the list is null or lacks the current client, the
        // spinner keeps its default selection.
        int current = clients == null ? -1 : clients.indexOf(BanksHelper.instance.bankClient);
        if (current >= 0) spinner.setSelection(current, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BankClient client = (BankClient) adapter.getItem(position);
                // The spinner can report its initial selection too; this check makes that call,
                // and a repeat pick of the current client, do nothing.
                if (client == null || client.equals(BanksHelper.instance.bankClient)) return;
                // The client is switched before the page is reopened, so the page loads for the
                // new client; with a host other than MainActivity, only the current client
                // changes.
                BanksHelper.setCurrentClient(client);
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).onNavigationItemSelected(menuId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}

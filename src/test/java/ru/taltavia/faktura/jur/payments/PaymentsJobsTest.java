package ru.taltavia.faktura.jur.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.ConfirmFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.GroupSignFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsTabFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchContragentFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;
import ru.taltavia.faktura.jur.ui.fragment.TemplateSearchFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.ui.fragment.TipsPopupFragment;
import ru.taltavia.faktura.jur.model.forms.ComboboxControl;
import ru.taltavia.faktura.jur.model.forms.SearchItemControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import org.robolectric.shadows.ShadowToast;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import com.google.gson.JsonArray;

/** P7–P9, P11–P14, M7: the payments jobs from the app's start against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PaymentsJobsTest {
    private SignedInApp app;

    @After
    public void stop() {
        if (app != null) app.close();
    }

    private void openPayments(String tab, String row) throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_payments);
        app.waitForFragment(PaymentsTabFragment.class);
        app.waitFor("the status tabs", () -> app.shows(tab));
        clickTab(tab);
        app.waitFor(row + " in " + tab, () -> app.shows(row));
    }

    /** Opens the payment's details from its row, until they show the text. */
    private void openDetails(String tab, String row, String text) throws Exception {
        openPayments(tab, row);
        app.clickText(row);
        app.waitForFragment(OperationPopupFragment.class);
        app.waitFor(text + " in the details", () -> app.shows(text));
    }

    /** Taps the status tab with that title. */
    private void clickTab(String title) {
        TabLayout tabs = app.view(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        app.waitFor(title + " selected", () -> title.contentEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    /** Types the code the server sent for the call waiting on the code screen. */
    private void enterCode() {
        ConfirmFragmentKt confirm = app.waitForFragment(ConfirmFragmentKt.class);
        confirm.otpCodeView.editText.setText(app.server.codes().values().iterator().next());
    }

    private JsonObject payment(long id) {
        for (JsonElement e : app.server.data.getAsJsonArray("payments")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private TransferFragment newDocument(String tile) throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_new_document);
        app.waitFor("the payment types", () -> app.shows(tile));
        app.clickText(tile);
        return formShown();
    }

    private TransferFragment formShown() {
        TransferFragment form = app.waitForFragment(TransferFragment.class);
        app.waitFor("the form", () -> form.formLayout != null && form.formLayout.getControl("sum") != null);
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TipsPopupFragment) app.click(R.id.ok);
        }
        app.waitFor("the form on top", () -> app.top() == form);
        return form;
    }

    private static ValidateControl control(TransferFragment form, String key) {
        return form.formLayout.getControl(key);
    }

    private static void fill(TransferFragment form, String key, String text) {
        ((TextboxControl) control(form, key)).value.setText(text);
    }

    private static String value(TransferFragment form, String key) {
        return control(form, key).getValue();
    }

    private JsonObject lastPayment() {
        JsonArray payments = app.server.data.getAsJsonArray("payments");
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    @Test
    public void p11OpensANewDocumentByTypeOrTemplate() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_new_document);
        app.waitFor("the six payment types", () -> app.shows("Transfer to a company") && app.shows("Transfer between own accounts")
                && app.shows("Tax payment"));
        app.waitFor("the templates", () -> app.shows("Office supplies"));
        app.click(R.id.templates_all);
        app.waitForFragment(TemplateSearchFragment.class);
        app.waitFor("all the templates", () -> app.shows("Expense refund"));
        ((androidx.appcompat.widget.SearchView) ((androidx.appcompat.widget.Toolbar) app.view(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView()).setQuery("wat", false);
        app.waitFor("the found template", () -> app.shows("Water bill") && !app.shows("Office supplies"));
        app.clickText("Water bill");
        TransferFragment form = formShown();
        assertEquals("City Water Company", value(form, "payee"));
        assertEquals("77AB123456", value(form, "hauUnifiedAccountNumber"));
    }

    @Test
    public void m7PicksThePaymentDateWithinItsBounds() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        control(form, "date").findViewById(R.id.container).performClick();
        RangePickerDialog picker = app.waitForFragment(RangePickerDialog.class);
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != today.get(Calendar.MONTH)) day = today;
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            assertFalse("yesterday is out of bounds", dayCell(picker.getView(), today.get(Calendar.DAY_OF_MONTH) - 1).isEnabled());
        }
        TextView cell = dayCell(picker.getView(), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(cell.isEnabled());
        cell.performClick();
        app.click(R.id.button_positive_dp);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(day.getTime()), value(form, "date"));
    }

    private static TextView dayCell(View v, int day) {
        if (v instanceof TextView && String.valueOf(day).contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView found = dayCell(((android.view.ViewGroup) v).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }
}

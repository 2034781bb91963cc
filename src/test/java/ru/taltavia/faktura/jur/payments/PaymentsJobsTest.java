/*
 * Drives the payments screens end to end through SignedInApp, which signs in, clicks and types
 * into views, waits on conditions and exposes the server's JSON data and the codes it issued. Each
 * test makes its own signed-in app, and the after-hook closes it. Helpers open a status tab's
 * list, a payment's details popup, a new document form or a reopened draft. Tests then check both
 * the views and app.server.data, whose payments array shows what the UI sent. Form controls are
 * found by request key in the TransferFragment's formLayout.
 */
package ru.taltavia.faktura.jur.payments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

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
    /**
     * Stays null until a test or helper signs in, which is why stop() checks it before closing.
     */
    private SignedInApp app;

    @After
    public void stop() {
        if (app != null) app.close();
    }

    /**
     * The order matters: the tab titles must be drawn before clickTab looks through them, and the
     * row is awaited only after that tab is selected.
     */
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
        // Every tab whose title matches is clicked; contentEquals compares the String with the
        // tab's CharSequence text.
        TabLayout tabs = app.view(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        // If no tab carries the title, this wait can never be met.
        app.waitFor(title + " selected", () -> title.contentEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    /** Types the code the server sent for the call waiting on the code screen. */
    private void enterCode() {
        ConfirmFragmentKt confirm = app.waitForFragment(ConfirmFragmentKt.class);
        // Takes the first code in the server's map of issued codes, which is the right one when
        // only one call is waiting.
        confirm.otpCodeView.editText.setText(app.server.codes().values().iterator().next());
    }

    /**
     * A linear scan of the server's payments array by id; null means the payment is no longer
     * there, which the delete check relies on.
     */
    private JsonObject payment(long id) {
        for (JsonElement e : app.server.data.getAsJsonArray("payments")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void p7ListsPaymentsByStatus() throws Exception {
        openPayments("Processed", "City Water Company");
        clickTab("To sign");
        app.waitFor("payments to sign", () -> app.shows("Harbour Logistics LLC") && app.shows("Anna Sidorova"));
        clickTab("Returned");
        app.waitFor("returned payments", () -> app.shows("Courier Service LLC"));
        TabLayout tabs = app.view(R.id.tabs); // one tab_state_group per state tab, however often restyled
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.TabView tab = tabs.getTabAt(i).view;
            // Counts the LinearLayout children of each tab view and expects exactly one.
            assertEquals(1, java.util.stream.IntStream.range(0, tab.getChildCount())
                    .filter(c -> tab.getChildAt(c) instanceof android.widget.LinearLayout).count());
        }
    }

    @Test
    public void p8SignsAPaymentWithACodeFromItsDetails() throws Exception {
        openDetails("To sign", "Stroy Build JSC", "Status history");
        app.click(R.id.state_group);
        app.waitFor("the states", () -> app.shows("Ready to sign 11.12.2026 10:30"));
        app.clickText("Sign");
        enterCode();
        app.waitForFragment(ConfirmedFragment.class);
        // After the code is entered, the server has moved payment 504 into the WAIT group.
        assertEquals("WAIT", payment(504).get("stateGroup").getAsString());
        app.click(R.id.close);
        clickTab("Waiting");
        app.clickText("Stroy Build JSC");
        app.waitFor("the history", () -> app.top() instanceof OperationPopupFragment && app.shows("Status history"));
        app.click(R.id.state_group);
        android.view.ViewGroup states = app.view(R.id.state_list);
        app.waitFor("the states", () -> states.getChildCount() > 0);
        // The history now holds two states: the earlier ready-to-sign entry and the new signed
        // one.
        assertEquals(2, states.getChildCount());
        assertEquals("Ready to sign 11.12.2026 10:30", ((TextView) states.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) states.getChildAt(1).findViewById(R.id.name)).getText().toString().startsWith("Signed and accepted by the bank"));
    }

    @Test
    public void p8RevokesDeletesAndSharesPayments() throws Exception {
        openDetails("Waiting", "Federal Tax Service", "Revoke");
        // The actions are the Flow's, in a row under the status history.
        int[] ids = {R.id.action_share, R.id.action_copy, R.id.action_revoke};
        // The Flow must reference exactly these three ids in this order.
        assertArrayEquals(ids, ((androidx.constraintlayout.helper.widget.Flow) app.view(R.id.actions)).getReferencedIds());
        for (int i = 0; i < ids.length; i++) {
            View action = app.view(ids[i]);
            // Each action has a width and starts no higher than the bottom of the status group.
            assertTrue(action.getWidth() > 0 && action.getTop() >= app.view(R.id.state_group).getBottom());
            // Each action starts at or right of the previous one's right edge, so overlapping or
            // reordered actions fail.
            if (i > 0) assertTrue(app.view(ids[i - 1]).getRight() <= action.getLeft());
        }
        app.clickText("Revoke");
        app.waitFor("the revoke dialog", () -> app.shows("Revoke the document"));
        app.type(R.id.reason, "Wrong tax period");
        // button1 is the dialog's positive button.
        app.click(android.R.id.button1);
        // The wait is on the server record: its state code becomes REVOKE_SENT, and the typed
        // reason is stored as the state's notes.
        app.waitFor("the revocation", () -> "REVOKE_SENT".equals(payment(508).getAsJsonObject("state").get("code").getAsString()));
        assertEquals("Wrong tax period", payment(508).getAsJsonObject("state").get("notes").getAsString());

        app.activity.onBackPressed();
        clickTab("Returned");
        app.waitFor("the returned payment", () -> app.shows("Courier Service LLC"));
        app.clickText("Courier Service LLC");
        app.waitFor("the share action", () -> app.shows("Share"));
        app.clickText("Share");
        // peek only waits until a start is recorded; getNextStartedActivity then takes it, and it
        // is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        app.waitFor("the PDF handed to the share sheet", () -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // ISO_8859_1 maps each byte to one char, so the PDF's literal strings, written in
        // parentheses, can be searched without decoding errors.
        try (java.io.InputStream pdf = app.activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(new String(pdf.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1)
                    .contains("(Payer: Horns and Hooves LLC, account 40702810400000001001)"));
        }

        // Delete is pressed on the same returned payment's details, and the wait ends when id 507
        // is gone from the server's array.
        app.clickText("Delete");
        app.waitFor("the delete question", () -> app.shows("Delete this payment?"));
        app.click(android.R.id.button1);
        app.waitFor("the payment deleted", () -> payment(507) == null);
    }

    @Test
    public void p9SignsSeveralPaymentsTogether() throws Exception {
        openPayments("To sign", "Harbour Logistics LLC");
        // Select switches the list into choice mode.
        app.clickText("Select");
        PaymentsFragment page = app.waitForFragment(PaymentsFragment.class);
        // The tab pager holds several PaymentsFragment children; this picks the one whose
        // "json/getPaymentHistory" argument is TO_SIGN and keeps the first one found otherwise.
        for (Fragment f : app.top().getChildFragmentManager().getFragments()) {
            if ("TO_SIGN".equals(f.getArguments() == null ? null : f.getArguments().getString("json/getPaymentHistory"))) page = (PaymentsFragment) f;
        }
        // A final copy so the lambdas below can capture it.
        PaymentsFragment toSign = page;
        app.waitFor("the choice mode", () -> toSign.choiceHelper.actionMode != null);
        for (String payee : new String[]{"Office Supplies LLC", "Harbour Logistics LLC"}) {
            View row = (View) app.viewWithText(payee).getParent();
            // Tapping a row's icon checks that row in choice mode.
            row.findViewById(R.id.icon).performClick();
        }
        assertEquals(2, toSign.choiceHelper.getCheckedCount());
        // Sign is started from the action mode's menu, as if its item were tapped.
        toSign.choiceHelper.actionMode.getMenu().performIdentifierAction(R.id.sign_btn, 0);
        app.waitForFragment(GroupSignFragment.class);
        app.click(R.id.sign_btn);
        // The group signing partly succeeds: payment 503 reaches WAIT, while 506 stays TO_SIGN and
        // its failure message is shown.
        app.waitFor("the failed payment's message", () -> app.shows("Not enough money on account 40702810400000001001"));
        assertEquals("WAIT", payment(503).get("stateGroup").getAsString());
        assertEquals("TO_SIGN", payment(506).get("stateGroup").getAsString());
    }

    private TransferFragment newDocument(String tile) throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_new_document);
        app.waitFor("the payment types", () -> app.shows(tile));
        app.clickText(tile);
        return formShown();
    }

    /**
     * Waits until the form layout exists and has its sum control, closes each tips popup with its
     * ok button, then waits until the form is the top fragment.
     */
    private TransferFragment formShown() {
        TransferFragment form = app.waitForFragment(TransferFragment.class);
        app.waitFor("the form", () -> form.formLayout != null && form.formLayout.getControl("sum") != null);
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TipsPopupFragment) app.click(R.id.ok);
        }
        app.waitFor("the form on top", () -> app.top() == form);
        return form;
    }

    /**
     * Drafts are found under their own status tab by payee name and open back in the form.
     */
    private TransferFragment reopenDraft(String payee) {
        app.click(R.id.menu_payments);
        app.waitForFragment(PaymentsTabFragment.class);
        app.waitFor("the status tabs", () -> app.shows("Drafts"));
        clickTab("Drafts");
        app.waitFor("the draft", () -> app.shows(payee));
        app.clickText(payee);
        return formShown();
    }

    private static ValidateControl control(TransferFragment form, String key) {
        return form.formLayout.getControl(key);
    }

    /**
     * The cast assumes the control for that key is a text box.
     */
    private static void fill(TransferFragment form, String key, String text) {
        ((TextboxControl) control(form, key)).value.setText(text);
    }

    private static String value(TransferFragment form, String key) {
        return control(form, key).getValue();
    }

    /**
     * The newest payment is taken as the last element of the array, so the array must not be
     * empty.
     */
    private JsonObject lastPayment() {
        JsonArray payments = app.server.data.getAsJsonArray("payments");
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    @Test
    public void p11OpensANewDocumentByTypeOrTemplate() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_new_document);
        // Only three of the six type titles are checked.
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
        // Opening the template fills the form's fields with the template's values.
        assertEquals("77AB123456", value(form, "hauUnifiedAccountNumber"));
    }

    @Test
    public void p12FillsChecksAndSendsAPaymentForm() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        fill(form, "payee", "Green Garden LLC");
        fill(form, "payeeInn", "77080008");
        fill(form, "payeeAccount", "40702810900000000801");
        fill(form, "sum", "1500");
        fill(form, "purpose", "Plants for the office");
        // The first send uses an eight-digit INN so that the INN validator rejects it; the INN is
        // corrected to ten digits before the bank is chosen.
        app.click(R.id.send_btn);
        app.waitFor("the INN's validator message", () -> app.shows("The INN has 10 or 12 digits"));
        fill(form, "payeeInn", "7708000801");
        ((SearchItemControl) control(form, "payeeBankId")).value.performClick();
        app.waitForFragment(SearchItemFragment.class);
        // Part of the BIC is enough for the bank search to find a match.
        app.type(androidx.appcompat.R.id.search_src_text, "0445258");
        app.waitFor("the bank found by BIC", () -> app.shows("044525888 North Bank"));
        app.clickText("044525888 North Bank");
        // Picking the bank returns to the form, so the form is awaited again before it is used.
        TransferFragment back = formShown();
        ((ComboboxControl) control(back, "vat")).value.performClick();
        app.waitFor("the VAT choices", () -> app.shows("VAT 20%"));
        app.clickText("VAT 20%");
        // The combobox value is the item's id, "vat20", not its label.
        app.waitFor("the VAT chosen", () -> "vat20".equals(value(back, "vat")));
        app.click(R.id.send_btn);
        app.waitForFragment(ConfirmedFragment.class);
        // The server's newest payment carries the typed payee, the chosen bank's name and the
        // TO_SIGN group.
        JsonObject made = lastPayment();
        assertEquals("Green Garden LLC", made.getAsJsonObject("payee").get("name").getAsString());
        assertEquals("North Bank", made.getAsJsonObject("payee").get("bank").getAsString());
        assertEquals("TO_SIGN", made.get("stateGroup").getAsString());
    }

    @Test
    public void p13FillsThePayeeFromTheCounterpartySearch() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        ((SearchItemControl) control(form, "payeeSearchByInn")).value.performClick();
        app.waitForFragment(SearchContragentFragment.class);
        app.type(R.id.search_value, "7704");
        app.waitFor("the counterparty found by INN", () -> app.shows("Stroy Build JSC"));
        app.clickText("Stroy Build JSC");
        TransferFragment back = formShown();
        // The payee fields update after the return from the search, so the test waits for them
        // instead of reading them at once.
        app.waitFor("the payee filled in", () -> "7704000401".equals(value(back, "payeeInn")));
        assertEquals("40702810500000000401", value(back, "payeeAccount"));
        // The INN check's badge sits right of the INN's value, leaving it readable.
        TextView inn = ((TextboxControl) control(back, "payeeInn")).value;
        View badge = app.view(R.id.inn_highlight);
        int[] innAt = new int[2], badgeAt = new int[2];
        inn.getLocationInWindow(innAt);
        badge.getLocationInWindow(badgeAt);
        // The badge's left edge must not come before the INN view's left edge plus its left
        // padding plus the width of its first text line.
        assertTrue(badgeAt[0] >= innAt[0] + inn.getTotalPaddingLeft() + inn.getLayout().getLineWidth(0));
        // The bank control's value is JSON text; the regex keeps just the digits of its "id".
        assertEquals("044525888", value(back, "payeeBankId").replaceAll(".*\"id\":\"(\\d+)\".*", "$1"));
    }

    @Test
    public void p14KeepsADraftOfALeftForm() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        fill(form, "payee", "Green Garden LLC");
        fill(form, "purpose", "Plants for the office");
        // Going back from a partly filled form saves it as a draft and shows the toast.
        app.activity.onBackPressed();
        app.waitFor("the draft toast", () -> "The draft is saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Plants for the office", value(reopenDraft("Green Garden LLC"), "purpose"));
    }

    @Test
    public void p14KeepsEditsMadeAfterTheAppCameBack() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        fill(form, "payee", "Green Garden LLC");
        // The app goes to the background (its state saved, with the draft) and comes back.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, save state, restart, start and resume, in the order the platform would use
        // for a trip to the background.
        host.callActivityOnPause(app.activity);
        host.callActivityOnStop(app.activity);
        host.callActivityOnSaveInstanceState(app.activity, new Bundle());
        host.callActivityOnRestart(app.activity);
        host.callActivityOnStart(app.activity);
        host.callActivityOnResume(app.activity);
        // This edit happens after the restore, so the assert shows that the draft keeps later
        // edits and not only the saved snapshot.
        fill(form, "purpose", "Plants for the office");
        app.activity.onBackPressed();
        assertEquals("Plants for the office", value(reopenDraft("Green Garden LLC"), "purpose"));
    }

    @Test
    public void m7PicksThePaymentDateWithinItsBounds() throws Exception {
        TransferFragment form = newDocument("Transfer to a company");
        control(form, "date").findViewById(R.id.container).performClick();
        RangePickerDialog picker = app.waitForFragment(RangePickerDialog.class);
        // The chosen day is two days ahead, or today if that falls in the next month, so its cell
        // is in the month the picker shows.
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != today.get(Calendar.MONTH)) day = today;
        // Yesterday is only checked when today is not the 1st, because otherwise it lies in the
        // previous month.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            assertFalse("yesterday is out of bounds", dayCell(picker.getView(), today.get(Calendar.DAY_OF_MONTH) - 1).isEnabled());
        }
        TextView cell = dayCell(picker.getView(), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(cell.isEnabled());
        cell.performClick();
        app.click(R.id.button_positive_dp);
        // The field shows the chosen day as dd.MM.yyyy, formatted here with Locale.US.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(day.getTime()), value(form, "date"));
    }

    /**
     * A depth-first search that returns the first TextView whose text is exactly the day number,
     * or null if none is found.
     */
    private static TextView dayCell(View v, int day) {
        if (v instanceof TextView && String.valueOf(day).contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView found = dayCell(((android.view.ViewGroup) v).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }
}

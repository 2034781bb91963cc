/*
 * Robolectric tests that drive the signed-in app through the service and info screens reached from
 * the dashboard and the Other menu. Each test gets a SignedInApp, either directly or through
 * other(), and moves through the UI by clicking view ids or visible texts. It waits with waitFor
 * or waitForFragment until each screen has settled. It then checks shown texts, the intents the
 * activity started, the app prefs, or the JSON data held by app.server. The single app field is
 * shared by every helper, so a helper only works after a test or other() has assigned it.
 */
package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;

import de.psdev.licensesdialog.LicensesDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.AboutAppFragment;
import ru.taltavia.faktura.jur.ui.fragment.BankServicesWebViewFragment;
import ru.taltavia.faktura.jur.ui.fragment.BanknotesFragment;
import ru.taltavia.faktura.jur.ui.fragment.CalendarBookerFragment;
import ru.taltavia.faktura.jur.ui.fragment.InnCheckFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.OtherFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.QrPaymentsSettingsFragment;
import ru.taltavia.faktura.jur.ui.fragment.WhiteAccountingFullEventsFragment;
import ru.taltavia.faktura.jur.ui.fragment.WhiteAccountingPromoEventsFragment;
import ru.taltavia.faktura.jur.ui.fragment.WhiteAccountingSettingsFragment;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.model.TransferConfirmationInfo;
import ru.taltavia.faktura.jur.ui.fragment.FeedbackFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment;
import ru.taltavia.faktura.jur.ui.fragment.TipsPopupFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/** R14–R20, R23, R26, R27, M8: the services and info jobs, signed in as ivan (Horns and Hooves LLC at Taltavia Bank). */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Assigned by each test or by other(); stop() closes it after every test, and the null check
     * covers a test that failed before assigning it.
     */
    private SignedInApp app;

    @After
    public void stop() {
        if (app != null) app.close();
    }

    /**
     * Resolves against the current activity, so it needs app to be set already.
     */
    private String string(int id) {
        return app.activity.getString(id);
    }

    /**
     * Pops the next intent from the activity's started queue, so each call consumes one intent,
     * and a second call returns the intent started after it.
     */
    private Intent started() {
        return Shadows.shadowOf(app.activity).getNextStartedActivity();
    }

    /**
     * Signs in afresh and assigns app, so it must be the first step of a test that uses it.
     */
    private void other(int item) throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_other);
        app.waitForFragment(OtherFragmentKt.class);
        // Other menu items come and go with server data (R18 checks one disappearing), so the
        // click waits until this item is actually shown.
        app.waitFor("the Other item", () -> app.activity.findViewById(item).isShown());
        app.click(item);
    }

    /** R14: the bank services page opens in the web screen; a link to another host goes to the browser. */
    @Test
    public void r14BankServicesPage() throws Exception {
        other(R.id.menu_bank_services);
        app.waitForFragment(BankServicesWebViewFragment.class);
        WebView web = app.view(R.id.web_view);
        assertEquals(string(R.string.bank_services_url), Shadows.shadowOf(web).getLastLoadedUrl());
        // the page links to the central bank's site: the web view hands that link to the browser
        assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/services"));
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.cbr.ru/"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.cbr.ru/", browser.getDataString());
    }

    /** R15: the dashboard's calendar row opens the events of the period (3 days back, 7 ahead), grouped by date. */
    @Test
    public void r15AccountantsCalendar() throws Exception {
        app = SignedInApp.signedIn();
        // Count 4 gives the plural text the calendar row shows: the period holds four events, the
        // four descriptions in the expected list below.
        String count = app.activity.getResources().getQuantityString(R.plurals.events_count, 4, 4);
        app.waitFor("the calendar row", () -> {
            // The row can sit below the visible part of the list, so each retry scrolls to the
            // last item to get it bound before shows() looks for the text.
            androidx.recyclerview.widget.RecyclerView list = app.top().requireView().findViewById(R.id.recycler_view);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return app.shows(count);
        });
        app.clickText(count);
        CalendarBookerFragment calendar = app.waitForFragment(CalendarBookerFragment.class);
        app.waitFor("the events", () -> app.shows("Profit tax advance payment"));
        // Expects a date heading two days from now, formatted "dd MMMM yyyy" in the default locale
        // as the app's date_format wraps it.
        assertTrue(app.shows(app.activity.getString(R.string.date_format, new SimpleDateFormat("dd MMMM yyyy",
                Locale.getDefault()).format(new Date(System.currentTimeMillis() + Duration.ofDays(2).toMillis())))));
        // a date row (null) before each day's events; the events 5 days back and 12 ahead are outside the period
        List<String> rows = new ArrayList<>();
        // The adapter's events hold null for each date row, and nulls are kept here, so the list
        // shows the grouping: three dates, the second with two events.
        calendar.bookerAdapter.events.forEach(e -> rows.add(e == null ? null : e.getDescription()));
        assertEquals(Arrays.asList(null, "Insurance contributions report", null, "Profit tax advance payment",
                "Property tax payment", null, "Statistical report P-4"), rows);
    }

    /** R16: the dashboard's status card (the score, the sum of the rules' scores) opens the rules. */
    @Test
    public void r16WhiteAccountingStatusAndRules() throws Exception {
        app = SignedInApp.signedIn();
        // The three rules' scores are 30, 15 and 0, which sum to 45. The card's text is whatever
        // status forScore maps 45 to.
        String status = string(ScoreStatus.forScore(30 + 15 + 0).text);
        app.waitFor("the status card", () -> app.shows(status));
        app.click(R.id.aml);
        app.waitForFragment(WhiteAccountingFullEventsFragment.class);
        app.waitFor("the rules", () -> app.shows("Cash withdrawals"));
        // The failure message is every text on screen, which shows what was there when a rule is
        // missing.
        assertTrue(app.texts().toString(), app.shows("Tax burden") && app.shows("Salary payments"));
    }

    /** R17: an unsubscribed client gets the promo card (the price, the rules); an account chosen, subscribe, confirmed;
     *  then the second organisation, picked in the toolbar. */
    @Test
    public void r17PromoAndSubscribe() throws Exception {
        // Launched without signing in, so the server data can be changed before login reads it.
        // Clearing subscribed for the first client makes the promo card appear.
        app = SignedInApp.launch();
        app.server.data.getAsJsonObject("services").getAsJsonObject("whiteAccounting")
                .getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("subscribed", false);
        app.signIn("ivan", "Secret-123");
        subscribeThroughThePromo(0, "Cash withdrawals", "Current account");
        app.click(R.id.close);
        android.widget.Spinner orgs = app.view(R.id.org_spinner);
        // Selects the spinner entry whose organisation id is 102, and the loop checks every entry.
        for (int i = 0; i < orgs.getCount(); i++) {
            if (((BankClient) orgs.getItemAtPosition(i)).organization.getId() == 102) orgs.setSelection(i);
        }
        app.clickText("Later");
        subscribeThroughThePromo(1, "Transfers to individuals", "Settlement account");
    }

    /**
     * The client index picks the entry in the server's whiteAccounting clients array that must end
     * up subscribed. Index 0 is the first organisation and index 1 the second.
     */
    private void subscribeThroughThePromo(int client, String rule, String account) {
        app.waitFor("the promo", () -> app.activity.findViewById(R.id.white_account_promo).isShown());
        app.click(R.id.white_account_promo);
        View promo = app.waitForFragment(WhiteAccountingPromoEventsFragment.class).requireView();
        app.waitFor("the price and the rules", () -> app.shows(rule) && app.shows("990 roubles a month"));
        View connect = promo.findViewById(R.id.connect_btn);
        assertTrue(connect.isShown());
        // The subscribe button stays disabled until an account is picked in SelectItemFragment,
        // and it is re-enabled only after the pick.
        assertFalse("no account chosen yet", connect.isEnabled());
        // The account field's container is the clickable area that opens the account picker.
        promo.findViewById(R.id.account).findViewById(R.id.container).performClick();
        app.waitForFragment(SelectItemFragment.class);
        app.waitFor("the accounts", () -> app.shows(account));
        app.clickText(account);
        app.waitFor("the subscribe button", () -> connect.isEnabled() && connect.isShown());
        connect.performClick();
        app.waitForFragment(ConfirmedFragment.class);
        assertTrue(app.server.data.getAsJsonObject("services").getAsJsonObject("whiteAccounting")
                .getAsJsonArray("clients").get(client).getAsJsonObject().get("subscribed").getAsBoolean());
    }

    /** R18: Other › Settings › white accounting: the first tap on Turn off asks, the second unsubscribes; the item then goes. */
    @Test
    public void r18UnsubscribeInTwoSteps() throws Exception {
        other(R.id.menu_white_account);
        app.waitForFragment(WhiteAccountingSettingsFragment.class);
        app.waitFor("the subscription", () -> app.shows(app.activity.getString(R.string.white_accounting_activation_info,
                "01.10.2026", app.activity.getResources().getQuantityString(R.plurals.sum_rub, 990, 990))));
        // The button and the confirmation use the same word. The first click only brings up the
        // question, and the second click unsubscribes.
        app.clickText(string(R.string.disable)); // the turn-off button, by its word
        app.waitFor("the question", () -> app.shows(string(R.string.white_accounting_deactivation_confirm)));
        app.clickText(string(R.string.disable));
        app.waitForFragment(ConfirmedFragment.class);
        assertFalse(app.server.data.getAsJsonObject("services").getAsJsonObject("whiteAccounting")
                .getAsJsonArray("clients").get(0).getAsJsonObject().get("subscribed").getAsBoolean());
        app.click(R.id.close);
        // After closing, the Other menu must no longer show the item, because the server now
        // reports no subscription.
        app.waitFor("the Other item gone", () -> !app.activity.findViewById(R.id.menu_white_account).isShown());
    }

    /** R19: a 10 or 12 digit INN shows its hints (another length asks nothing); the offer, continue, the PDF saved where the user picked. */
    @Test
    public void r19InnCheckWithReport() throws Exception {
        app = SignedInApp.signedIn();
        RecyclerView events = app.view(R.id.recycler_view);
        app.waitFor("the services row", () -> {
            events.scrollToPosition(events.getAdapter().getItemCount() - 1);
            return app.shows(string(R.string.inn_check_title));
        });
        app.clickText(string(R.string.inn_check_title));
        app.waitForFragment(InnCheckFragmentKt.class);
        // Nine digits, neither 10 nor 12, so no check is made. Idling the main looper two seconds
        // lets delayed main-thread work run, so the hidden button is checked after it could have
        // appeared.
        app.type(R.id.value, "770708389");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.activity.findViewById(R.id.btn).isShown());
        // Ten digits that the server has no data for: the message shows and the report button
        // stays hidden.
        app.type(R.id.value, "7701999999");
        app.waitFor("the bank knows nothing of it", () -> app.shows("No data on INN 7701999999"));
        assertFalse(app.activity.findViewById(R.id.btn).isShown());
        // A known 10-digit INN brings its hints and the report button.
        app.type(R.id.value, "7707083893");
        app.waitFor("the hints", () -> app.shows("No tax arrears"));
        assertTrue(app.shows("Changed its director in the last 6 months"));

        app.click(R.id.btn);
        app.waitFor("the offer", () -> app.shows(string(R.string.text_continue)));
        app.clickText(string(R.string.text_continue));
        // Continue starts ACTION_CREATE_DOCUMENT titled "<INN>.pdf". The test answers it with a
        // temp file's Uri, as if the user picked that place.
        app.waitFor("the document picker", () -> Shadows.shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        Intent picker = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("7707083893.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));
        File file = File.createTempFile("7707083893", ".pdf");
        Shadows.shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits until the file ends with the PDF trailer, so the content checks below run only on
        // a finished write.
        app.waitFor("the saved report", () -> report(file).endsWith("%%EOF\n"));
        assertTrue(report(file).startsWith("%PDF") && report(file).contains("No tax arrears"));
    }

    /**
     * Rereads the file on every call. ISO_8859_1 maps each byte to one char, so binary PDF bytes
     * survive and the prefix and suffix checks work.
     */
    private static String report(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            // Wrapped unchecked so callers, including the waitFor condition, need no throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }

    /** R20: the organisation's QR registration; add device shares the cashier app's link (the long one). */
    @Test
    public void r20QrPaymentsSettings() throws Exception {
        other(R.id.menu_qr);
        app.waitForFragment(QrPaymentsSettingsFragment.class);
        app.waitFor("the add-device button", () -> app.view(R.id.button_layout).isShown());
        app.click(R.id.add_device);
        // Add device starts a chooser, and the actual share intent carrying the link text is its
        // EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://qr.taltavia.example/connect?organization=FPD-0101&contract=QR-C-0101",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** R23: without the Banknotes app installed, its store link opens. */
    @Test
    public void r23BanknotesAppLink() throws Exception {
        other(R.id.menu_banknotes);
        app.waitForFragment(BanknotesFragment.class);
        app.click(R.id.app_btn);
        // The test's package manager has no such app installed, so the button opens the store
        // link.
        assertEquals(string(R.string.banknotes_app_link), started().getDataString());
    }

    /** M8: the dashboard's returned payments row brings its tip the first time only. */
    @Test
    public void m8TipShowsOnce() throws Exception {
        app = SignedInApp.signedIn();
        String row = string(R.string.event_payment_returned);
        app.waitFor("the returned payments row", () -> app.shows(row));
        app.clickText(row);
        app.waitForFragment(TipsPopupFragment.class);
        app.click(R.id.ok);
        app.waitFor("the tip closed", () -> !(app.top() instanceof TipsPopupFragment));
        // Back leads to the first page, and the second tap must go straight to payments with no
        // tip in the fragment manager.
        app.activity.onBackPressed();
        app.waitForFirstPage();
        app.clickText(row);
        app.waitFor("the payments", () -> app.top() instanceof PaymentsFragment);
        assertFalse(app.activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TipsPopupFragment));
    }

    /**
     * Counts as one confirmed send. It puts a ConfirmedFragment for a SEND transfer straight onto
     * the popup back stack and closes it, and the close is what may bring up the feedback screen.
     */
    private void confirmSend() {
        app.activity.addPopupToBackStack(ConfirmedFragment.newInstance(new TransferConfirmationInfo("Horns and Hooves LLC",
                "Cedar Trading JSC", "1 000.00", "12", Action.SEND, PaymentType.TRANSFER_ORG, null)));
        app.waitForFragment(ConfirmedFragment.class);
        app.click(R.id.close);
    }

    /**
     * R26: from the bank's action count on (3), a confirmed send asks to rate the app; close asks once
     * more a week later; no goes to the mail app, yes to the store.
     */
    @Test
    public void r26FeedbackAfterConfirmedSends() throws Exception {
        app = SignedInApp.signedIn();
        SharedPreferences prefs = FakturaApp.getPrefs();
        confirmSend();
        confirmSend();
        // Two sends are below the action count of 3, so there is no ask yet. The third send asks.
        assertFalse(app.top() instanceof FeedbackFragment);
        confirmSend();
        app.waitForFragment(FeedbackFragment.class);
        app.click(R.id.close);
        long week = Duration.ofDays(7).toMillis();
        // Closing stores a show time about a week ahead. The 60-second margin absorbs the time
        // passed between the click and this check.
        assertTrue(prefs.getLong(FeedbackFragment.SHOW_TIME_KEY, 0) > System.currentTimeMillis() + week - 60_000);
        confirmSend();
        assertFalse("not before the week is out", app.top() instanceof FeedbackFragment);

        // A show time 1 ms in the past makes the next send ask again.
        prefs.edit().putLong(FeedbackFragment.SHOW_TIME_KEY, System.currentTimeMillis() - 1).apply(); // the week is out
        confirmSend();
        app.waitForFragment(FeedbackFragment.class);
        app.click(R.id.btn_no);
        app.clickText(string(R.string.feedback_leave_review));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + string(R.string.feedback_email)));
        // After no followed by leave review, the key holds -1.
        assertEquals(-1, prefs.getLong(FeedbackFragment.SHOW_TIME_KEY, 0));

        // With the key gone and more than three sends already counted, the next send asks at once.
        prefs.edit().remove(FeedbackFragment.SHOW_TIME_KEY).apply(); // as on a fresh install
        confirmSend();
        app.waitForFragment(FeedbackFragment.class);
        app.click(R.id.btn_yes);
        assertEquals("market://details?id=ru.taltavia.faktura.jur.rostfinance", started().getDataString());
    }

    /** R27: about shows the version, the bank's site goes to the browser, licences open the notices. */
    @Test
    public void r27AboutWithLicences() throws Exception {
        other(R.id.menu_about);
        app.waitForFragment(AboutAppFragment.class);
        // The version name must appear on the about screen.
        assertTrue(app.shows("2.18.1"));
        app.click(R.id.bank_site_view);
        assertEquals(string(R.string.app_site), started().getDataString());
        app.click(R.id.license_agreements_view);
        app.waitForFragment(LicensesDialogFragment.class);
    }
}

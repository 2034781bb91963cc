/*
 * Drives the signed-in app through the accounts screens and checks what it shows against the JSON
 * held in app.server.data: dashboard balances and event counters, statement day grouping and
 * paging, operation and account popups, sending by email, filters, payments lists and the
 * corporate-card tips. Each test starts its own app into the app field, which stop closes after
 * every test. The helpers read both sides: payments and accounts return the server's live JSON,
 * while count, rows, numbers, processed and highlights read views or adapters. A test can
 * therefore change server data, trigger a reload and wait for the screen to match.
 */
package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.OperationAdapter;
import ru.taltavia.faktura.jur.ui.fragment.AccountPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.FilterFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.MotionsFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsTabFragment;
import ru.taltavia.faktura.jur.ui.fragment.SendMotionsFragment;
import ru.taltavia.faktura.jur.ui.view.FocusView;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * P1–P6, P10, P15: the accounts jobs from the app's start against the stand-in bank server (ivan, org
 * 101, bank 1: the settlement account 1001 with 48 operations over 15 days, the reserve account
 * 1002 and a USD account).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    /**
     * Set by each test when it launches or signs in; it stays null if a test fails before that,
     * which stop allows for.
     */
    private SignedInApp app;

    @After
    public void stop() {
        if (app != null) app.close();
    }

    /**
     * Expected texts are built with NumberUtils rather than typed as literals, so assertions
     * follow that formatter's grouping and currency sign; BigDecimal keeps "1560000.50" at two
     * decimals.
     */
    private static String sum(String value, String currency) {
        return NumberUtils.formatSumCur(new BigDecimal(value), currency);
    }

    /**
     * formatSignedSumCurWithSpan returns styled text; String.valueOf turns it into the plain
     * characters that app.shows compares.
     */
    private static String signed(String value) {
        return String.valueOf(NumberUtils.formatSignedSumCurWithSpan(new BigDecimal(value), "RUB"));
    }

    /** The payments of org 101 in bank 1 (the payments part's data) in that state group, read or not. */
    private List<JsonObject> payments(String group, boolean viewed) {
        // The list holds the server data's own JsonObjects, not copies, so later changes to them,
        // such as viewed turning true, are visible through it; each call filters again, so it
        // follows additions and removals.
        List<JsonObject> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : app.server.data.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject();
            // All four fields must match, so read and unread payments must be asked for
            // separately, as p1 does to total the payments to sign.
            if (p.get("clientId").getAsLong() == 101 && p.get("bankId").getAsLong() == 1
                    && p.get("stateGroup").getAsString().equals(group) && p.get("viewed").getAsBoolean() == viewed) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Reads the R.id.count text inside the parent of the view showing the event title; an empty
     * string means no counter, as the returned-payments test expects once all are read.
     */
    private String count(String event) {
        return ((android.widget.TextView) ((android.view.View) app.viewWithText(event).getParent())
                .findViewById(R.id.count)).getText().toString();
    }

    private JsonObject accounts() {
        return app.server.data.getAsJsonObject("accounts");
    }

    /** Signed in, the dashboard's account pages shown, then the settlement account's statement. */
    private MotionsFragment openStatement() throws Exception {
        // Clicking the account name opens its statement; the wait for more than one adapter item
        // lets callers read rows at once.
        app = SignedInApp.signedIn();
        app.waitFor("the account pages", () -> app.activity.findViewById(R.id.accounts_view).isShown());
        app.clickText("Settlement account");
        MotionsFragment all = motions("ALL");
        app.waitFor("the statement rows", () -> all.recyclerView.getAdapter().getItemCount() > 1);
        return all;
    }

    /** The statement tab of that type (ALL, INCOMING, OUTCOMING) of the shown statement. */
    private MotionsFragment motions(String type) {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals; the condition stays false until MainPageFragment is on top and
        // holds a MotionsFragment of that type, and the last match wins.
        MotionsFragment[] found = new MotionsFragment[1];
        app.waitFor("the " + type + " tab", () -> {
            if (!(app.top() instanceof MainPageFragment)) return false;
            for (Fragment f : app.top().getChildFragmentManager().getFragments()) {
                if (f instanceof MotionsFragment && type.equals(((MotionsFragment) f).type)) found[0] = (MotionsFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<?> rows(MotionsFragment fragment) {
        // Motion rows are mixed with other entries, which p6 lets be null, so tests filter with
        // instanceof Motion before counting.
        return ((OperationAdapter<?>) fragment.recyclerView.getAdapter()).dataList;
    }

    private void menu(Fragment fragment, int item) {
        Toolbar toolbar = fragment.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(item, 0);
        // This condition is true at once, so nothing is awaited beyond what waitFor itself does
        // before checking.
        app.waitFor("the menu action", () -> true);
    }

    /**
     * Each form control is a compound view, and the text goes into its inner R.id.value EditText.
     */
    private void typeInto(int control, String text) {
        ((EditText) app.view(control).findViewById(R.id.value)).setText(text);
    }

    @Test
    public void p1DashboardShowsBalancesTurnoverAndEventsMasksAndRefreshes() throws Exception {
        app = SignedInApp.signedIn();
        app.waitFor("the account pages", () -> app.activity.findViewById(R.id.accounts_view).isShown());
        // The rouble page: both open rouble accounts summed, today's debits and credits of both.
        assertTrue(app.shows(sum("1560000.50", "RUB")));
        // The next two amounts are today's debits and credits; the USD sum is on its own page.
        assertTrue(app.shows(sum("42417.50", "RUB")));
        assertTrue(app.shows(sum("32366.50", "RUB")));
        assertTrue(app.shows(sum("15200", "USD")));
        assertFalse("a closed account is not shown", app.shows("Old account"));
        // Counts TO_SIGN payments in both viewed states, so the dashboard counter is expected to
        // include read ones; toSign is reused for the refresh check.
        int toSign = payments("TO_SIGN", true).size() + payments("TO_SIGN", false).size();
        assertEquals(String.valueOf(toSign), count("Payments to sign"));
        // The event title's grandparent is the events RecyclerView; scrolling to its last item
        // shows the calendar row, whose title must then share its top with "4 events", so both sit
        // on one line.
        RecyclerView events = (RecyclerView) app.viewWithText("Payments to sign").getParent().getParent();
        events.scrollToPosition(events.getAdapter().getItemCount() - 1);
        // getWidth stays 0 until layout has run after the scroll, so this wait keeps getTop from
        // reading an unlaid-out view.
        app.waitFor("the calendar row's title laid out", () -> app.viewWithText("Accountant calendar").getWidth() > 0);
        assertEquals(app.viewWithText("Accountant calendar").getTop(), app.viewWithText("4 events").getTop());
        events.scrollToPosition(0);

        // The rouble page is the parent of the total's text; its eye button masks amounts, so
        // bullets appear and the total no longer shows.
        android.view.View roublePage = (android.view.View) app.viewWithText(sum("1560000.50", "RUB")).getParent();
        roublePage.findViewById(R.id.eye).performClick();
        assertTrue(app.shows("••••"));
        assertFalse(app.shows(sum("1560000.50", "RUB")));

        // A new payment to sign at the bank shows after a pull to refresh.
        JsonObject payment = payments("TO_SIGN", true).get(0).deepCopy();
        // A copy of a read payment to sign under a new id gives the server one more TO_SIGN
        // payment; onRefresh is called directly, as a pull would, and the counter must reach
        // toSign + 1.
        payment.addProperty("id", 7100);
        app.server.data.getAsJsonArray("payments").add(payment);
        DashboardFragment dashboard = (DashboardFragment) app.top();
        dashboard.onRefresh();
        app.waitFor("the new counter", () -> count("Payments to sign").equals(String.valueOf(toSign + 1)));
    }

    @Test
    public void p2StatementGroupsByDayWithTotalsAndPagesOnScroll() throws Exception {
        MotionsFragment all = openStatement();
        String today = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // The day header is the date as dd.MM.yyyy, a comma and space, then the English short
        // weekday.
        assertTrue(app.shows(today + ", " + LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH)));
        assertTrue("today's credit total", app.shows(signed("20366.50")));
        assertTrue("today's debit total", app.shows(signed("-42417.50")));
        // The first load holds 40 of the account's 48 operations.
        assertEquals(40, rows(all).stream().filter(r -> r instanceof Motion).count());

        int shown = all.recyclerView.getAdapter().getItemCount();
        // Scrolling to the last item asks for the next page, and the wait ends when all 48 are
        // loaded.
        all.recyclerView.scrollToPosition(shown - 1);
        app.waitFor("the next page", () -> rows(all).stream().filter(r -> r instanceof Motion).count() == 48);
        // The last row is the oldest operation, 14 days before today, so the 15 days run from
        // today back to today minus 14.
        Motion oldest = (Motion) rows(all).get(rows(all).size() - 1);
        assertEquals(LocalDate.now().minusDays(14).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")), oldest.getDate());
    }

    @Test
    public void p3OperationShowsItsPartiesBudgetFieldsPurposeAndSum() throws Exception {
        MotionsFragment all = openStatement();
        // The loop walks to the first Motion whose purpose starts with VAT; if there is none, get
        // throws and the test fails.
        int tax = 0;
        while (!(rows(all).get(tax) instanceof Motion) || !((Motion) rows(all).get(tax)).getPurpose().startsWith("VAT")) tax++;
        // RecyclerView binds views only near the visible range, so the row must be scrolled to
        // before its payee text can be found and clicked.
        all.recyclerView.scrollToPosition(tax);
        app.waitFor("the tax payment's row", () -> app.shows("Federal Treasury (Tax inspection No. 1)"));
        app.clickText("Federal Treasury (Tax inspection No. 1)");
        app.waitForFragment(OperationPopupFragment.class);
        assertTrue(app.shows("7701999999"));
        assertTrue(app.shows("18210301000011000110"));
        assertTrue(app.shows("45383000"));
        assertTrue(app.shows("VAT for the quarter"));
        assertTrue(app.shows(signed("-12012")));
    }

    @Test
    public void p4AccountPopupAndRequisitesSharedAsText() throws Exception {
        openStatement();
        // The account number is matched with non-breaking spaces between its groups, as the screen
        // shows it.
        app.clickText("40702\u00a0810\u00a04\u00a00000\u00a00001001");
        app.waitForFragment(AccountPopupFragment.class);
        // planned_balance is a format string that takes the formatted sum, so the expected text is
        // built the same way.
        assertTrue(app.shows(app.activity.getString(R.string.planned_balance, sum("1236500.50", "RUB"))));
        assertTrue(app.shows(sum("13500", "RUB")));
        // The extra info counts as open only once its text has nonzero width and height after
        // layout.
        app.clickText(app.activity.getString(R.string.account_extra_info));
        app.waitFor("the extra info opened", () -> app.viewWithText("Head office").getWidth() > 0
                && app.viewWithText("Head office").getHeight() > 0);

        app.click(R.id.action_props);
        AccountPropsFragment props = app.waitForFragment(AccountPropsFragment.class);
        assertTrue(app.shows("044525999"));
        assertTrue(app.shows("7701000101"));
        menu(props, R.id.share_button);
        // Sharing starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT,
        // whose text must carry the requisites.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("044525999"));

        // The reserve account's restriction names its document once by number and date.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        // With the press above, this leaves the requisites and the account popup to get back to
        // the statement.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        app.waitFor("the statement", () -> app.top() instanceof MainPageFragment);
        app.click(R.id.menu_dashboard);
        app.waitFor("the account pages", () -> app.top() instanceof DashboardFragment && app.shows("Reserve account"));
        app.clickText("Reserve account");
        app.clickText("40702\u00a0810\u00a07\u00a00000\u00a00001002");
        app.waitForFragment(AccountPopupFragment.class);
        app.clickText("Arrest");
        app.viewWithText("No. 77/123 from 01.02.2024");
    }

    @Test
    public void p5StatementAndDocumentSentByEmailAfterAddressChecks() throws Exception {
        openStatement();
        // Sharing an operation sends that one document; the server records each letter in
        // accounts.sentMail, the first here with docId 5003.
        app.clickText("City Estates LLC");
        app.waitForFragment(OperationPopupFragment.class);
        app.clickText(app.activity.getString(R.string.action_share));
        app.waitForFragment(SendMotionsFragment.class);
        typeInto(R.id.email, "ivan@horns.example");
        app.click(R.id.send_btn);
        app.waitForFragment(ConfirmedFragment.class);
        assertEquals("5003", accounts().getAsJsonArray("sentMail").get(0).getAsJsonObject().get("docId").getAsString());
        app.clickText(app.activity.getString(R.string.done));
        app.waitFor("the operation again", () -> app.top() instanceof OperationPopupFragment);
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        app.waitFor("the statement", () -> app.top() instanceof MainPageFragment);

        app.clickText("40702\u00a0810\u00a04\u00a00000\u00a00001001");
        app.waitForFragment(AccountPopupFragment.class);
        app.click(R.id.action_statement);
        app.waitForFragment(SendMotionsFragment.class);
        // An empty address and then an incomplete one each show their own error and send nothing,
        // so sentMail still holds one letter.
        app.click(R.id.send_btn);
        assertTrue(app.shows(app.activity.getString(R.string.email_empty_error)));
        typeInto(R.id.email, "ivan@");
        app.click(R.id.send_btn);
        assertTrue(app.shows(app.activity.getString(R.string.check_value)));
        assertEquals(1, accounts().getAsJsonArray("sentMail").size());

        // With Week chosen, dateFrom is six days before today, so the week counts today as its
        // seventh day.
        app.clickText("Week");
        typeInto(R.id.email, "ivan@horns.example");
        app.click(R.id.send_btn);
        app.waitForFragment(ConfirmedFragment.class);
        JsonObject letter = accounts().getAsJsonArray("sentMail").get(1).getAsJsonObject();
        assertEquals("ivan@horns.example", letter.get("email").getAsString());
        assertEquals(1001, letter.get("accountId").getAsLong());
        assertEquals(LocalDate.now().minusDays(6).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                letter.get("dateFrom").getAsString());
    }

    @Test
    public void p6FilterChecksTheRangeReloadsWithChipsAndAChipCloses() throws Exception {
        MotionsFragment all = openStatement();
        menu(app.top(), R.id.filter_btn);
        app.waitForFragment(FilterFragment.class);
        app.clickText(app.activity.getString(R.string.range));
        // From must not exceed to: 40100 to 40000 is refused with filter_range_error.
        typeInto(R.id.sum_from, "40100");
        typeInto(R.id.sum_to, "40000");
        app.click(R.id.apply_btn);
        assertTrue(app.shows(app.activity.getString(R.string.filter_range_error)));

        typeInto(R.id.sum_from, "40000");
        typeInto(R.id.sum_to, "40100");
        app.click(R.id.apply_btn);
        // Applying reloads the statement, so the tab is looked up again instead of reusing all.
        MotionsFragment filtered = motions("ALL");
        // The range 40000–40100 leaves only the four rent payments; null rows pass the check while
        // the list fills.
        app.waitFor("the filtered rows", () -> rows(filtered) != null && rows(filtered).size() > 0
                && rows(filtered).stream().allMatch(r -> r == null || ((Motion) r).getPurpose().equals("Office rent")));
        assertEquals(4, rows(filtered).stream().filter(r -> r instanceof Motion).count());
        // The sum chip sits inside the list, and closing it drops the sum filter so the first page
        // of 40 returns.
        android.view.View chip = filtered.recyclerView.findViewById(R.id.sum_filter);
        assertTrue(chip.isShown());

        ((com.google.android.material.chip.Chip) chip).performCloseIconClick();
        app.waitFor("the whole statement again", () -> rows(filtered).stream().filter(r -> r instanceof Motion).count() == 40);

        // M7: with no period set the picker opens on this month; two of its days make the period.
        menu(app.top(), R.id.filter_btn);
        app.waitForFragment(FilterFragment.class);
        app.view(R.id.period).findViewById(R.id.container).performClick();
        app.waitForFragment(ru.taltavia.faktura.rangepicker.RangePickerDialog.class);
        // from is two days before today within this month, clamped to the 1st: on the 10th it is
        // the 8th, and on the 1st or 2nd it is the 1st.
        LocalDate today = LocalDate.now(), from = today.withDayOfMonth(Math.max(1, today.getDayOfMonth() - 2));
        app.clickText(String.valueOf(from.getDayOfMonth()));
        // The end header is clicked so that the next day tapped sets the end of the period.
        app.click(R.id.tvHeaderDateEnd);
        app.clickText(String.valueOf(today.getDayOfMonth()));
        app.click(R.id.button_positive_dp);
        app.click(R.id.apply_btn);
        // The expected count is the settlement account's operations at most today minus from days
        // old; on the 10th, that is daysAgo 0 to 2.
        long inPeriod = accounts().getAsJsonArray("motions").asList().stream().map(e -> e.getAsJsonObject()).filter(m -> m.get("accountId")
                .getAsLong() == 1001 && m.get("daysAgo").getAsLong() <= today.getDayOfMonth() - from.getDayOfMonth()).count();
        MotionsFragment period = motions("ALL");
        app.waitFor("the period's operations", () -> rows(period).stream().filter(r -> r instanceof Motion).count() == inPeriod);
    }

    @Test
    public void p6PaymentsFilteredBySumReloadWithItsChip() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_payments);
        app.waitForFragment(PaymentsTabFragment.class);
        // Before filtering, the processed list holds 39 and 38, and the range 14000–16000 leaves
        // 38.
        app.waitFor("the processed payments", () -> processed().equals(List.of("39", "38")));
        menu(app.top(), R.id.filter_btn);
        app.waitForFragment(FilterFragment.class);
        app.clickText(app.activity.getString(R.string.range));
        typeInto(R.id.sum_from, "14000");
        typeInto(R.id.sum_to, "16000");
        app.click(R.id.apply_btn);
        app.waitFor("the list reloaded with the filter", () -> app.top() instanceof PaymentsTabFragment
                && processed().equals(List.of("38")));
        assertTrue(app.view(R.id.sum_filter).isShown());

        // A payment from the reserve account in the range: choosing that account lists it alone.
        JsonObject reserve = app.server.data.getAsJsonArray("payments").get(0).getAsJsonObject().deepCopy();
        // A copy of the first payment gets a new id, number 45 and account 1002, and choosing the
        // reserve account must then list 45 alone.
        reserve.addProperty("id", 510);
        reserve.addProperty("number", "45");
        reserve.addProperty("accountId", 1002);
        app.server.data.getAsJsonArray("payments").add(reserve);
        menu(app.top(), R.id.filter_btn);
        app.waitForFragment(FilterFragment.class);
        app.click(R.id.select_an_account);
        app.clickText("Reserve account");
        app.click(R.id.apply_btn);
        app.waitFor("the reserve account's payment alone", () -> app.top() instanceof PaymentsTabFragment
                && processed().equals(List.of("45")));
    }

    /** The numbers in the Payments tab's processed list. */
    private List<String> processed() {
        // The result is empty while another fragment is on top, so wait conditions stay false
        // instead of failing; among the tab's pages, it takes the PROCESSED one that has a view
        // and payment rows.
        if (!(app.top() instanceof PaymentsTabFragment)) return List.of();
        for (Fragment page : app.top().getChildFragmentManager().getFragments()) {
            if (page instanceof PaymentsFragment && page.getView() != null && !numbers(page).isEmpty()
                    && "PROCESSED".equals(((PaymentsFragment) page).getStateGroup())) return numbers(page);
        }
        return List.of();
    }

    @Test
    public void p10PaymentsToSignFromTheDashboard() throws Exception {
        app = SignedInApp.signedIn();
        app.waitFor("the events, their titles laid out", () -> app.shows("Payments to sign") && app.viewWithText("Payments to sign").getWidth() > 0);
        // Only read payments to sign are expected, in the counter and in the list.
        List<JsonObject> toSign = payments("TO_SIGN", true);
        assertEquals(String.valueOf(toSign.size()), count("Payments to sign"));
        app.clickText("Payments to sign");
        PaymentsFragment list = app.waitForFragment(PaymentsFragment.class);
        List<String> expected = new java.util.ArrayList<>();
        toSign.forEach(p -> expected.add(p.get("number").getAsString()));
        // Sorting is by number as a string, in reverse, so "39" comes before "38".
        expected.sort(java.util.Comparator.reverseOrder());
        app.waitFor("the payments to sign, and no other", () -> numbers(list).equals(expected));
    }

    /** The numbers of the payments a payments list holds, top to bottom. */
    private static List<String> numbers(Fragment list) {
        // Only Payment rows are kept; an adapter that is not an OperationAdapter gives an empty
        // list.
        List<String> found = new java.util.ArrayList<>();
        RecyclerView.Adapter<?> adapter = ((PaymentsFragment) list).recyclerView.getAdapter();
        if (adapter instanceof OperationAdapter) {
            for (Object row : ((OperationAdapter<?>) adapter).dataList) {
                if (row instanceof Payment) found.add(((Payment) row).getNumber());
            }
        }
        return found;
    }

    @Test
    public void p10ReturnedPaymentsFromTheDashboardAndReadAll() throws Exception {
        app = SignedInApp.signedIn();
        app.waitFor("the events", () -> app.shows("Returned payments"));
        // Unread returned payments are counted and listed, each as payment_from_date of its number
        // and date, and read ones must not appear.
        List<JsonObject> unread = payments("RETURNED", false);
        assertEquals(String.valueOf(unread.size()), count("Returned payments"));
        app.clickText("Returned payments");
        PaymentsFragment returned = app.waitForFragment(PaymentsFragment.class);
        for (JsonObject p : unread) {
            String row = app.activity.getString(R.string.payment_from_date, p.get("number").getAsString(), p.get("date").getAsString());
            app.waitFor(row, () -> app.shows(row));
        }
        for (JsonObject p : payments("RETURNED", true)) {
            assertFalse("a returned payment already read is not listed", app.shows(
                    app.activity.getString(R.string.payment_from_date, p.get("number").getAsString(), p.get("date").getAsString())));
        }
        app.clickText(app.activity.getString(R.string.tips_ok));

        // Read all marks them viewed on the server; unread holds the server's own objects, so the
        // wait sees the change.
        menu(returned, R.id.read_btn);
        app.clickText(app.activity.getString(R.string.read_all));
        app.waitFor("the payments marked read", () -> unread.stream().allMatch(p -> p.get("viewed").getAsBoolean()));
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        app.waitFor("the dashboard", () -> app.top() instanceof DashboardFragment);
        // With none unread, the counter's text is empty rather than 0.
        assertEquals("no unread returned payments left", "", count("Returned payments"));
    }

    /** The highlights (dimming around a tip's target) on the Accounts tab. */
    private List<FocusView> highlights() {
        // A missing frame gives an empty list, so "no dim left" means zero FocusView children.
        List<FocusView> found = new java.util.ArrayList<>();
        android.view.ViewGroup frame = app.activity.findViewById(R.id.main_page);
        for (int i = 0; frame != null && i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof FocusView) found.add((FocusView) frame.getChildAt(i));
        }
        return found;
    }

    @Test
    public void p15CorporateCardTipsStepThroughOnceOnTheFirstVisit() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_main_page);
        // Tip i is shown with its highlight on targets[i], and tips_next steps to the next one.
        int[] tips = {R.string.corp_card_tip_1, R.string.corp_card_tip_2, R.string.corp_card_tip_3};
        int[] targets = {R.id.ic_card, R.id.sum, R.id.icon};
        for (int step = 0; step < 3; step++) {
            String tip = app.activity.getString(tips[step]);
            app.waitFor("tip " + (step + 1), () -> app.shows(tip));
            if (step == 0) {
                // Swiped to the next account with cards, the tip moves there: one tip, one highlight.
                ((androidx.viewpager.widget.ViewPager) app.view(R.id.account_pager)).setCurrentItem(1);
                // Swiping to page 1 and idling the main looper for a second lets the tip move, and
                // it must then appear exactly once among the shown texts.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                assertEquals(1, java.util.Collections.frequency(app.texts(), tip));
            }
            assertEquals(1, highlights().size());
            assertEquals(targets[step], highlights().get(0).focusedView.getId());
            app.clickText(app.activity.getString(R.string.tips_next));
        }
        assertFalse(app.shows(app.activity.getString(R.string.corp_card_tip_3)));
        assertTrue("no dim left", highlights().isEmpty());
        // The flag defaults to true when absent, so false proves the tips were stored as seen.
        assertFalse(FakturaApp.getPrefs().getBoolean("corp_cards_tips_key", true));

        app.click(R.id.menu_other);
        // After signing out and back in, the card account shows again, but neither the first tip
        // nor a highlight returns.
        app.click(R.id.menu_logout);
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        app.signIn("ivan", "Secret-123");
        app.click(R.id.menu_main_page);
        app.waitFor("the card-marked account", () -> app.top() instanceof MainPageFragment && app.view(R.id.ic_card).isShown());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(app.shows(app.activity.getString(R.string.corp_card_tip_1)));
        assertTrue(highlights().isEmpty());
    }

    @Test
    public void aCappedCounterIsAskedOfTheServerWhenItChanges() throws Exception {
        app = SignedInApp.launch();
        // The app is launched but not signed in, so the 100 extra payments to sign are on the
        // server before the first dashboard load, and the counter shows 99+.
        JsonObject model = payments("TO_SIGN", true).get(0);
        for (int id = 8000; id < 8100; id++) {
            JsonObject copy = model.deepCopy();
            copy.addProperty("id", id);
            app.server.data.getAsJsonArray("payments").add(copy);
        }
        app.signIn("ivan", "Secret-123");
        app.waitFor("the capped counter", () -> app.shows("Payments to sign") && count("Payments to sign").equals("99+"));

        // Ten are signed at the bank; the list that signed them tells the dashboard and is left.
        for (int k = 0; k < 10; k++) app.server.data.getAsJsonArray("payments").remove(payments("TO_SIGN", true).get(0));
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app.activity);
        // Each removal above takes the first remaining match. A COUNT_CHANGE of −10 leaves the
        // capped 99+ as it is; the json/dashboard/ broadcast then has the app ask the server, and
        // the counter must show the true count.
        broadcasts.sendBroadcast(new Intent("PAYMENT_TO_SIGN").putExtra("COUNT_CHANGE", -10));
        app.waitFor("the broadcast", () -> true);
        assertEquals("99+", count("Payments to sign"));
        broadcasts.sendBroadcast(new Intent("json/dashboard/"));
        String left = String.valueOf(payments("TO_SIGN", true).size());
        app.waitFor("the server's count", () -> count("Payments to sign").equals(left));
    }
}

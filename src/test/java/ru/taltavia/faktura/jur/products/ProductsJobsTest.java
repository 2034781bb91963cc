/*
 * Drives the signed-in app through its product screens by clicking views and waiting on the
 * fragment at the top and on the texts shown: loans, corporate cards and their operations and
 * requests, deposits, free documents, market items and service packages. Each test then checks the
 * screen and, after a send, the JSON data held by app.server. Every test starts from a fresh
 * SignedInApp made in signIn and closed in stop. Navigation helpers all go through openOther
 * first, and tests build on them; scrollLists and collectEditTexts walk the view tree for the
 * steps that need all rows or all inputs.
 */
package ru.taltavia.faktura.jur.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.CardMotionPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.ConfirmFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardBlockUnblockFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardMotionsFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardRequestFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFilterFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupsFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanScheduleFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoansFragment;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.DepositPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.DepositPropsFragment;
import ru.taltavia.faktura.jur.ui.fragment.DepositsFragment;
import ru.taltavia.faktura.jur.ui.fragment.OtherFragmentKt;

/** R0-R13: the products jobs from the app's start against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
public class ProductsJobsTest {
    /**
     * One app per test. It gives clicks, waits and view lookups, and its server field exposes the
     * data the tests change and then inspect.
     */
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = SignedInApp.signedIn();
    }

    /**
     * The null check covers a signIn that threw before the field was set, so close runs only on an
     * app that was made.
     */
    @After
    public void stop() {
        if (app != null) app.close();
    }

    /** Swipes every shown list to its end, as a user scrolls down. */
    static void scrollLists(android.view.View v) {
        // A hidden view ends the walk, so lists inside hidden subtrees are left alone.
        if (!v.isShown()) return;
        // RecyclerView is itself a ViewGroup. It is tested first, so the list is scrolled as a
        // whole and its row views are not walked.
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            // The last adapter position is item count minus one. A list with 40 items scrolls to
            // position 39, which brings its last rows into view.
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) scrollLists(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Every product screen is reached from the Other hub. The wait checks for null before isShown,
     * because the deposits item may not exist yet while the hub is still loading.
     */
    private void openOther() {
        app.click(R.id.menu_other);
        app.waitFor("the Other hub's items", () -> app.top() instanceof OtherFragmentKt
                && app.activity.findViewById(R.id.menu_deposits) != null && app.activity.findViewById(R.id.menu_deposits).isShown());
    }

    @Test
    public void r2LoansWithTermsAndSchedule() {
        openOther();
        app.click(R.id.menu_loans);
        // The loan name is waited on together with the fragment type, because LoansFragment may be
        // on top before its list is filled.
        app.waitFor("the loans", () -> app.top() instanceof LoansFragment && app.shows("Working capital loan"));
        app.clickText("Equipment loan");
        app.waitForFragment(LoanPopupFragment.class);
        // Going back from the first loan's popup shows that the list still works, so a second loan
        // can open its own popup.
        app.activity.onBackPressed();
        app.clickText("Working capital loan");
        app.waitForFragment(LoanPopupFragment.class);
        app.clickText("Payment schedule");
        app.waitFor("the paid payments", () -> app.top() instanceof LoanScheduleFragment && app.shows("Total paid"));
        // The paid date is waited on only after every shown list is scrolled to its end. Row views
        // exist only for positions brought into view.
        scrollLists(app.activity.getWindow().getDecorView());
        app.waitFor("a paid payment", () -> app.shows("10.02.2025"));
    }

    @Test
    public void r3CorporateCardsByAccountWithPopup() {
        openOther();
        app.click(R.id.menu_corp_cards);
        app.waitFor("the cards", () -> app.top() instanceof CorporateCardsFragment && app.shows("IVAN PETROV"));
        app.clickText("IVAN PETROV");
        app.waitForFragment(CorpCardPopupFragment.class);
        // The balance has its own wait after the popup appears, because the fragment can be on top
        // before the amount is shown.
        app.waitFor("the online balance", () -> app.shows("154 200,50 RUB"));
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        app.clickText("OLGA SMIRNOVA");
        // The second card's popup must contain the info view.
        app.view(R.id.info); // the expiring card's notice
    }

    /** R3: in the cards filter, a month typed as one digit and a slash stays in its field. */
    @Test
    public void r3CardsFilterTakesOneDigitAndASlash() {
        // Opens the filter through the cards toolbar's menu item rather than by a click on a view.
        openCardsMenuItem(R.id.filter_btn);
        app.waitForFragment(CorporateCardsFilterFragment.class);
        EditText from = app.view(R.id.date_from);
        // Two separate appends imitate typing one key at a time. After "1" and then "/", only "1"
        // remains in the field.
        from.getText().append("1");
        from.getText().append("/");
        assertEquals("1", from.getText().toString());
    }

    /**
     * Needs the cards list loaded first; otherwise the toolbar is looked up in the wrong top
     * fragment. performIdentifierAction triggers the item wherever the menu places it.
     */
    private void openCardsMenuItem(int itemId) {
        openOther();
        app.click(R.id.menu_corp_cards);
        app.waitFor("the cards", () -> app.top() instanceof CorporateCardsFragment && app.shows("IVAN PETROV"));
        ((Toolbar) app.top().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Waits for the given holder's name itself, not for a fixed one, so any card in the list can
     * be opened.
     */
    private void openCard(String holder) {
        openOther();
        app.click(R.id.menu_corp_cards);
        app.waitFor("the cards", () -> app.top() instanceof CorporateCardsFragment && app.shows(holder));
        app.clickText(holder);
        app.waitForFragment(CorpCardPopupFragment.class);
    }

    @Test
    public void r4CardOperationsOfTheLastTwoDaysOpenTheirPopup() {
        openCard("IVAN PETROV");
        app.click(R.id.action_statement);
        // The operations screen counts as loaded only when it is on top and shows a known
        // operation.
        app.waitFor("the card's operations", () -> app.top() instanceof CorpCardMotionsFragment && app.shows("Office supplies"));
        // No confirmed-only filter: its chip is hidden (it hides only when its text is empty).
        assertEquals(android.view.View.GONE, app.activity.findViewById(R.id.confirmed_filter).getVisibility());
        // Yesterday's operations are waited on after scrolling, so rows lower in the list get
        // bound.
        scrollLists(app.activity.getWindow().getDecorView());
        app.waitFor("yesterday's operations", () -> app.shows("Business lunch"));
        // An operation outside the last two days must not be listed.
        assertFalse(app.shows("Taxi"));
        app.clickText("Business lunch");
        app.waitForFragment(CardMotionPopupFragment.class);
        app.waitFor("the operation's details", () -> app.shows("Cafe Central"));
    }

    @Test
    public void r5BlocksACardWithAReasonAndTheCode() {
        openCard("IVAN PETROV");
        app.click(R.id.action_block);
        app.waitForFragment(CorpCardBlockUnblockFragment.class);
        // Cancel must close the block dialog. The wait checks that no fragment is left under the
        // dialog's simple class name as its tag, and only then expects the card popup again.
        app.clickText(app.activity.getString(R.string.negative)); // Cancel leads back to the card
        app.waitFor("the card again", () -> app.activity.getSupportFragmentManager()
                .findFragmentByTag(CorpCardBlockUnblockFragment.class.getSimpleName()) == null);
        app.waitForFragment(CorpCardPopupFragment.class);
        app.click(R.id.action_block);
        app.waitForFragment(CorpCardBlockUnblockFragment.class);
        // The block button stays disabled until a reason is chosen. The wait below checks that
        // choosing a reason enables it.
        assertFalse(app.view(R.id.block_btn).isEnabled());
        ((android.view.View) app.view(R.id.blocking_reason)).findViewById(R.id.value).performClick();
        app.waitFor("the reasons", () -> app.shows("Card stolen"));
        app.clickText("Card stolen");
        app.waitFor("the chosen reason", () -> app.view(R.id.block_btn).isEnabled());
        app.click(R.id.block_btn);
        // The confirm step needs the one-time code. The test takes the first code the server holds
        // and types it into the OTP field, which leads to ConfirmedFragment.
        ConfirmFragmentKt confirm = app.waitForFragment(ConfirmFragmentKt.class);
        confirm.otpCodeView.editText.setText(app.server.codes().values().iterator().next());
        app.waitForFragment(ConfirmedFragment.class);
        // The block must reach the server: the first card in the server's data, the one opened,
        // now has status BLOCK.
        assertEquals("BLOCK", app.server.data.getAsJsonObject("products").getAsJsonArray("cards")
                .get(0).getAsJsonObject().get("status").getAsString());
    }

    /**
     * Free documents sit under the Information tab of the hub. The group list waits for the named
     * group before clicking it.
     */
    private void openFreeDocGroup(String group) {
        openOther();
        app.clickText("Information");
        app.click(R.id.menu_free_doc);
        app.waitFor("the free-document groups", () -> app.top() instanceof FreeDocGroupsFragment && app.shows(group));
        app.clickText(group);
        app.waitFor("the group's documents", () -> app.top() instanceof FreeDocGroupFragment);
    }

    /**
     * Waits for a known document title, so the incoming tab's list is filled before the test acts
     * on it.
     */
    private void openIncomingLetters() {
        openFreeDocGroup("Letters to the bank");
        app.clickText("Incoming");
        app.waitFor("the incoming documents", () -> app.shows("Changes to the tariffs"));
    }

    /**
     * The server's document list that the free-document tests read and change. Index 0 is the
     * incoming letter these tests open.
     */
    private JsonArray serverFreeDocs() {
        return app.server.data.getAsJsonObject("products").getAsJsonObject("freeDocs").getAsJsonArray("documents");
    }

    @Test
    public void r10r11ReadsAnIncomingDocumentOfAGroup() {
        openIncomingLetters();
        app.clickText("Changes to the tariffs");
        app.waitForFragment(FreeDocPopupFragment.class);
        app.waitFor("the document's text", () -> app.shows("From 1 July the tariffs change."));
        // Opening the document must mark it as viewed in the server data.
        assertTrue(serverFreeDocs().get(0).getAsJsonObject().get("isViewed").getAsBoolean());
    }

    @Test
    public void r11TellsWhyADocumentCouldNotBeRead() {
        openIncomingLetters();
        // The document is removed only after its row is on screen. Removing it earlier would hide
        // the row and leave nothing to click. The app must then show the server's own error text.
        serverFreeDocs().remove(0);
        app.clickText("Changes to the tariffs");
        app.waitFor("the server's reason", () -> app.shows("No such document"));
    }

    @Test
    public void r11TellsWhyAnAttachmentCouldNotBeHad() {
        openIncomingLetters();
        app.clickText("Changes to the tariffs");
        app.waitFor("the attachment", () -> app.shows("tariffs.txt"));
        // The attachment row is shown first, then its files are removed on the server. Clicking it
        // must bring the server's reason to the screen.
        serverFreeDocs().get(0).getAsJsonObject().remove("files");
        app.clickText("tariffs.txt");
        app.waitFor("the server's reason", () -> app.shows("No such file"));
    }

    @Test
    public void r12WritesAndSendsALetterThroughItsForm() {
        openFreeDocGroup("Letters to the bank");
        app.click(R.id.create);
        app.waitFor("the document types", () -> app.shows("Free-form letter"));
        app.clickText("Free-form letter");
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        // The list is cleared on every check so repeated checks do not pile up fields. The form
        // counts as ready only when exactly two shown inputs exist.
        app.waitFor("the letter's form", () -> {
            fields.clear();
            if (app.top() instanceof FreeDocFormFragment) collectEditTexts(app.view(R.id.form_layout), fields);
            return fields.size() == 2;
        });
        fields.get(0).setText("New account");
        fields.get(1).setText("Please open a USD account.");
        app.click(R.id.send_btn);
        app.waitForFragment(ConfirmedFragment.class);
        // A sent letter is appended to the server's list, so the last entry is the one just sent.
        // It carries the typed name and the state IN_PROCESS.
        JsonArray docs = serverFreeDocs();
        JsonObject sent = docs.get(docs.size() - 1).getAsJsonObject();
        assertEquals("New account", sent.get("name").getAsString());
        assertEquals("IN_PROCESS", sent.get("stateCode").getAsString());
    }

    /**
     * Collects shown EditTexts depth-first in layout order, so index 0 is the topmost input.
     * Hidden ones are skipped, because isShown is false when the view or any ancestor is hidden.
     */
    static void collectEditTexts(android.view.View v, java.util.List<android.widget.EditText> into) {
        if (v instanceof android.widget.EditText && v.isShown()) into.add((android.widget.EditText) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectEditTexts(((android.view.ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void r0r1OtherHubOpensDepositsWithDetailsAndTerms() {
        openOther();
        // The hub must show the Products heading before deposits are opened.
        app.viewWithText("Products");
        app.click(R.id.menu_deposits);
        app.waitFor("the deposits", () -> app.top() instanceof DepositsFragment && app.shows("Reserve fund"));
        app.clickText("Reserve fund");
        app.waitForFragment(DepositPopupFragment.class);
        app.clickText("Deposit terms");
        app.waitFor("the deposit terms", () -> app.top() instanceof DepositPropsFragment && app.shows("Contract No. DEP-501 from 01.02.2024"));
    }
    /**
     * The market item's send button must open the free-document form, which is ready once two
     * shown inputs appear.
     */
    @Test
    public void r13MarketItemOpensItsFreeDocumentForm() {
        openOther();
        app.click(R.id.menu_bank_products);
        app.waitFor("the market sections", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.MarketGroupsFragment && app.shows("Services"));
        app.clickText("Services");
        app.waitFor("the section's items", () -> app.shows("Order a bank guarantee"));
        app.clickText("Order a bank guarantee");
        app.waitFor("the item", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.MarketItemFragment);
        app.click(R.id.send_btn);
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        app.waitFor("the letter's form", () -> {
            fields.clear();
            if (app.top() instanceof FreeDocFormFragment) collectEditTexts(app.view(R.id.form_layout), fields);
            return fields.size() == 2;
        });
    }

    @Test
    public void r8r9ChoosesAPackageAndListsTheRequestWithItsHistory() {
        openOther();
        app.clickText("Settings");
        app.click(R.id.menu_packages);
        app.waitFor("the accounts' packages", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment && app.shows("No package set"));
        app.clickText("Reserve account");
        app.waitFor("the packages", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.ServicePackagesFragment && app.shows("Business"));
        app.clickText("Business");
        app.waitFor("the package", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.ServicePackageFragment);
        // Sending the chosen package leads to a request screen, which must then be signed before
        // the bank gets it.
        app.click(R.id.send_btn);
        app.waitFor("the request", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementFragment);
        app.click(R.id.sign_btn);
        app.waitForFragment(ConfirmedFragment.class);
        // The signed request is the newest entry in packageStatements, and it must carry the id
        // checked here.
        JsonArray requests = app.server.data.getAsJsonObject("products").getAsJsonArray("packageStatements");
        assertEquals(802, requests.get(requests.size() - 1).getAsJsonObject().get("servicePackageId").getAsLong());
        app.clickText("Close");
        // After closing, the package list must show that a request was made. The requests screen
        // then lists it, and its popup shows the history.
        app.waitFor("the accounts' packages again", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment && app.shows("A package was requested"));
        app.click(R.id.statements_btn);
        app.waitFor("the package requests", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementsFragment && app.shows("Business"));
        app.clickText("Business");
        app.waitForFragment(ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementPopupFragment.class);
        app.waitFor("the request's history", () -> app.shows("Sent"));
    }

    @Test
    public void r7CardRequestsOpenARequestWithItsHistory() {
        // The card requests are reached through the cards toolbar menu, like the filter.
        openCardsMenuItem(R.id.statements_btn); // from the toolbar's overflow menu
        app.waitFor("the card requests", () -> app.top() instanceof ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragment && app.shows("Card issue"));
        app.clickText("Card issue");
        app.waitForFragment(ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementPopupFragment.class);
        app.waitFor("the request's details", () -> app.shows("12 Market Street, Moscow"));
        assertTrue(app.shows("\u2116 17 from 02.06.2026"));
        app.click(R.id.state_view);
        app.waitFor("the request's history", () -> app.shows("Created 02.06.2026 10:00"));
        // A width above zero shows that the later history entry was laid out, not only created.
        assertTrue(app.viewWithText("Executed 03.06.2026 15:20").getWidth() > 0);
    }

    @Test
    public void r6RequestsANewCardThroughItsForm() {
        openOther();
        app.click(R.id.menu_corp_cards);
        app.waitFor("the cards", () -> app.top() instanceof CorporateCardsFragment && app.shows("IVAN PETROV"));
        // The request item must be visible before it is triggered, so a hidden item fails the test
        // instead of opening the form anyway.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) app.top().getView().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.request_card_btn).isVisible());
        menu.performIdentifierAction(R.id.request_card_btn, 0); // on the toolbar or in its overflow menu
        app.waitFor("the request form", () -> app.top() instanceof CorpCardRequestFormFragment && app.shows("Card type"));
        app.clickText("Settlement account");
        app.waitFor("the card accounts", () -> app.shows("Reserve account"));
        app.clickText("Reserve account");
        // Choosing another account reloads the form. The wait requires an empty request list and
        // the chosen account on screen before the form is used.
        app.waitFor("the form for that account", () -> app.top() instanceof CorpCardRequestFormFragment
                && ((CorpCardRequestFormFragment) app.top()).getRequestList().isEmpty() && app.shows("Reserve account"));
        android.view.ViewGroup form = app.view(R.id.form_layout);
        // Clicks the value of every combo box in the form. This opens the card-type choice, whose
        // entry is then picked.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof ru.taltavia.faktura.jur.model.forms.ComboboxControl) form.getChildAt(i).findViewById(R.id.value).performClick();
        }
        app.waitFor("the card types", () -> app.shows("MIR Business"));
        app.clickText("MIR Business");
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        // Once a card type is picked, the form must have exactly two inputs, with the holder
        // filled in from the user's name. The test waits for that before overwriting the holder.
        app.waitFor("the holder filled in with the user's name", () -> {
            fields.clear();
            if (app.top() instanceof CorpCardRequestFormFragment) collectEditTexts(app.view(R.id.form_layout), fields);
            return fields.size() == 2 && fields.get(0).getText().toString().equals("IVAN PETROV");
        });
        fields.get(0).setText("ANNA SMIRNOVA");
        fields.get(1).setText("5 Lenin Street, Kazan");
        app.click(R.id.send_btn);
        app.waitForFragment(ConfirmedFragment.class);
        app.waitFor("the confirmation", () -> app.shows("Card request sent"));
        JsonArray requests = app.server.data.getAsJsonObject("products").getAsJsonArray("cardRequests");
        JsonObject sent = requests.get(requests.size() - 1).getAsJsonObject();
        // The sent request is the last entry in cardRequests. Its accountId must be the one for
        // the chosen account, and its fields must be the values typed into the form.
        assertEquals(1002, sent.get("accountId").getAsLong());
        assertEquals("MIR Business", sent.get("cardType").getAsString());
        assertEquals("ANNA SMIRNOVA", sent.get("cardHolderFullName").getAsString());
        assertEquals("5 Lenin Street, Kazan", sent.get("deliveryDestinationAddress").getAsString());
    }
}

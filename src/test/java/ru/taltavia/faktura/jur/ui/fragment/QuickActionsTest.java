/*
 * Tests the rates and contacts quick actions on the login screen without signing in. Setup copies
 * the server's sign-in bank list into the saved login info preference, clears BanksHelper's
 * instance and restarts the app, so the banks come from the preferences. The rates test counts
 * currency codes across the sources and checks that each expected text lies fully within the
 * screen width. The contacts test checks the intents started by the phone, mail and store rows.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * R21, R22 from the login screen's quick actions, no sign-in: the banks are those an earlier
 * sign-in left in the app's settings (the "signIn" banks of the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {
    private SignedInApp app;

    @Before
    public void start() throws Exception {
        // Starts the app signed out, so the only way it learns of banks is the preference written
        // next.
        app = SignedInApp.launch();
        JsonObject loginInfo = new JsonObject();
        // Only the "banks" member is copied; the rest of the sign-in answer is not needed.
        loginInfo.add("banks", app.server.data.getAsJsonObject("signIn").get("banks"));
        FakturaApp.getPrefs().edit().putString("saved_nif_li", loginInfo.toString()).apply();
        BanksHelper.instance = null; // the app's process starts anew
        app.restart();
    }

    @After
    public void stop() {
        app.close();
    }

    private Intent started() {
        // Returns the next recorded intent and removes it, so each call sees the intent from the
        // latest click, or null if none was started.
        return Shadows.shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void ratesPerBankAndTheCentralBanks() {
        app.click(R.id.action_currency_bg);
        // CNY is listed by only one source, so waiting for it means that source's rates are on
        // screen.
        app.waitFor("the rates", () -> app.shows("CNY"));
        List<String> texts = app.texts();
        // Taltavia Bank: USD and EUR; North Bank: USD and CNY; the central bank: USD and EUR
        assertTrue(texts.toString(), texts.contains("Taltavia Bank") && texts.contains("North Bank"));
        // USD appears once per source: twice for the banks and once for the central bank. EUR
        // appears twice.
        assertEquals(texts.toString(), 3, texts.stream().filter("USD"::equals).count());
        assertEquals(texts.toString(), 2, texts.stream().filter("EUR"::equals).count());
        // every code and rate has room on the screen: Taltavia Bank's USD shows its non-cash rate as well
        View rates = app.waitForFragment(CoursesFragment.class).requireView();
        // Each string must be found among the shown TextViews. The rates use a comma decimal
        // separator and a space as the thousands separator.
        for (String text : new String[] {"USD", "Non-cash over 1 000,00 USD", "91,00 RUB", "93,10 RUB", "92,15 RUB"}) {
            List<TextView> found = new ArrayList<>();
            collect(rates, text, found);
            assertFalse(text, found.isEmpty());
            for (TextView view : found) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                // A match fails if it has zero width, starts left of the screen, or ends past the
                // root view's width.
                assertTrue(text + " is drawn", view.getWidth() > 0 && at[0] >= 0
                        && at[0] + view.getWidth() <= view.getRootView().getWidth());
            }
        }
    }

    /**
     * Walks the view tree depth-first and stops at any view that is not shown, so hidden subtrees
     * are skipped. contentEquals compares characters, so styled text still matches.
     */
    private static void collect(View view, String text, List<TextView> into) {
        if (!view.isShown()) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, into);
        }
    }

    @Test
    public void contactsPerBankToDiallerMailAndStore() {
        app.click(R.id.action_contacts_bg);
        app.waitFor("the contacts", () -> app.shows("+7 495 000-00-01"));
        // A phone number row starts ACTION_DIAL with a tel: URI of that number.
        app.clickText("+7 495 000-00-01");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-01", dial.getDataString());
        app.clickText(app.activity.getString(R.string.write_to_the_bank));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail row starts ACTION_SENDTO to the bank's support address, with a subject in the
        // URI.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@taltavia.example?subject="));
        app.clickText(app.activity.getString(R.string.bank_app_google_play));
        // The store row opens the link held in a string resource.
        assertEquals(app.activity.getString(R.string.bank_app_link_google_play), started().getDataString());
        assertFalse("North Bank shows its contacts to signed-in users only", app.shows("+7 812 000-00-02"));
    }
}

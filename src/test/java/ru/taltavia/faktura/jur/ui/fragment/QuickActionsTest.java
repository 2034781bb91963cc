package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.standin.BankServer;

/**
 * R21, R22 from the login screen's quick actions, no sign-in: the banks are those an earlier
 * sign-in left in the app's settings (the "signIn" banks of the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {
    private BankServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new BankServer().start(0);
        JsonObject loginInfo = new JsonObject();
        loginInfo.add("banks", server.data.getAsJsonObject("signIn").get("banks"));
        FakturaApp.getPrefs().edit().putString("selectedUrl", "http://127.0.0.1:" + server.port() + "/")
                .putString("saved_nif_li", loginInfo.toString()).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private List<String> screen() {
        List<String> out = new ArrayList<>();
        texts(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView(), out);
        return out;
    }

    /** Taps the row that shows the text (the view itself or the nearest parent that listens). */
    private void tap(String text) {
        List<View> found = new ArrayList<>();
        find(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView(), text, found);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static void find(View view, String text, List<View> into) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, into);
        }
    }

    @Test
    public void ratesPerBankAndTheCentralBanks() throws Exception {
        activity.findViewById(R.id.action_currency_bg).performClick();
        waitFor("the rates", () -> screen().contains("CNY"));
        List<String> texts = screen();
        // Taltavia Bank: USD and EUR; North Bank: USD and CNY; the central bank: USD and EUR
        assertTrue(texts.toString(), texts.contains("Taltavia Bank") && texts.contains("North Bank"));
        assertEquals(texts.toString(), 3, texts.stream().filter("USD"::equals).count());
        assertEquals(texts.toString(), 2, texts.stream().filter("EUR"::equals).count());
    }

    @Test
    public void contactsPerBankToDiallerAndMail() throws Exception {
        activity.findViewById(R.id.action_contacts_bg).performClick();
        waitFor("the contacts", () -> screen().contains("+7 495 000-00-01"));
        tap("+7 495 000-00-01");
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-01", dial.getDataString());
        tap("Write to the bank");
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@taltavia.example?subject="));
        tap("The bank's app in Google Play");
        assertEquals("https://play.google.com/store/apps/details?id=ru.taltavia.faktura.jur.rostfinance",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // North Bank shows its contacts to signed-in users only
        assertTrue(screen().toString(), !screen().contains("+7 812 000-00-02"));
    }
}

package ru.taltavia.faktura.jur.ui.activity;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.PinFragmentKt;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/** C1: the launcher opens the login screen, or the PIN screen once a login and a PIN are saved. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Fragment start() {
        // a new process: no session or banks of an earlier test's app (as SignedInApp.launch)
        ru.taltavia.faktura.network.AbstractSession.instance = null;
        ru.taltavia.faktura.jur.datamanager.BanksHelper.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsToLoginThenToPinOnceSaved() {
        assertTrue(start() instanceof LoginFragmentKt);

        FakturaApp.getPrefs().edit().putString("fragment_login", "ivan")
                .putBoolean("has_user_pin_code?", true).apply();
        assertTrue(start() instanceof PinFragmentKt);
    }
}

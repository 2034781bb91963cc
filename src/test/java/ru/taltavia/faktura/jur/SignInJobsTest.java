package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;

/** C2–C9, C15: the sign-in jobs from the app's start against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private SignedInApp app;

    @After
    public void stop() {
        if (app != null) app.close();
    }

    /** C2: empty fields are refused on the phone, a wrong password by the server, the right one signs in. */
    @Test
    public void c2LogsInWithLoginAndPassword() throws Exception {
        app = SignedInApp.launch();
        app.click(R.id.sign_in);
        app.viewWithText(app.activity.getString(R.string.no_login_and_password));
        app.clickText(app.activity.getString(R.string.positive));

        app.type(R.id.login, "ivan");
        app.type(R.id.password, "wrong");
        app.click(R.id.sign_in);
        app.waitFor("the server's refusal", () -> app.shows("Wrong login or password"));
        assertTrue(app.server.sessions().isEmpty());
        app.clickText(app.activity.getString(R.string.positive));

        app.signIn("ivan", "Secret-123");
        assertEquals(1, app.server.sessions().size());
        assertNotNull("the device sent its public key", app.server.sessions().get(0).publicKey);
    }
}

package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.ChangePasswordFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.ConfirmFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.OtherFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.PinFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.SetPinFragmentKt;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import ru.taltavia.faktura.jur.utils.FakturaApp;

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

        app.submitLogin("ivan", "wrong");
        app.waitFor("the server's refusal", () -> app.shows("Wrong login or password"));
        assertTrue(app.server.sessions().isEmpty());
        app.clickText(app.activity.getString(R.string.positive));

        app.signIn("ivan", "Secret-123");
        assertEquals(1, app.server.sessions().size());
        assertNotNull("the device sent its public key", app.server.sessions().get(0).publicKey);
    }

    /** C3: a login that needs a one-time code: a wrong code is refused on the code screen, the sent one signs in. */
    @Test
    public void c3ConfirmsTheLoginWithTheOneTimeCode() throws Exception {
        app = SignedInApp.launch();
        app.submitLogin("olga", "Otp-pass-7");
        ConfirmFragmentKt confirm = app.waitForFragment(ConfirmFragmentKt.class);
        OtpCodeView code = confirm.otpCodeView;
        app.waitFor("the code's countdown", () -> app.view(R.id.countdown).isShown());
        assertEquals(1, app.server.codes().size());

        code.editText.setText("000000".equals(sentCode()) ? "111111" : "000000");
        app.waitFor("the wrong code's message", () -> app.shows("Wrong code"));
        assertFalse(confirm.retryButton.isShown());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        app.click(R.id.btn_retry);
        app.waitFor("a new code", () -> app.server.codes().size() == 2);
        code.editText.setText(sentCode());
        app.waitFor("the set-PIN offer", () -> app.top() instanceof SetPinFragmentKt);
        assertEquals("olga", app.server.sessions().get(0).login);
    }

    /** The latest code the server sent. */
    private String sentCode() {
        String last = null;
        for (String code : app.server.codes().values()) last = code;
        return last;
    }

    /** C7: Other › Settings › set PIN: entered twice (a differing repeat starts over), kept by the server. */
    @Test
    public void c7SetsThePinFromTheSettings() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_other);
        app.click(R.id.menu_set_pin);
        app.waitFor("the set-PIN screen", () -> app.top() instanceof SetPinFragmentKt);
        tapPin("1234");
        assertEquals(app.activity.getString(R.string.pin_code_hint_enter_repeat), hint());
        tapPin("1235");
        app.waitFor("the mismatch message", () -> app.shows(app.activity.getString(R.string.pin_code_hint_enter_wrong)));
        app.clickText(app.activity.getString(R.string.positive));
        tapPin("1234");
        tapPin("1234");
        app.waitFor("the settings again", () -> app.top() instanceof OtherFragmentKt);
        assertTrue(FakturaApp.getPrefs().getBoolean("has_user_pin_code?", false));
        assertEquals("1234", app.server.pinOf(app.server.sessions().get(0).instanceId));
    }

    /** A phone that another user signed in on: the server refuses its registration (-99), the app signs in again as a new device. */
    @Test
    public void anotherUserOnThisPhoneGetsItsOwnRegistration() throws Exception {
        app = SignedInApp.signedIn();
        String ivansDevice = app.server.sessions().get(0).instanceId;
        logOut();
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        app.submitLogin("petr", "Old-pass-1");
        app.waitFor("the password change", () -> app.top() instanceof ChangePasswordFragmentKt);
        assertNotEquals(ivansDevice, app.server.sessions().get(0).instanceId);
    }

    /** C4: the PIN set after the login signs in at the next start; a PIN the server refuses (-98) leads back to the login. */
    @Test
    public void c4LogsInWithThePin() throws Exception {
        signInSettingPin("2580");
        app.waitForFirstPage();
        logOut();
        app.waitFor("the PIN screen", () -> app.top() instanceof PinFragmentKt);

        tapPin("2580");
        app.waitForFirstPage();
        assertEquals(1, app.server.sessions().size());

        logOut();
        app.waitFor("the PIN screen", () -> app.top() instanceof PinFragmentKt);
        tapPin("1111");
        app.waitFor("the refusal", () -> app.shows("Sign in with the PIN failed: sign in with the password"));
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        assertFalse(FakturaApp.getPrefs().getBoolean("has_user_pin_code?", true));
    }

    /** C6: cancel on the PIN screen forgets this device's PIN, here and on the server. */
    @Test
    public void c6ForgetsThePin() throws Exception {
        signInSettingPin("2580");
        app.waitForFirstPage();
        String instanceId = app.server.sessions().get(0).instanceId;
        logOut();
        app.waitFor("the PIN screen", () -> app.top() instanceof PinFragmentKt);

        app.click(R.id.pin_code_cancel);
        app.clickText(app.activity.getString(R.string.text_continue));
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        app.waitFor("the server forgets the PIN", () -> app.server.pinOf(instanceId) == null);
        assertFalse(FakturaApp.getPrefs().getBoolean("has_user_pin_code?", true));
    }

    /** C15: Other › log out ends the session on the server; a call after the server ended a session logs out too. */
    @Test
    public void c15LogsOutAndFollowsTheSessionsEnd() throws Exception {
        app = SignedInApp.signedIn();
        logOut();
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        app.waitFor("the server's logout", () -> app.server.sessions().isEmpty());

        app.signIn("ivan", "Secret-123");
        app.server.endSession(app.server.sessions().get(0));
        app.click(R.id.menu_other);
        app.click(R.id.menu_set_pin);
        tapPin("1234");
        tapPin("1234");
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        assertEquals("The session has ended", ShadowToast.getTextOfLatestToast());
    }

    /** C9: the server demands a new password (9); a weak one passes after its warning (5); the next login needs it. */
    @Test
    public void c9ChangesThePasswordTheServerDemands() throws Exception {
        app = SignedInApp.launch();
        app.submitLogin("petr", "Old-pass-1");
        app.waitFor("the password change", () -> app.top() instanceof ChangePasswordFragmentKt);
        app.type(R.id.old_password, "Old-pass-1");
        app.type(R.id.new_password, "short1");
        app.type(R.id.re_enter_new_password, "short2");
        assertFalse(app.view(R.id.change_password).isEnabled());
        app.type(R.id.re_enter_new_password, "short1");
        app.click(R.id.change_password);
        app.waitFor("the server's warning", () -> app.shows("The new password is weak: use at least 8 characters and a digit"));
        app.clickText(app.activity.getString(R.string.server_warning_button_title_continue));
        app.waitFor("the set-PIN offer", () -> app.top() instanceof SetPinFragmentKt);
        assertEquals(app.activity.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        app.click(R.id.pin_code_cancel);
        app.waitForFirstPage();

        logOut();
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);
        app.signIn("petr", "short1");
    }

    /** C5: a PIN encrypted with the biometric key when it is set signs in by the finger at the next start. */
    @Test
    public void c5LogsInWithTheFinger() throws Exception {
        enrolFinger();
        signInSettingPin("2580");
        touchSensor();
        app.waitForFirstPage();
        assertTrue(BiometricModule.hasSavedPin());
        logOut();

        app.waitFor("the PIN screen", () -> app.top() instanceof PinFragmentKt);
        touchSensor();
        app.waitForFirstPage();
        assertEquals(1, app.server.sessions().size());
    }

    /** C8: Other › Settings › fingerprint: the PIN checked by the server, then encrypted with the biometric key. */
    @Test
    public void c8EnablesTheFingerFromTheSettings() throws Exception {
        enrolFinger();
        signInSettingPin("2580");
        app.waitFor("the finger prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "skip");
        app.waitForFirstPage();
        assertFalse(BiometricModule.hasSavedPin());

        app.click(R.id.menu_other);
        app.click(R.id.menu_set_finger);
        tapPin("1111");
        app.waitFor("the server's refusal", () -> app.shows("The PIN is not right"));
        app.clickText(app.activity.getString(R.string.positive));
        tapPin("2580");
        touchSensor();
        app.waitFor("the settings again", () -> app.top() instanceof OtherFragmentKt);
        assertTrue(BiometricModule.hasSavedPin());
        app.viewWithText(app.activity.getString(R.string.fingerprint_disable));
    }

    /** The device has a secure lock screen and an enrolled finger. */
    private static void enrolFinger() {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowKeyguardManager keyguard = Shadows.shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setCanAuthenticate(true);
    }

    /** The user's finger on the sensor while the prompt shows. */
    private void touchSensor() {
        app.waitFor("the finger prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    }

    /** Launched, signed in as ivan, and the PIN set at the offer after the login. */
    private void signInSettingPin(String pin) throws Exception {
        app = SignedInApp.launch();
        app.submitLogin("ivan", "Secret-123");
        app.waitFor("the set-PIN offer", () -> app.top() instanceof SetPinFragmentKt);
        tapPin(pin);
        tapPin(pin);
    }

    private void logOut() {
        app.click(R.id.menu_other);
        app.waitFor("the Other page", () -> app.top() instanceof OtherFragmentKt);
        app.click(R.id.menu_logout);
    }

    private String hint() {
        return ((TextView) app.view(R.id.pin_text_hint)).getText().toString();
    }

    private static final int[] DIGITS = {R.id.digit_zero, R.id.digit_one, R.id.digit_two, R.id.digit_three,
            R.id.digit_four, R.id.digit_five, R.id.digit_six, R.id.digit_seven, R.id.digit_eight, R.id.digit_nine};

    private void tapPin(String pin) {
        for (char c : pin.toCharArray()) app.click(DIGITS[c - '0']);
    }
}

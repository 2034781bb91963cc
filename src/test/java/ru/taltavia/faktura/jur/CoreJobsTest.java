package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.launch.HostPart;
import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.dialog.EmailSavedFragment;
import ru.taltavia.faktura.jur.ui.fragment.ConfirmFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.ContactsFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.GatherEmailFragment;
import ru.taltavia.faktura.jur.ui.fragment.IntroFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.PushActivateFragment;
import ru.taltavia.faktura.jur.ui.fragment.RecoverLoginFragment;
import ru.taltavia.faktura.jur.ui.fragment.SetPinFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.WelcomeFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/** C10–C14, C17, R24, R25: the core jobs from the app's start against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private SignedInApp app;

    /** The intro's page list as a new process has it (the welcome screen drops the pages seen from it). */
    private List<IntroFragment.InfoPage> introPages;

    @After
    public void stop() {
        AppUpdateManagerFactory.updateAvailability = 1;
        if (introPages != null) {
            IntroFragment.INTRO_PAGES.clear();
            IntroFragment.INTRO_PAGES.addAll(introPages);
        }
        if (app != null) app.close();
    }

    private String string(int id, Object... args) {
        return app.activity.getString(id, args);
    }

    private JsonArray notifications(String key) {
        return app.server.data.getAsJsonObject("notifications").getAsJsonArray(key);
    }

    /** olga signs in (with her SMS code) having declined the PIN before: South Bank asks for the e-mail at once. */
    private void signInToTheEmailScreen() throws Exception {
        app = SignedInApp.launch();
        FakturaApp.getPrefs().edit().putBoolean("turn_on_pin_code", false).apply();
        app.submitLogin("olga", "Otp-pass-7");
        app.waitForFragment(ConfirmFragmentKt.class).otpCodeView.editText
                .setText(app.server.codes().values().iterator().next());
        app.waitForFragment(GatherEmailFragment.class);
    }

    /** Other › Settings. */
    private void openSettingsTab() {
        app.click(R.id.menu_other);
        app.waitFor("the Other page", () -> app.shows(string(R.string.settings)));
        app.clickText(string(R.string.settings));
        app.waitFor("the Settings tab", () -> app.shows(string(R.string.menu_logout)));
    }

    private void openNotificationSettings() {
        openSettingsTab();
        app.click(R.id.menu_notifications);
        app.waitFor("the device list", () -> app.shows(string(R.string.notifications_another_device)));
    }

    /** The one-time code of the pending call (the reqRef of the last push), as the user reads it in the SMS. */
    private String codeOfLastPush() {
        JsonObject push = notifications("outbox").get(notifications("outbox").size() - 1).getAsJsonObject();
        return app.server.codeFor(push.getAsJsonObject("data").get("reqRef").getAsString());
    }

    private int deliverPushes() throws Exception {
        return HostPart.deliverPushes(RuntimeEnvironment.getApplication(), app.server);
    }

    /** C10: forgot password opens the recovery screen, whose button shows the contacts of the banks known (none on a fresh install). */
    @Test
    public void c10RecoverAccess() throws Exception {
        app = SignedInApp.launch();
        app.click(R.id.forgot_password_link);
        app.clickText(string(R.string.bank_contacts));
        app.waitFor("the empty state: a fresh install knows no bank", () -> app.shows(string(R.string.no_contacts)));
        app.close();
        app = SignedInApp.signedIn();
        openSettingsTab();
        app.click(R.id.menu_logout);
        app.waitFor("the login screen", () -> app.top() instanceof LoginFragmentKt);

        app.click(R.id.forgot_password_link);
        app.waitForFragment(RecoverLoginFragment.class);
        app.clickText(string(R.string.bank_contacts));
        app.waitForFragment(ContactsFragment.class);
        app.waitFor("the contacts of the bank that shows them before login", () -> app.shows("+7 495 000-00-01"));
        assertFalse("North Bank shows its contacts only after login", app.shows("+7 812 000-00-02"));
    }

    /** C11: the login screen's registration link opens the registration page in the browser. */
    @Test
    public void c11Register() throws Exception {
        app = SignedInApp.launch();
        app.clickText(string(R.string.registration));
        Intent browser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(string(R.string.registration_url), browser.getDataString());
    }

    /** C12: after login the welcome screen, then the what's-new pages not yet shown; skip leads to the first page. */
    @Test
    public void c12WelcomeAndIntro() throws Exception {
        PackageInfo installed = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.lastUpdateTime = installed.firstInstallTime + 1000;
        FakturaApp.getPrefs().edit().putBoolean("SHOWED_INTRO_KEY_24", true).apply();
        introPages = new ArrayList<>(IntroFragment.INTRO_PAGES);
        app = SignedInApp.launch();
        app.submitLogin("ivan", "Secret-123");
        app.waitFor("the set-PIN offer", () -> app.top() instanceof SetPinFragmentKt);
        app.click(R.id.pin_code_cancel);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("welcome_tag") instanceof WelcomeFragment);
        app.viewWithText(string(R.string.welcome_title, "Petrov"));
        IntroFragment intro = app.waitForFragment(IntroFragment.class);
        assertEquals("the pages of versions 25, 28 (three) and 285", 5, intro.adapter.getCount());
        app.click(R.id.skip_btn);
        app.waitFor("the first page", () -> app.top() instanceof DashboardFragment);
        for (String version : new String[]{"25", "28", "285"}) {
            assertTrue(FakturaApp.getPrefs().getBoolean("SHOWED_INTRO_KEY_" + version, false));
        }
    }

    /** ivan signs in while no device of his gets pushes: after the first page the app offers to connect this one. */
    private void signInToThePushOffer() throws Exception {
        app = SignedInApp.launch();
        notifications("channels").remove(0);
        app.submitLogin("ivan", "Secret-123");
        app.waitFor("the set-PIN offer", () -> app.top() instanceof SetPinFragmentKt);
        app.click(R.id.pin_code_cancel);
        app.waitForFragment(PushActivateFragment.class);
    }

    /** C13: with no device receiving pushes, the offer after the first page connects this one (code as SMS). */
    @Test
    public void c13ActivatePushFromTheOffer() throws Exception {
        signInToThePushOffer();
        app.click(R.id.connect_btn);
        app.waitForFragment(ConfirmFragmentKt.class).otpCodeView.editText.setText(codeOfLastPush());
        app.waitForFragment(ConfirmedFragment.class);
        app.viewWithText(string(R.string.notifications_connected_title));
        app.click(R.id.btn_ok);
        app.waitFor("the first page", () -> app.top() instanceof DashboardFragment);

        JsonObject channel = notifications("channels").get(notifications("channels").size() - 1).getAsJsonObject();
        assertEquals(Session.getInstanceId(), channel.get("address").getAsString());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), channel.get("pushId").getAsString());
    }

    /** C13's "later": the offer goes, and this login, bank and organisation are not offered it again. */
    @Test
    public void laterDropsTheOfferForThisOrganisation() throws Exception {
        signInToThePushOffer();
        app.click(R.id.later_btn);
        app.waitFor("the first page", () -> app.top() instanceof DashboardFragment);
        assertFalse(PushActivateFragment.isPushActivateRequired());
        assertEquals("nothing was connected", 3, notifications("channels").size());
    }

    /** R24: Other › Settings › Notifications lists the devices; turning another one off removes it on the server. */
    @Test
    public void r24NotificationSettings() throws Exception {
        app = SignedInApp.signedIn();
        openNotificationSettings();
        assertTrue(app.view(R.id.btn).isShown());
        app.clickText(string(R.string.remove));
        app.clickText(string(R.string.notifications_disconnect));
        app.waitForFragment(ConfirmedFragment.class);
        app.viewWithText(string(R.string.notifications_disconnected_title));
        for (JsonElement c : notifications("channels")) {
            assertFalse("ivan's tablet is off", c.getAsJsonObject().get("address").getAsString().equals("ivan-tablet-instance"));
        }
    }

    /**
     * C14: pushes reach the app as Firebase hands them over: a code fills the pending confirmation, a
     * text shows a notification whose tap shows the text, each is acknowledged, and a new token moves
     * the device on the server.
     */
    @Test
    public void c14ReceivePushes() throws Exception {
        app = SignedInApp.signedIn();
        openNotificationSettings();
        app.click(R.id.btn);
        app.waitForFragment(ConfirmFragmentKt.class);
        assertEquals(1, deliverPushes());
        String code = codeOfLastPush();
        app.waitFor("the code from the push", () -> app.shows(string(R.string.notifications_set_from_push, code)));
        app.click(R.id.set_otp_btn);
        app.waitForFragment(ConfirmedFragment.class);

        assertEquals(1, deliverPushes());
        String text = "Notifications of Horns and Hooves LLC are on for " + Build.MODEL;
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals("the code's push and the text's", 2, shown.size());
        Notification notification = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals(text)
                ? shown.get(0) : shown.get(1);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", notification.getChannelId());
        assertTrue(manager.getNotificationChannel("1") != null);
        notification.contentIntent.send();
        Intent tap = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        app.waitFor("the pushed text", () -> app.shows(text));
        app.waitFor("the receipts", () -> {
            for (JsonElement p : notifications("outbox")) if (!p.getAsJsonObject().get("received").getAsBoolean()) return false;
            return true;
        });

        String token = HostPart.newToken(RuntimeEnvironment.getApplication());
        JsonObject channel = notifications("channels").get(notifications("channels").size() - 1).getAsJsonObject();
        assertEquals(token, channel.get("pushId").getAsString());
    }

    /** C17: an update the store offers starts the flow; the update dialog installs it once downloaded. */
    @Test
    public void c17UpdateCheck() throws Exception {
        AppUpdateManagerFactory.updateAvailability = 2;
        app = SignedInApp.launch();
        Intent store = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(app.activity).receiveResult(store, Activity.RESULT_OK, null);
        app.waitFor("the update dialog", () -> app.activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        ProgressDialog dialog = (ProgressDialog) ((DialogFragment) app.activity.getSupportFragmentManager()
                .findFragmentByTag("update_dialog")).getDialog();
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isShown());

        AppUpdateManagerFactory.reportInstallState(new InstallState(11, 100, 100));
        app.waitFor("the install button", () -> dialog.getButton(Dialog.BUTTON_POSITIVE).isShown());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.waitFor("the install", () -> AppUpdateManagerFactory.updateAvailability == 1);
        assertEquals(null, app.activity.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    /** C17's resume: an update already under way shows the update dialog, without a new flow. */
    @Test
    public void updateUnderWayShowsTheDialogOnResume() throws Exception {
        AppUpdateManagerFactory.updateAvailability = 3;
        app = SignedInApp.launch();
        app.waitFor("the update dialog", () -> app.activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        assertEquals(null, Shadows.shadowOf(app.activity).getNextStartedActivityForResult());
    }

    /** R25: the bank that asks gets the e-mail after login; empty and malformed addresses are refused on the phone. */
    @Test
    public void r25GatherNotificationEmail() throws Exception {
        signInToTheEmailScreen();
        app.click(R.id.send_btn);
        app.viewWithText(string(R.string.email_empty_error));
        app.type(R.id.email, "olga.birch.example");
        app.click(R.id.send_btn);
        app.viewWithText(string(R.string.check_value));
        app.type(R.id.email, "olga@birch.example");
        app.click(R.id.send_btn);
        app.waitForFragment(EmailSavedFragment.class);
        app.viewWithText(string(R.string.email_saved));
        app.click(R.id.btn_ok);
        app.waitForFirstPage();

        JsonObject kept = notifications("emails").get(0).getAsJsonObject();
        assertEquals("olga@birch.example", kept.get("email").getAsString());
        assertEquals(3, kept.get("bankId").getAsLong());
        assertEquals(103, kept.get("organizationId").getAsLong());
    }

    /** R25's decline: after the warning, the refusal is kept on the server and the rejected screen shows. */
    @Test
    public void r25DeclineSendsTheRefusal() throws Exception {
        signInToTheEmailScreen();
        app.click(R.id.decline_btn);
        app.clickText(string(R.string.text_continue));
        app.waitForFragment(EmailSavedFragment.class);
        app.viewWithText(string(R.string.email_rejected_title));
        assertTrue(notifications("emails").get(0).getAsJsonObject().get("rejected").getAsBoolean());
    }
}

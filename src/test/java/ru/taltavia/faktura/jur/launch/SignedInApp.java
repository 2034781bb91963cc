package ru.taltavia.faktura.jur.launch;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.SetPinFragmentKt;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.impl.RequestManager;
import ru.taltavia.faktura.standin.BankServer;
import ru.taltavia.faktura.standin.device.AndroidKeyStoreStandIn;

/**
 * The shared start of the job tests: the stand-in bank server on a free port, the app pointed at
 * it, MainActivity launched as the launcher does, and (signedIn) a sign-in through the login screen
 * as a user makes it. Waiting idles the main looper, with the clock moving as real time does, and
 * runs the services the app started (HostPart), until the screen shows what is awaited.
 */
public final class SignedInApp implements AutoCloseable {
    private static final long BOUND_NANOS = Duration.ofSeconds(30).toNanos();

    public final BankServer server;
    public MainActivity activity;

    private SignedInApp(BankServer server) {
        this.server = server;
    }

    /** The app started against a new stand-in server, on its first screen (login or PIN). */
    public static SignedInApp launch() throws IOException {
        newProcess();
        SignedInApp app = new SignedInApp(new BankServer().start(0));
        FakturaApp.getPrefs().edit().putString("selectedUrl", "http://127.0.0.1:" + app.server.port() + "/").apply();
        app.restart();
        return app;
    }

    /**
     * What a new process of the app starts with: no session, banks or requests in progress of an
     * earlier test's app (a request left running there would take in every equal one here), a new
     * device keystore.
     */
    public static void newProcess() {
        AbstractSession.instance = null;
        RequestManager.sInstance = null;
        BanksHelper.instance = null;
        AndroidKeyStoreStandIn.install();
    }

    /** Launched and signed in as ivan: the activity on its first page. */
    public static SignedInApp signedIn() throws IOException {
        return launch().signIn("ivan", "Secret-123");
    }

    /** Starts MainActivity anew (a cold start of the app's screen), against the same server. */
    public SignedInApp restart() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first screen", () -> top() != null);
        return this;
    }

    /** Signs in through the login screen; the set-PIN offer is skipped and the welcome waited out. */
    public SignedInApp signIn(String login, String password) {
        submitLogin(login, password);
        waitFor("the set-PIN offer or the first page",
                () -> top() instanceof SetPinFragmentKt || top() instanceof DashboardFragment);
        if (top() instanceof SetPinFragmentKt) click(R.id.pin_code_cancel);
        waitForFirstPage();
        return this;
    }

    /** Types the login and password into the login screen and taps sign in. */
    public void submitLogin(String login, String password) {
        type(R.id.login, login);
        type(R.id.password, password);
        click(R.id.sign_in);
    }

    /** Waits for the first page with the welcome screen gone. */
    public void waitForFirstPage() {
        waitFor("the first page", () -> top() instanceof DashboardFragment
                && activity.getSupportFragmentManager().findFragmentByTag("welcome_tag") == null);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long start = System.nanoTime();
        long last = start;
        while (true) {
            try {
                HostPart.runStartedServices(RuntimeEnvironment.getApplication());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            long now = System.nanoTime();
            // The looper's clock moves in whole milliseconds: the rest of the real time is kept for
            // the next round (sub-millisecond rounds would otherwise leave the clock standing).
            long millis = (now - last) / 1_000_000;
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            last += millis * 1_000_000;
            if (condition.getAsBoolean()) return;
            if (now - start > BOUND_NANOS) fail("waited in vain for " + what + "; on top: " + top() + ", shown: " + texts());
            Thread.onSpinWait();
        }
    }

    /** The shown fragment of the content frame that was added last. */
    public Fragment top() {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.content_frame) top = f;
        }
        return top;
    }

    /** Waits until a fragment of that type is shown (in the content frame, a dialog or a child). */
    public <T extends Fragment> T waitForFragment(Class<T> type) {
        List<T> found = new ArrayList<>();
        waitFor(type.getSimpleName(), () -> {
            found.clear();
            collect(activity.getSupportFragmentManager(), type, found);
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> into) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) into.add(type.cast(f));
            if (f.isAdded()) collect(f.getChildFragmentManager(), type, into);
        }
    }

    /** A shown view with that id, looked for in every window, the topmost first. */
    public <V extends View> V view(int id) {
        @SuppressWarnings("unchecked") V view = (V) waitForView("view " + activity.getResources().getResourceEntryName(id),
                root -> root.getId() == id);
        return view;
    }

    /** A shown view whose text is that text. */
    public TextView viewWithText(String text) {
        return (TextView) waitForView("the text \"" + text + "\"", root -> root instanceof TextView
                && text.equals(String.valueOf(((TextView) root).getText())));
    }

    /** Waits (the screen laid out, bounded) until a shown view passes the test. */
    private View waitForView(String what, Predicate<View> test) {
        View[] found = new View[1];
        waitFor(what, () -> (found[0] = find(test)) != null);
        return found[0];
    }

    /** The texts shown in every window, the topmost last (for failure messages). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            find(root, v -> {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
                return false;
            });
        }
        return texts;
    }

    public boolean shows(String text) {
        return find(root -> root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) != null;
    }

    public void click(int id) {
        clickable(view(id)).performClick();
        idle();
    }

    public void clickText(String text) {
        clickable(viewWithText(text)).performClick();
        idle();
    }

    public void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
        idle();
    }

    private static View clickable(View v) {
        View at = v;
        while (!at.isClickable() && at.getParent() instanceof View) at = (View) at.getParent();
        return at.isClickable() ? at : v;
    }

    private void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(Predicate<View> test) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View v, Predicate<View> test) {
        if (!v.isShown()) return null;
        if (test.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}

/*
 * Shows four kinds of dialog in a bare FragmentActivity and checks what each one reports through
 * the fragment manager's result API. Each dialog is shown and the main looper is idled so it
 * attaches and builds its AlertDialog. A button is then clicked and the looper idled again so the
 * result reaches the listener. The warning dialog reports a button code and a URI. The revoke
 * dialog reports the typed reason. The update dialog reports an empty bundle once an update status
 * has made its install button visible. The simple dialog calls an ISimpleDialogListener with its
 * request code.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.SimpleDialogResultsKt;

@RunWith(RobolectricTestRunner.class)
public class DialogResultTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity and
     * fragment manager.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final FragmentManager fm = activity.getSupportFragmentManager();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a listener for resultKey, with the activity as lifecycle owner, then idles so the
     * dialog is shown and its buttons exist. It clicks the given AlertDialog button and idles
     * again so the result is delivered. Returns the last bundle seen for that key, or null when
     * the click posted nothing under it.
     */
    private Bundle press(DialogFragment dialog, int button, String resultKey) {
        // A one-element array lets the lambda store the bundle it receives.
        Bundle[] result = new Bundle[1];
        fm.setFragmentResultListener(resultKey, activity, (key, bundle) -> result[0] = bundle);
        idle();
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
        return result[0];
    }

    /**
     * Builds and shows a new warning dialog with all three buttons, the URI and request code 2.
     * Each press therefore gets a dialog of its own.
     */
    private DialogFragment warning() {
        DialogFragment dialog = new WarningDialogFragment.WarningDialogBuilder(activity, fm, WarningDialogFragment.class)
                .setMessage("Check the payee")
                .setPositiveButtonTextId(R.string.positive)
                .setNegativeButtonTextId(R.string.negative)
                .setNeutralButtonTextId(R.string.close)
                .setUri("https://bank.invalid/doc")
                .setRequestCode(2)
                .show();
        idle();
        return dialog;
    }

    @Test
    public void warningDialogGivesNextViewWithItsUriAndNothingOnCancel() {
        Bundle next = press(warning(), AlertDialog.BUTTON_POSITIVE, "warningDialogButtonClicked");
        // The positive button maps to NEXT through buttonFromResult.
        assertEquals(ButtonCodes.NEXT, WarningDialogFragment.buttonFromResult(next));

        // The neutral button maps to VIEW, and its bundle also carries the URI under "uri".
        Bundle view = press(warning(), AlertDialog.BUTTON_NEUTRAL, "warningDialogButtonClicked");
        assertEquals(ButtonCodes.VIEW, WarningDialogFragment.buttonFromResult(view));
        assertEquals("https://bank.invalid/doc", view.getString("uri"));

        // The negative button delivers nothing under the key, so press returns null.
        assertNull(press(warning(), AlertDialog.BUTTON_NEGATIVE, "warningDialogButtonClicked"));
    }

    @Test
    public void revokeDialogGivesTheTypedReason() {
        RevokeDialog dialog = new RevokeDialog();
        dialog.show(fm, "revoke");
        idle();
        ((EditText) dialog.getDialog().findViewById(R.id.reason)).setText("Wrong amount");
        // The reason typed into the dialog's own field before the positive click comes back under
        // "revokeReason", keyed by the dialog's result key "revoke".
        Bundle result = press(dialog, AlertDialog.BUTTON_POSITIVE, "revoke");
        assertEquals("Wrong amount", result.getString("revokeReason"));
    }

    @Test
    public void updateDialogOffersInstallOnceDownloadedAndReportsIt() {
        UpdateDialogFragment.showDialog(fm);
        idle();
        UpdateDialogFragment dialog = (UpdateDialogFragment) fm.findFragmentByTag("update_dialog");
        android.widget.Button install = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // The install button exists but is hidden until a status arrives.
        assertEquals(android.view.View.GONE, install.getVisibility());
        Bundle status = new Bundle();
        // A bundle with UPDATE_STATUS 11, posted under the same key, is what makes the install
        // button visible in the next step.
        status.putInt("UPDATE_STATUS", 11);
        fm.setFragmentResult("UPDATE_STATUS", status);
        idle();
        assertEquals(android.view.View.VISIBLE, install.getVisibility());
        // Bundle does not override equals, so this passes only if the dialog posts the
        // Bundle.EMPTY instance itself.
        assertEquals(Bundle.EMPTY, press(dialog, AlertDialog.BUTTON_POSITIVE, "UPDATE_COMPLETE"));
    }

    @Test
    public void simpleDialogButtonsReachTheListenerWithTheRequestCode() {
        List<String> calls = new ArrayList<>();
        // Each callback records its button and request code; ArrayList.add returns true, so both
        // report the click as handled.
        SimpleDialogResultsKt.setSimpleDialogResultListener(fm, activity, new ISimpleDialogListener() {
            @Override
            public boolean onPositiveButtonClicked(int requestCode) {
                return calls.add("positive " + requestCode);
            }

            @Override
            public boolean onCancelButtonClicked(int requestCode) {
                return calls.add("cancel " + requestCode);
            }
        });
        // A new simple dialog is shown for each button. The builder sets no negative text, yet the
        // negative click still reaches onCancelButtonClicked.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            DialogFragment dialog = SimpleDialogFragment.createBuilder(activity)
                    .setTitle(R.string.revoke_document)
                    .setMessage("Revoke the payment?")
                    .setPositiveButtonText(R.string.action_revoke)
                    .setRequestCode(7)
                    .show();
            idle();
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
            idle();
        }
        // Order matters: positive first, then cancel, both carrying request code 7.
        assertEquals(List.of("positive 7", "cancel 7"), calls);
    }
}

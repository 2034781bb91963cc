/*
 * Checks two groups of rules under Robolectric. The first is how a list of form validators,
 * decoded from JSON with Gson, picks the message for a field value. The second is how a payment
 * draft decides whether it differs from the form's initial values or from another set of values.
 * The validator messages come from the application's string resources, so the checks need a real
 * Android context.
 */
package ru.taltavia.faktura.jur.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.forms.Field;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.Validator;

/** The rules the payment form and the drafts rest on, that no job test takes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsRulesTest {
    /**
     * Robolectric's application context; Validator.validate reads its default messages, such as
     * empty_field, from the resources of this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Decodes a JSON array of rules into an ArrayList of Validator. The anonymous TypeToken
     * subclass keeps the element type, which a plain List.class would lose to erasure.
     */
    private static List<Validator> validators(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Validator>>() { }.getType());
    }

    @Test
    public void validatorsGiveTheFirstFailingRulesMessage() {
        // The rules run in list order, and the message of the first one that fails is returned. ""
        // fails REQUIRED and gives empty_field. "0" passes REQUIRED but is under 0.01, so it gets
        // the default bound message. "1000.5" is over 1000 and gets the rule's own message. "999"
        // passes all three rules, which gives null.
        List<Validator> sum = validators("[{\"type\":\"REQUIRED\"},{\"type\":\"MINVALUE\",\"value\":\"0.01\"},"
                + "{\"type\":\"MAXVALUE\",\"value\":\"1000\",\"message\":\"Too much\"}]");
        assertEquals(context.getString(ru.taltavia.faktura.jur.rostfinance.R.string.empty_field),
                Validator.validate(context, sum, "", Field.Type.TEXT, true));
        assertTrue(Validator.validate(context, sum, "0", Field.Type.TEXT, true).startsWith("The value"));
        assertEquals("Too much", Validator.validate(context, sum, "1000.5", Field.Type.TEXT, true));
        assertNull(Validator.validate(context, sum, "999", Field.Type.TEXT, true));
        // Value bounds apply to digit fields only; a required check box may stay empty.
        assertNull(Validator.validate(context, sum, "0", Field.Type.TEXT, false));
        assertNull(Validator.validate(context, sum, "", Field.Type.CHECKBOX, false));

        // The Java literal holds \\\\d, which JSON reduces to \\d and the regex sees as \d.
        // "77080008" has 8 digits, matches neither alternative and gets the custom message.
        // "7708000801" has 10 digits, fits within 12 characters and passes.
        List<Validator> inn = validators("[{\"type\":\"REGEXP\",\"value\":\"\\\\d{10}|\\\\d{12}\",\"message\":\"10 or 12 digits\"},"
                + "{\"type\":\"MAXLENGTH\",\"value\":\"12\"}]");
        assertEquals("10 or 12 digits", Validator.validate(context, inn, "77080008", Field.Type.TEXT, true));
        assertNull(Validator.validate(context, inn, "7708000801", Field.Type.TEXT, true));
    }

    @Test
    public void aDraftIsKeptOnlyWhenThePayeeOrPurposeChanged() {
        List<FieldToServer> initial = Arrays.asList(new FieldToServer("accountFrom", "1001"), new FieldToServer("sum", ""));
        PaymentDraft draft = new PaymentDraft(PaymentType.TRANSFER_ORG);
        draft.setRequestValues(new ArrayList<>(Arrays.asList(new FieldToServer("accountFrom", "1002"), new FieldToServer("sum", "15"))));
        // Only accountFrom and sum differ from the initial values (1001 to 1002, "" to 15), and
        // that does not count as a change. Adding purpose "Rent" does.
        assertFalse(draft.isDifferentFromInitial(initial));
        draft.setRequestValues(new ArrayList<>(Arrays.asList(new FieldToServer("sum", "15"), new FieldToServer("purpose", "Rent"))));
        assertTrue(draft.isDifferentFromInitial(initial));
        // The same two values given in the other order still count as the same form, so the
        // comparison matches fields by name, not by position. Changing sum from 15 to 16 makes the
        // form different.
        assertFalse(draft.isDifferentForm(Arrays.asList(new FieldToServer("purpose", "Rent"), new FieldToServer("sum", "15"))));
        assertTrue(draft.isDifferentForm(Arrays.asList(new FieldToServer("purpose", "Rent"), new FieldToServer("sum", "16"))));
    }
}

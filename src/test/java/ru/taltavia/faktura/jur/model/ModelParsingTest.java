/*
 * Parses server JSON, shaped as the app receives it, with a default Gson into the models and
 * checks what the models derive from it: the send or sign action, editing rights, state groups and
 * contacts. Models that screens hand to each other are then written to a Parcel and read back with
 * roundTrip, and the copy must keep both the raw fields and the derived answers. Robolectric
 * supplies the Parcel and the resources.
 */
package ru.taltavia.faktura.jur.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Server JSON in the shapes the app reads, parsed with Gson into the models, and the models the
 * screens pass to each other through Parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    /**
     * Default settings and no custom adapters, so the models are read through Gson's plain field
     * mapping.
     */
    private final Gson gson = new Gson();

    /**
     * Writes the value, rewinds to position 0 so reading starts where writing began, and builds
     * the copy with the model's own CREATOR; without the rewind the creator would read past the
     * written data. The parcel is recycled back to its pool afterwards.
     */
    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void paymentsListParsesAndSurvivesParcel() {
        String json = "[{\"id\":17,\"number\":\"42\",\"date\":\"01.03.2024\",\"amount\":1500.50,"
                + "\"paymentType\":\"TRANSFER_ORG\",\"processCode\":0,\"editingAllowed\":true,\"copyingAllowed\":true,"
                + "\"state\":{\"name\":\"Signed\",\"code\":\"SIGNED\",\"date\":\"01.03.2024 10:00\"},"
                + "\"payee\":{\"name\":\"Supplier LLC\",\"inn\":\"7701234567\",\"account\":\"40702810900000000001\"}},"
                + "{\"id\":18,\"number\":\"43\",\"amount\":10,\"processCode\":1,\"editingAllowed\":true,"
                + "\"state\":{\"name\":\"?\",\"code\":\"SOMETHING_NEW\"}},"
                + "{\"id\":19,\"amount\":1,\"processCode\":7,\"state\":{\"code\":\"REVOKE_PROCESSED\"}}]";
        // The TypeToken carries the generic list type to Gson, which would otherwise build maps
        // instead of Payment objects.
        List<Payment> payments = gson.fromJson(json, new TypeToken<ArrayList<Payment>>() {}.getType());

        Payment signed = payments.get(0);
        assertEquals("42", signed.getNumber());
        // compareTo ignores scale, so the amount matches however it is kept; the parcel check
        // below insists on the scale itself.
        assertEquals(0, new BigDecimal("1500.50").compareTo(signed.getAmount()));
        assertEquals(PaymentType.TRANSFER_ORG, signed.getPaymentType());
        assertEquals(PaymentStateGroup.SIGNED, signed.getState().getCode());
        // With processCode 0 this payment offers signing.
        assertEquals(Action.SIGN, signed.getSendOrSignAction());
        assertTrue(signed.isEditingAllowed());

        // processCode 1 sends, other codes offer nothing; an unknown type refuses editing
        Payment unknown = payments.get(1);
        assertEquals(Action.SEND, unknown.getSendOrSignAction());
        // editingAllowed is true in the JSON, yet the model answers false for this entry, which
        // has no paymentType.
        assertFalse(unknown.isEditingAllowed());
        // An unknown state code maps to UNKNOWN instead of failing the parse.
        assertEquals(PaymentStateGroup.UNKNOWN, unknown.getState().getCode());
        assertEquals(Action.NONE, payments.get(2).getSendOrSignAction());
        // processCode 7 gives no action, and REVOKE_PROCESSED counts as a processed state.
        assertTrue(PaymentStateGroup.isProcessed(payments.get(2).getState().getCode()));

        Payment copy = roundTrip(signed, Payment.CREATOR);
        // toPlainString shows both decimal places, so the amount keeps its scale through the
        // parcel.
        assertEquals("1500.50", copy.getAmount().toPlainString());
        assertEquals(PaymentStateGroup.SIGNED, copy.getState().getCode());
        assertEquals(PaymentType.TRANSFER_ORG, copy.getPaymentType());
        assertEquals(Action.SIGN, copy.getSendOrSignAction());
        // The payee read from JSON comes back from the copy as the other account.
        assertEquals("Supplier LLC", copy.getOtherAccount().getName());
    }

    @Test
    public void loginInfoCarriesBanksSettingsAndContacts() {
        String json = "{\"user\":{\"userName\":\"Ivanov\"},"
                + "\"organizations\":[{\"id\":5,\"name\":\"Horns and Hooves\",\"inn\":\"7700000001\"}],"
                + "\"banks\":[{\"id\":1,\"name\":\"First Bank\",\"bic\":\"044525000\",\"correspondentAccount\":\"30101810400000000225\","
                + "\"settings\":{\"showCorpCards\":true,\"showDeposit\":true},"
                + "\"contacts\":[{\"phone\":\"+7 495 000-00-00\",\"notes\":\"Round the clock\"}],\"supportEmails\":[\"help@bank.example\"]},"
                + "{\"id\":2,\"name\":\"Quiet Bank\",\"bic\":\"044525111\"}],"
                + "\"session\":{\"sessionId\":\"S1\",\"timeout\":300},"
                + "\"mobileApplicationSettings\":{\"enabled\":true,\"actionCount\":5}}";
        LoginInfo info = gson.fromJson(json, LoginInfo.class);

        assertFalse(info.isEmpty());
        assertTrue(info.getAppSettings().isEnabled());
        assertEquals(5, info.getAppSettings().getActionCount());
        Bank first = info.getBanks().get(0);
        assertTrue(first.getSettings().isShowCorpCards());
        // contacts show after login only, unless the bank's contacts are public
        assertTrue(first.hasContacts(true));
        assertFalse(first.hasContacts(false));
        // The second bank has no contacts field, so it has nothing to show even after login.
        assertFalse(info.getBanks().get(1).hasContacts(true));

        LoginInfo copy = roundTrip(info, LoginInfo.CREATOR);
        // The bank stays equal after the parcel, and its nested contacts and the session survive
        // too.
        assertEquals(first, copy.getBanks().get(0));
        assertEquals("Round the clock", copy.getBanks().get(0).getContacts().get(0).getNotes());
        assertEquals("S1", copy.getSession().sessionId);
        // the app settings are not parcelled
        assertNull(copy.getAppSettings());

        // the build's own bank, made from resources, shows its contacts before login
        List<String> phones = new ArrayList<>();
        phones.add("+7 800 000-00-00");
        // The blank second phone yields no contact, so two phones and one note give a single
        // contact.
        phones.add(" ");
        List<String> notes = new ArrayList<>();
        notes.add("Free call");
        Bank single = new Bank("Own Bank", "044525999", true, phones, notes, new ArrayList<>());
        assertTrue(single.hasContacts(false));
        assertEquals(1, single.getContacts().size());
    }

    @Test
    public void documentActionsFollowTheirAvailability() {
        FreeDoc signable = gson.fromJson("{\"id\":1,\"signatureAvailability\":\"SIGN\"}", FreeDoc.class);
        FreeDoc sendable = gson.fromJson("{\"id\":2,\"signatureAvailability\":\"SEND\"}", FreeDoc.class);
        FreeDoc other = gson.fromJson("{\"id\":3,\"signatureAvailability\":\"DELETE\"}", FreeDoc.class);
        FreeDoc none = gson.fromJson("{\"id\":4}", FreeDoc.class);
        assertTrue(signable.isSignAvailable());
        // Both SIGN and SEND make the document available; any other value, or a missing field,
        // does not.
        assertTrue(sendable.isSignAvailable());
        assertFalse(other.isSignAvailable());
        assertFalse(none.isSignAvailable());

        // a confirmation restores its action by name; an unknown name becomes NONE
        Context context = RuntimeEnvironment.getApplication();
        SendMotionsConfirmationInfo info = new SendMotionsConfirmationInfo("40702810900000000001", null, "a@b.example");
        // The action is set on the public field after construction and must come back from the
        // parcel by name.
        info.action = Action.SEND;
        SendMotionsConfirmationInfo copy = roundTrip(info, SendMotionsConfirmationInfo.CREATOR);
        assertEquals(Action.SEND, copy.action);
        // The copy's title is looked up in resources for the restored action, which is why a
        // context is passed.
        assertEquals(context.getString(R.string.action_send_title), copy.getActionTitle(context));
        assertEquals(Action.NONE, Action.getActionByName("NO_SUCH_ACTION"));
        assertEquals(Action.NONE, Action.getActionByName(null));
    }
}

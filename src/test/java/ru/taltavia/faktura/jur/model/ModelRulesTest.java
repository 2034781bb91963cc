/*
 * Checks rules the models enforce without a server: a response envelope is unwrapped through a
 * Retrofit converter chain built here, a Filter decides whether it narrows a list and survives a
 * Parcel, and a contractor builds its display texts from resources. Each test builds its input
 * directly, from JSON or setters, and Robolectric provides the resources and Parcel.
 */
package ru.taltavia.faktura.jur.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.exception.CustomRequestException;

/**
 * The rules the models hold: the server's answer envelope, the list filters, contractor texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * The unchecked cast is needed because Retrofit returns a converter typed with wildcards.
     */
    @SuppressWarnings("unchecked")
    private static Object unwrap(String json, Class<?> type) throws Exception {
        // The deserializer is registered for InnerResponse so the envelope is read by it rather
        // than by Gson's default field mapping.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(InnerResponse.class, new InnerResponse.Deserializer<Object>())
                .create();
        // Retrofit needs a base URL to build, but no request is ever made; only its response body
        // converter is used.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(new UnwrapConverterFactory(GsonConverterFactory.create(gson)))
                .build();
        Converter<ResponseBody, Object> converter =
                (Converter<ResponseBody, Object>) retrofit.responseBodyConverter(type, new Annotation[0]);
        // The JSON is converted directly as a body, with no network call.
        return converter.convert(ResponseBody.create(json, MediaType.get("application/json")));
    }

    @Test
    public void envelopeGivesThePayloadOrTheServersError() throws Exception {
        SessionModel session = (SessionModel) unwrap(
                "{\"response\":{\"result\":0,\"object\":{\"sessionId\":\"abc\",\"timeout\":60}}}", SessionModel.class);
        assertEquals("abc", session.sessionId);
        assertEquals(60, session.timeout);

        try {
            // A non-zero result throws CustomRequestException with that code; when otpParams are
            // present, the exception's details hold the code length and the retry delay.
            unwrap("{\"response\":{\"result\":1,\"message\":\"Enter the code\",\"object\":{\"otpParams\":"
                    + "{\"expirationTime\":120,\"retryDelay\":30,\"length\":6},\"session\":{\"sessionId\":\"s\"}}}}",
                    SessionModel.class);
            fail();
        } catch (CustomRequestException e) {
            assertEquals(1, e.errorCode);
            assertEquals(6, e.details.getInt(OtpParams.OTP_LENGTH_KEY));
            // The retry delay is stored as a long and the length as an int, so the Bundle getters
            // must match those types or they return the default.
            assertEquals(30L, e.details.getLong(OtpParams.OTP_RETRY_KEY));
        }
        try {
            // With no object, the exception's message is the server's message.
            unwrap("{\"response\":{\"result\":-3,\"message\":\"Session expired\"}}", SessionModel.class);
            fail();
        } catch (CustomRequestException e) {
            assertEquals(-3, e.errorCode);
            assertEquals("Session expired", e.getMessage());
        }
    }

    @Test
    public void filterIsDefinedOnlyWhenSomethingNarrowsTheList() {
        Filter filter = new Filter(false);
        assertNull(filter.getIfDefined());
        assertNull(filter.getAccountId());

        filter.addState(Filter.State.RETURNED);
        assertSame(filter, filter.getIfDefined());
        filter.removeState(Filter.State.RETURNED);
        // An empty date string counts as unset, so once the state is removed the filter is
        // undefined again.
        filter.setDateFrom("");
        assertNull(filter.getIfDefined());
        filter.setMinAmount("100");
        filter.setMaxAmount("100");
        filter.setExactAmount(true);
        // Equal minimum and maximum with the exact flag define the filter, and the from value is
        // that exact amount.
        assertSame(filter, filter.getIfDefined());
        assertEquals("100", filter.getFromValue());

        filter.addState(Filter.State.WAIT);
        filter.setAccountId(7);
        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Filter copy = Filter.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(filter, copy);
        // Equality and hashCode must agree for the copy; removing a state below breaks equality,
        // so states take part in it.
        assertEquals(filter.hashCode(), copy.hashCode());
        assertEquals(Long.valueOf(7), copy.getAccountId());

        copy.removeState(Filter.State.WAIT);
        assertNotEquals(filter, copy);
        // The lowercase name resolves to TO_SIGN; a null name gives null rather than throwing.
        assertSame(Filter.State.TO_SIGN, Filter.State.getByName("to_sign"));
        assertNull(Filter.State.getByName(null));
    }

    @Test
    public void contractorShowsItsRequisitesAndGroupTitle() {
        Context context = RuntimeEnvironment.getApplication();
        SelectContragentItem item = new Gson().fromJson(
                "{\"id\":\"9\",\"name\":\"Supplier LLC\",\"inn\":\"7701234567\",\"kpp\":\"770101001\","
                        + "\"accountNumber\":\"40702810900000000001\"}", SelectContragentItem.class);
        // The EXTERNAL search type gives the long display name with INN, KPP and account and the
        // global_search title, both checked again after the parcel.
        item.setSearchResultType(SelectContragentItem.RESULT_TYPE.EXTERNAL);
        assertEquals("Supplier LLC " + context.getString(R.string.inn_value, "7701234567")
                        + ", " + context.getString(R.string.kpp_value, "770101001")
                        + " " + context.getString(R.string.account_value, "40702810900000000001"),
                item.getDisplayName(context));
        // The displayed value is the INN alone.
        assertEquals("7701234567", item.getDisplayedValue(context));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SelectContragentItem copy = SelectContragentItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(item, copy);
        assertEquals(item.getDisplayName(context), copy.getDisplayName(context));
        // The copy keeps its search type, as the title it reports shows.
        assertEquals(R.string.global_search, copy.getTitle());

        SelectContragentItem noKpp = new Gson().fromJson("{\"id\":\"1\",\"name\":\"Person\"}", SelectContragentItem.class);
        // With no INN, KPP or account, the display name is just the name.
        assertEquals("Person", noKpp.getDisplayName(context));
    }
}

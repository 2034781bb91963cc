/*
 * Turns a raw server reply into either its payload element or a CustomRequestException, and turns
 * error codes into user-facing text. processErrors expects a top-level object holding a "response"
 * object with a numeric "result", an optional "message" and an optional "object"; a result of 0
 * means success and the "object" element is returned. For non-zero results it builds an exception,
 * attaches warnings (code 5) or one-time-code parameters (code 1) as a Bundle, and refreshes
 * stored session parameters when the payload carries a sessionId. getTextError later maps such a
 * code to a localized string through serverErrors.
 */
package ru.taltavia.faktura.jur.api.network.handler;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.model.Warning;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class ErrorHandler {
    /**
     * Maps known negative server codes to string resources; SparseIntArray.get returns 0 for a
     * missing key, which getTextError reads as "no specific text".
     */
    public static final SparseIntArray serverErrors = new SparseIntArray();
    static {
        serverErrors.put(-1, R.string.server_error_code_1);
        serverErrors.put(-7, R.string.server_error_code_7);
        serverErrors.put(-100, R.string.server_error_code_100);
    }

    /**
     * @param context - контекст, нужен для получения локализованных строк
     * @return - для кода -101 переданное сообщение ответа, иначе локализованное описание ошибки
     * или null, если контекст null
     */
    public static String getTextError(Context context, int errorCode, String responseErrorMessage){
        // Code -101 bypasses both the table and the context, so its server message is returned
        // even when context is null.
        if (errorCode == -101)
            return responseErrorMessage;
        int stringId = serverErrors.get(errorCode);
        if(context==null)
            return null;
        // Unknown codes fall back to the generic text: for code 42, get yields 0 and
        // server_error_no_code is used, while -7 resolves to server_error_code_7.
        return context.getString(stringId!=0 ? stringId: R.string.server_error_no_code);
    }

    /**
     * Обработка полученной от сервера строки
     * @return JsonElement объект результата (может быть null)
     * @throws CustomRequestException если операция не удалась, произойдет исключение,
     * в аргументе которого будет заполнен код ошибки и ее описание
     */
    public static JsonElement processErrors(String jsonString) throws JSONException, CustomRequestException {
        final JsonParser jsonParser = new JsonParser();
        final JsonElement element = jsonParser.parse(jsonString);
        if(element instanceof JsonObject){
            JsonObject response = (JsonObject) element;
            JsonElement responseElt = response.get("response");
            if(responseElt instanceof JsonObject) {
                JsonObject responseObj = response.getAsJsonObject("response");
                // A missing or non-primitive "result" counts as 0, so a reply without it is
                // treated as success.
                int code = responseObj.get("result") instanceof JsonPrimitive
                        ? responseObj.get("result").getAsInt()
                        : 0;
                JsonElement jsonElementObj = responseObj.get("object");
                if(code != 0) {
                    JsonElement jsonElementMessage = responseElt instanceof JsonObject
                            ? responseObj.get("message")
                            : null;
                    String message = jsonElementMessage instanceof JsonPrimitive ? jsonElementMessage.getAsString() : null;
                    final CustomRequestException exception = new CustomRequestException(code, message);
                    // Only codes 5 and 1 carry details; every other non-zero code goes straight to
                    // the session check and is thrown without details.
                    switch (code) {
                        case 5:
                            Bundle detailedWarnings = null;
                            ArrayList<Warning> warnings = null;
                            // Warnings are looked up only inside an object payload; entries that
                            // Warning.parse rejects are skipped rather than failing the whole
                            // list.
                            JsonElement jsonElementWarnings = jsonElementObj instanceof JsonObject ? jsonElementObj.getAsJsonObject().get("warnings") : null;
                            if (jsonElementWarnings instanceof JsonArray) {
                                JsonArray jsonArr = jsonElementWarnings.getAsJsonArray();
                                int size = jsonArr.size();
                                warnings = new ArrayList<>(size);
                                for (int i = 0; i < size; i++) {
                                    Warning warning = Warning.parse(jsonArr.get(i));
                                    if (warning != null)
                                        warnings.add(warning);
                                }
                                detailedWarnings = new Bundle();
                                detailedWarnings.putParcelableArrayList("warnings", warnings);
                            }
                            // A code-5 reply must yield at least one parsed warning; a missing
                            // array, or one whose entries all fail to parse, becomes a
                            // JSONException instead of the custom error.
                            if (warnings == null || warnings.isEmpty())
                                throw new JSONException("wrong structure of response for custom error (code "+code+"): there are no warnings");
                            exception.details = detailedWarnings;
                            // Code 5 is thrown here, so its payload never reaches the session
                            // update below.
                            throw exception;
                        case 1:
                            if (jsonElementObj != null && jsonElementObj instanceof JsonObject) {
                                JsonObject jsonObjOtp = jsonElementObj.getAsJsonObject();
                                // The OTP fields may sit directly in the payload or nested under
                                // "otpParams". Example:
                                // {"otpParams":{"expirationTime":300,"length":6}} gives a Bundle
                                // with expirationTime 300L and length 6 and no retryDelay key,
                                // since absent fields are not put.
                                if (jsonObjOtp.has("otpParams"))
                                    jsonObjOtp = jsonObjOtp.get("otpParams").getAsJsonObject();

                                JsonElement expirationTimeEl = jsonObjOtp.get("expirationTime");
                                JsonElement retryDelayEl = jsonObjOtp.get("retryDelay");
                                JsonElement otterLengthEl = jsonObjOtp.get("length");
                                Bundle otpParams = new Bundle();
                                if (expirationTimeEl != null)
                                    otpParams.putLong("expirationTime", expirationTimeEl.getAsLong());
                                if (retryDelayEl != null)
                                    otpParams.putLong("retryDelay", retryDelayEl.getAsLong());
                                if (otterLengthEl != null)
                                    otpParams.putInt("length", otterLengthEl.getAsInt());

                                exception.details = otpParams;
                            }

                            break;
                    }
                    if(jsonElementObj instanceof JsonObject){
                        JsonObject objectObj = jsonElementObj.getAsJsonObject();
                        // Session parameters are refreshed only when sessionId is present; a
                        // non-primitive instanceId is passed as null and a non-numeric timeout as
                        // 0.
                        if(objectObj.has("sessionId")) {
                            JsonElement instanceIdEl = objectObj.get("instanceId");
                            JsonElement timeoutEl = objectObj.get("timeout");
                            AbstractSession.applyParameters(FakturaApp.getKeysPrefs(),
                                    instanceIdEl instanceof JsonPrimitive ? instanceIdEl.getAsString() : null,
                                    timeoutEl instanceof JsonPrimitive && timeoutEl.getAsJsonPrimitive().isNumber()
                                            ? timeoutEl.getAsInt() : 0);
                        }
                    }
                    // After any session update the error is always thrown, so callers never
                    // receive a payload for a non-zero result.
                    throw exception;
                }
                return jsonElementObj;
            }
        }
        // Reached when the reply is not an object or its "response" is missing or not an object.
        throw new JSONException("wrong structure of response from server: there are no required fields");
    }
}

/*
 * Builds one outgoing chat request. An optional payload is serialised with a lazily created shared
 * Gson and must become a JSON object; then a "type" field holding the type's name is added, and
 * toString gives the JSON text that is sent.
 */
package ru.taltavia.faktura.jur.api.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ChatRequest {

    public JsonObject requestObject;
    public static Gson gson;

    public ChatRequest(int type, Object object, Type objectType) {
        if (gson == null) {
            gson = new Gson();
        }
        if (object != null) {
            requestObject = (JsonObject) gson.toJsonTree(object, objectType);
        }
        if (requestObject == null) {
            requestObject = new JsonObject();
        }
        requestObject.addProperty("type", ChatRequestType.name(type));
    }

    @Override
    public String toString() {
        return requestObject.toString();
    }
}

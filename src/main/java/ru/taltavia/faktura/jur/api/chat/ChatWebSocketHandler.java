/*
 * Parses one text frame from the chat socket into a result code, a type code and the raw JSON
 * object, then turns its "messages" array into Message objects. A single Gson instance is shared
 * and created on first use.
 */
package ru.taltavia.faktura.jur.api.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;

public class ChatWebSocketHandler {

    public static Gson gson;

    public int type;
    public int result;
    public JsonObject object;

    /**
     * If the text is not a JSON object, the fields keep their defaults: object null, type 0 and
     * result 0.
     */
    public ChatWebSocketHandler(String text) {
        if (gson == null) {
            gson = new Gson();
        }
        final JsonElement resultElement = new JsonParser().parse(text);
        if (resultElement instanceof JsonObject) {
            object = (JsonObject) resultElement;
            final JsonElement successElement = object.get("result");
            // A missing or non-primitive "result" becomes 1 and so counts as an error; only an
            // explicit 0 means success.
            result = successElement instanceof JsonPrimitive ? successElement.getAsInt() : 1;
            final JsonElement infoElement = object.get("info");
            final JsonElement typeElement = (infoElement instanceof JsonObject) ? ((JsonObject) infoElement).get("type") : null;
            final String strType = (typeElement instanceof JsonPrimitive) ? typeElement.getAsString() : null;
            // The name in info.type is compared against every known type name, so "HISTORY" gives
            // 3; an empty or unknown name leaves 0.
            int type = 0;
            if (!TextUtils.isEmpty(strType)) {
                for (int i : ChatRequestType.values()) {
                    if (strType.equals(ChatRequestType.name(i))) {
                        type = i;
                        break;
                    }
                }
            }
            this.type = type;
        }
    }

    /**
     * Returns null when "messages" is absent, not an array or empty, and null Gson results are
     * dropped. With needFillDate set, an empty date becomes the current time minus diff, so a diff
     * of 5000 gives a time five seconds behind the local clock.
     */
    public List<Message> getMessages(boolean needFillDate, long diff) {
        final JsonElement messages = object.get("messages");
        if (messages instanceof JsonArray) {
            final JsonArray jsonArray = (JsonArray) messages;
            final int length = jsonArray.size();
            if (length > 0) {
                ArrayList<Message> messageList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    Message message = gson.fromJson(jsonArray.get(i), Message.class);
                    if (message != null) {
                        if (needFillDate && TextUtils.isEmpty(message.date)) {
                            message.date = ChatDateFormatter.SERVER_FORMAT.format(new Date(System.currentTimeMillis() - diff));
                        }
                        messageList.add(message);
                    }
                }
                return messageList;
            }
        }
        return null;
    }

    /**
     * Any non-zero result, including the default of 1 for a missing field, counts as an error.
     */
    public boolean hasError() {
        return result != 0;
    }
}

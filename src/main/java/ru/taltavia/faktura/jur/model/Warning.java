/*
 * Server warning built from JSON: a numeric code, a message, buttons of three types and name/value
 * parameters. It can be shown as a dialog and passed through a Parcel. parse fills a new Warning
 * field by field and skips entries of the wrong JSON type instead of failing. showDialog turns it
 * into a WarningDialogFragment, choosing the text from the code and giving each button a dialog
 * slot by its type. writeToParcel and the Parcel constructor must keep the same field order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.utils.CoreApp;

public class Warning implements Parcelable {

    private int code;

    private String message;

    private List<WarningButton> buttons = new ArrayList<>();

    private HashMap<String, String> params = new HashMap<>();

    /**
     * Returns null only when the element is not a JSON object. Missing or non-primitive fields
     * fall back to code 0, a null message, an empty button list and an empty map, and buttons that
     * parse to null are dropped.
     */
    public static Warning parse(JsonElement element) {
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject object = (JsonObject) element;
        Warning warning = new Warning();
        JsonElement jCode = object.get("code");
        warning.code = (jCode instanceof JsonPrimitive) ? jCode.getAsInt() : 0;
        JsonElement jMessage = object.get("message");
        warning.message = jMessage instanceof JsonPrimitive ? jMessage.getAsString() : null;
        JsonElement jButtons = object.get("buttons");
        if (jButtons instanceof JsonArray) {
            JsonArray buttonsArray = (JsonArray) jButtons;
            int buttonsArraySize = buttonsArray.size();
            if (buttonsArraySize > 0) {
                warning.buttons = new ArrayList<>(buttonsArraySize);

                for (int i = 0; i < buttonsArraySize; i++) {
                    WarningButton warningButton = WarningButton.parse(buttonsArray.get(i));
                    if (warningButton != null) {
                        warning.buttons.add(warningButton);
                    }
                }
            }
        }

        JsonElement jParams = object.get("params");
        if (jParams instanceof JsonArray) {
            JsonArray params = (JsonArray) jParams;
            int arraySize = params.size();
            for (int i = 0; i < arraySize; i++) {
                // Each params entry must be an object with a non-empty primitive name and a
                // primitive value; anything else is skipped. A repeated name keeps the last value,
                // so [{name:a,value:1},{name:a,value:2}] gives a=2.
                JsonObject param = params.get(i) instanceof JsonObject ? (JsonObject) params.get(i) : null;
                JsonElement jName = param != null ? param.get("name") : null;
                String name = (jName instanceof JsonPrimitive) ? jName.getAsString() : null;
                if (!TextUtils.isEmpty(name)) {
                    JsonElement jValue = param.get("value");
                    if (jValue instanceof JsonPrimitive) {
                        String value = jValue.getAsString();
                        warning.params.put(name, value);
                    }
                }
            }
        }

        return warning;
    }

    /**
     * Only code -101 shows the server's message. Every other code, including 0 from a missing
     * field, shows the local server_warning_no_code string.
     */
    public static DialogFragment showDialog(Warning warning, DataDroidFragment fragment) {
        WarningDialogFragment.WarningDialogBuilder builder =
                new WarningDialogFragment.WarningDialogBuilder(
                        CoreApp.getAppContext(), fragment.getFragmentManager(), WarningDialogFragment.class);
        builder.setRequestCode(2);

        // Текст предупреждения
        if (warning.code == -101) {
            // Этот код находится в диапазоне нужных
            builder.setMessage(warning.message);
        } else {
            // Остальные коды имеют локализацию на устройстве
            builder.setMessage(R.string.server_warning_no_code);
        }

        // Кнопки
        for (WarningButton button : warning.buttons) {
            // Proceed fills the positive slot, view fills the neutral slot and also carries its
            // uri, and cancel fills the negative slot. A second button of the same type calls the
            // same setter again, and the title is the string resource id chosen in
            // WarningButton.parse.
            switch (button.getType()) {
                case WarningButton.TYPE_PROCEED:
                    builder.setPositiveButtonTextId(button.getTitle());
                    break;
                case WarningButton.TYPE_VIEW:
                    builder.setNeutralButtonTextId(button.getTitle()).setUri(button.getUri());
                    break;
                case WarningButton.TYPE_CANCEL:
                    builder.setNegativeButtonTextId(button.getTitle());
                    break;
            }
        }

        return builder.show();
    }

    public Warning() {
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Params are written as a count followed by key/value string pairs, so {a=1} writes 1,
        // "a", "1"; the Parcel constructor reads them back in this order.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeTypedList(buttons);
        dest.writeInt(params.size());
        for (String p : params.keySet()) {
            dest.writeString(p);
            dest.writeString(params.get(p));
        }
    }

    public Warning(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // Fills the list already created by the field initialiser rather than assigning a new one.
        in.readTypedList(buttons, WarningButton.CREATOR);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            params.put(in.readString(), in.readString());
        }
    }

    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel source) {
            return new Warning(source);
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };

}

/*
 * Dialog button described by the server. parse reads its type, an optional uri and a title key
 * from JSON, and stores the title as a local string resource id, so the dialog shows device text
 * rather than server text. A missing or unknown type and a missing or unknown title each fall back
 * to cancel, independently of each other. Type and title travel through a Parcel as ints and the
 * uri as a string, in the same order on both sides.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import ru.taltavia.faktura.jur.rostfinance.R;

public class WarningButton implements Parcelable {

    /**
     * Type codes that Warning.showDialog uses to choose the neutral, positive or negative dialog
     * slot.
     */
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_PROCEED = 1;
    public static final int TYPE_CANCEL = 2;

    private int type;

    private String uri;

    private int title;

    public WarningButton() {
    }

    public static WarningButton parse(JsonElement element) {
        if (element == null) {
            return null;
        }
        JsonObject object = (JsonObject) element;

        WarningButton button = new WarningButton();

        JsonElement jUri = object.get("uri");
        button.uri = jUri instanceof JsonPrimitive ? jUri.getAsString() : null;
        JsonElement jType = object.get("type");
        String buttonType = jType instanceof JsonPrimitive ? jType.getAsString() : null;
        // Type matching ignores case, so "view" and "View" both give TYPE_VIEW; an empty, missing
        // or unrecognised type becomes TYPE_CANCEL.
        if (TextUtils.isEmpty(buttonType)) {
            button.type = TYPE_CANCEL;
        } else {
            switch (buttonType.toUpperCase()) {
                case "VIEW":
                    button.type = TYPE_VIEW;
                    break;
                case "PROCEED":
                    button.type = TYPE_PROCEED;
                    break;
                default:
                    button.type = TYPE_CANCEL;
                    break;
            }
        }
        JsonElement jTitle = object.get("title");
        String buttonTitle = jTitle instanceof JsonPrimitive ? jTitle.getAsString() : null;
        // Title keys also ignore case, so "continue" maps to server_warning_button_title_continue.
        // A missing, empty or unknown key gets the cancel title even on a PROCEED or VIEW button.
        if (TextUtils.isEmpty(buttonTitle)) {
            button.title = R.string.server_warning_button_title_cancel;
        } else {
            // Заголовок приходит ключом, который сопоставляется с локальной строкой
            switch (buttonTitle.toUpperCase()) {
                case "REFUSE":
                    button.title = R.string.server_warning_button_title_refuse;
                    break;
                case "BACK":
                    button.title = R.string.server_warning_button_title_back;
                    break;
                case "CONTINUE":
                    button.title = R.string.server_warning_button_title_continue;
                    break;
                case "CONFIRM":
                    button.title = R.string.server_warning_button_title_confirm;
                    break;
                default:
                    button.title = R.string.server_warning_button_title_cancel;
                    break;
            }
        }

        return button;
    }

    public int getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below: type, uri, title.
        dest.writeInt(type);
        dest.writeString(uri);
        dest.writeInt(title);
    }

    public WarningButton(Parcel in) {
        type = in.readInt();
        uri = in.readString();
        title = in.readInt();
    }

    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<WarningButton> CREATOR = new Parcelable.Creator<WarningButton>() {
        @Override
        public WarningButton createFromParcel(Parcel source) {
            return new WarningButton(source);
        }

        @Override
        public WarningButton[] newArray(int size) {
            return new WarningButton[size];
        }
    };

}

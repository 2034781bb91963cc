/*
 * Holds a push message id and its text and carries them through Parcels. newInstanceFromMap turns
 * the push data map into the right subtype, and handleOtp is a hook that does nothing in this
 * class.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

import ru.taltavia.faktura.network.exception.DataException;

/**
 * Class that wrap simple text message
 */
public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String text;
    public String messageId;

    public Message(String messageId, String text) {
        this.messageId = messageId;
        this.text = text;
    }

    /**
     * A non-empty "otp" value picks OtpMessage and anything else picks EncryptedMessage, so this
     * never returns a plain Message. Absent keys arrive as null.
     */
    public static Message newInstanceFromMap(Map<String, String> data) throws DataException {
        String messageId = data.get("messageId");
        String text = data.get("text");
        String otp = data.get("otp");
        String reqRef = data.get("reqRef");
        return !TextUtils.isEmpty(otp) ? new OtpMessage(messageId, text, otp, reqRef) : new EncryptedMessage(messageId, text);
    }

    public void handleOtp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Text is written before messageId, the same order in which the Parcel constructor reads
        // them.
        dest.writeString(this.text);
        dest.writeString(this.messageId);
    }

    public Message(Parcel in) {
        this.text = in.readString();
        this.messageId = in.readString();
    }
}

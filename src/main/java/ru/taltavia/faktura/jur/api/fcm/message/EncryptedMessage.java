/*
 * A Message whose text is decrypted through KeyStoreHelper when it is built from a push payload.
 * The Parcel constructor restores text that was already decrypted, so decryption happens once.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.os.Parcel;

import ru.taltavia.faktura.jur.datamanager.KeyStoreHelper;
import ru.taltavia.faktura.network.exception.DataException;

/**
 * Message whose text arrives encrypted and is decrypted on construction
 */
public class EncryptedMessage extends Message {

    public static final Creator<EncryptedMessage> CREATOR = new Creator<EncryptedMessage>() {
        @Override
        public EncryptedMessage createFromParcel(Parcel source) {
            return new EncryptedMessage(source);
        }

        @Override
        public EncryptedMessage[] newArray(int size) {
            return new EncryptedMessage[size];
        }
    };

    public EncryptedMessage(String messageId, String encryptedText) throws DataException {
        // The decrypted characters become a String before they reach Message. A DataException from
        // decryption stops construction.
        super(messageId, String.valueOf(KeyStoreHelper.decryptPushMessage(encryptedText)));
    }

    public EncryptedMessage(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

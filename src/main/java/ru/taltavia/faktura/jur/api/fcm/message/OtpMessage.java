/*
 * A push message that also carries a one-time code and the id of the request it answers.
 * Construction decrypts both the text and the code. handleOtp then attaches the message to the
 * matching pending request in the app's RequestManager and announces it with a local broadcast.
 * Parcel writing extends Message's layout with the code and the id.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.taltavia.faktura.jur.datamanager.KeyStoreHelper;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.RequestManager;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Class that wrap OTP message
 */
public class OtpMessage extends EncryptedMessage {

    public static final Creator<OtpMessage> CREATOR = new Creator<OtpMessage>() {
        @Override
        public OtpMessage createFromParcel(Parcel source) {
            return new OtpMessage(source);
        }

        @Override
        public OtpMessage[] newArray(int size) {
            return new OtpMessage[size];
        }
    };
    /**
     * The decrypted code is kept as characters rather than as a String.
     */
    public char[] otp;
    public int reqRef;

    public OtpMessage(String messageId, String text, String otp, String reqRef) throws DataException {
        super(messageId, text);
        this.otp = KeyStoreHelper.decryptPushMessage(otp);
        // A missing reqRef becomes 0; otherwise NumberUtils parses it with 0 passed as the
        // fallback.
        this.reqRef = reqRef != null ? NumberUtils.parseInt(reqRef, 0) : 0;
    }

    @Override
    public void handleOtp() {
        RequestManager requestManager = ru.taltavia.faktura.jur.api.network.RequestManager.getInstance();
        final int reqRef = this.reqRef;
        // Find the pending request this OTP belongs to
        Request request = null;
        // Compares against the reqId of each request still waiting for a receiver, and the first
        // match wins. A reqRef of 0 can match a request whose reqId is 0.
        for (Request pending : requestManager.mRequestReceiverMap.keySet()) {
            if (reqRef == pending.reqId) {
                request = pending;
                break;
            }
        }
        if (request != null) {
            if (request.bundle == null) {
                request.bundle = new Bundle();
            }
            request.bundle.putParcelable("otp_key", this);
        }
        // The broadcast goes out whether or not a matching request was found.
        LocalBroadcastManager.getInstance((FakturaApp) CoreApp.instance).sendBroadcast(
                new Intent("p_c_d").putExtra(
                        "whole_message", this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // text and messageId come first, so super(in) in the Parcel constructor reads them. otp
        // and reqRef follow in the order that constructor reads them back.
        dest.writeString(this.text);
        dest.writeString(this.messageId);
        dest.writeCharArray(this.otp);
        dest.writeInt(this.reqRef);
    }

    public OtpMessage(Parcel in) {
        super(in);
        this.otp = in.createCharArray();
        this.reqRef = in.readInt();
    }
}

/*
 * Downloads a file from a full URL and writes the response stream to a target Uri, returning that
 * Uri in the result bundle. Before the call, preprocess makes sure a JWT token exists, fetching
 * one synchronously when the session is missing or has none. The file name and Uri are parceled
 * with the base state, so the request can be passed on and still knows where to write.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.InputStream;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

public class DownloadFile extends Request {

    public String filename;
    public Uri uri;


    public DownloadFile(String name, String url, Uri uri) {
        // The base class is given an empty path, and url is overwritten on the next line with the
        // full address passed in.
        super("", NetworkConnection.Method.POST);
        this.url = url;
        properties = properties & 0x1111 | 0x1100000;
        properties = properties & 0x11110000 | 1;
        this.filename = name;
        this.uri = uri;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        return null;
    }

    @Override
    public boolean parseIs(InputStream is, Bundle data) {
        // The stream is written to uri before uri is added to the bundle, so the receiver gets the
        // Uri once the write call has returned.
        FileUtils.saveStreamToUri(is, uri);
        data.putParcelable("uri", uri);
        return true;
    }

    @Override
    public Bundle preprocess() throws DataException, ConnectionException, CustomRequestException {
        AbstractSession session = AbstractSession.instance;
        // A null session counts the same as an empty token, so both lead to a token request.
        if (TextUtils.isEmpty(session != null ? session.jwtToken : null)) {
            RequestManager.getInstance();
            JwtTokenRequest request = new JwtTokenRequest();
            // The session timeout is refreshed before the blocking token call, and the download
            // starts only after that call returns.
            AbstractSession.updateSessionTimeout();
            RequestService.syncCall(request);
        }
        // Returns null, so preprocess adds no data of its own.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // filename then uri, after base state; the Parcel constructor reads them in this order,
        // with Uri's class loader for the parcelable.
        dest.writeString(filename);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    protected DownloadFile(Parcel in) {
        super(in);
        filename = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }
}

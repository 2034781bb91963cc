/*
 * Runs one HTTP request and turns its response into a Bundle. It opens the connection through
 * NetworkConnectionImpl with the stored handler, receiver and request, and checks certificate
 * pinning when that is needed. The request's content-type code then picks how the body is
 * consumed: unzipped, streamed into parseIs, or read as text for parse. JSON, I/O, key and
 * algorithm failures are logged and rethrown as DataException or ConnectionException, and a
 * connection that was opened is always disconnected.
 */
package ru.taltavia.faktura.network.impl;

import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.HttpUtils;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Holds its three inputs in public mutable fields, and execute reads them when it is called.
 */
public final class
NetworkConnection {
    private static final String TAG = "NetworkConnectionImpl";

    public Handler handler;
    public ResultReceiver receiver;
    public Request request;

    public NetworkConnection(final Handler handler, final ResultReceiver receiver, final Request request) {
        this.handler = handler;
        this.receiver = receiver;
        this.request = request;
    }

    /**
     * On the zip path the returned Bundle stays null when zipToSax returns true, because only the
     * zipToDom fallback assigns it.
     */
    public Bundle execute() throws ConnectionException, DataException, CustomRequestException {
        HttpURLConnection conn = null;
        try {
            conn = NetworkConnectionImpl.getConnection(handler, receiver, request);

            // Pinning is checked only when validation is enabled and the SDK is below N. The cast
            // assumes the connection is HTTPS in that case.
            if (Request.isSslValidationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                NetworkConnectionImpl.validatePinning((HttpsURLConnection) conn);
            }

            Bundle bundle = null;
            InputStream is = conn.getInputStream();
            switch (request.getContentType()) {
                case 16777216:
                    FakturaLog.i(TAG, "Zip archive. Processing content with ZipInputStream");
                    boolean result = NetworkConnectionImpl.zipToSax(request, is);
                    if (!result) {
                        bundle = request.parse(NetworkConnectionImpl.zipToDom(is));
                    }
                    break;
                case 1048576:
                    bundle = new Bundle();
                    request.parseIs(is, bundle);
                    break;
                case 17825792:
                    // A JSON body is read fully to a string for parse and then rewrapped as bytes
                    // in the same charset, so that parseIs still receives the whole body instead
                    // of an exhausted stream.
                    if (conn.getContentType() != null && conn.getContentType().contains("json")) {
                        Charset charset = HttpUtils.getCharset(conn);
                        String str = HttpUtils.convertStreamToString(is, charset);
                        request.parse(str);
                        is = new ByteArrayInputStream(str.getBytes(charset));
                    }
                    bundle = new Bundle();
                    request.parseIs(is, bundle);
                    break;
                default:
                    Charset charset = HttpUtils.getCharset(conn);
                    String str = HttpUtils.convertStreamToString(is, charset);
                    // An empty text body is reported as a network error, not a data error.
                    if (str.length() == 0) {
                        throw new ConnectionException(R.string.error_no_network);
                    } else {
                        if (FakturaLog.canLog(Log.VERBOSE)) {
                            Log.v(TAG, "Response body: ");
                            int len = str.length();
                            int chunkSize = 200;
                            // Long bodies are logged in chunks of chunkSize characters
                            int chunksNum = (len + chunkSize - 1) / chunkSize;
                            for (int i = 0; i < chunksNum; ++i) {
                                String chunk = str.substring(i * chunkSize, Math.min(len, (i + 1) * chunkSize));
                                Log.v(TAG, chunk);
                            }
                        }
                        bundle = request.parse(str);
                    }
            }
            return bundle;
        } catch (JSONException e) {
            FakturaLog.e(TAG, "JSONException", e);
            throw new DataException(R.string.error_data);
        } catch (IOException e) {
            FakturaLog.e(TAG, "IOException", e);
            throw new ConnectionException(R.string.error_no_network, e);
        } catch (KeyManagementException e) {
            FakturaLog.e(TAG, "KeyManagementException", e);
            throw new ConnectionException(R.string.error_no_network, e);
        } catch (NoSuchAlgorithmException e) {
            FakturaLog.e(TAG, "NoSuchAlgorithmException", e);
            throw new ConnectionException(R.string.error_no_network, e);
        } finally {
            // conn is still null if getConnection threw, so disconnect is skipped.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Declares no methods; here an instance is only passed through to getConnection.
     */
    public interface Handler {

    }
}

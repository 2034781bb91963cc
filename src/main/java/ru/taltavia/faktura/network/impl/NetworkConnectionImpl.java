package ru.taltavia.faktura.network.impl;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import ru.taltavia.faktura.jur.BuildConfig;
import ru.taltavia.faktura.network.HttpUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Opens the HttpURLConnection of a legacy Request, and reads the zipped answers. Cookies, the
 * session's JSESSIONID among them, come from the default CookieHandler.
 */
public final class NetworkConnectionImpl {

    /** getContentType() of a request whose parameters go as multipart parts. */
    public static final int MULTIPART = 0x10000000;
    static final String BOUNDARY = "******";
    static final int CONNECT_TIMEOUT = 30_000;
    static final int READ_TIMEOUT = 180_000;

    private NetworkConnectionImpl() {
    }

    /**
     * GET sends the parameters in the query; the other methods send them as the body, form
     * encoded, multipart or JSON as the request says. The body is written before returning.
     */
    public static HttpURLConnection getConnection(NetworkConnection.Handler handler, ResultReceiver receiver,
                                                  Request request)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String params = request.hasParameters() ? request.parametersToString() : "";
        boolean hasBody = request.method != NetworkConnection.Method.GET;
        String url = request.url;
        if (!hasBody && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection && !Request.isSslValidationEnabled()) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(getAllHostsValidSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier(getAllHostsValidVerifier());
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(request.method.name());
        conn.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
        if (request.isContentTypeJson()) {
            conn.setRequestProperty("Accept", "application/json");
        }
        if (hasBody) {
            boolean multipart = request.getContentType() == MULTIPART;
            String contentType = multipart ? "multipart/form-data; boundary=" + BOUNDARY
                    : request.isContentTypeJson() ? "application/json; charset=UTF-8"
                    : "application/x-www-form-urlencoded; charset=UTF-8";
            if (multipart && !params.isEmpty()) {
                params += "--" + BOUNDARY + "--\r\n";
            }
            byte[] body = params.getBytes(StandardCharsets.UTF_8);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
        }
        return conn;
    }

    /**
     * Passes when the SHA-256 of a certificate's public key in the server's chain is one of
     * BuildConfig.CERT_PINS (base64).
     */
    public static void validatePinning(HttpsURLConnection conn) throws IOException, NoSuchAlgorithmException {
        conn.connect();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Certificate certificate : conn.getServerCertificates()) {
            byte[] hash = digest.digest(certificate.getPublicKey().getEncoded());
            String pin = Base64.encodeToString(hash, Base64.NO_WRAP);
            if (Arrays.asList(BuildConfig.CERT_PINS).contains(pin)) {
                return;
            }
        }
        throw new SSLPeerUnverifiedException("No pinned certificate in the chain of " + conn.getURL().getHost());
    }

    /**
     * Streams the first entry of the zip to request.parseIs. False when there is no entry or
     * parseIs could not apply it.
     */
    public static boolean zipToSax(Request request, InputStream is) throws IOException, CustomRequestException {
        ZipInputStream zip = new ZipInputStream(is);
        return zip.getNextEntry() != null && request.parseIs(zip, new Bundle());
    }

    /** The first entry of the zip as UTF-8 text, "" when there is none. */
    public static String zipToDom(InputStream is) throws IOException {
        ZipInputStream zip = new ZipInputStream(is);
        return zip.getNextEntry() == null ? "" : HttpUtils.convertStreamToString(zip, StandardCharsets.UTF_8);
    }

    /** Trusts every certificate: used only while the base URL is not the production one. */
    public static SSLSocketFactory getAllHostsValidSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        TrustManager[] trustAll = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustAll, new java.security.SecureRandom());
        return context.getSocketFactory();
    }

    public static HostnameVerifier getAllHostsValidVerifier() {
        return (hostname, session) -> true;
    }
}

/*
 * Decrypts Base64-encoded RSA text with a private key looked up by alias. On API 23 and above, the
 * Android Keystore is used when it holds the alias. Otherwise, and on all older versions, a
 * keystore of the default type is loaded from the app-private file app.key, or created empty when
 * that file does not exist. decrypt wraps any failure inside its try block in a DataException with
 * an error string resource.
 */
package ru.taltavia.faktura.security;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.utils.CoreApp;

public class KeyStoreClient {

    @SuppressWarnings("SameParameterValue")
    public static String decrypt(String encrypted) throws DataException {

        // Null or empty input returns null, not an empty string.
        if (TextUtils.isEmpty(encrypted)) return null;

        // Decoding happens outside the try, so malformed Base64 throws IllegalArgumentException
        // instead of DataException.
        byte[] textEncrypted = Base64.decode(encrypted, Base64.DEFAULT);

        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, getAppPrivateKey("public"));

            byte[] clearText = cipher.doFinal(textEncrypted);
            return clearText == null ? "" : new String(clearText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException(R.string.error_decrypt_message, e);
        }
    }

    public static PrivateKey getAppPrivateKey(String alias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException {
        KeyStore keystore;

        //Api 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keystore = KeyStore.getInstance("AndroidKeyStore");
            keystore.load(null);
            // Without the alias in the Android Keystore, this falls back to the same file-based
            // keystore used below API 23.
            if (!keystore.containsAlias(alias)) {
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                Context context = CoreApp.getAppContext();
                if (context.getFileStreamPath("app.key").exists()) {
                    FileInputStream storeStream = context.openFileInput("app.key");
                    try {
                        keystore.load(storeStream, "12345".toCharArray());
                    } finally {
                        storeStream.close();
                    }
                } else {
                    // Loading from null creates an empty keystore, so getKey below returns null
                    // for any alias.
                    keystore.load(null, null);
                }
            }
        }
        //Below Api 23
        else {
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            Context context = CoreApp.getAppContext();
            if (context.getFileStreamPath("app.key").exists()) {
                FileInputStream storeStream = context.openFileInput("app.key");
                try {
                    keystore.load(storeStream, "12345".toCharArray());
                } finally {
                    storeStream.close();
                }
            } else {
                keystore.load(null, null);
            }
        }

        // Android Keystore entries take no password, while file keystore entries are read with the
        // same password used to load the file.
        if ("AndroidKeyStore".equals(keystore.getType()))
            return (PrivateKey) keystore.getKey(alias, null);
        else
            return (PrivateKey) keystore.getKey(alias, "12345".toCharArray());
    }

}

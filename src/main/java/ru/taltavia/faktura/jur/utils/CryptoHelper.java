/*
 * Builds AES/CBC/PKCS7 ciphers from a secret key tied to the stored login, and keeps both the key
 * and the encryption IV between runs. On Android M and later the key lives in AndroidKeyStore. On
 * older versions it lives in a BKS key store saved to an app-private file and protected by the
 * caller's password. The key alias and the IV preference name both append the stored login value,
 * so data must be encrypted under the same login before a decryption can find its IV.
 */
package ru.taltavia.faktura.jur.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.taltavia.faktura.utils.CoreApp;

public class CryptoHelper {

    /**
     * Returns null when the key cannot be loaded or created, or the cipher cannot be initialised;
     * key errors are swallowed. Each encrypt call replaces the saved IV, so decryption matches
     * data from the latest encrypt call.
     */
    public static Cipher createCipher(int opmode, char[] password) {
        Cipher cipher = null;

        SecretKey key = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                key = getKeyM();
            } else {
                key = getKeyIcs(password);
            }
        } catch (IOException | CertificateException
                | NoSuchAlgorithmException | NoSuchProviderException
                | KeyStoreException | UnrecoverableEntryException
                | InvalidAlgorithmParameterException ignored) { }

        if (key != null) {
            try {
                // AES encryption
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                // initialize
                if (opmode == Cipher.ENCRYPT_MODE) {
                    // Without an IV, init generates a random one; it is saved Base64-encoded under
                    // getKeyIvName for the later decrypt call.
                    cipher.init(opmode, key);
                    String iv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
                    FakturaApp.getKeysPrefs().edit().putString(getKeyIvName(), iv).apply();
                } else {
                    String savedIv = FakturaApp.getKeysPrefs().getString(getKeyIvName(), "");
                    // Decryption reuses the IV written by the last encrypt call for the current
                    // login.
                    cipher.init(opmode, key, new IvParameterSpec(Base64.decode(savedIv, Base64.DEFAULT)));
                }
            } catch (NoSuchAlgorithmException ignored) {
            } catch (NoSuchPaddingException | InvalidKeyException e) {
                cipher = null;
            } catch (InvalidAlgorithmParameterException ignored) {
                cipher = null;
            }
        }

        return cipher;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey getKeyM() throws
            KeyStoreException, InvalidAlgorithmParameterException,
            CertificateException, NoSuchAlgorithmException,
            UnrecoverableKeyException, IOException, NoSuchProviderException {
        SecretKey key;
        KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android key store is loaded with no stream and no password; its keys stay inside the
        // platform store.
        mKeyStore.load(null, null);

        key = (SecretKey)mKeyStore.getKey(getKeyName(), null);
        // On first use for a login, a 128-bit AES key limited to CBC with PKCS7 padding is
        // generated under the same alias and then read back from the store.
        if (key == null) {
            // Create new key if needed
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    getKeyName(),
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(128)
                    .build());
            keyGenerator.generateKey();

            key = (SecretKey)mKeyStore.getKey(getKeyName(), null);
        }

        return key;
    }

    public static SecretKey getKeyIcs(char[] password) throws
            IOException, KeyStoreException, CertificateException,
            NoSuchAlgorithmException, UnrecoverableEntryException {

        SecretKey key = null;

        KeyStore keyStore = KeyStore.getInstance("BKS");

        Context appContext = CoreApp.getAppContext();

        // When the file exists it holds keys from earlier runs; otherwise an empty store is
        // started. The same password must be given each time, or load throws and createCipher
        // returns null.
        File bksn = appContext.getFileStreamPath("bksn_");
        if ((bksn != null) && bksn.exists()) {
            try (InputStream in = appContext.openFileInput("bksn_")) {
                keyStore.load(in, password);
            }
        } else {
            keyStore.load(null, password);
        }

        KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(password);

        KeyStore.SecretKeyEntry keyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(getKeyName(), keyPassword);

        if (keyEntry != null) {
            key = keyEntry.getSecretKey();
        }

        // A missing entry gets a new random 128-bit AES key, which is stored under the login-based
        // alias and written back to the private file; existing keys are returned without rewriting
        // the file.
        if (key == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

            // creates and initializes a key generator for AES
            keyGenerator.init(128, new SecureRandom());
            key = keyGenerator.generateKey();

            keyEntry = new KeyStore.SecretKeyEntry(key);
            // Save the secret key
            keyStore.setEntry(getKeyName(), keyEntry, keyPassword);
            try (OutputStream out = appContext.openFileOutput("bksn_", Context.MODE_PRIVATE)) {
                keyStore.store(out, password);
            }
        }

        return key;
    }

    /**
     * Changing the stored login value changes the alias, so each login has its own key and IV.
     */
    public static String getKeyName() {
        return new StringBuilder("kn_").append(FakturaApp.getPrefs().getString("fragment_login", "")).toString();
    }

    public static String getKeyIvName() {
        return new StringBuilder("kiv_").append(FakturaApp.getPrefs().getString("fragment_login", "")).toString();
    }
}

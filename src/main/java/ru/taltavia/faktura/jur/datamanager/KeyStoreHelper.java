package ru.taltavia.faktura.jur.datamanager;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * The app's keys: the RSA pair under "public" whose public half goes to the server at login (the
 * server encrypts push texts and codes with it) and the AES key that encrypts the stored
 * instance id. Both live in the AndroidKeyStore; where there is none, the file store "app.key" of
 * KeyStoreClient is read instead.
 */
public final class KeyStoreHelper {

    private static final String APP_KEY_ALIAS = "public";
    private static final String AES_KEY_ALIAS = "instance_id_aes";

    private KeyStoreHelper() {
    }

    /**
     * The key store holding the app's RSA pair, the pair made first if the AndroidKeyStore lacks
     * it.
     */
    public static KeyStore prepareAppKeyStore() throws Exception {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            return loadFileStore();
        }
        keyStore.load(null);
        if (!keyStore.containsAlias(APP_KEY_ALIAS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(APP_KEY_ALIAS, KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            generator.generateKeyPair();
        }
        return keyStore;
    }

    private static KeyStore loadFileStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        Context context = CoreApp.getAppContext();
        if (context.getFileStreamPath("app.key").exists()) {
            try (FileInputStream in = context.openFileInput("app.key")) {
                keyStore.load(in, "12345".toCharArray());
            }
        } else {
            keyStore.load(null, null);
        }
        return keyStore;
    }

    /** The public half of the app's RSA pair; null when the store has none. */
    @Nullable
    public static PublicKey getPublicKey(KeyStore keyStore) throws KeyStoreException {
        Certificate certificate = keyStore.getCertificate(APP_KEY_ALIAS);
        return certificate == null ? null : certificate.getPublicKey();
    }

    /** The AES/GCM key for the instance id, made on first use. */
    public static SecretKey getAesKey(KeyStore keyStore) throws Exception {
        if (!keyStore.containsAlias(AES_KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStore.getProvider());
            generator.init(new KeyGenParameterSpec.Builder(AES_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(AES_KEY_ALIAS, null);
    }

    /**
     * Decrypts a push text or code (Base64 of RSA/PKCS1 with the app's public key) into
     * characters, leaving no String of the secret behind; null for an empty input.
     */
    @Nullable
    public static char[] decryptPushMessage(String encrypted) throws DataException {
        if (TextUtils.isEmpty(encrypted)) return null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyStoreClient.getAppPrivateKey(APP_KEY_ALIAS));
            byte[] clear = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(clear));
            char[] result = Arrays.copyOf(chars.array(), chars.limit());
            Arrays.fill(clear, (byte) 0);
            Arrays.fill(chars.array(), '\0');
            return result;
        } catch (Exception e) {
            throw new DataException(R.string.error_decrypt_message, e);
        }
    }
}

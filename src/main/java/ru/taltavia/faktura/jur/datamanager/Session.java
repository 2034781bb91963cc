/*
 * Keeps the app's session as one lazily created instance backed by the keys preferences, and
 * overrides encrypt and decrypt of the base with AES/GCM on a key from the Android keystore.
 * Static helpers wipe the stored instance id, pass server session values to the base, log out when
 * the visible screen asks for a reset, and build debug text and a Basic Authorization header.
 * Encrypt packs tag length, IV length, IV, clear length and ciphertext into one Base64 string, and
 * decrypt reads the same fields in the same order, so the two methods must change together.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;

import ru.taltavia.faktura.jur.model.SessionModel;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.DataException;

/**
 * Управляет сессиями.
 */

public class Session extends AbstractSession {

    public Session() {
        // The base is handed the keys preferences, the same store that clearInstanceId edits.
        super(FakturaApp.getKeysPrefs());
    }

    public static void clearInstanceId() {
        final SharedPreferences prefs = FakturaApp.getKeysPrefs();
        // удаление обоих префов с InstanceId
        prefs.edit().remove("app_preference").apply();
        prefs.edit().remove("instance_id_key").apply();
        // удаление сохраненного InstanceId
        if (instance != null) {
            // Clears the in-memory copy too, so getInstanceId and getBasicAuth stop returning the
            // old id; skipped when no instance has been created yet.
            instance.instanceId = null;
        }
        // The stored registration id is removed in the same pass as the instance id.
        FakturaApp.getKeysPrefs().edit().remove("regular_reg_id").apply();
    }

    public static void apply(SessionModel sessionModel) {
        // Passes the model's instance id and timeout to the base together with the keys
        // preferences.
        applyParameters(FakturaApp.getKeysPrefs(), sessionModel.instanceId, sessionModel.timeout);
    }

    /**
     * Выполнить выход, если текущий экран требует сброса сессии.
     *
     * @param activity      текущий объект {@link ru.taltavia.faktura.jur.ui.activity.BaseActivity}.
     * @param currentScreen текущий фрагмент.
     */
    public static void checkSession(BaseActivity activity, Fragment currentScreen) {
        // Only fragments implementing ResetHost are asked; any other screen, or null, gives false,
        // since instanceof is false for null.
        boolean isNeedToClear = currentScreen instanceof ResetHost && ((ResetHost) currentScreen)
                .needReset();
        // Logout runs only for a logged session, so a screen needing a reset does nothing when no
        // one is logged in.
        if (isNeedToClear && logged()) {
            activity.onLogout(false, true, null);
        }
    }

    public static String getDebugInfo() {
        // Only whether an instance id is present is written, never the id itself.
        return new StringBuilder("session: (expired: ")
                .append(expired())
                .append(", logged: ")
                .append(logged())
                .append(", instanceId: ")
                .append(TextUtils.isEmpty(getInstanceId()) ? "empty" : "exists")
                .append(");")
                .toString();
    }

    public static Session getInstance() {
        // Creates the instance on first call; the cast below relies on the shared field having
        // been filled by this class.
        if (instance == null) {
            instance = new Session();
        }
        return (Session) instance;
    }

    /**
     * Получить {@code InstanceId}.
     */

    public static String getInstanceId() {
        // Goes through getInstance, so it creates the session if needed, unlike getBasicAuth,
        // which reads the field directly.
        return getInstance().instanceId;
    }

    /**
     * Authorization header of the Retrofit calls: Basic credentials made of this device's
     * instance id and the session id (empty parts before the first login). Never null.
     */
    public static String getBasicAuth() {
        // Reads the field without creating an instance, so before any session exists the id part
        // is empty.
        String instanceId = instance != null ? instance.instanceId : null;
        String sessionId = getSessionId();
        // Example: instance id "a" and no session id give "a:", which is Base64 encoded on one
        // line after "Basic ".
        String credentials = (instanceId == null ? "" : instanceId) + ":" + (sessionId == null ? "" : sessionId);
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }


    /**
     * Расшифровывает значение с помощью AES/GCM на ключе из keystore.
     *
     * @param encrypted шифрованное значение - Base64 encoded String в UTF-8
     * @return расшифрованное значение - <b>не в</b> формате Base64
     * @throws DataException в случае непредвиденной ошибки
     * @see Session#encrypt(String)
     */
    @Override
    public String decrypt(String encrypted) throws DataException {
        // Null or empty input returns null instead of throwing, as encrypt does.
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            final KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before the AES key can be fetched from it.
            ks.load(null);

            byte[] tmp = Base64.decode(encrypted.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(tmp);
            DataInputStream dataIn = new DataInputStream(bytesIn);

            // Fields are read in the order encrypt writes them: tag length, IV length, IV, clear
            // length, then ciphertext.
            final int tLen = dataIn.readInt();
            final int ivLen = dataIn.readInt();

            // Rejects a missing or over-16-byte IV, or a stream with nothing after the two
            // headers, before any array is sized from them.
            if (bytesIn.available() <= 0 || ivLen <= 0 || ivLen > 16) {
                throw new IllegalArgumentException("stream available: " + bytesIn.available() + ", tLen: " + tLen
                        + ", iv length: " + ivLen);
            }

            final byte[] iv = new byte[ivLen];
            dataIn.readFully(iv);
            final int length = dataIn.readInt();
            // The buffer is sized from the stored clear length, and the returned string is built
            // from all of its bytes.
            final byte[] clearData = new byte[length];

            Cipher aesCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/'
                    + KeyProperties.BLOCK_MODE_GCM + '/' + KeyProperties.ENCRYPTION_PADDING_NONE);

            // -1 is what encrypt writes when it could not read the tag length; a 128-bit tag is
            // used then.
            if (tLen == -1) {
                aesCipher.init(Cipher.DECRYPT_MODE, KeyStoreHelper.getAesKey(ks), new GCMParameterSpec(128, iv));
            } else {
                aesCipher.init(Cipher.DECRYPT_MODE, KeyStoreHelper.getAesKey(ks), new GCMParameterSpec(tLen, iv));
            }

            final CipherInputStream cipherInputStream = new CipherInputStream(bytesIn, aesCipher);

            // chunk starts at 0, so the first pass only checks the length; a read returning -1
            // ends the loop, otherwise each chunk is added until length bytes are in.
            int bytesRead = 0;
            int chunk = 0;
            // читаем, пока не заполнен буфер или поток не закончился
            while (chunk >= 0) {
                bytesRead += chunk;
                if (bytesRead >= length) {
                    break;
                }
                chunk = cipherInputStream.read(clearData, bytesRead, length - bytesRead);
            }
            cipherInputStream.close();

            return new String(clearData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a bad format or a failing key, is reported and rethrown as
            // DataException with the decrypt message.
            Analytics.recordException(e);
            throw new DataException(R.string.error_decrypt_message, e);
        }
    }

    /**
     * Шифрует значение с помощью AES/GCM на ключе из keystore.
     *
     * @param message входная строка
     * @return строка в формате Base64
     * @throws DataException в случае непредвиденной ошибки
     * @see Session#decrypt(String)
     */
    @Override
    public String encrypt(String message) throws DataException {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            final KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            final byte[] clearData = message.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            Cipher aesCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/'
                    + KeyProperties.BLOCK_MODE_GCM + '/' + KeyProperties.ENCRYPTION_PADDING_NONE);
            final byte[] cipherText;
            // No IV is given, so the cipher generates one; it is read back after encryption.
            aesCipher.init(Cipher.ENCRYPT_MODE, KeyStoreHelper.getAesKey(ks));
            final ByteArrayOutputStream outcomeStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outcomeStream, aesCipher);
            cipherOutputStream.write(clearData);
            // Closing the cipher stream finishes encryption, so the collected bytes include the
            // GCM tag.
            cipherOutputStream.close();

            GCMParameterSpec parameters = null;
            try {
                // If the spec cannot be read, parameters stays null and -1 is written as the tag
                // length.
                parameters = aesCipher.getParameters().getParameterSpec(GCMParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                // do nothing
            }

            byte[] iv = aesCipher.getIV();
            if (iv.length <= 0 || iv.length > 16) {
                throw new IllegalArgumentException("iv length: " + iv.length);
            }

            int tLen = parameters != null ? parameters.getTLen() : -1;
            dataOut.writeInt(tLen);
            dataOut.writeInt(iv.length);
            dataOut.write(iv);
            // The clear length, not the ciphertext length, is stored so decrypt can size its
            // buffer; for example "abc" writes 3.
            dataOut.writeInt(clearData.length);
            dataOut.write(outcomeStream.toByteArray());
            cipherText = bytesOut.toByteArray();
            // NO_WRAP keeps the result on one line, matching the flag decrypt decodes with.
            final byte[] encrypted = Base64.encode(cipherText, Base64.NO_WRAP);
            return new String(encrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Analytics.recordException(e);
            throw new DataException(R.string.error_encrypt_message, e);
        }
    }
}

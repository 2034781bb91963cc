/*
 * Guards a user PIN with a biometric-bound AES key in the Android KeyStore. To save it,
 * getCryptoObject(ENCRYPT_MODE) makes a fresh key and cipher, the caller hands the CryptoObject to
 * a BiometricPrompt, and after success encryptPin stores the ciphertext and IV. To read it,
 * getCryptoObject in decrypt mode rebuilds the cipher from the stored IV, and getSavedPin decrypts
 * after the prompt succeeds. The cipher and CryptoObject stay cached between these calls until
 * resetCipher clears them, and PromptCallback relays the prompt's outcome to a UI callback.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class BiometricModule {
    public SharedPreferences mSharedPreferences;
    public Cipher mCipher;
    public BiometricPrompt.CryptoObject mCryptoObject;

    public BiometricModule() {
        // The same keys preferences that the static clearSavedPin and hasSavedPin use, so instance
        // and static methods share one store.
        mSharedPreferences = FakturaApp.getKeysPrefs();
    }

    /**
     * True only on API 23 or later with a keyguard service, the fingerprint permission granted,
     * strong biometrics ready to authenticate, and a secure keyguard and device; a null context
     * gives false.
     */
    public static boolean available(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            if (keyguardManager != null) {
                int permissionCheck = -1;
                try {
                    permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
                } catch (RuntimeException exc) {
                    // permissionCheck stays as not granted
                }
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    BiometricManager biometricManager = BiometricManager.from(context);
                    return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS && keyguardManager.isKeyguardSecure() && keyguardManager.isDeviceSecure();
                }
            }
        }
        return false;
    }

    public static void clearSavedPin() {
        // Removes the ciphertext and its IV together, so neither is left without the other;
        // hasSavedPin checks only the ciphertext key.
        FakturaApp.getKeysPrefs().edit().remove("pkpr").remove("encryptionIv").apply();
    }

    public static boolean hasSavedPin() {
        return FakturaApp.getKeysPrefs().contains("pkpr");
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean encryptPin(String pin) {
        byte[] encrypted;
        try {
            encrypted = mCipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return false;
        }
        mSharedPreferences.edit().putString("pkpr", Base64.encodeToString(encrypted, Base64.DEFAULT))
                .putString("encryptionIv", Base64.encodeToString(mCipher.getIV(), Base64.DEFAULT))
                .apply();
        return true;
    }

    /**
     * The saved PIN, decrypted with mCipher, which getCryptoObject(DECRYPT_MODE) set up and the
     * prompt unlocked; null when there is none or it cannot be decrypted.
     */
    public String getSavedPin() {
        String saved = mSharedPreferences.getString("pkpr", null);
        if (saved == null || mCipher == null) return null;
        try {
            // IllegalStateException is caught as well, for example when the cipher was never
            // initialised, so every decrypt failure ends in null.
            return new String(mCipher.doFinal(Base64.decode(saved, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (IllegalBlockSizeException | BadPaddingException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Drops the cipher of the last prompt, so that getCryptoObject makes a new one. */
    public void resetCipher() {
        mCipher = null;
        mCryptoObject = null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public BiometricPrompt.CryptoObject getCryptoObject(int cryptoMode) throws NeedToResetBiometricException {

        // Repeat calls reuse the cached object whatever mode is asked for, so switching between
        // encrypt and decrypt needs resetCipher first.
        if (mCipher != null && mCryptoObject != null) return mCryptoObject;

        boolean success = true;
        try {
            KeyStore keyStore;
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES +
                    "/" + KeyProperties.BLOCK_MODE_CBC +
                    "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (cryptoMode == Cipher.ENCRYPT_MODE) {

                // Set the alias of the entry in Android KeyStore where the key will appear
                // and the constrains (purposes) in the constructor of the Builder

                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // Encrypt mode generates a new key under the alias that the decrypt branch later
                // reads, and that key can be used only after user authentication.
                keyGenerator.init(new KeyGenParameterSpec.Builder("nm_ykfe",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(-1) // authentication is required for every use of the key
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
                SecretKey key = (SecretKey) keyStore.getKey("nm_ykfe", null);
                mCipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                // Want to decrypt data that is already encrypted

                // A different Initialization Vector is used in the process of encryption
                // and it is necessary to save it in the shared preferences of the app

                String ivStr = mSharedPreferences.getString("encryptionIv", "");
                // Decodes the IV that encryptPin stored next to the ciphertext.
                byte[] ivBytes = Base64.decode(ivStr, Base64.DEFAULT);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                SecretKey key = (SecretKey) keyStore.getKey("nm_ykfe", null);
                mCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // The PIN stored under an invalidated key can no longer be decrypted, so it is dropped
            // and the caller is told through the exception to set biometrics up again.
            clearSavedPin();
            throw new NeedToResetBiometricException();
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidKeyException | UnrecoverableKeyException | KeyStoreException | NoSuchProviderException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            // Other setup failures also drop the saved PIN, but they return without a new
            // CryptoObject instead of throwing.
            clearSavedPin();
            success = false;
        } catch (ProviderException e) {
            // Logs a diagnostic message with the biometric and keyguard state alongside the
            // exception, then treats the error like the other setup failures.
            KeyguardManager keyguardManager = FakturaApp.getContext().getSystemService(KeyguardManager.class);
            String exceptionMessage = new StringBuilder("Xiaomi biometric exception ")
                    .append("can authenticate: ")
                    .append(BiometricManager.from(FakturaApp.getContext()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
                    .append(", isDeviceLocked: ")
                    .append(keyguardManager.isDeviceLocked())
                    .append(", isDeviceSecure: ")
                    .append(keyguardManager.isDeviceSecure())
                    .append(", isKeyguardLocked: ")
                    .append(keyguardManager.isKeyguardLocked())
                    .append(", isKeyguardSecure: ")
                    .append(keyguardManager.isKeyguardSecure())
                    .toString();
            Analytics.recordException(new RuntimeException(exceptionMessage, e));
            clearSavedPin();
            success = false;
        }

        // On failure mCryptoObject keeps its old value, so a first call or a call after
        // resetCipher returns null.
        if (success) mCryptoObject = new BiometricPrompt.CryptoObject(mCipher);
        return mCryptoObject;
    }

    /**
     * Forwards prompt results to the UI callback: success goes to onAuthenticated, and every error
     * goes to onSkipped.
     */
    public static class PromptCallback extends BiometricPrompt.AuthenticationCallback {
        public final BiometricUiHelper.Callback callback;
        public final boolean isAbleToSkip;

        public PromptCallback(BiometricUiHelper.Callback callback, boolean isAbleToSkip) {
            this.callback = callback;
            this.isAbleToSkip = isAbleToSkip;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // The first argument is true only when the user cancelled or pressed the negative
            // button, so a lockout error, for instance, passes false; isAbleToSkip is passed
            // through unchanged.
            this.callback.onSkipped(errorCode == BiometricPrompt.ERROR_USER_CANCELED
                    || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON, this.isAbleToSkip);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
            this.callback.onAuthenticated();
        }
    }
}

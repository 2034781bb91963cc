package ru.taltavia.faktura.jur.datamanager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Shows the system biometric prompt for a PIN cipher and reports the outcome to the callback
 * (through BiometricModule.PromptCallback).
 */
public class BiometricUiHelper {

    public interface Callback {
        void onAuthenticated();

        /**
         * @param byUser      the user cancelled or pressed the negative button, rather than an error
         * @param isAbleToSkip the prompt offered to skip (enrolment) rather than to cancel (login)
         */
        void onSkipped(boolean byUser, boolean isAbleToSkip);
    }

    private final Callback callback;

    public boolean isAuthenticationSucceeded;

    public BiometricUiHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * @return whether the prompt was shown: not without a crypto object or an attached fragment
     */
    public boolean showBiometricPrompt(@Nullable BiometricPrompt.CryptoObject cryptoObject, @StringRes int title,
                                       Fragment fragment, boolean isAbleToSkip) {
        if (cryptoObject == null || !fragment.isAdded()) return false;
        isAuthenticationSucceeded = false;
        BiometricPrompt prompt = new BiometricPrompt(fragment,
                ContextCompat.getMainExecutor(fragment.requireContext()),
                new BiometricModule.PromptCallback(callback, isAbleToSkip));
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(fragment.getString(title))
                .setNegativeButtonText(fragment.getString(isAbleToSkip ? R.string.biometric_skip : R.string.biometric_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        prompt.authenticate(info, cryptoObject);
        return true;
    }
}

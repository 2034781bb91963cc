package ru.taltavia.faktura.jur.datamanager;

import androidx.biometric.BiometricPrompt;

/**
 * Passes prompt results to the callback, along with the isAbleToSkip flag fixed when the callback
 * was created.
 */
public class BiometricModule$1 extends BiometricPrompt.AuthenticationCallback{
    public final BiometricUiHelper.Callback val$callback;
    public final boolean val$isAbleToSkip;

    public BiometricModule$1(BiometricUiHelper.Callback callback, boolean isAbleToSkip) {
        this.val$callback = callback;
        this.val$isAbleToSkip = isAbleToSkip;
    }

    /**
     * Every other error code reaches onSkipped with false, so the callback can tell a user's
     * choice from a failure.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // 10: canceled by the user, 13: negative button pressed
        this.val$callback.onSkipped(errorCode == 10 || errorCode == 13, this.val$isAbleToSkip);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        this.val$callback.onAuthenticated();
    }
}

package de.velnerex.crm.module.session.biometricAuthentication;

/**
 * Receives biometric results. Setup problems such as the SDK, support, availability, permission or
 * an internal error come through their own methods, separate from the outcome of an actual
 * attempt.
 */
public interface BiometricCallback {
    /**
     * Called when the sdk version isn't supported
     */
    void onSdkVersionNotSupported();

    /**
     * Called when the biometric Authentication is not supported
     */
    void onBiometricAuthenticationNotSupported();

    /**
     * Called when the biometric Authentication is not available
     */
    void onBiometricAuthenticationNotAvailable();

    /**
     * Called when the permission is not set
     */
    void onBiometricAuthenticationPermissionNotGranted();

    /**
     * Called when an internal error occurs
     */
    void onBiometricAuthenticationInternalError(String error);

    /**
     * Called when authentication fails
     */
    void onAuthenticationFailed();

    /**
     * Called when authentication is cancelled
     */
    void onAuthenticationCancelled();

    /**
     * Called when authentication is successful
     */
    void onAuthenticationSuccessful();

    /**
     * Called when authentication gives a help
     */
    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * Called when authentication gives an error
     */
    void onAuthenticationError(int errorCode, CharSequence errString);
}

/*
 * Copies the builder's texts into fixed fields, then authenticate runs its checks in a set order
 * and reports only the first failing one. Only when all checks pass does displayBiometricPrompt
 * show the prompt, with a fresh CancellationSignal kept in a field. cancelAuthentication uses that
 * signal and sets mCancelledByApp, which the prompt's error callback reads to hold back the cancel
 * error the app's own cancel causes. The other prompt results go straight to the callback, with a
 * user cancel mapped to onAuthenticationCancelled.
 */
package de.velnerex.crm.module.session.biometricAuthentication;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Shows the system's biometric prompt (android.hardware.biometrics.BiometricPrompt, Android 9 and
 * later) and reports the outcome to a BiometricCallback. Before the prompt is shown the set-up is
 * checked, and a failing check is reported through its own callback method instead.
 * Built with a BiometricBuilder.
 */
public class BiometricManager {

    /**
     * Copied once from the builder. Title and negative button text are required, while subtitle
     * and description may be null or empty.
     */
    private final Context mContext;
    private final String mTitle;
    private final String mSubtitle;
    private final String mDescription;
    private final String mNegativeButtonText;

    /**
     * Null until the first prompt is shown and replaced by each later prompt, so
     * cancelAuthentication only reaches the latest one.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * Set when the app itself cancels the prompt; the system then reports a cancel error, which is
     * not passed on because the app already acted on it.
     */
    private boolean mCancelledByApp;

    protected BiometricManager(final BiometricBuilder builder) {
        mContext = builder.mContext;
        mTitle = builder.mTitle;
        mSubtitle = builder.mSubtitle;
        mDescription = builder.mDescription;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    /**
     * Checks the set-up and shows the prompt. The negative button reports
     * onAuthenticationCancelled, as does the user dismissing the prompt.
     */
    public void authenticate(final BiometricCallback biometricCallback) {
        // The text checks run before the device checks, so a missing text is reported even on a
        // device that could not show a prompt. For example, no title on Android 8 gives the
        // internal error, not onSdkVersionNotSupported.
        if (mTitle == null) {
            biometricCallback.onBiometricAuthenticationInternalError("Biometric Dialog title cannot be null");
            return;
        }
        if (mNegativeButtonText == null) {
            biometricCallback.onBiometricAuthenticationInternalError("Biometric Dialog negative button text cannot be null");
            return;
        }
        // Once past this check the SDK is at least P, so the hardware and enrolment checks below
        // never reach their "below M" branch on this path. On P itself they use
        // FingerprintManager.
        if (!isSdkVersionSupported()) {
            biometricCallback.onSdkVersionNotSupported();
            return;
        }
        if (!isPermissionGranted(mContext)) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        if (!isHardwareSupported(mContext)) {
            biometricCallback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!isBiometricEnrolled(mContext)) {
            biometricCallback.onBiometricAuthenticationNotAvailable();
            return;
        }
        displayBiometricPrompt(biometricCallback);
    }

    /**
     * Closes a prompt that is shown.
     */
    public void cancelAuthentication() {
        // Skipped when no prompt was shown or the signal is already cancelled. This keeps the flag
        // from being set for a prompt that will report no further cancel.
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mCancelledByApp = true;
            mCancellationSignal.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void displayBiometricPrompt(final BiometricCallback biometricCallback) {
        // Prompt callbacks and the negative button run on the main thread.
        Executor executor = ContextCompat.getMainExecutor(mContext);
        mCancellationSignal = new CancellationSignal();
        // Reset for each prompt, so a cancel from an earlier prompt does not swallow this prompt's
        // errors.
        mCancelledByApp = false;

        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(mContext)
                .setTitle(mTitle)
                .setNegativeButton(mNegativeButtonText, executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        biometricCallback.onAuthenticationCancelled();
                    }
                });
        // The prompt refuses empty texts, so they are left out.
        if (mSubtitle != null && mSubtitle.length() > 0) {
            builder.setSubtitle(mSubtitle);
        }
        if (mDescription != null && mDescription.length() > 0) {
            builder.setDescription(mDescription);
        }

        builder.build().authenticate(mCancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only the cancel caused by cancelAuthentication is dropped. A system cancel while
                // the flag is false still reaches onAuthenticationError.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED && mCancelledByApp) {
                    return;
                }
                // A user dismissing the prompt reports the same callback as the negative button.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    biometricCallback.onAuthenticationCancelled();
                    return;
                }
                biometricCallback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                biometricCallback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                biometricCallback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                // An attempt that was not recognised. The prompt stays open for another try.
                biometricCallback.onAuthenticationFailed();
            }
        });
    }

    /**
     * @return true if the system has the biometric prompt (Android 9 and later)
     */
    public static boolean isSdkVersionSupported() {
        // P is API level 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * @return true if the app may use the biometric hardware
     */
    public static boolean isPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the device has biometric hardware
     */
    @SuppressWarnings("deprecation")
    public static boolean isHardwareSupported(final Context context) {
        // From Q (API 29) the platform BiometricManager is asked. Every result other than the two
        // hardware errors counts as present, including "none enrolled", so authenticate can tell
        // "not supported" from "not available".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.hardware.biometrics.BiometricManager biometricManager = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
            return biometricManager != null
                    && biometricManager.canAuthenticate() != android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                    && biometricManager.canAuthenticate() != android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
        }
        // From M up to P only fingerprint hardware is considered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }
        return false;
    }

    /**
     * @return true if a biometric (e.g. a fingerprint) is enrolled on the device
     */
    @SuppressWarnings("deprecation")
    public static boolean isBiometricEnrolled(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.hardware.biometrics.BiometricManager biometricManager = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
            // Only BIOMETRIC_SUCCESS counts. Missing hardware or no enrolment both give false.
            return biometricManager != null
                    && biometricManager.canAuthenticate() == android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Collects the texts of the prompt.
     */
    public static class BiometricBuilder {

        private final Context mContext;
        private String mTitle;
        private String mSubtitle;
        private String mDescription;
        private String mNegativeButtonText;

        /**
         * The context is used for the permission check, the system services, the executor and the
         * prompt itself.
         */
        public BiometricBuilder(final Context context) {
            mContext = context;
        }

        public BiometricBuilder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public BiometricBuilder setSubtitle(final String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(final String description) {
            mDescription = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(final String negativeButtonText) {
            mNegativeButtonText = negativeButtonText;
            return this;
        }

        /**
         * No texts are checked here; a missing title or button text is reported only when
         * authenticate is called.
         */
        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}

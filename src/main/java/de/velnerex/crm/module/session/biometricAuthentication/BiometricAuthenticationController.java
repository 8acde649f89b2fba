/*
 * Runs a biometric login prompt for the login fragment and falls back to the device's own
 * credential screen when biometrics cannot finish the login. One shared instance serves as the
 * callback for the prompt, so startBiometricAuthentication must run first: it sets the context,
 * fragment and manager that every callback reads. Failed scans are counted, and the third failure,
 * like any error or missing biometric support, cancels the prompt and asks for the device passcode
 * instead. A cancelled prompt reports a failed login and returns the fragment to the credentials
 * form, while a successful one starts the fragment's login.
 */
package de.velnerex.crm.module.session.biometricAuthentication;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.util.StringConstants;

public class BiometricAuthenticationController implements BiometricCallback {
    /**
     * Created lazily on the first getInstance call; each new start overwrites the fields below, so
     * only the latest fragment gets the callbacks.
     */
    private static BiometricAuthenticationController INSTANCE;
    /**
     * Failed scans in the current prompt; startBiometricAuthentication resets it to 0.
     */
    protected  int mTries;
    private Context mContext;
    private LoginFragment mFragment;
    private BiometricManager mBiometricManager;

    public static BiometricAuthenticationController getInstance(){
        if(INSTANCE == null){
            INSTANCE = new BiometricAuthenticationController();
        }
        return INSTANCE;
    }

    private BiometricAuthenticationController(){
    }

    public void startBiometricAuthentication(Context context, LoginFragment fragment){
        mContext = context;
        mFragment = fragment;
        // The reset makes the three-failure limit count per prompt rather than across prompts.
        mTries = 0;

        mBiometricManager = new BiometricManager.BiometricBuilder(mContext)
                .setTitle(context.getResources().getString(R.string.loginView_login))
                .setSubtitle("")
                .setDescription(context.getResources().getString(R.string.loginView_biometricAuth_message))
                .setNegativeButtonText(context.getString(R.string.cancel))
                .build();

        // Results come back through the callback methods below, with this instance as the
        // receiver.
        mBiometricManager.authenticate(this);
    }

    @Override
    public void onSdkVersionNotSupported() {
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication SDK not supported.");
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        Toast.makeText(mContext,"Biometric Authentication not supported",Toast.LENGTH_SHORT).show();
        // Without biometric support, the device passcode becomes the only way to log in.
        startPasscodeRequest();
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication not supported.");
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        startPasscodeRequest();
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication not available.");
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(mContext,"Biometric Authentication permission not granted", Toast.LENGTH_SHORT).show();
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication permission not granted.");
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication Internal Error: " + error);
    }

    @Override
    public void onAuthenticationFailed() {
        // The first and second failures only log, so the user may scan again; the third brings
        // mTries to 3, which is above 2, so the prompt is cancelled and the passcode is asked for.
        mTries++;
        Log.e(BiometricAuthenticationController.class.getName(), "Tries: " + mTries);
        if(mTries > 2){
            mBiometricManager.cancelAuthentication();
            startPasscodeRequest();
        }
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication failed.");
    }

    @Override
    public void onAuthenticationCancelled() {
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication cancelled.");
        // The fragment is null until startBiometricAuthentication has run, so no view changes are
        // made before then.
        if(mFragment != null) {
            // Observers are told of the failed login before the fragment switches back to the
            // username and password form.
            DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
            mFragment.setViewState(LoginFragment.ViewState.CREDENTIALS);
        }
    }

    @Override
    public void onAuthenticationSuccessful() {
        if(mFragment != null) {
            // The retained fragment is looked up by its tag; findFragmentByTag gives null when no
            // fragment has that tag, and the result is passed on unchecked.
            RetainedFragment frag = (RetainedFragment) mFragment.getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_LOGIN");
            mFragment.doLogin(frag, true);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication help. Code: "+helpCode+" Message: " + helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The prompt is cancelled first so that it does not stay open behind the passcode screen.
        mBiometricManager.cancelAuthentication();
        startPasscodeRequest();
        Log.e(BiometricAuthenticationController.class.getName(), "Biometric Authentication error. ErrorCode: "+errorCode+" Message: " + errString);
    }

    /**
     * Opens the system's confirm-credential screen only when the device has a secure lock and the
     * fragment is attached; its result goes to the fragment under PASSCODE_AUTHENTICATE. Without a
     * secure lock, or with no attached fragment, the login fails and the credentials form returns.
     */
    protected void startPasscodeRequest(){
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if(km.isKeyguardSecure() && mFragment != null && mFragment.getContext() != null) {
            Intent authIntent = km.createConfirmDeviceCredentialIntent(mFragment.getResources().getString(R.string.loginView_biometricAuthFailed_title),
                    mFragment.getResources().getString(R.string.loginView_biometricAuthFailed_message));
            mFragment.startActivityForResult(authIntent, StringConstants.PASSCODE_AUTHENTICATE);
        }else{
            DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
            mFragment.setViewState(LoginFragment.ViewState.CREDENTIALS);
            Toast.makeText(mContext, mContext.getString(R.string.loginView_biometricAuthFailed_title),Toast.LENGTH_SHORT).show();
        }
    }

}

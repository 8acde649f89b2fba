/*
 * Logs in on the session endpoint. It uses credentials typed into the login fragment or, when a
 * field is empty and auto-login or the FORCE option applies, credentials saved in default shared
 * preferences. After a successful online call it saves the user name, password, session token and
 * login flags, and derives a per-user preferences file name. beforeCommandCall must run first,
 * because it sets mOption and the credential fields that getUsername, getPassword, runCommandCall
 * and executeOfflineRequest read. When offline, executeOfflineRequest checks the typed credentials
 * against the saved ones and builds a local session.
 */
package de.velnerex.crm.module.session.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.biometricAuthentication.CredentialOptionsType;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.OfflineErrorVO;

import java.util.Locale;

public class LoginCommand extends AbstractLoginCommand<SessionParcelable> {

    /**
     * The resolved user name, either typed or the saved fallback, used for the preferences file
     * name.
     */
    private String mUserName;

    /**
     * The resolved password, saved under "Password" after an online login.
     */
    private String mPassword;

    /**
     * Raw text from the user-name field, compared during offline login and saved lowercased.
     */
    private String mEnteredUserName;

    /**
     * Raw text from the password field, compared during offline login.
     */
    private String mEnteredPassword;

    /**
     * Read from the auto-login switch only when the server is reachable.
     */
    private boolean mIsAutoLoginActivated;

    /**
     * Credential option read from preferences, defaulting to WITH when none is stored.
     */
    private CredentialOptionsType mOption;

    public LoginCommand(String fragmentTag) {
        super("session/v1/session", RestHttpRequestMethod.GET, SessionParcelable.class, fragmentTag);
        setUseCredentials(true);
        mQueryParams.put("loginType", "MOBILE");
        mQueryParams.put("deviceName", Utilities.createDeviceName());
    }

    @Override
    protected boolean runCommandCall() {
        boolean lResponse = super.runCommandCall();
        // Preferences are saved only for a successful call that reached the server. AutoLogin is
        // forced off in demo mode. "Username" stores the server's shortCut, while
        // "EnteredUsername" stores the typed name, both lowercased.
        if (lResponse && mReachable) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("AutoLogin", !ConnectionSettings.isDemoMode(mContext) ?
                    mIsAutoLoginActivated : false).putString("Username", mResultParcelable.shortCut.toLowerCase(Locale
                    .getDefault())).putString("EnteredUsername", mEnteredUserName.toLowerCase(Locale.getDefault())).putString("Password",
                    mPassword).putString("sessionToken", mResultParcelable.sessionToken).putBoolean("appIsInLoginMode",
                    true).apply();
        }
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Unlike the block above, this does not check mReachable. For example, user "anna.k",
        // server "srv-1" and port "8443" give "anna.k_srv-1_8443", which is saved as
        // "annak_srv1_8443".
        if (!ConnectionSettings.isDemoMode(mContext) && lResponse) {
            String host = lPreferences.getString("serverName", "");
            String port = lPreferences.getString("serverPort", "");
            String preferencesFileName = mUserName + "_" + host + "_" + port;

            /*remove non-alphanumerical special characters*/
            lPreferences.edit().putString("preferencesFileName", preferencesFileName.replaceAll("[^A-Za-z0-9_ ]", "")).apply();
        }
        return lResponse;
    }

    @Override
    protected String getUsername() {
        // The saved "EnteredUsername" is used only when the field is empty and auto-login is on or
        // mOption is FORCE. Otherwise the empty text is returned. mOption must already be set.
        String lUserName = ((EditText) getLoginFragment().getView().findViewById(R.id.textview_username)).getText().toString();
        /* no entered userName */
        if (Utilities.isEmpty(lUserName)) {
            /* if autologin is activated or forced use default ones */
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("AutoLogin", false) || mOption.equals(CredentialOptionsType.FORCE)) {
                return PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
            }
        }
        return lUserName;
    }

    @Override
    protected String getPassword() {
        // Follows the same fallback rule as getUsername, using the saved "Password".
        String lPassword = ((EditText) getLoginFragment().getView().findViewById(R.id.textview_password)).getText().toString();
        /* no entered password */
        if (Utilities.isEmpty(lPassword)) {
            /* if autologin is activated or forced use default ones */
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("AutoLogin", false) || mOption.equals(CredentialOptionsType.FORCE)) {
                String lSavedPassword = PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");
                return lSavedPassword;
            }
        }
        return lPassword;
    }

    @Override
    public boolean executeOfflineRequest() {
        // The checks run in this order. A missing saved name gives notAvailable. A name that
        // differs from the saved one, ignoring case, gives wrongUser. With biometric login
        // disabled, a mismatched password gives wrongPassword, and an empty typed password gives
        // noPassword. With biometric login enabled, both password checks are skipped.
        super.executeOfflineRequest();
        String lUserNameOffline = PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
        String lPasswordOffline = PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");
        boolean lBiometricLoginAllowed = PersistenceLogicController.getBoolean(mContext, "biometric_login_enabled",
                false);
        if (!Utilities.isEmpty(lUserNameOffline)) {
            if (!lUserNameOffline.equalsIgnoreCase(mEnteredUserName)) {
                mOfflineErrorVO = new OfflineErrorVO();
                mOfflineErrorVO.mOfflinErrorMessage = mContext.getString(R.string.loginView_offlineLogin_wrongUser, lUserNameOffline);
            } else if (!lBiometricLoginAllowed && !lPasswordOffline.equals(mEnteredPassword)) { //If biometric login is allowed skipping password check
                mOfflineErrorVO = new OfflineErrorVO();
                mOfflineErrorVO.mOfflinErrorMessage = mContext.getString(R.string.loginView_offlineLogin_wrongPassword);
            } else {
                if (!lBiometricLoginAllowed) {
                    if (Utilities.isEmpty(mEnteredPassword)) {
                        mOfflineErrorVO = new OfflineErrorVO();
                        mOfflineErrorVO.mOfflinErrorMessage = mContext.getString(R.string.loginView_offlineLogin_noPassword);
                    }
                }
            }
        } else {
            mOfflineErrorVO = new OfflineErrorVO();
            mOfflineErrorVO.mOfflinErrorMessage = mContext.getString(R.string.loginView_offlineLogin_notAvailable);
        }
        if (mOfflineErrorVO == null) {
            SessionParcelable lSession = new SessionParcelable();
            lSession.locale = Locale.getDefault().getLanguage();
            // The offline session takes the saved password as its token and the saved user name as
            // its shortCut.
            lSession.sessionToken = lPasswordOffline;
            lSession.shortCut = lUserNameOffline;
            mResultParcelable = lSession;
            logCrashlyticsUserInformation(mContext);
        }
        // Marked as an offline request only when the offline login succeeded.
        mIsOfflineRequest = mOfflineErrorVO == null;
        return mOfflineErrorVO == null;
    }

    @Override
    protected boolean handleResultInUI() {
        // CONFIG_ACTIVITY is cleared on both the success path and the error path.
        LoginActivity.CONFIG_ACTIVITY = null;
        logCrashlyticsUserInformation(mContext);
        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        LoginActivity.CONFIG_ACTIVITY = null;
        // The offline-failure title is added only when the device is unreachable and an offline
        // error exists.
        if (!Utilities.isReachable(mContext)) {
            if (mOfflineErrorVO != null) {
                mOfflineErrorVO.mOffineErrorTitle = mContext.getString(R.string.loginView_offlineLogin_failed_title);
            }
        }
        super.handleErrorInUI();
        // After any error, the view returns to the demo or credentials state, depending on demo
        // mode.
        getLoginFragment().setViewState(ConnectionSettings.isDemoMode(mContext)
                ? LoginFragment.ViewState.DEMO_VERSION : LoginFragment.ViewState.CREDENTIALS);
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // When offline, the switch is not read and mIsAutoLoginActivated keeps its previous value.
        if (Utilities.isReachable(mContext)) {
            mIsAutoLoginActivated = ((SwitchCompat) getLoginFragment().getView().findViewById(R.id.switch_autologin)).isChecked();
        }
        // mOption is set before getUsername and getPassword, because both may read it.
        mOption = CredentialOptionsType.valueOf(PreferenceManager.getDefaultSharedPreferences(mContext).getString
                ("credential_option_type", CredentialOptionsType.WITH
                        .name()));
        mUserName = getUsername();
        mPassword = getPassword();
        mEnteredUserName = ((EditText) getLoginFragment().getView().findViewById(R.id.textview_username)).getText().toString();
        mEnteredPassword = ((EditText) getLoginFragment().getView().findViewById(R.id.textview_password)).getText().toString();
    }

    public LoginFragment getLoginFragment() {
        // Returns null when the target fragment is not a LoginFragment.
        Fragment lFragment = mRetainedFragment.getTargetFragment();
        return lFragment instanceof LoginFragment ? (LoginFragment) lFragment : null;
    }

    private void logCrashlyticsUserInformation(Context _context) {
        // Only when "userLogging" is enabled; the id joins the server URL, "_" and the user name
        // resolved again from the fields.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("userLogging", false)) {
            FirebaseCrashlytics.getInstance().setUserId(ConnectionSettings.getServerUrl(_context) + "_" + getUsername());
        }
    }

}

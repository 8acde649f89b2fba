/*
 * Loads the user's app settings during login, compares the server's major version with the app's,
 * and applies the server's credential option. runCommandCall performs the request, then builds a
 * VersionStatus with a dialog when the server's major version is larger. handleResultInUI stores
 * the credential option, adjusts auto and biometric login, and passes the version status, which is
 * null when there is no conflict, to DefaultObservable. The raw response is persisted under
 * APP_SETTINGS and parsed again when the command runs offline.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.VersionStatus;
import de.velnerex.crm.module.session.biometricAuthentication.CredentialOptionsType;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Version;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.IOException;

public class LoadAppSettingsCommand extends AbstractLoginCommand<AppSettingsParcelable> {

  /**
   * Key under which the raw settings response is persisted and read back offline.
   */
  public static final String APP_SETTINGS = "AppSettings";

  /**
   * Stays null unless runCommandCall finds a major version conflict.
   */
  private VersionStatus mVersionStatus;
  /**
   * Only affects the AVOID credential option, which clears auto and biometric login only during an
   * auto login.
   */
  private boolean mIsAutoLogin;

  public LoadAppSettingsCommand(boolean isAutoLogin) {
    super("settings/v1/user/app", RestHttpRequestMethod.GET, AppSettingsParcelable.class, "");
    mIsAutoLogin = isAutoLogin;
  }

  @Override
  protected void executeRestRequest() throws IOException {
    // Sends the entities available locally as the entity query parameter.
    mQueryParams.put("entity", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
    super.executeRestRequest();
  }

  @Override
  protected boolean runCommandCall() {
    // The parent's return value is not used, and the code below reads mResultParcelable, so it
    // relies on this call having set it.
    super.runCommandCall();
    Version remoteVersion = new Version(mResultParcelable.versionInfo);
    Version currentVersion = new Version();
    // Only major versions are compared, and only a larger remote major counts; for example, remote
    // 5 against app 4 is a conflict, while 4 against 4 or 3 against 4 is not.
    if (remoteVersion.getMajorVersion().isLargerThan(currentVersion.getMajorVersion())) {
      // Demo mode gets a dialog linking to the store with status code 0; otherwise an
      // informational OK dialog showing both versions is used with code 1.
      if (ConnectionSettings.isDemoMode(mContext)) {
        DialogConfigurationVO dVO = new DialogConfigurationVO();
        dVO.mTitle = mContext.getString(R.string.loginView_newerDemoVersion_title);
        dVO.mMessage = mContext.getString(R.string.loginView_newerDemoVersion_message);
        dVO.mPositiveButtonText = mContext.getString(R.string.loginView_newerDemoVersion_appLink, "PlayStore");
        dVO.mNegativeButtonText = mContext.getString(R.string.cancel);
        dVO.mDialogTagForListener = mRetainedFragment.getTargetFragment().getTag();
        dVO.mDialogCallerId = "OPEN_PLAY_STORE";
        mVersionStatus = new VersionStatus(0, dVO);
      } else {
        DialogConfigurationVO dVO = new DialogConfigurationVO();
        dVO.mTitle = mContext.getString(R.string.loginView_differentVersions_title);
        dVO.mMessage = mContext.getString(R.string.loginView_differentVersions_message, remoteVersion.getVersionString(), currentVersion.getVersionString());
        dVO.mPositiveButtonText = mContext.getString(R.string.ok);
        dVO.mDialogTagForListener = mRetainedFragment.getTargetFragment().getTag();
        dVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
        mVersionStatus = new VersionStatus(1, dVO);
      }
      // The login chain is cut after this command on a major conflict, so the remaining login steps
      // do not run while this result, the dialog, is still handled.
      nextCommand = null;
    }
    // Always true, whether or not a conflict was found.
    return true;

  }

  @Override
  protected boolean handleResultInUI() {
    // The server's option string is mapped to a constant and stored, and
    // AskBiometricAuthenticationCommand later reads this stored value.
    CredentialOptionsType credentialOptionType = CredentialOptionsType.fromString(mResultParcelable.credentialOption);
    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
        .putString("credential_option_type", credentialOptionType.name()).apply();

    // AVOID clears auto login and biometric login only during an auto login, FORCE always enables
    // biometric login, and any other option leaves both unchanged.
    if (credentialOptionType.equals(CredentialOptionsType.AVOID) && mIsAutoLogin) {
      PreferenceManager
          .getDefaultSharedPreferences(mContext)
          .edit()
          .putBoolean("AutoLogin", false)
          .apply();
      PersistenceLogicController.persistBoolean(mContext, "biometric_login_enabled", false);
    } else if (credentialOptionType.equals(CredentialOptionsType.FORCE)) {
      PersistenceLogicController.persistBoolean(mContext, "biometric_login_enabled", true);
    }

    // Passes null when no major conflict was found.
    DefaultObservable.getInstance().handleVersionConflict(mVersionStatus);
    return super.handleResultInUI();
  }

  @Override
  protected void writeToOfflineStorage(String result) {
    PersistenceLogicController.persistString(mContext, APP_SETTINGS, result);
  }

  @Override
  public boolean executeOfflineRequest() {
    // Falls back to an empty string when no settings were ever stored.
    resolveParcelable(PersistenceLogicController.getString(mContext, APP_SETTINGS, ""));
    return super.executeOfflineRequest();
  }

}

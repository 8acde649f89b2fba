/*
 * Checks the app signature module on the server and records a license key in default shared
 * preferences based on the outcome. The success, error and offline paths all end in
 * setModuleState, and the error and offline paths treat the module as invalid. The valid flag
 * comes from the ModuleParcelable that the parent command parses.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.R;
import de.velnerex.crm.core.configuration.AppConnectConfigService;
import de.velnerex.crm.module.session.parcelable.metadata.ModuleParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

public class CheckAppSignatureModuleCommand extends CheckModuleCommand {

  public CheckAppSignatureModuleCommand(String moduleName, String fragmentTag) {
    super(moduleName, fragmentTag);
  }

  @Override
  protected boolean handleResultInUI() {
    // A null result counts as invalid.
    boolean valid = mResultParcelable != null ? ((ModuleParcelable) mResultParcelable).valid : false;
    setModuleState(valid);
    return valid;
  }

  @Override
  public void handleErrorInUI() {
    setModuleState(false);
  }

  @Override
  public boolean executeOfflineRequest() {
    setModuleState(false);
    // The key is set for the invalid state before the parent's offline handling runs.
    return super.executeOfflineRequest();
  }

  /**
   * In inhouse mode the inhouse key is written every time and overwrites any saved key. Otherwise
   * a key is written only when none is saved or the app is not wrapped, so a wrapped app keeps a
   * key it already has.
   */
  private void setModuleState(boolean valid) {
    String savedKey = PreferenceManager.getDefaultSharedPreferences(mContext).getString("signatureLicenseKey", "");
    // Wen inhouse dann Inhouse Key eintragen
    if (ConnectionSettings.isInhouseMode()) {
      PreferenceManager.getDefaultSharedPreferences(mContext).edit()
          .putString("signatureLicenseKey", mContext.getResources().getString(R.string.signature_inhouse_key)).apply();
    } else if (Utilities.isEmpty(savedKey) || !AppConnectConfigService.isAppWrapped()) {
      // Wurde die Signaturprüfung bestanden, wird ein anderer Schlüssel genommen als wenn diese Aborted, aber nicht selektiert wurde.
      String keyToSet = valid ? mContext.getResources().getString(R.string.signature_license_key) : mContext.getResources().getString(R.string.signature_default_key);
      PreferenceManager.getDefaultSharedPreferences(mContext).edit()
          .putString("signatureLicenseKey", keyToSet).apply();
    }
  }

}

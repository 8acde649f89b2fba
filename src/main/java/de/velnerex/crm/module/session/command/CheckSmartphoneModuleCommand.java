/*
 * Checks the smartphone module through the module validation endpoint. A failed request clears
 * auto login, runs the shared login error handling and then shows a closable confirmation dialog.
 * The result decides whether the command reports success.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.R;
import de.velnerex.crm.module.session.parcelable.metadata.ModuleParcelable;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class CheckSmartphoneModuleCommand extends CheckModuleCommand {

  public CheckSmartphoneModuleCommand(String requestStub, String fragmentTag) {
    super(requestStub, fragmentTag);
  }


  @Override
  protected boolean handleResultInUI() {
    // A missing result counts as valid here, unlike in the app signature check.
    return mResultParcelable != null ? ((ModuleParcelable) mResultParcelable).valid : true;
  }

  @Override
  public void handleErrorInUI() {
    // The AutoLogin preference is cleared before the parent's error handling, which also signals a
    // failed login.
    PreferenceManager
        .getDefaultSharedPreferences(mContext)
        .edit()
        .putBoolean("AutoLogin", false)
        .apply();
    super.handleErrorInUI();

    DialogConfigurationVO dVO = new DialogConfigurationVO();
    dVO.mIsCloseable = true;
    dVO.mDialogTagForListener = mFragmentTag;
    dVO.mDialogCallerId = "MODULE_FAILURE";
    dVO.mTitle = mRetainedFragment.getTargetFragment().getString(R.string.smartphoneModuleNotValid_title);
    dVO.mMessage = mRetainedFragment.getTargetFragment().getString(R.string.smartphoneModuleNotValid_message);
    dVO.mPositiveButtonText = mRetainedFragment.getTargetFragment().getString(R.string.ok);

    // The dialog is shown directly through the target fragment's fragment manager, not through the
    // command chain, and uses the caller id as its tag.
    ConfirmMessageDialogFragment.newInstance(dVO).show(mRetainedFragment.getTargetFragment().getFragmentManager(), dVO.mDialogCallerId);
  }

}

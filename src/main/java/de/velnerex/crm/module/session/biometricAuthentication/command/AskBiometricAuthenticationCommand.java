/*
 * Decides during the UI step whether to offer biometric login and, if so, queues a yes/no popup
 * through the command chain. It reads a persisted opt-out flag and the credential option stored in
 * default shared preferences. The popup is queued only when the user has not opted out and the
 * option is WITH. The dialog carries the target fragment's tag and a caller id so that the answer
 * is routed back to that fragment.
 */
package de.velnerex.crm.module.session.biometricAuthentication.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.biometricAuthentication.CredentialOptionsType;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class AskBiometricAuthenticationCommand extends AbstractCommand {

    @Override
    protected boolean handleResultInUI() {
        if (mContext == null) {
            return false;
        }
        // Defaults to false, so a flag that was never stored counts as not opted out.
        boolean biometricRequestAvoided = PersistenceLogicController.getBoolean(mContext,
                "avoid_biometric_request",
                false);

        // A missing preference falls back to WITH; valueOf throws if the stored string matches no
        // constant.
        CredentialOptionsType credentialOptionType = CredentialOptionsType.valueOf(
                PreferenceManager.getDefaultSharedPreferences(mContext).getString("credential_option_type",
                        CredentialOptionsType.WITH.name()));

        if (!biometricRequestAvoided && credentialOptionType.equals(CredentialOptionsType.WITH)) {
            // The cast assumes that the retained fragment's target is a CursorMainFragment.
            CursorMainFragment cursorMainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();

            DialogConfigurationVO dVO = new DialogConfigurationVO();
            dVO.mDialogTagForListener = cursorMainFragment.getTag();
            dVO.mDialogCallerId = "ASK_BIOMETRIC_AUTHENTICATION_ACTION";

            dVO.mMessage = mContext.getString(R.string.loginView_safeBiometric_message_android);
            dVO.mTitle = mContext.getString(R.string.loginView_safeBiometric_title);
            dVO.mPositiveButtonText = mContext.getString(R.string.yes);
            dVO.mNegativeButtonText = mContext.getString(R.string.no);
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment,
                    new HandlePopupCommand(dVO));
            // True means the popup was queued; every other path, including a missing context,
            // returns false.
            return true;
        }
        return false;
    }
}

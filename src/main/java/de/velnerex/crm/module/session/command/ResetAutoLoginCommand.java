package de.velnerex.crm.module.session.command;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;

/**
 * A helper command for resetting the auto-login and marking the logout as intended.
 */
public class ResetAutoLoginCommand extends AbstractCommand {

    public ResetAutoLoginCommand() {
        super();
    }

    /**
     * Clears auto-login and records that the logout was intended.
     */
    @Override
    protected boolean runCommandCall() {
        // auto-login is kept while biometric login is enabled
        if (!PersistenceLogicController.getBoolean(mContext, "biometric_login_enabled", false)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.edit().putBoolean("AutoLogin", false).apply();
        }

        // This flag is written whether or not auto-login was cleared.
        PersistenceLogicController.persistBoolean(mContext, "intended_logout", true);

        return super.runCommandCall();
    }

}

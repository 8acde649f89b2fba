/*
 * Supplies the user settings level fragment that the inherited open-level-container command opens,
 * taking its tag index from the cursor main fragment.
 */
package de.velnerex.crm.module.settings.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.settings.UserSettingsLevelFragment;

/**
 * Benutzer-Einstellungen-Levelcontainer instanzieren.
 */
public class OpenUserSettingsLevelContainerCommand extends AbstractOpenLevelContainerCommand<UserSettingsLevelFragment> {

    /**
     * Level-Fragment der Benutzer-Einstellungen instanzieren.
     */
    @Override
    protected UserSettingsLevelFragment getLevelFragment(final CursorMainFragment cursorMainFragment) {
        // The post-increment passes the current mFragmentTagIndex and then advances the shared
        // counter, so two calls in a row get distinct indexes, e.g. 3 then 4.
        return UserSettingsLevelFragment.newInstance(cursorMainFragment.mFragmentTagIndex++);
    }

}

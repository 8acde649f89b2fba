/*
 * Creates the cockpit info-board level fragment from nothing but the cursor fragment's next tag
 * index, with no settings or database lookup.
 */
package de.velnerex.crm.module.cockpit.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.cockpit.CockpitInfoboardLevelFragment;

public class OpenCockpitInfoBoardLevelContainerCommand extends AbstractOpenLevelContainerCommand<CockpitInfoboardLevelFragment> {

    @Override
    protected CockpitInfoboardLevelFragment getLevelFragment(CursorMainFragment pCursorMainFragment) {
        // Post-increment hands out the current index and advances the shared counter for the next
        // level.
        return CockpitInfoboardLevelFragment.newInstance(pCursorMainFragment.mFragmentTagIndex++);
    }

}

/*
 * Opens a level container holding a drafts level fragment.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.DraftsLevelFragment;

/**
 * The drafts container command
 *
 */
public class OpenDraftsLevelContainerCommand extends AbstractOpenLevelContainerCommand<DraftsLevelFragment> {

    public OpenDraftsLevelContainerCommand() {
    }

    @Override
    protected DraftsLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        // Post-increment: the fragment gets the current tag index and the counter advances, so the
        // next fragment opened gets a different index.
        return DraftsLevelFragment.newInstance(cursorMainFragment.mFragmentTagIndex++);
    }

}

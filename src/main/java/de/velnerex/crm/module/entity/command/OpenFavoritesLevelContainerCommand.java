/*
 * Opens a level container holding a favorites level fragment.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.FavoritesLevelFragment;

/**
 * The favorites container command
 *
 */
public class OpenFavoritesLevelContainerCommand extends AbstractOpenLevelContainerCommand<FavoritesLevelFragment> {

    public OpenFavoritesLevelContainerCommand() {
    }

    @Override
    protected FavoritesLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        // Uses the current tag index and then increments it on the cursor fragment, so each open
        // consumes a fresh index.
        return FavoritesLevelFragment.newInstance(cursorMainFragment.mFragmentTagIndex++);
    }

}

/*
 * Opens a level container whose level is the search fragment of one entity, built from the entity
 * metadata and title given at construction.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.EntitySearchLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

/**
 * This command opens a level container with the search level of the given entity
 *
 */
public class OpenEntityLevelContainerCommand extends AbstractOpenLevelContainerCommand<EntitySearchLevelFragment> {

    private final EntityMetaDataParcelable mEntityMetaData;
    private final String title;

    public OpenEntityLevelContainerCommand(EntityMetaDataParcelable entityMetaData, String title) {
        mEntityMetaData = entityMetaData;
        this.title = title;
    }

    @Override
    protected EntitySearchLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        // The current mFragmentTagIndex is handed to this fragment and then incremented, so the
        // next fragment created this way receives the following index.
        return EntitySearchLevelFragment.newInstance(mEntityMetaData, title, cursorMainFragment.mFragmentTagIndex++);
    }

}

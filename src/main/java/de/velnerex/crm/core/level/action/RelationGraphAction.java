/*
 * Opens a relation graph level for the first selected entry, built from its entity name and pk,
 * and pushes it into the current level container with an OpenEntityLevelCommand. It is unavailable
 * offline.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.module.entity.RelationGraphLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.List;

public class RelationGraphAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public RelationGraphAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        AbstractLevelFragment fragment = mEntryActionDelegate.getDelegateContext();
        AbstractLevelFragment.RetainedVO retainedVO = fragment.getRetainedVO();

        List<AttributeContainerParcelable> list = getSelectedEntries();
        // The post-increment hands the current tag index to the new fragment and advances the
        // shared counter on the main fragment, so index 4 is used now and the next level gets 5.
        RelationGraphLevelFragment relationGraphLevelFragment = RelationGraphLevelFragment.newInstance(retainedVO.mCursorMainFragment.mFragmentTagIndex++, list.get(0).getEntityName(), list.get(0).pk);
        // If newInstance returns null no level is opened.
        if(relationGraphLevelFragment !=null){
            mEntryActionDelegate.getDelegateContext().executeCommand(new OpenEntityLevelCommand(relationGraphLevelFragment, retainedVO.mLevelContainerFragment));
        }
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_relationgraph;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenRelationGraphAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}

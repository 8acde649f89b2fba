/*
 * Merges a doublet by running two commands in order on the delegate's level fragment: first a tab
 * selection on the level container fragment, then a merge command for the first selected entry's
 * pk. The table model, write parameter and source fragment tag are fixed at construction and
 * forwarded to the merge command on every execute. The action reports itself as unavailable
 * offline.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.core.level.command.MergeDoubletEntryCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

import java.util.ArrayList;
import java.util.List;

public class MergeDoubletEntryAction extends AbstractEntryAction<AttributeContainerParcelable>{

    /**
     * Tag of the fragment the merge was started from, handed to the merge command as is.
     */
    private String mSourceFragmentTag;
    private WorkSpaceTableModelParcelable mWspTableModel;
    private WorkSpaceWriteParameterParcelable mWriteParameter;

    public MergeDoubletEntryAction(EntryActionDelegate<AttributeContainerParcelable> delegate,
                                   WorkSpaceTableModelParcelable tableModel,
                                   WorkSpaceWriteParameterParcelable writeParameter,
                                   String fragmentTag) {
        super(delegate);
        mWspTableModel = tableModel;
        mWriteParameter = writeParameter;
        mSourceFragmentTag = fragmentTag;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<AttributeContainerParcelable> keyList = getSelectedEntries();
        AbstractLevelFragment fragment = mEntryActionDelegate.getDelegateContext();
        AbstractLevelFragment.RetainedVO retainedVO = fragment.getRetainedVO();
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        // The tab selection is added first so it runs before the merge in the same command list.
        commands.add(new LevelContainerTabSelectionCommand(fragment, retainedVO.mLevelContainerFragment));
        // Only the first selected entry is used; an empty selection makes get(0) throw.
        commands.add(new MergeDoubletEntryCommand(mWspTableModel, keyList.get(0).pk, mWriteParameter, mSourceFragmentTag));
        fragment.executeCommand(commands);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_merge_doublets;
    }

    @Override
    public int getStringRes() {
        return R.string.doublet_merge_message;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}

/*
 * Add button used inside an existing work space, with three branches. For documents it registers
 * the work space's parent as the target of the dependent upload and starts file selection. For a
 * quick-entry entity while the device is unreachable it posts a notification. Otherwise it builds
 * a CreateNewEntryInWorkSpaceResolver at the current entry's position. A list fragment then
 * re-resolves the work space and auto-opens that position, restoring its previous resolver
 * afterwards. Any other fragment saves, unlocks the draft and runs the resolver's command in one
 * chain.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.SelectFileUploadCommand;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.UpdateDraftLockedStateCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.fileUpload.UploadDependentFileParcelable;
import de.velnerex.crm.module.resolver.CreateNewEntryInWorkSpaceResolver;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateNewEntryInWspAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public CreateNewEntryInWspAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_add;
    }

    @Override
    public int getStringRes() {
        return R.string.CreateNewEntryAction_title;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {
        if ("Document".equals(this.mEntryActionDelegate.getEntityName())) {
            // register the parent of the work space for the dependent file upload
            CursorMainFragment target = (CursorMainFragment) aRetainedFragment.getTargetFragment();
            WorkSpaceParcelable mWorkSpace = mEntryActionDelegate.getWorkSpace();
            if (mWorkSpace != null) {
                WorkSpaceMetaDataParcelable mParent = mWorkSpace.metaData;

                if (mParent != null && mParent.parent != null) {
                    // Here the delegate itself is cast to AbstractLevelFragment, so it must be a
                    // level fragment, and its tag is tied to the upload. Without a parent no
                    // upload target is registered, but file selection still starts.
                    target.setDependentUploadFile(new UploadDependentFileParcelable(mParent.id, mParent.parent.entity, mParent.parent.pk, mParent.parent.relation, ((AbstractLevelFragment) this.mEntryActionDelegate).getTag()));
                }
            }

            aRetainedFragment.getCommandLogicController().createCommandChain(aRetainedFragment, new SelectFileUploadCommand(mEntryActionDelegate.getDelegateContext()));
            return;
        } else if(!Utilities.isReachable(mEntryActionDelegate.getDelegateContext().getActivity()) && AttributeContainerLogicController.isQuickEntryEntity(mEntryActionDelegate.getEntityName())){
            ValidVO validVo = new ValidVO();
            validVo.mIsUserChange = true;
            validVo.status = ValidVO.STATUS.INFO;
            NotificationMessageEvent evt = new NotificationMessageEvent(validVo, new SuccessNotificationMessage(mEntryActionDelegate.getDelegateContext().getString(R.string.roleCreation_notAvailable), "RoleCreationNotAllowed"), this.mEntryActionDelegate.getDelegateContext().getTag(), "", true);
            DefaultObservable.getInstance().handleNotificationMessage(evt);
        } else {


            WorkSpaceParcelable mWorkSpace = mEntryActionDelegate.getWorkSpace();
            // The index stays 0 when there is no work space. indexOf returns -1 when the current
            // entry is null or not among the elements, and the mapping below turns -1 into 0. For
            // example, a current entry that is the third element gives 2.
            int newEntryAt = 0;

            if (mWorkSpace != null) {
                newEntryAt = mWorkSpace.elements.indexOf(mWorkSpace.mCurrentEntry);
            }

            CreateNewEntryInWorkSpaceResolver workSpaceResolver = new CreateNewEntryInWorkSpaceResolver();

            AttributeContainerParcelable currentEntry = mWorkSpace != null ? mWorkSpace.mCurrentEntry : null;
            if(currentEntry != null){
                // This replaces the values on the work space's own current entry object, so the
                // old values are gone for every holder of that entry, not just the write
                // parameters.
                currentEntry.values = new HashMap<>();
            }

            workSpaceResolver.mWorkSpaceWriteParam = WorkSpaceLogicController.createWriteParameter(mWorkSpace, currentEntry);
            workSpaceResolver.mIndexOfNewEntry = newEntryAt == -1 ? 0 : newEntryAt;

            final AbstractLevelFragment levelFragment = mEntryActionDelegate.getDelegateContext();

            workSpaceResolver.mFragmentTag = levelFragment.getTag();

            // The work space stops receiving DefaultObservable events before it is resolved again.
            DefaultObservable.getInstance().deleteObserver(mWorkSpace);
            if(levelFragment instanceof WorkSpaceListLevelFragment){

                final WorkSpaceListLevelFragment wspFragment = (WorkSpaceListLevelFragment)levelFragment;

                // The table model is flagged to open the new entry and select the resolver's index
                // once resolution finishes.
                wspFragment.mWorkSpaceTableModel.isAutoOpen = true;
                wspFragment.mWorkSpaceTableModel.selectedIndex = workSpaceResolver.mIndexOfNewEntry;
                // The list's previous resolver is kept so the trailing command can put it back.
                final WorkSpaceResolverParcelable tempResolver =  wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver;
                wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver = workSpaceResolver;

                ArrayList<AbstractCommand> commands = wspFragment.resolveWorkSpace(workSpaceResolver, true, false);
                // Because this command is added last, the old resolver is restored in its UI step,
                // after every resolve command has run.
                commands.add(new AbstractCommand() {
                    @Override
                    protected boolean handleResultInUI() {
                        wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver = tempResolver;
                        return super.handleResultInUI();
                    }
                });

                wspFragment.executeCommand(commands);

            } else {

                // Only the resolver's command is used on this path, so the resolver is detached
                // from DefaultObservable.
                DefaultObservable.getInstance().deleteObserver(workSpaceResolver);

                ArrayList<AbstractCommand> commands = new ArrayList<>();
                // The cast requires any non-list context to be a DetailViewLevelFragment.
                // mWorkSpace must also be non-null, because the next line reads its current entry.
                commands.add(new SaveBuilderCommand((DetailViewLevelFragment)levelFragment, mWorkSpace, true, true,"NEW_ACTION"));
                // The chain runs in order: save the entry, then clear the draft lock on the
                // current entry, then run the resolver's command.
                commands.add(new UpdateDraftLockedStateCommand(mWorkSpace.mCurrentEntry.pk, false));
                commands.add(workSpaceResolver.getWorkSpaceCommand());

                aRetainedFragment.getCommandLogicController().createCommandChain(aRetainedFragment,commands);

            }
        }
    }

}

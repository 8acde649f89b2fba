/*
 * Add button that starts creating an entry of a given entity. For documents it starts file
 * selection. For quick-entry entities while the device is unreachable, it posts an info
 * notification instead. Otherwise it builds a single work space for mEntity, opens it in a new
 * WorkSpaceListLevelFragment and runs that through the command chain. If the delegate has no
 * context, nothing happens.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.level.command.SelectFileUploadCommand;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.util.Utilities;

public class CreateNewEntryAction implements IButtonAction {

    /**
     * Raw-typed delegate. It supplies the context, and its entity name decides which branch runs.
     */
    private EntryActionDelegate mActionDelegate;

    /**
     * This is the entity used for the new work space. The branch choice uses the delegate's entity
     * name instead, so the two values may differ.
     */
    public String mEntity;

    public CreateNewEntryAction(EntryActionDelegate actionDelegate, String aEntity) {
        mActionDelegate = actionDelegate;
        mEntity = aEntity;
    }

    @Override
    public void dispose() {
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
        if (this.mActionDelegate.getDelegateContext() != null) {

            // Calling equals on the literal means a null entity name falls through to the next
            // check.
            if ("Document".equals(this.mActionDelegate.getEntityName())) {
                aRetainedFragment.getCommandLogicController().createCommandChain(aRetainedFragment, new SelectFileUploadCommand(mActionDelegate.getDelegateContext()));
                return;
            } else if(!Utilities.isReachable(mActionDelegate.getDelegateContext().getActivity()) && AttributeContainerLogicController.isQuickEntryEntity(mActionDelegate.getEntityName())){
                ValidVO validVo = new ValidVO();
                validVo.mIsUserChange = true;
                validVo.status = ValidVO.STATUS.INFO;
                // The notice has INFO status, is marked as a user change and uses the
                // roleCreation_notAvailable text. It is addressed to the delegate fragment's tag.
                NotificationMessageEvent evt = new NotificationMessageEvent(validVo, new SuccessNotificationMessage(mActionDelegate.getDelegateContext().getString(R.string.roleCreation_notAvailable), "RoleCreationNotAllowed"), this.mActionDelegate.getDelegateContext().getTag(), "", true);
                DefaultObservable.getInstance().handleNotificationMessage(evt);
            } else {

                AbstractLevelFragment.RetainedVO retainedVO = this.mActionDelegate.getDelegateContext().getRetainedVO();
                WorkSpaceTableModelParcelable workSpaceTableModel = WorkSpaceLogicController.createSingleWorkSpace(mEntity, null, retainedVO, aRetainedFragment);

                // The new level opens in the same level container as the delegate's fragment.
                OpenEntityLevelCommand command = new OpenEntityLevelCommand(WorkSpaceListLevelFragment.newInstance(workSpaceTableModel), retainedVO.mLevelContainerFragment);

                aRetainedFragment.getCommandLogicController().createCommandChain(aRetainedFragment, command);
            }
        }
    }

}

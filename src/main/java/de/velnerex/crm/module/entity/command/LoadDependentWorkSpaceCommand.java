/*
 * Loads the child work space reached from a parent work space over one relation. Online,
 * beforeCommandCall builds a list-field query that names the parent and the relation, then defers
 * to the base search. Offline, the same child work space is built locally from the parent and the
 * relation meta data. The parent is unregistered from DefaultObservable when the command is
 * created.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.DependentWorkSpaceQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

public class LoadDependentWorkSpaceCommand extends AbstractWorkSpaceCommand {

    private WorkSpaceParcelable mMasterWorkSpace;

    private RelationMetaDataParcelable mRelation;

    public LoadDependentWorkSpaceCommand(
            final WorkSpaceParcelable parentWorkspace,
            final RelationMetaDataParcelable relation,
            final String fragmentTag,
            final boolean isMainContent,
            final String workSpaceProxyKey) {

        super("workspace/v1/search", RestHttpRequestMethod.POST,
                WorkSpaceParcelable.class, fragmentTag, isMainContent, workSpaceProxyKey);

        // The parent is unregistered as an observer before being kept as the master of the query.
        DefaultObservable.getInstance().deleteObserver(parentWorkspace);
        mMasterWorkSpace = parentWorkspace;
        mRelation = relation;


    }

    @Override
    public void beforeCommandCall() {
        // A fresh config replaces any earlier mConfig. Both mConfig and mPayload are set before
        // the base call that uses them.
        mConfig = new ResultConfigParcelable();
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.LIST_FIELDS;
        mPayload = new QueryContainerParcelable(mConfig, new DependentWorkSpaceQueryParameterParcelable(mMasterWorkSpace, mRelation.name));

        super.beforeCommandCall();
    }

    @Override
    public boolean executeOfflineRequest() {
        // The locally built work space becomes the result before base offline handling publishes
        // it.
        mResultParcelable = WorkSpaceLogicController.createOfflineDependentWorkSpace(mMasterWorkSpace, mRelation);
        return super.executeOfflineRequest();
    }
}

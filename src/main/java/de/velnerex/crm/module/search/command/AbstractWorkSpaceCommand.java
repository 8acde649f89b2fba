/*
 * Base for REST commands whose response is a workspace. The response body is mapped into a
 * WorkSpaceParcelable, written to the local database, and then published with the fragment tag
 * through DefaultObservable. When refreshing, a stored workspace with mSelfWorkSpaceId is
 * unregistered and its deletion is appended as a follow-up command. The command itself observes
 * DefaultObservable to follow id changes of its workspace, and dispose unregisters it.
 */
package de.velnerex.crm.module.search.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.command.DeleteWspFromDataBaseCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AbstractWorkSpaceCommand extends AbstractRestCommand<WorkSpaceParcelable, String> implements Observer {

    /**
     * Result settings sent in the payload; each subclass sets its display name type.
     */
    protected ResultConfigParcelable mConfig;
    protected boolean mIsRefreshWorkSpace;
    /**
     * Id of the stored workspace that a refresh replaces or an offline run reads; can be null, and
     * is updated when a recovery assigns a new id.
     */
    protected String mSelfWorkSpaceId;

    public AbstractWorkSpaceCommand(String path, RestHttpRequestMethod requestMethod, Class resultType, String fragmentTag, boolean isRefreshWorkSpace, String selfWorkSpaceId) {
        super(path, requestMethod, resultType, fragmentTag);
        // Registration happens at construction, so dispose must run to unregister it.
        DefaultObservable.getInstance().addObserver(this);
        mIsRefreshWorkSpace = isRefreshWorkSpace;
        mSelfWorkSpaceId = selfWorkSpaceId;
    }

    @Override
    protected void resolveParcelable(String responseBody) {
        WorkSpaceResultContainerParcelable resultParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(responseBody, WorkSpaceResultContainerParcelable.class);
        mResultParcelable = new WorkSpaceParcelable(resultParcelable);
    }

    @Override
    protected void writeToOfflineStorage(String responseBody) {
        if (mResultParcelable != null) {
            // The lookup, the create and the close all happen inside one opened transaction.
            SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();
            if (mIsRefreshWorkSpace) {
                WorkSpaceParcelable foundWorkSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", mSelfWorkSpaceId)));
                if (foundWorkSpace != null) {
                    DefaultObservable.getInstance().deleteObserver(foundWorkSpace);
                    ArrayList<AbstractCommand> commands = new ArrayList<>();
                    // Deletion of the old copy is appended to run after this command rather than
                    // done inside the open transaction.
                    commands.add(new DeleteWspFromDataBaseCommand(foundWorkSpace));
                    CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
                }
            }
            DatabaseManager.getInstance().create(mResultParcelable, false);
            DatabaseManager.getInstance().closeTransaction(database);
        }
    }

    @Override
    protected boolean handleResultInUI() {
        // Observers are notified first, with the fragment tag, before the base class finishes
        // handling the result. An offline run without a stored copy has no workspace to publish.
        if (mResultParcelable != null) {
            DefaultObservable.getInstance().handleWorkSpaceUpdate(mResultParcelable, mFragmentTag);
        }
        return super.handleResultInUI();
    }

    @Override
    public void dispose() {
        super.dispose();

        DefaultObservable.getInstance().deleteObserver(this);
        // Also unregisters the result workspace, which may still be null if no response or stored
        // copy was set.
        DefaultObservable.getInstance().deleteObserver(mResultParcelable);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof WorkSpaceRecoveryParcelable && mSelfWorkSpaceId != null) {
            WorkSpaceRecoveryParcelable recoveryParcelable = (WorkSpaceRecoveryParcelable) data;
            // Only a recovery of this command's own workspace id rewrites it to the new id.
            if (mSelfWorkSpaceId.equals(recoveryParcelable.oldMetaData.id)) {
                mSelfWorkSpaceId = recoveryParcelable.newId;
            }
        }
    }
}

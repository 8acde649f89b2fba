package de.velnerex.crm.core.level.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.List;

/**
 * Clears local data after login. An initial login wipes the whole database. Any other login
 * deletes only workspaces that are neither static nor contain a draft, and removes each deleted
 * one from the shared observable, so static and draft-holding workspaces survive.
 */
public class CleanUpDataBaseCommand extends AbstractCommand {

    /**
     * True selects the full wipe, false the selective workspace deletion.
     */
    private boolean mInitialLogin;

    public CleanUpDataBaseCommand(boolean initialLogin) {
        super();
        mInitialLogin = initialLogin;
    }



    @Override
    protected boolean runCommandCall() {
        if(mInitialLogin){
            DatabaseManager.clearDatabase();
        }else{
            // The read and every delete below run between this openTransaction and the
            // closeTransaction after the loop.
            SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

            // delete all non static workspaces, which are also not a draft
            Predicate predicate = new Predicate();
            // The always-true plain-SQL condition makes readEntries return every stored workspace.
            predicate.setPlainSql("1=1");
            List<WorkSpaceParcelable> workSpaceParcelables = DatabaseManager.getInstance()
                    .readEntries(WorkSpaceParcelable.class, predicate);
            for (WorkSpaceParcelable workSpaceParcelable : workSpaceParcelables) {
                if(!WorkSpaceLogicController.isStaticWorkSpaceId(workSpaceParcelable.metaData.id)
                        && !WorkSpaceLogicController.containsDraft(workSpaceParcelable)){
                    // Each deletion is keyed on the workspace's ID column, and the entry is also
                    // removed as an observer.
                    Predicate workSpacePredicate = new Predicate(new Condition("ID",
                            workSpaceParcelable.metaData.id));
                    DatabaseManager.getInstance().deleteEntry(workSpaceParcelable,workSpacePredicate,false);
                    DefaultObservable.getInstance().deleteObserver(workSpaceParcelable);
                }
            }
            DatabaseManager.getInstance().closeTransaction(db);
        }
        return super.runCommandCall();
    }
}

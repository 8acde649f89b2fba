/*
 * Stores one search-history entry while keeping the table at ten rows. Inside a single transaction
 * it counts the existing rows, removes the row with the smallest ROWID when needed, then inserts
 * the new entry.
 */
package de.velnerex.crm.module.commandsearch.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;

import java.util.ArrayList;

public class CreateSearchHistoryCommand extends AbstractCommand {

    private SearchHistoryParcelable mHistoryEntry;

    public CreateSearchHistoryCommand(SearchHistoryParcelable p_historyEntry) {
        mHistoryEntry = p_historyEntry;
    }

    @Override
    protected boolean runCommandCall() {


        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openTransaction();

        Predicate p = new Predicate();

        // An empty predicate reads every history row; only the count is used.
        ArrayList<SearchHistoryParcelable> tmpAllColumn = DatabaseManager.getInstance().readEntries(SearchHistoryParcelable.class, p);

        // drop the oldest entry when forced or when the history is full
        if(mHistoryEntry.forceDelete || tmpAllColumn.size() == 10){
            p = new Predicate();
            p.setPlainSql("ROWID=(SELECT MIN(ROWID) FROM HISTORY)");
            DatabaseManager.getInstance().deleteEntry(new SearchHistoryParcelable(), p, false);
        }

        DatabaseManager.getInstance().create(mHistoryEntry, false);

        DatabaseManager.getInstance().closeTransaction(sqLiteDatabase);

        return super.runCommandCall();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Drops the entry reference after the base class cleanup.
        this.mHistoryEntry = null;
    }
}

/*
 * Runs a database read as a command: runCommandCall asks the DatabaseManager singleton for entries
 * of the given class that match the predicate and stores them in mResultList. handleResultInUI
 * then passes that list, with the fragment tag, to the DefaultObservable singleton. The read step
 * fills the field that the UI step reads, so the read has to run first.
 */
package de.velnerex.crm.core.persistence.command;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;

import java.util.ArrayList;

public class ReadFromDataBaseCommand<T extends FragmentFinderParcelable> extends AbstractCommand {
    protected ArrayList<T> mResultList;
    private final Class<T> mDbObjectClass;
    private final Predicate mPredicate;

    public ReadFromDataBaseCommand(Class<T> pDbObjectClass, Predicate pPredicate, String pFragmentTag) {
        mFragmentTag = pFragmentTag;
        mDbObjectClass = pDbObjectClass;
        mPredicate = pPredicate;
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleReadFromDbResult(mResultList, mFragmentTag );
        return super.handleResultInUI();
    }

    @Override
    protected boolean runCommandCall() {
        // The superclass result is kept unless the read throws SQLiteException. In that case false
        // is returned and mResultList keeps its earlier value, which is null if nothing was read
        // yet.
        boolean tResult = super.runCommandCall();
        try {
            mResultList = DatabaseManager.getInstance().readEntries(mDbObjectClass, mPredicate);
        } catch (SQLiteException tException) {
            tResult = false;
            Log.e(this.getClass().getName(), "Error while trying to read entry from DB!", tException );
        }
        return tResult;
    }
}

/*
 * Loads every search-history row with an empty predicate and passes the list to
 * DefaultObservable.handleSearchHistory.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;

import java.util.ArrayList;

public class ResolveSearchHistoryCommand extends AbstractCommand {

    /**
     * Set in runCommandCall and read in handleResultInUI, so the UI step sees null unless the load
     * step ran first.
     */
    private ArrayList<SearchHistoryParcelable> mSearchHistory;

    @Override
    protected boolean runCommandCall() {
        mSearchHistory = DatabaseManager.getInstance().readEntries(SearchHistoryParcelable.class, new Predicate());
        return super.runCommandCall();
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleSearchHistory(this.mSearchHistory);
        return super.handleResultInUI();
    }
}

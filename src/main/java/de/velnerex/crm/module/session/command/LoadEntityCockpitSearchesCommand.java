/*
 * Loads the search list for the APP client and replaces the local SEARCH table with it.
 * resolveParcelable turns the JSON array into a SearchListParcelable, and writeToOfflineStorage
 * truncates the table and inserts each search inside one transaction.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.module.session.parcelable.metadata.SearchListParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

public class LoadEntityCockpitSearchesCommand extends AbstractLoginCommand<SearchListParcelable> {

  public LoadEntityCockpitSearchesCommand() {
    super("search/v1/searches/list/APP", RestHttpRequestMethod.GET, SearchListParcelable.class, "");
  }

  @Override
  protected void writeToOfflineStorage(String result) {
    // A null result leaves the existing searches untouched.
    if (mResultParcelable != null) {
      SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
      // Truncating first means searches that are absent from the response disappear locally.
      DatabaseManager.getInstance().truncateTable("SEARCH", db);
      for (SearchParcelable searchParcelable : mResultParcelable.searchParcelables) {
        // Each search is inserted one at a time, with false passed as the second argument.
        DatabaseManager.getInstance().create(searchParcelable, false);
      }
      DatabaseManager.getInstance().closeTransaction(db);
    }
  }

  @Override
  protected void resolveParcelable(String json) {
    // The response is a bare JSON array, so it is mapped to a list and wrapped in a
    // SearchListParcelable by hand.
    ArrayList<SearchParcelable> searchParcelables = ObjectMapperHelper.INSTANCE.getMappedArrayListParcelable(json, SearchParcelable.class);
    SearchListParcelable searchListParcelable = new SearchListParcelable();
    searchListParcelable.searchParcelables = searchParcelables;
    mResultParcelable = searchListParcelable;
  }

}

/*
 * Saves search history in the HISTORY table as one JSON data column and maps it back to a
 * LuceneQueryParcelable when reading. One lazily created instance is shared.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class HistoryDataBaseStrategy extends DefaultDataBaseStrategy<SearchHistoryParcelable>
	{
	public static HistoryDataBaseStrategy INSTANCE;

	private HistoryDataBaseStrategy() {
	}

	public static synchronized HistoryDataBaseStrategy getInstance()
		{
		if (INSTANCE == null)
			{
			INSTANCE = new HistoryDataBaseStrategy();
			}

		return INSTANCE;
		}

	@Override
	public SearchHistoryParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor)
		{
		SearchHistoryParcelable searchHistoryParcelable = new SearchHistoryParcelable();
		// Only the data column is read; the pk is not restored on the object.
		final String data = cursor.getString(cursor.getColumnIndex("data"));
		searchHistoryParcelable.data = ObjectMapperHelper.INSTANCE.getMappedParcelable(data, LuceneQueryParcelable.class);

		return searchHistoryParcelable;
		}

	@Override
	public String getTableName() {
		return "HISTORY";
		}

	@Override
	public ContentValues getContentValues(SearchHistoryParcelable parcelable) {
		final ContentValues cv = new ContentValues();
		// The pk is the query's hashCode as text, so queries with equal hash codes get the same
		// pk; under the default CONFLICT_REPLACE a later insert replaces the row it conflicts with
		// on that key.
		cv.put("pk", String.valueOf(parcelable.data.hashCode()));
		cv.put("data", ObjectMapperHelper.INSTANCE.getMappedJson(parcelable.data));
		return cv;
		}
	}

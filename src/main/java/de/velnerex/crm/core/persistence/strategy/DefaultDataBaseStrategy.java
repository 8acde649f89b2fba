package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.contract.ColumnContractInfo;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageStatus;
import de.velnerex.crm.util.Triple;
import de.velnerex.crm.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Default database implementation - provides CRUD operations
 *
 */
public abstract class DefaultDataBaseStrategy<T extends Parcelable>
	{

	/**
	 * Inserts a {@link List} of {@link Parcelable} objects into the database
	 *
	 * @param database                database to use
	 * @param list                    list of data base objects to be inserted into the database
	 * @param columnContractInfo column information
	 */
	public void insertBulk(SQLiteDatabase database, List<T> list, ColumnContractInfo columnContractInfo)
		{
		// One "?" placeholder per contract column, built as "?" plus ",?" per extra column; with 4
		// columns this gives "?,?,?,?". Assumes at least one column.
		StringBuilder dataHolderPart = new StringBuilder("?");
		int numColumns = columnContractInfo.getColumnContractInfo().size();
		for (int i = 0; i < (numColumns - 1); ++i)
			{
			dataHolderPart.append(",?");
			}

		// No column list is named, so the contract's column count and order must match the table's
		// own column order exactly.
		SQLiteStatement statement = database.compileStatement("INSERT INTO " + getTableName() + " VALUES (" + dataHolderPart + ")");
		for (T obj : list)
			{
			// one value per column, in column order
			Serializable[] rawValues = getRawValues(obj);
			// getRawValues returns null unless a subclass overrides it, so objects of such a
			// strategy are skipped and nothing is inserted.
			if (rawValues == null)
				{
				continue;
				}

			// Raw values are matched to columns by position, so the array from getRawValues must
			// follow the contract's column order.
			int columnIndex = 0;
			for (Triple<String, String, String> column : columnContractInfo.getColumnContractInfo())
				{
				String typeString = column.getThird();
				switch (typeString)
					{
					case "TEXT" :
						String stringValue = (String)rawValues[columnIndex];
						// Empty or null text is stored as "" rather than SQL NULL.
						stringValue = Utilities.isEmpty(stringValue) ? "" : stringValue;
						statement.bindString(columnIndex + 1, stringValue);
						columnIndex++;

						break;
					case "INTEGER" :
						// The raw value must be a non-null Integer here; a null or another type
						// fails the unboxing or cast.
						statement.bindLong(columnIndex + 1, (Integer)rawValues[columnIndex]);
						columnIndex++;

						break;
					case "NUMERIC" :
						// NUMERIC columns hold booleans as 1 or 0, with null read as false.
						boolean booleanValue = rawValues[columnIndex] != null && (Boolean)rawValues[columnIndex];
						long longValue = booleanValue ? 1 : 0;
						statement.bindLong(columnIndex + 1, longValue);
						columnIndex++;

						break;
					default :
						// Unknown column types are left unbound and stay NULL, but the index still
						// advances to keep later columns aligned.
						columnIndex++;
						break;
					}
				}

			statement.execute();
			// Bindings are cleared so no value leaks into the next row's insert.
			statement.clearBindings();
			}
		}

	/**
	 * Defaults to replacing an existing row that conflicts on a unique key.
	 */
	public long insertOrUpdateEntry(SQLiteDatabase database, T obj)
		{
		return insertOrUpdateEntry(database, obj, SQLiteDatabase.CONFLICT_REPLACE);
		}

	/**
	 * Inserts a {@link Parcelable} object into the database or updates it
	 *
	 * @param database                database to use
	 * @param obj                     data base object to be inserted into the database
	 * @param conflictReactionCode the conflict reaction code as defined in {@link SQLiteDatabase}
	 */
	public long insertOrUpdateEntry(SQLiteDatabase database, T obj, int conflictReactionCode)
		{
		// Triggered to evaluate if an image needs to be lazy loaded
		LazyLoadImageStatus lazyLoadImageStatus = new LazyLoadImageStatus(obj);
		// The lazy-load check runs before the write, even when no row is written.
		DefaultObservable.getInstance().handleLazyLoadImage(lazyLoadImageStatus);

		ContentValues cv = getContentValues(obj);
		if (cv != null)
			{
			return database.insertWithOnConflict(getTableName(), null, cv, conflictReactionCode);
			}

		// -1 matches the value insertWithOnConflict returns on failure.
		return -1;
		}

	/**
	 * Implementing strategy has to specify the table name for the strategies specific {@link Parcelable} object
	 *
	 * @return full table name
	 */
	public abstract String getTableName();

	/**
	 * Implementing strategy has to deligate the instantiation of a data base object
	 *
	 * @param db     database to use
	 * @param cursor the cursor to extract and wrap the data from
	 *
	 * @return a newly instantiated object
	 */
	public abstract T createDataBaseObject(SQLiteDatabase db, Cursor cursor);

	/**
	 * Maps the data given within a {@link Parcelable} object
	 *
	 * @param obj the object to map into a {@link ContentValues} object
	 *
	 * @return a {@link ContentValues} object containing key-values pairs for every value hold by the {@link Parcelable}
	 */
	public abstract ContentValues getContentValues(T obj);

	/**
	 * Maps the data given within a {@link Parcelable} object
	 *
	 * @param obj the object to map into an array of {@link Serializable} data
	 *
	 * @return a new array of {@link Serializable} objects
	 */
	public Serializable[] getRawValues(T obj)
		{
		return null;
		}

	/**
	 * Searches the data base for a single entry
	 *
	 * @param database   database to use
	 * @param predicate  instance of {@link Predicate} holding the predicate to search for
	 *
	 * @return the found {@link Parcelable} object, or null unless exactly one entry matches
	 */
	public T readSingleEntry(final SQLiteDatabase database, final Predicate predicate)
		{
		// An empty or null column list selects all columns with "*".
		final List<Column> columns = predicate.getColumns();
		boolean queryForColumnsSpecified = false;

		if (columns != null && columns.size() > 0)
			{
			queryForColumnsSpecified = true;
			}

		String columnString = "";
		if (queryForColumnsSpecified)
			{
			for (int i = 0; i < columns.size(); i++)
				{
				columnString += (columns.get(i) + (i == columns.size() - 1 ? "" : ","));
				}
			}

		// Plain SQL, when present, wins over the structured condition.
		String whereString = (predicate.getPlainSql() == null || Utilities.isEmpty(predicate.getPlainSql())) ? buildWhereCondition(predicate
				.getCondition()) : predicate.getPlainSql();
		final StringBuilder queryBuilder = new StringBuilder("SELECT ").append(!queryForColumnsSpecified ? "*" : columnString).append(" FROM ")
				.append(getTableName()).append(Utilities.isEmpty(whereString) ? "" : " WHERE " + whereString);
		final Cursor cursorQuery = database.rawQuery(queryBuilder.toString(), null);
		if (cursorQuery == null)
			{
			return null;
			}

		// Zero or several matches both give null, so callers cannot tell "none" from "ambiguous".
		if (cursorQuery.getCount() != 1)
			{
			cursorQuery.close();
			return null;
			}

		// Cursor is closed on every path after the query so it does not leak.
		cursorQuery.moveToFirst();
		final T parcelable = createDataBaseObject(database, cursorQuery);
		cursorQuery.close();

		return parcelable;
		}

	/**
	 * Searches the data base for a list of entries
	 *
	 * @param database   database to use
	 * @param predicate  instance of {@link Predicate} holding the predicate to search for
	 *
	 * @return {@link ArrayList} holding 0, 1 or more elements of the specified type T
	 */
	public ArrayList<T> readEntries(final SQLiteDatabase database, final Predicate predicate)
		{
		final List<Column> columns = predicate.getColumns();
		boolean queryForColumnsSpecified = false;

		if (columns != null && columns.size() > 0)
			{
			queryForColumnsSpecified = true;
			}

		String columnString = "";
		if (queryForColumnsSpecified)
			{
			for (int i = 0; i < columns.size(); i++)
				{
				columnString += (columns.get(i) + (i == columns.size() - 1 ? "" : ","));
				}
			}

		String whereString = (predicate.getPlainSql() == null || Utilities.isEmpty(predicate.getPlainSql())) ? buildWhereCondition(predicate
				.getCondition()) : predicate.getPlainSql();
		String orderColumn = predicate.getOrderColumn();

		// ORDER BY is appended whenever an order column is set, with or without a WHERE part.
		final String query = "SELECT " + (!queryForColumnsSpecified ? "*" : columnString) + " FROM " + getTableName() + (Utilities.isEmpty(whereString) ? ""
				: " WHERE " + whereString) + (Utilities.isEmpty(orderColumn) ? "" : " ORDER BY " + orderColumn);
		final ArrayList<T> list = new ArrayList<>();
		final Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
			{
			do
				{
				list.add(createDataBaseObject(database, cursor));
				} while (cursor.moveToNext());
			}

		cursor.close();

		return list;
		}

	/**
	 * Builds "key='value'" and, for a chained operator, appends " AND ", " OR " or " WHERE " and
	 * recurses; e.g. a='1' AND b='2'. A null value is written as the text 'null', not SQL NULL.
	 */
	private String buildWhereCondition(Condition condition)
		{
		String str = "";
		if (condition != null)
			{
			String value = condition.getValue();
			// escape quotes so the value stays a single SQL string literal
			str += condition.getKey() + "='" + (value == null ? null : value.replace("'", "''")) + "'";
			Operator operator = condition.getOperator();
			if (operator != null)
				{
				str += " " + operator.getOperator().name() + " ";
				Condition op = operator.getCondition();
				if (op != null)
					{
					str += buildWhereCondition(op);
					}
				}
			}

		return str;
		}

	public int deleteEntries(SQLiteDatabase database, T parcelable, Predicate predicate)
		{
		String whereString = (predicate.getPlainSql() == null || Utilities.isEmpty(predicate.getPlainSql())) ? buildWhereCondition(predicate
				.getCondition()) : predicate.getPlainSql();
		// An empty condition passes null, so every row of the table is deleted.
		return database.delete(getTableName(), Utilities.isEmpty(whereString) ? null : whereString, null);
		}

	public int deleteAllEntries(SQLiteDatabase database)
		{
		// The "1" where clause makes delete return the count of removed rows.
		return database.delete(getTableName(), "1", null);
		}

	public void update(final SQLiteDatabase database, final Predicate predicate)
		{
		// Without plain SQL, the condition's key and value are the column and new value, and the
		// chained operator's condition supplies the key and value of the WHERE match; both must be
		// present.
		if (predicate.getPlainSql() == null || Utilities.isEmpty(predicate.getPlainSql()))
			{
			Condition condition = predicate.getCondition();
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(condition.getKey(), condition.getValue());

			String whereCondition = condition.getOperator().getCondition().getKey() + " = ?";
			database.update(getTableName(), updatedValues, whereCondition, new String[] { condition.getOperator().getCondition().getValue() });
			}
		else
			{
			database.execSQL(predicate.getPlainSql());
			}
		}
	}

/*
 * Describes a query for the strategies. Plain SQL, when non-empty, replaces the chained condition
 * in reads, deletes and update, and an empty column list selects every column.
 */
package de.velnerex.crm.core.persistence.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicate to describe a simple requirement to query a RDBMS
 *
 */
public class Predicate
	{
	private Condition mCondition;
	private List<Column> mColumns = new ArrayList<>();
	private String mPlainSql;
	/**
	 * Only applied by readEntries.
	 */
	private String mOrderColumn;

	public boolean usedInOfflineWsp = false;

	public Predicate()
		{

		}

	/**
	 * update reads the value to set from this condition and the match key and value from its
	 * operator's condition.
	 */
	public Predicate(Condition condition)
		{
		mCondition = condition;
		}

	public void setColumns(List<Column> columns)
		{
		mColumns = columns;
		}

	public List<Column> getColumns()
		{
		return mColumns;
		}

	public Condition getCondition()
		{
		return mCondition;
		}
	
	public String getPlainSql()
		{
		return mPlainSql;
		}

	public void setPlainSql(String plainSql)
		{
		this.mPlainSql = plainSql;
		}

	public String getOrderColumn()
		{
		return mOrderColumn;
		}

	public void setOrderColumn(String orderColumn)
		{
		this.mOrderColumn = orderColumn;
		}
	}

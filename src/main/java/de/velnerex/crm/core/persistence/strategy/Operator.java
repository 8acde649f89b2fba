/*
 * Chains a condition to the previous one; buildWhereCondition writes the enum name, such as AND,
 * between the two key='value' terms.
 */
package de.velnerex.crm.core.persistence.strategy;

import androidx.annotation.NonNull;

public class Operator
	{
	public enum Op
		{
		AND, OR, WHERE
		}

	private Condition condition;
	private Op operator;

	public Operator(Op operator, @NonNull Condition condition)
		{
		this.operator = operator;
		this.condition = condition;
		}

	public Condition getCondition()
		{
		return condition;
		}

	public Op getOperator()
		{
		return operator;
		}
	}

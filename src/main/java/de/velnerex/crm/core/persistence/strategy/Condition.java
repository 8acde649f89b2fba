/*
 * Holds one key and value pair plus an optional Operator for a filter; the operator stays null
 * until addOperator is called.
 */
package de.velnerex.crm.core.persistence.strategy;

import androidx.annotation.NonNull;

public class Condition {

    private Operator mOperator;
    private String mKey;
    private String mValue;

    public Condition(@NonNull String key, @NonNull String value) {

        mKey = key;
        mValue = value;
    }

    /**
     * Replaces any previously set operator.
     */
    public void addOperator(@NonNull Operator operator) {

        mOperator = operator;
    }

    public String getKey() {

        return mKey;
    }

    public String getValue() {

        return mValue;
    }

    public Operator getOperator() {

        return mOperator;
    }
}

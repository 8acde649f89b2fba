package de.velnerex.crm.core.persistence.strategy;

import androidx.annotation.NonNull;

/**
 * A column of a query's select list (see Predicate); its text in the query is its name.
 */
public class Column {

    private final String mName;

    public Column(@NonNull String name) {

        mName = name;
    }

    public String getName() {

        return mName;
    }

    @Override
    public String toString() {

        // Returns the bare name, so a column can be concatenated straight into the query text.
        return mName;
    }
}

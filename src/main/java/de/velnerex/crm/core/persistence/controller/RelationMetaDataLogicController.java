/*
 * Reads relation meta data rows through the DatabaseManager singleton, matching one column and
 * requiring the hidden-in-subview flag to equal "0". Both methods sort the rows by rowid.
 */
package de.velnerex.crm.core.persistence.controller;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.util.ArrayList;

/**
 * Utility class for reading relation meta data entries from the persistent storage
 */
public class RelationMetaDataLogicController {
    public static ArrayList<RelationMetaDataParcelable> resolveRelationMetaData(String entityName) {
        // The flag is compared with the string "0", so only rows not hidden in sub views match.
        Condition firstCondition = new Condition(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITY"), entityName);
        Condition secondCondition = new Condition(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HIDDEN_IN_SUBVIEW"), "0");
        // Attaching the second condition to the first as an AND operator yields entity =
        // entityName AND hidden = "0".
        firstCondition.addOperator(new Operator(Operator.Op.AND, secondCondition));
        Predicate predicate = new Predicate(firstCondition);
        predicate.setOrderColumn("rowid");
        return DatabaseManager.getInstance().readEntries(RelationMetaDataParcelable.class, predicate);
    }

    public static boolean isRelationAvailable(String relationName) {
        Condition firstCondition = new Condition(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME"), relationName);
        // The query has the same shape as in resolveRelationMetaData, but it filters on the
        // relation name instead of the entity.
        Condition secondCondition = new Condition(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HIDDEN_IN_SUBVIEW"), "0");
        firstCondition.addOperator(new Operator(Operator.Op.AND, secondCondition));
        Predicate predicate = new Predicate(firstCondition);
        predicate.setOrderColumn("rowid");
        // Returns true if at least one visible row has this name, and false if every matching row
        // is hidden or none exists.
        return !(DatabaseManager.getInstance().readEntries(RelationMetaDataParcelable.class, predicate).isEmpty());
    }
}

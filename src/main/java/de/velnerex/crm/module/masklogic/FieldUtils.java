package de.velnerex.crm.module.masklogic;

import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one workspace model and changes field properties only for fields that belong to the entry
 * currently shown in it.
 */
public class FieldUtils {

    private WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public FieldUtils(WorkSpaceTableModelParcelable model) {
        mWorkSpaceTableModel = model;
    }

    public List<String> getAllFieldNames() {
        // With no current entry there are no field names, so the set methods below then change
        // nothing.
        AttributeContainerParcelable current = mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry;
        if (current == null) {
            return new ArrayList<>();
        }

        // The name list depends on both the entity and whether the entry is a quick entry, so the
        // same entity can yield different fields.
        return AttributeMetaDataLogicController.resolveAttributeNamesFor(current.entity, AttributeContainerLogicController.isQuickEntry(current));
    }


    /**
     * sets the read-only state for the given field names that belong to the current entry
     *
     * @param state      the state to set.
     * @param fieldNames the field names.
     */
    public void setReadOnly(boolean state, List<String> fieldNames) {
        List<String> allFields = getAllFieldNames();
        for (String fieldName : fieldNames) {
            // Names not in the current entry's field list are skipped silently, not reported.
            if (!allFields.contains(fieldName)) continue;
            PropertyType.READONLY.put(mWorkSpaceTableModel, fieldName, state);
        }
    }

    /**
     * sets the required state for the given field names that belong to the current entry
     *
     * @param state      the state to set.
     * @param fieldNames the field names.
     */
    public void setRequired(boolean state, List<String> fieldNames) {
        // The field list is resolved once per call, before the loop, so an entry change during the
        // loop is not seen.
        List<String> allFields = getAllFieldNames();
        for (String fieldName : fieldNames) {
            if (!allFields.contains(fieldName)) continue;
            PropertyType.REQUIRED.put(mWorkSpaceTableModel, fieldName, state);
        }
    }
}

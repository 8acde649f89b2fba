/*
 * Computes whether an attribute is required from its metadata alone, cached per attribute key by
 * the inherited get; the workspace model is not consulted.
 */
package de.velnerex.crm.core.cache;

import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class RequiredPropertyCache extends EntryPropertyCache<Boolean> {
	static final String PROPERTY_ID = "required";

	@Override
	protected Boolean determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		AttributeMetaDataParcelable attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(key);

		if (attributeMetaData != null) {
			return attributeMetaData.required;
		}

		// A key with no metadata is reported as required.
		return true;
	}
}

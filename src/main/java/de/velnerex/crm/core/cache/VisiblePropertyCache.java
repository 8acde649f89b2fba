/*
 * Computes whether an attribute is visible from its metadata alone, cached per attribute key by
 * the inherited get; the workspace model is not consulted.
 */
package de.velnerex.crm.core.cache;

import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class VisiblePropertyCache extends EntryPropertyCache<Boolean> {
	static final String PROPERTY_ID = "visible";

	@Override
	protected Boolean determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		AttributeMetaDataParcelable attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(key);

		if (attributeMetaData != null) {
			return attributeMetaData.visible;
		}

		// A key with no metadata is reported as visible.
		return true;
	}
}

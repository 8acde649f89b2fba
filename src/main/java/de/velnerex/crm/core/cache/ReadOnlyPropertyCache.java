/*
 * Computes whether one attribute is read-only for the workspace's current entry from the
 * attribute's metadata, and the inherited get caches that result per attribute key.
 */
package de.velnerex.crm.core.cache;

import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class ReadOnlyPropertyCache extends EntryPropertyCache<Boolean> {
	static final String PROPERTY_ID = "readOnly";

	@Override
	protected Boolean determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		AttributeContainerParcelable currentEntry = i_workspaceTableModel.mContextWorkSpaceResolver.mCurrentEntry;
		AttributeMetaDataParcelable attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(key);

		if (attributeMetaData != null) {
			// A missing current entry counts as new, and the attribute counts as unreadable only
			// when its stored value is an attribute value object flagged not readable; either case
			// passes true to isReadOnly.
			boolean isNewEntry = currentEntry == null || AttributeContainerLogicController.isNewEntry(currentEntry);
			boolean attributeUnreadable = currentEntry != null
					&& currentEntry.values != null && currentEntry.values.get(key) != null
					&& currentEntry.values.get(key).value instanceof AbstractAttributeValueParcelable
					&& !((AbstractAttributeValueParcelable)currentEntry.values.get(key).value).readable;
			return attributeMetaData.isReadOnly(isNewEntry || attributeUnreadable);
		}

		// A key with no metadata is treated as read-only.
		return true;
	}
}

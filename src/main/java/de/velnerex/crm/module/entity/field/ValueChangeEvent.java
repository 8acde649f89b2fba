package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * Carries a new value for one attribute field back to the fragment that shows it, e.g. after an
 * editor or image level has changed it. The field is found by the attribute id.
 */
public class ValueChangeEvent {

    private final String mSourceTag;
    /**
     * Its attribute id finds the field within the fragment named by the source tag.
     */
    private final AttributeMetaDataParcelable mAttributeMetaData;
    private final AbstractAttributeValueParcelable mValue;

    /**
     * The references are stored as passed; the value is not copied.
     */
    public ValueChangeEvent(final String sourceTag, final AttributeMetaDataParcelable attributeMetaData, final AbstractAttributeValueParcelable value) {
        mSourceTag = sourceTag;
        mAttributeMetaData = attributeMetaData;
        mValue = value;
    }

    /**
     * @return tag of the fragment whose field gets the value
     */
    public String getSourceTag() {
        return mSourceTag;
    }

    public AttributeMetaDataParcelable getAttributeMetaData() {
        return mAttributeMetaData;
    }

    public AbstractAttributeValueParcelable getValue() {
        return mValue;
    }
}

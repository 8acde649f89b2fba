package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.List;

/**
 * Shared contract of all field views of the record form. The mask builder creates a field with
 * create(), the mask commands fill it with setBaseValue()/setValue() and (re)initialise it with
 * init(), and the save and validation commands read it back through getValue(), isValid() and
 * isChangedFromBaseValue(). Field views are found in the form by their attribute id as view tag.
 *
 * @param <T> the attribute value type the field shows
 */
public interface IFieldView<T extends AbstractAttributeValueParcelable> {

    /**
     * Builds the field's views. Must be called before {@link #init(String)}.
     *
     * @param attributeProperties the attribute's meta data, as updated from the mask definition
     * @param workSpaceTableModel the workspace the edited entry belongs to
     * @param fieldsWithRule      ids of the mask fields that have a field rule
     */
    void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable workSpaceTableModel,
                List<String> fieldsWithRule);

    /**
     * Works out editability and visibility, shows the validation status and attaches listeners.
     *
     * @param fragmentTag tag of the fragment whose events this field sends
     */
    void init(String fragmentTag);

    /**
     * Removes the listeners attached by {@link #init(String)}.
     */
    void dispose();

    AttributeMetaDataParcelable getAttributeProperties();

    /**
     * May be null; FieldBooleanView treats a null list as no field having a rule.
     */
    List<String> getFieldsWithRule();

    /**
     * Field views build their child view ids from this name, as FieldButtonView and
     * FieldBooleanView do, so it is set before those views are built.
     */
    void setName(String name);

    String getName();

    /**
     * The value the entry had when it was loaded; it is compared with the current value to find
     * changes.
     */
    void setBaseValue(T baseValue, FieldChangeReason fieldChangeReason);

    T getBaseValue();

    /**
     * Sets the current value. A user change is reported to the mask logic.
     */
    void setValue(T value, FieldChangeReason fieldChangeReason);

    T getValue();

    /**
     * Checks the given value against the field's rules (read-only, input mask, required, server
     * status, range...).
     */
    ValidVO isValid(T value);

    /**
     * Affects only whether the field accepts input; it changes neither the value nor the base
     * value.
     */
    void setEditable(boolean editable);

    boolean isEditable();

    /**
     * @return true if the current value differs from the base value, so the entry has to be saved
     */
    boolean isChangedFromBaseValue();
}

package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.util.List;

/**
 * Base for fields that show a text field with an image button beside it (mail, phone, URL,
 * location, lookup, date). The text field is a FieldTextView of its own, reachable through
 * {@link #getFieldView()}; value, base value, validation and editability are delegated to it. The
 * button shows the drawable named "ic_" + {@link #getFieldType()}; an empty field type hides it.
 * The subclass attaches the button's click listener.
 */
public abstract class FieldButtonView<T extends AbstractAttributeValueParcelable> extends RelativeLayout implements IFieldView<T> {

    protected String name;
    protected AttributeMetaDataParcelable attributeProperties;
    protected WorkSpaceTableModelParcelable mWorkSpaceTableModel;
    protected List<String> mFieldsWithRule;
    protected String mFragmentTag;

    /**
     * The wrapped text field.
     */
    protected AbstractFieldView<T> field;

    /**
     * The button beside the text field.
     */
    protected ImageButton imageButton;


    public FieldButtonView(Context context) {
        super(context);
    }


    public FieldButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public FieldButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Name of the field type, e.g. "mail_field". The button's drawable is "ic_" + this name; an
     * empty name means the field has no button.
     */
    public abstract String getFieldType();


    /**
     * Height of a field with the given number of rows, the same as for all other field views.
     */
    public static int getViewHeight(final Context context, final int fieldHeight) {
        return AbstractFieldView.getViewHeight(context, fieldHeight);
    }


    /**
     * Width of the text field. The default MATCH_PARENT lets the text field take the room left of
     * the button, which then sits at the end. Any other width puts the button right of the text
     * field, so subclasses can add views right of the button.
     */
    public int initFieldWidth(AttributeMetaDataParcelable attributeProperties) {
        return LayoutParams.MATCH_PARENT;
    }


    @Override
    public void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable workSpaceTableModel,
                       List<String> fieldsWithRule) {
        this.attributeProperties = attributeProperties;
        mWorkSpaceTableModel = workSpaceTableModel;
        mFieldsWithRule = fieldsWithRule;
        // Must run before the ids below are generated, because they are built from the name.
        setName(attributeProperties.id);

        // The text field is always a FieldTextView, whatever the subclass. It gets the same meta
        // data and rule list, so validation and rule checks run on it.
        field = new FieldTextView<>(getContext());
        field.create(attributeProperties, workSpaceTableModel, fieldsWithRule);
        // Both ids must be set before the layout rules below, because those rules refer to the
        // views by id.
        field.setId(Utilities.generateViewId(name + "_buttonField"));

        imageButton = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
        imageButton.setId(Utilities.generateViewId(name + "_button"));
        final String fieldType = getFieldType();
        if (Utilities.isEmpty(fieldType)) {
            // GONE takes no room in the layout.
            imageButton.setVisibility(GONE);
        } else {
            final Drawable drawable = DrawableResolverHelper.resolveDrawable(getContext(), fieldType, "ic_", "");
            imageButton.setImageDrawable(drawable);
        }

        final int buttonSize = Utilities.dp2px(getContext(), 48);
        final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Both views align to the parent's bottom, so the button stays level with the last row of
        // a multi-row text field.
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);

        final int fieldWidth = initFieldWidth(attributeProperties);
        final RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(fieldWidth, LayoutParams.WRAP_CONTENT);
        fieldParams.addRule(ALIGN_PARENT_LEFT);
        fieldParams.addRule(ALIGN_PARENT_BOTTOM);

        if (fieldWidth == LayoutParams.MATCH_PARENT) {
            buttonParams.addRule(ALIGN_PARENT_RIGHT);
            // Only the field refers to the button here, never both ways, because RelativeLayout
            // rejects circular dependencies.
            fieldParams.addRule(LEFT_OF, imageButton.getId());
        } else {
            buttonParams.addRule(RIGHT_OF, field.getId());
        }

        addView(field, fieldParams);
        addView(imageButton, buttonParams);
    }


    @Override
    public void init(String fragmentTag) {
        // The text field gets the same tag, so its events go to the same fragment.
        mFragmentTag = fragmentTag;
        field.init(fragmentTag);
    }


    @Override
    public void dispose() {
        // The button's click listener is not touched here.
        field.dispose();
    }


    /**
     * @return the wrapped text field, which the mask logic validates and focuses
     */
    public AbstractFieldView<T> getFieldView() {
        return field;
    }


    public ImageButton getButton() {
        return imageButton;
    }


    @Override
    public AttributeMetaDataParcelable getAttributeProperties() {
        return attributeProperties;
    }


    @Override
    public List<String> getFieldsWithRule() {
        return mFieldsWithRule;
    }


    @Override
    public void setName(String name) {
        // Changes only this view's name, not the wrapped field's.
        this.name = name;
    }


    @Override
    public String getName() {
        return name;
    }


    @Override
    public void setBaseValue(T baseValue, FieldChangeReason fieldChangeReason) {
        field.setBaseValue(baseValue, fieldChangeReason);
    }


    @Override
    public T getBaseValue() {
        return field.getBaseValue();
    }


    @Override
    public void setValue(T value, FieldChangeReason fieldChangeReason) {
        field.setValue(value, fieldChangeReason);
    }


    @Override
    public T getValue() {
        return field.getValue();
    }


    @Override
    public ValidVO isValid(T value) {
        return field.isValid(value);
    }


    @Override
    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }


    @Override
    public boolean isEditable() {
        return field.isEditable();
    }


    @Override
    public boolean isChangedFromBaseValue() {
        return field.isChangedFromBaseValue();
    }
}

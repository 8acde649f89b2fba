/*
 * Describes a request to check field rules: the field view, its value when the event was built,
 * the fragment tag and what kind of change triggered it. AbstractFieldView builds it in
 * handleFieldRuleCheck().
 */
package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;

public class CheckFieldRuleEvent {

    private AbstractFieldView mView;
    private AbstractAttributeValueParcelable mValue;
    private final String            mFragmentTag;

    private ChangeType mChangeType;

    public CheckFieldRuleEvent(final AbstractFieldView view, final AbstractAttributeValueParcelable value, String fragmentTag, ChangeType type){
        mView = view;
        mValue = value;
        mFragmentTag = fragmentTag;
        mChangeType = type;

    }

    public AbstractFieldView getView() {
        return mView;
    }


    public AbstractAttributeValueParcelable getValue() {
        return mValue;
    }


    public String getFragmentTag() {
        return mFragmentTag;
    }

    public ChangeType getChangeType() {
        return mChangeType;
    }

    /**
     * AbstractFieldView uses ENTER when a field with rules loses focus.
     */
    public enum ChangeType {
        LOOKUP, CLICK, ENTER;
    }
}

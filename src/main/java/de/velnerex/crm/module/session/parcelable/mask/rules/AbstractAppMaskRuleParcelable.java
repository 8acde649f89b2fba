/*
 * Base type for the nodes of a mask rule tree: leaf rules that test one field, references to named
 * conditions, and containers that combine children. Jackson picks the concrete subclass from the
 * "_type" JSON property and binds fields directly, ignoring getters and setters; Android parceling
 * is left to each subclass.
 */
package de.velnerex.crm.module.session.parcelable.mask.rules;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.Map;

@JsonAutoDetect(creatorVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "_type")
@JsonSubTypes({@JsonSubTypes.Type(name = "rule", value = AppMaskRuleParcelable.class),
        @JsonSubTypes.Type(name = "condition", value = AppMaskConditionParcelable.class),
        @JsonSubTypes.Type(name = "container", value = AppMaskRuleContainerParcelable.class)})
public abstract class AbstractAppMaskRuleParcelable implements Parcelable{

    // Returns whether this node holds for the given attribute values; conditionResults supplies
    // the named conditions computed so far.
    public abstract boolean validate(AttributeContainerParcelable attributeContainerParcelable, Map<String, Boolean> conditionResults);
}

/*
 * Base type for task payloads, where Jackson picks the subclass from "_type"; only "OPTION_PANE"
 * is mapped.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(include = JsonTypeInfo.As.EXISTING_PROPERTY, use = JsonTypeInfo.Id.NAME, visible = true, property = "_type")
@JsonSubTypes({
        @JsonSubTypes.Type(name = "OPTION_PANE", value = OptionPaneTaskParcelable.class),
})
public abstract class AbstractTaskDataParcelable implements Parcelable {

    // Package-private, so only classes in this package can extend it.
    AbstractTaskDataParcelable() {
    }
}

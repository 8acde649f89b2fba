/*
 * Base type for client update tasks, which Jackson restores as one of five concrete subclasses
 * chosen by the "_type" value in the JSON, and which Android can pass in a Parcel.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * On read, Jackson takes the subclass from the existing "_type" property and keeps that property
 * visible; a name not listed below maps to no subclass.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.EXISTING_PROPERTY, use = JsonTypeInfo.Id.NAME, visible = true, property = "_type")
@JsonSubTypes({
        @JsonSubTypes.Type(name = "REFRESH_ENTITY", value = RefreshEntityClientUpdateTaskParcelable.class),
        @JsonSubTypes.Type(name = "OPEN_ENTITY", value = OpenEntityClientUpdateTaskParcelable.class),
        @JsonSubTypes.Type(name = "NEW_ENTITY", value = NewEntityClientUpdateTaskParcelable.class),
        @JsonSubTypes.Type(name = "OPEN_TASKLIST", value = OpenTaskListClientUpdateTaskParcelable.class),
        @JsonSubTypes.Type(name = "EXECUTE_SEARCH", value = ExecuteSearchClientUpdateTaskParcelable.class),
})
public abstract class AbstractClientUpdateTaskParcelable implements Parcelable {
}

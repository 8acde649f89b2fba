/*
 * Abstract base for workspace configuration objects whose concrete kind is chosen by the "_type"
 * property when Jackson reads JSON, where the value "GROUPWARE_LOCK" yields a
 * GroupwareLockConfigParcelable. Because the type info is an existing, visible property, the same
 * string is also stored in _type, and the base parcel methods write and read just that one field.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "_type", visible = true)
@JsonSubTypes( {
        @JsonSubTypes.Type(value = GroupwareLockConfigParcelable.class, name = "GROUPWARE_LOCK")
} )
public abstract class WorkSpaceConfigParcelable implements Parcelable {

    public String _type;

    public void readFromParcel(Parcel in) {
        _type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
    }
}

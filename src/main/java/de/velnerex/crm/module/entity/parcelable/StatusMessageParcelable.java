/*
 * The base status message: text, detail, severity and a _type discriminator. It can be sent both
 * as JSON and through a Parcel. When reading JSON, Jackson uses the existing _type property to
 * choose between this class and three subtypes. Parcel transport writes the four strings in a
 * fixed order in writeToParcel and reads them back in readFromParcel.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * With EXISTING_PROPERTY and visible set to true, Jackson uses the _type field's value to pick the
 * subtype and also sets that value on the object. Each class must therefore keep _type equal to
 * its registered name, for example "Default" here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "_type", include = JsonTypeInfo.As.EXISTING_PROPERTY,  visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value=StatusMessageParcelable.class, name="Default"),
        @JsonSubTypes.Type(value=LookupNotUniqueMessageParcelable.class, name="LookupNotUnique"),
        @JsonSubTypes.Type(value=DuplicateFieldValueMessageParcelable.class, name="DuplicateFieldValue"),
        @JsonSubTypes.Type(value=UpdateConflictMessageParcelable.class, name="UpdateConflict")
})
public class StatusMessageParcelable implements Parcelable {

    public String message;
    public String detailMessage;
    public String severity;
    public String _type;

    public StatusMessageParcelable() {
        this._type ="Default";
    }

    public StatusMessageParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<StatusMessageParcelable> CREATOR = new Creator<StatusMessageParcelable>() {
        @Override
        public StatusMessageParcelable createFromParcel(Parcel in) {
            return new StatusMessageParcelable(in);
        }

        @Override
        public StatusMessageParcelable[] newArray(int size) {
            return new StatusMessageParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        message = in.readString();
        detailMessage = in.readString();
        severity = in.readString();
        _type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(detailMessage);
        dest.writeString(severity);
        dest.writeString(_type);
    }
}

/*
 * A StatusMessageParcelable subtype whose _type is set to "DuplicateFieldValue", the name Jackson
 * uses to pick this class when it reads a status message from JSON. Its parcel form is just the
 * four strings of the base class.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("DuplicateFieldValue")
public class DuplicateFieldValueMessageParcelable extends StatusMessageParcelable {

    public DuplicateFieldValueMessageParcelable() {
        this._type = "DuplicateFieldValue";
    }

    public DuplicateFieldValueMessageParcelable(String severity, String message) {
        this.severity = severity;
        this.message = message;
        this._type = "DuplicateFieldValue";
    }

    /**
     * Unlike the other constructors, this one does not set _type. The value comes from the parcel,
     * so whatever _type was written is kept.
     */
    public DuplicateFieldValueMessageParcelable(Parcel in) {
        super(in);
    }

    public static final Creator<DuplicateFieldValueMessageParcelable> CREATOR = new Creator<DuplicateFieldValueMessageParcelable>() {
        @Override
        public DuplicateFieldValueMessageParcelable createFromParcel(Parcel in) {
            return new DuplicateFieldValueMessageParcelable(in);
        }

        @Override
        public DuplicateFieldValueMessageParcelable[] newArray(int size) {
            return new DuplicateFieldValueMessageParcelable[size];
        }
    };
}

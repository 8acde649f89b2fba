/*
 * A StatusMessageParcelable subtype tagged "LookupNotUnique" for Jackson's type lookup. The
 * message constructor always sets severity to ERROR, so a StatusParcelable that holds one reports
 * isValid as false.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("LookupNotUnique")
public class LookupNotUniqueMessageParcelable extends StatusMessageParcelable {

    public LookupNotUniqueMessageParcelable() {
        this._type ="LookupNotUnique";
    }

    public LookupNotUniqueMessageParcelable(String message) {
        this.severity = "ERROR";
        this.message = message;
        this._type ="LookupNotUnique";
    }

    /**
     * Restores all four base fields from the parcel, including _type and severity, instead of
     * setting them here.
     */
    public LookupNotUniqueMessageParcelable(Parcel in) {
        super(in);
    }

    public static final Creator<LookupNotUniqueMessageParcelable> CREATOR = new Creator<LookupNotUniqueMessageParcelable>() {
        @Override
        public LookupNotUniqueMessageParcelable createFromParcel(Parcel in) {
            return new LookupNotUniqueMessageParcelable(in);
        }

        @Override
        public LookupNotUniqueMessageParcelable[] newArray(int size) {
            return new LookupNotUniqueMessageParcelable[size];
        }
    };
}

/*
 * A StatusMessageParcelable subtype tagged "UpdateConflict", the name Jackson matches against
 * _type. When built from a message it always has severity ERROR, so it makes
 * StatusParcelable.isValid return false.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("UpdateConflict")
public class UpdateConflictMessageParcelable extends StatusMessageParcelable {

    public UpdateConflictMessageParcelable() {
        this._type = "UpdateConflict";
    }

    public UpdateConflictMessageParcelable(String message) {
        this.severity = "ERROR";
        this.message = message;
        this._type = "UpdateConflict";
    }

    /**
     * Leaves _type and severity to the values that the base writeToParcel put in the parcel.
     */
    public UpdateConflictMessageParcelable(Parcel in) {
        super(in);
    }

    public static final Creator<UpdateConflictMessageParcelable> CREATOR = new Creator<UpdateConflictMessageParcelable>() {
        @Override
        public UpdateConflictMessageParcelable createFromParcel(Parcel in) {
            return new UpdateConflictMessageParcelable(in);
        }

        @Override
        public UpdateConflictMessageParcelable[] newArray(int size) {
            return new UpdateConflictMessageParcelable[size];
        }
    };
}

/*
 * Payload for the EXECUTE_SEARCH update type: a search key in plainkey, a list of attribute values
 * as parameters, and the execute flag. The Parcel constructor and the Creator both go through
 * readFromParcel, which reads the string, the list and the flag byte in the order writeToParcel
 * writes them.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;

import java.util.ArrayList;

public class ExecuteSearchClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String plainkey;
    public ArrayList<AbstractAttributeValueParcelable> parameters;
    public boolean execute;

    public ExecuteSearchClientUpdateTaskParcelable() {
        super();
    }

    public ExecuteSearchClientUpdateTaskParcelable(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing instance can be refilled; it replaces parameters with a new list
     * before readList appends the parceled elements, so no old entries remain.
     */
    public void readFromParcel(final Parcel in) {
        plainkey = in.readString();
        parameters = new ArrayList<>();
        in.readList(parameters, ExecuteSearchClientUpdateTaskParcelable.class.getClassLoader());
        // One byte encodes execute: 1 reads as true, anything else as false.
        execute = in.readByte() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(plainkey);
        dest.writeList(parameters);
        dest.writeByte((byte) (execute ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<ExecuteSearchClientUpdateTaskParcelable> CREATOR = new Parcelable.Creator<ExecuteSearchClientUpdateTaskParcelable>() {

        @Override
        public ExecuteSearchClientUpdateTaskParcelable createFromParcel(final Parcel in) {
            return new ExecuteSearchClientUpdateTaskParcelable(in);
        }

        @Override
        public ExecuteSearchClientUpdateTaskParcelable[] newArray(final int size) {
            return new ExecuteSearchClientUpdateTaskParcelable[size];
        }
    };
}

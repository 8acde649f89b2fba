/*
 * Payload for the OPEN_TASKLIST update type, carrying only a task list type string as its single
 * Parcel value.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenTaskListClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String taskListType;

    public OpenTaskListClientUpdateTaskParcelable() {
        super();
    }

    public OpenTaskListClientUpdateTaskParcelable(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so the Parcel constructor and callers can fill an instance; it must stay in step with
     * writeToParcel, which writes exactly this one string, possibly null.
     */
    public void readFromParcel(final Parcel in) {
        taskListType = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(taskListType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<OpenTaskListClientUpdateTaskParcelable> CREATOR = new Parcelable.Creator<OpenTaskListClientUpdateTaskParcelable>() {

        @Override
        public OpenTaskListClientUpdateTaskParcelable createFromParcel(final Parcel in) {
            return new OpenTaskListClientUpdateTaskParcelable(in);
        }

        @Override
        public OpenTaskListClientUpdateTaskParcelable[] newArray(final int size) {
            return new OpenTaskListClientUpdateTaskParcelable[size];
        }
    };
}

/*
 * Sends a single valid flag through a Parcel as one byte. CREATOR calls the private constructor,
 * which hands the work to readFromParcel.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleParcelable implements Parcelable {


    public boolean valid;

    public ModuleParcelable() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ModuleParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ModuleParcelable> CREATOR = new Parcelable.Creator<ModuleParcelable>() {
        @Override
        public ModuleParcelable createFromParcel(Parcel source) {
            return new ModuleParcelable(source);
        }

        @Override
        public ModuleParcelable[] newArray(int size) {
            return new ModuleParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // True is written as 1 and false as 0, and readFromParcel treats only 1 as true.
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    private void readFromParcel(Parcel source) {
        valid = source.readByte() == 1;
    }
}

/*
 * Extends the work space config with one boolean, keepGroupwareLocked, and the no-argument
 * constructor sets the type to GROUPWARE_LOCK. Parcelling appends the flag as a single byte after
 * everything the parent writes. Reading runs the parent's readFromParcel first, so the byte is
 * taken from the same position.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

// Konfiguration für die Ergebnismenge bei der Überprüfung des Gruppenschutzes


public class GroupwareLockConfigParcelable extends WorkSpaceConfigParcelable {

    public boolean keepGroupwareLocked = true;

    public GroupwareLockConfigParcelable() {
        super();

        _type = "GROUPWARE_LOCK";
    }


    /**
     * Builds the object from the parcel. The field default of true is overwritten by the stored
     * byte, and this constructor does not assign GROUPWARE_LOCK itself.
     */
    public GroupwareLockConfigParcelable(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // Only a byte of exactly 1 gives true; 0 or any other value gives false.
        keepGroupwareLocked = in.readByte() == 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte( (byte) (keepGroupwareLocked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupwareLockConfigParcelable> CREATOR = new Creator<GroupwareLockConfigParcelable>() {
        @Override
        public GroupwareLockConfigParcelable createFromParcel(Parcel in) {
            return new GroupwareLockConfigParcelable(in);
        }

        @Override
        public GroupwareLockConfigParcelable[] newArray(int size) {
            return new GroupwareLockConfigParcelable[size];
        }
    };
}

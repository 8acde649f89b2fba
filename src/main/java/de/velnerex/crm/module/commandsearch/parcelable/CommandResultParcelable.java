/*
 * Wraps a list of command items for parceling. The list is written with writeList and read back
 * into a fresh ArrayList, so an instance built from a Parcel always has a non-null list.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommandResultParcelable implements Parcelable  {

    public ArrayList<CommandItemParcelable> commandItems;

    /**
     * Leaves commandItems null; LoadSearchItemsCommand assigns it directly.
     */
    public CommandResultParcelable() {
    }

    protected CommandResultParcelable(Parcel in) {
        commandItems = new ArrayList<>();
        in.readList(commandItems, CommandResultParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(commandItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommandResultParcelable> CREATOR = new Creator<CommandResultParcelable>() {
        @Override
        public CommandResultParcelable createFromParcel(Parcel in) {
            return new CommandResultParcelable(in);
        }

        @Override
        public CommandResultParcelable[] newArray(int size) {
            return new CommandResultParcelable[size];
        }
    };

}

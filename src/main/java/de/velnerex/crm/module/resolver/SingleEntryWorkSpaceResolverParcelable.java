/*
 * Parcelable resolver that loads a fixed set of records of one entity by primary key through a
 * LoadEntriesByPksCommand for the current fragment. The entity name and the PK list are parcelled
 * after the base state and restored in the same order.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.command.LoadEntriesByPksCommand;

import java.util.ArrayList;

public class SingleEntryWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<LoadEntriesByPksCommand> {

    public static final Parcelable.Creator<SingleEntryWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<SingleEntryWorkSpaceResolverParcelable>() {
        public SingleEntryWorkSpaceResolverParcelable createFromParcel(Parcel in) {
            return new SingleEntryWorkSpaceResolverParcelable(in);
        }

        public SingleEntryWorkSpaceResolverParcelable[] newArray(int size) {
            return new SingleEntryWorkSpaceResolverParcelable[size];
        }
    };

    public String mEntity;
    public ArrayList<String> mPks;

    public SingleEntryWorkSpaceResolverParcelable() {
    }

    private SingleEntryWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
        mEntity = in.readString();
        // readList adds into the list it is given, so a fresh empty list is created first.
        mPks = new ArrayList<>();
        in.readList(mPks, SingleEntryWorkSpaceResolverParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mEntity);
        dest.writeList(this.mPks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LoadEntriesByPksCommand getWorkSpaceCommand() {
        // A new command is built on each call from the current entity and PK list.
        return new LoadEntriesByPksCommand(mEntity, mPks, mFragmentTag);
    }
}

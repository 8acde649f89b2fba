/*
 * Parcelable resolver that turns stored write parameters and a target index into a
 * CreateNewEntryCommand for the current fragment. Callers fill the public fields after the
 * no-argument constructor. writeToParcel and the private parcel constructor carry the base state,
 * the index and the write parameter across recreation in the same order. getWorkSpaceCommand
 * builds a fresh command from them on each call.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.command.CreateNewEntryCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

public class CreateNewEntryInWorkSpaceResolver extends WorkSpaceResolverParcelable<CreateNewEntryCommand> {

    public static final Parcelable.Creator<CreateNewEntryInWorkSpaceResolver> CREATOR = new Parcelable.Creator<CreateNewEntryInWorkSpaceResolver>() {
        public CreateNewEntryInWorkSpaceResolver createFromParcel(Parcel in) {
            return new CreateNewEntryInWorkSpaceResolver(in);
        }

        public CreateNewEntryInWorkSpaceResolver[] newArray(int size) {
            return new CreateNewEntryInWorkSpaceResolver[size];
        }
    };

    public WorkSpaceWriteParameterParcelable mWorkSpaceWriteParam;
    /**
     * Position handed to CreateNewEntryCommand; it stays 0 unless the caller sets it.
     */
    public int mIndexOfNewEntry;

    public CreateNewEntryInWorkSpaceResolver() {
    }

    /**
     * Read order must mirror writeToParcel: base fields first, then the index, then the write parameter.
     */
    private CreateNewEntryInWorkSpaceResolver(Parcel in) {
        // mWorkSpaceWriteParam is written and read last, so after recreation from a parcel it is
        // available when the command is built.
        super.readParcel(in);
        this.mIndexOfNewEntry = in.readInt();
        this.mWorkSpaceWriteParam = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mIndexOfNewEntry);
        dest.writeParcelable(mWorkSpaceWriteParam, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CreateNewEntryCommand getWorkSpaceCommand() {
        // A new command is built on each call, so changes to the public fields made after one call
        // show up in the next.
        return new CreateNewEntryCommand(mWorkSpaceWriteParam, mIndexOfNewEntry, mFragmentTag);
    }
}

/*
 * Parcelable resolver that keeps one workspace write parameter and turns it into a
 * GetDoubletsCommand for the current fragment. The parameter comes from the public constructor or,
 * after recreation, from the parcel, where it follows the base state. getWorkSpaceCommand builds a
 * new command from it and the base fragment tag on each call.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.command.GetDoubletsCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

import java.util.Observable;

public class DoubletsWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<GetDoubletsCommand> {

    public static final Parcelable.Creator<DoubletsWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<DoubletsWorkSpaceResolverParcelable>() {
        public DoubletsWorkSpaceResolverParcelable createFromParcel(Parcel pc) {
            return new DoubletsWorkSpaceResolverParcelable(pc);
        }

        public DoubletsWorkSpaceResolverParcelable[] newArray(int size) {
            return new DoubletsWorkSpaceResolverParcelable[size];
        }
    };

    private WorkSpaceWriteParameterParcelable mWorkSpaceWriteParameter;

    public DoubletsWorkSpaceResolverParcelable(WorkSpaceWriteParameterParcelable workSpaceWriteParameterParcelable) {
        mWorkSpaceWriteParameter = workSpaceWriteParameterParcelable;
    }

    /**
     * The write parameter is restored from the parcel after the base state.
     */
    private DoubletsWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
        mWorkSpaceWriteParameter = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state because the parcel constructor reads it at that point;
        // swapping the two would shift every later read.
        dest.writeParcelable(mWorkSpaceWriteParameter, flags);
    }

    @Override
    public GetDoubletsCommand getWorkSpaceCommand() {
        return new GetDoubletsCommand(mWorkSpaceWriteParameter, mFragmentTag);
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}

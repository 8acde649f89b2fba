/*
 * Groups a result config, workspace metadata, one attribute container entry and an optional
 * workspace config on top of the fragment-finding state from the superclass. Parceling writes the
 * superclass state first and then config, metaData, entry and workSpaceConfig, and the Parcel
 * constructor reads them back in the same order, so any new field must be added at the same
 * position in both.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;

public class WorkSpaceWriteParameterParcelable extends FragmentFinderParcelable {

    public ResultConfigParcelable config;
    public WorkSpaceMetaDataParcelable metaData;
    public AttributeContainerParcelable entry;
    public WorkSpaceConfigParcelable workSpaceConfig;

    public WorkSpaceWriteParameterParcelable() {
        super();
    }

    /**
     * Leaves workSpaceConfig null, which parcels and restores as null.
     */
    public WorkSpaceWriteParameterParcelable(ResultConfigParcelable config, WorkSpaceMetaDataParcelable metaData, AttributeContainerParcelable entry) {
        super();
        this.config = config;
        this.entry = entry;
        this.metaData = metaData;
    }

    protected WorkSpaceWriteParameterParcelable(Parcel in) {
        super(in);
        config = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
        metaData = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
        entry = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
        // workSpaceConfig is declared with the abstract type, so restoring relies on the concrete
        // class name written by writeParcelable to find the subclass's CREATOR.
        workSpaceConfig = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
    }

    public static final Parcelable.Creator<WorkSpaceWriteParameterParcelable> CREATOR = new Creator<WorkSpaceWriteParameterParcelable>() {
        @Override
        public WorkSpaceWriteParameterParcelable createFromParcel(Parcel in) {
            return new WorkSpaceWriteParameterParcelable(in);
        }

        @Override
        public WorkSpaceWriteParameterParcelable[] newArray(int size) {
            return new WorkSpaceWriteParameterParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(config, flags);
        dest.writeParcelable(metaData, flags);
        dest.writeParcelable(entry, flags);
        dest.writeParcelable(workSpaceConfig, flags);
    }

}

/*
 * Wraps a workspace result: metadata, a JSON data container with the rows, the result config and a
 * script result container. It converts to and from WorkSpaceParcelable, whose constructor takes
 * this type, by passing references, so both sides share the same row list. Parceling writes
 * metaData, config, data and scriptResultContainer in that order, unlike the field order, and the
 * Parcel constructor reads the same sequence.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.bpm.script.ScriptResultContainerParcelable;

public class WorkSpaceResultContainerParcelable implements Parcelable {
    public WorkSpaceMetaDataParcelable metaData;
    public JsonDataContainerParcelable data;
    public ResultConfigParcelable config;
    public ScriptResultContainerParcelable scriptResultContainer;

    public WorkSpaceResultContainerParcelable() {
    }

    /**
     * Builds a fresh data container around the workspace's own elements list;
     * scriptResultContainer stays null, and status, the current entry and the lookup fields are
     * not carried over.
     */
    public WorkSpaceResultContainerParcelable(WorkSpaceParcelable workspace) {
        this.metaData = workspace.metaData;
        this.config = workspace.config;
        this.data = new JsonDataContainerParcelable();
        this.data.rows = workspace.elements;
    }

    protected WorkSpaceResultContainerParcelable(Parcel in) {
        metaData = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
        config = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
        data = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
        // Each nested object is restored through its own CREATOR, found from the class name
        // writeParcelable stored; fields written as null come back as null.
        scriptResultContainer = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(metaData, flags);
        dest.writeParcelable(config, flags);
        dest.writeParcelable(data, flags);
        dest.writeParcelable(scriptResultContainer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkSpaceResultContainerParcelable> CREATOR = new Creator<WorkSpaceResultContainerParcelable>() {
        @Override
        public WorkSpaceResultContainerParcelable createFromParcel(Parcel in) {
            return new WorkSpaceResultContainerParcelable(in);
        }

        @Override
        public WorkSpaceResultContainerParcelable[] newArray(int size) {
            return new WorkSpaceResultContainerParcelable[size];
        }
    };
}

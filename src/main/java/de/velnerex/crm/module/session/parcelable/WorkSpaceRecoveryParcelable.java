/*
 * Pairs a stored workspace's old metadata and primary keys with the id the server assigns during
 * session recovery. Entries built from a local workspace start with newId null, and the response
 * fills it in. RecoverSessionCommand then moves the references from oldMetaData.id to newId. The
 * parcel order is newId, metadata, keys, which differs from the field order.
 */
package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

public class WorkSpaceRecoveryParcelable implements Parcelable {

    public WorkSpaceMetaDataParcelable oldMetaData;
    public String newId;
    public ArrayList<String> pks;

    public WorkSpaceRecoveryParcelable() {
        // plain JSON parcel-IO constructor
    }

    public WorkSpaceRecoveryParcelable(WorkSpaceParcelable workSpaceParcelable) {
        oldMetaData = workSpaceParcelable.metaData;
        newId = null;
        // The keys are resolved from the workspace at construction time, so later changes to the
        // workspace are not reflected.
        pks = WorkSpaceLogicController.resolvePks(workSpaceParcelable);
    }

    protected WorkSpaceRecoveryParcelable(Parcel in) {
        // Reads in write order (newId, oldMetaData, pks); reordering either side would misread the
        // parcel.
        newId = in.readString();
        oldMetaData = in.readParcelable(WorkSpaceRecoveryParcelable.class.getClassLoader());
        pks = new ArrayList<>();
        in.readList(pks, WorkSpaceRecoveryParcelable.class.getClassLoader());
    }

    public static final Creator<WorkSpaceRecoveryParcelable> CREATOR = new Creator<WorkSpaceRecoveryParcelable>() {
        @Override
        public WorkSpaceRecoveryParcelable createFromParcel(Parcel in) {
            return new WorkSpaceRecoveryParcelable(in);
        }

        @Override
        public WorkSpaceRecoveryParcelable[] newArray(int size) {
            return new WorkSpaceRecoveryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newId);
        dest.writeParcelable(oldMetaData, flags);
        dest.writeList(pks);
    }
}

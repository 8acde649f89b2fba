/*
 * Query parameter for loading a workspace that depends on a master workspace. It names the
 * master's entity, the pk of the master's current record, the relation to follow and the master's
 * metadata. It is built from a live master workspace, and the query type DEPENDENT_WS is handed to
 * QueryParcelable.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class DependentWorkSpaceQueryParameterParcelable extends QueryParcelable {
    public String masterEntity;
    public String masterPk;
    public String relation;

    public WorkSpaceMetaDataParcelable masterWorkSpaceMetaData;

    public DependentWorkSpaceQueryParameterParcelable() {
        super();
    }

    /**
     * masterWorkSpace needs non-null metaData and mCurrentEntry. The pk (for a draft of a stored
     * record, that record's pk) is taken once here, so a later change of entry is not followed.
     */
    public DependentWorkSpaceQueryParameterParcelable(WorkSpaceParcelable masterWorkSpace, String relation) {
        super("DEPENDENT_WS");
        masterEntity = masterWorkSpace.metaData.entity;
        // Example: if the current entry is a DraftParcelable with baseAC "42", masterPk is "42"
        // even though the draft's own pk differs. A draft with baseAC null, or a plain entry,
        // contributes its own pk.
        masterPk = masterWorkSpace.mCurrentEntry instanceof DraftParcelable && ((DraftParcelable) masterWorkSpace.mCurrentEntry).baseAC != null ? ((DraftParcelable) masterWorkSpace.mCurrentEntry).baseAC : masterWorkSpace.mCurrentEntry.pk;
        this.relation = relation;
        masterWorkSpaceMetaData = masterWorkSpace.metaData;
    }

    protected DependentWorkSpaceQueryParameterParcelable(Parcel in) {
        // Superclass fields come first, then the four fields here, mirroring writeToParcel; both
        // sides must change together.
        super(in);
        masterEntity = in.readString();
        masterPk = in.readString();
        relation = in.readString();
        masterWorkSpaceMetaData = in.readParcelable(DependentWorkSpaceQueryParameterParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(masterEntity);
        dest.writeString(masterPk);
        dest.writeString(relation);
        dest.writeParcelable(masterWorkSpaceMetaData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DependentWorkSpaceQueryParameterParcelable> CREATOR = new Parcelable.Creator<DependentWorkSpaceQueryParameterParcelable>() {
        @Override
        public DependentWorkSpaceQueryParameterParcelable createFromParcel(Parcel in) {
            return new DependentWorkSpaceQueryParameterParcelable(in);
        }

        @Override
        public DependentWorkSpaceQueryParameterParcelable[] newArray(int size) {
            return new DependentWorkSpaceQueryParameterParcelable[size];
        }
    };
}

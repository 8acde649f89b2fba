/*
 * Extends the board parameters with containerId, entityName, workSpaceId and a pks list. On write
 * the base fields go first via super.writeToParcel, and on read the overridden readFromParcel
 * calls super first. Both streams therefore start with the three base strings, followed by three
 * strings and the list.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EntityBoardParamsParcelable extends BoardParamsParcelable {
    public String containerId;
    public String entityName;
    public String workSpaceId;
    public List<String> pks;

    public EntityBoardParamsParcelable() {
    }

    public EntityBoardParamsParcelable(String containerId, String pk, String entityName, String workSpaceId, String sessionToken) {
        // Fixes _type to "WORKSPACE" and boardType to "ENTITY_BOARD" for every instance built this
        // way.
        super("WORKSPACE", "ENTITY_BOARD", sessionToken);
        this.containerId = containerId;
        this.entityName = entityName;
        this.workSpaceId = workSpaceId;
        // Arrays.asList gives a fixed-size one-element list, so add or remove on it throws
        // UnsupportedOperationException until it is replaced, for example by unparcelling, which
        // yields an ArrayList.
        this.pks = Arrays.asList(pk);
    }

    private EntityBoardParamsParcelable(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(containerId);
        dest.writeString(entityName);
        dest.writeString(workSpaceId);
        dest.writeList(pks);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        containerId = in.readString();
        entityName = in.readString();
        workSpaceId = in.readString();
        pks = new ArrayList<>();
        in.readList(pks, EntityMetaDataListParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntityBoardParamsParcelable> CREATOR = new Creator<EntityBoardParamsParcelable>() {
        @Override
        public EntityBoardParamsParcelable createFromParcel(Parcel in) {
            return new EntityBoardParamsParcelable(in);
        }

        @Override
        public EntityBoardParamsParcelable[] newArray(int size) {
            return new EntityBoardParamsParcelable[size];
        }
    };
}

/*
 * Describes one link in a chain of workspace dependencies, with an id, entity, relation and pk
 * plus an optional parent that forms the next link. Parceling writes the four strings and then the
 * parent, which writes its own parent in turn, so the whole chain is stored and restored
 * recursively. dispose walks the chain the same way.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class WorkspaceDependencyParcelable implements Parcelable {

    public String id;
    public String entity;
    public String relation;
    public String pk;

    public WorkspaceDependencyParcelable parent;

    public WorkspaceDependencyParcelable() {
    }

    protected WorkspaceDependencyParcelable(Parcel in) {
        id = in.readString();
        entity = in.readString();
        relation = in.readString();
        pk = in.readString();
        parent = in.readParcelable(WorkspaceDependencyParcelable.class.getClassLoader());
    }

    public static final Creator<WorkspaceDependencyParcelable> CREATOR = new Creator<WorkspaceDependencyParcelable>() {
        @Override
        public WorkspaceDependencyParcelable createFromParcel(Parcel in) {
            return new WorkspaceDependencyParcelable(in);
        }

        @Override
        public WorkspaceDependencyParcelable[] newArray(int size) {
            return new WorkspaceDependencyParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(entity);
        dest.writeString(relation);
        dest.writeString(pk);
        dest.writeParcelable(parent, flags);
    }

    @JsonIgnore
    public void dispose() {
        if (parent != null) {
            parent.dispose();
            parent = null;
        }
    }
}

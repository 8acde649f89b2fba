/*
 * Holds the state of a workspace table view: auto-open flag, dependent context, fragment tag,
 * display name, selected index, drawable id, entity, a context workspace resolver and an entry
 * property cache. The parcel stores these in a fixed order in which displayName precedes
 * fragmentTag, and the Parcel constructor reads them in that same order, so both must be edited
 * together. dispose releases the resolver and the context.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.core.cache.PropertyCacheContainerParcelable;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;

public class WorkSpaceTableModelParcelable implements Parcelable {

    public boolean isAutoOpen;
    public DependentContextListParcelable context;
    public String fragmentTag;
    public String displayName;
    public int selectedIndex;
    public String drawableId;
    public String entity;

    //Contextual contextWorkSpace and resolver
    public WorkSpaceResolverParcelable mContextWorkSpaceResolver;

    /**
     * Starts non-null for new instances; the Parcel constructor replaces it with whatever was
     * parceled, which is null if null was written.
     */
    public PropertyCacheContainerParcelable entryCacheContainer = new PropertyCacheContainerParcelable();

    public WorkSpaceTableModelParcelable() {
        super();
    }

    protected WorkSpaceTableModelParcelable(Parcel in) {
        isAutoOpen = in.readByte() == 1;
        context = in.readParcelable(WorkSpaceTableModelParcelable.class.getClassLoader());
        displayName = in.readString();
        fragmentTag = in.readString();
        // No sentinel is set for selectedIndex in the constructors, so a new instance starts at 0.
        selectedIndex = in.readInt();
        drawableId = in.readString();
        entity = in.readString();
        mContextWorkSpaceResolver = in.readParcelable(WorkSpaceTableModelParcelable.class.getClassLoader());
        entryCacheContainer = in.readParcelable(WorkSpaceTableModelParcelable.class.getClassLoader());
    }

    public static final Parcelable.Creator<WorkSpaceTableModelParcelable> CREATOR = new Creator<WorkSpaceTableModelParcelable>() {
        @Override
        public WorkSpaceTableModelParcelable createFromParcel(Parcel in) {
            return new WorkSpaceTableModelParcelable(in);
        }

        @Override
        public WorkSpaceTableModelParcelable[] newArray(int size) {
            return new WorkSpaceTableModelParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isAutoOpen ? 1 : 0));
        dest.writeParcelable(context, flags);
        dest.writeString(displayName);
        dest.writeString(fragmentTag);
        dest.writeInt(selectedIndex);
        dest.writeString(drawableId);
        dest.writeString(entity);
        dest.writeParcelable(mContextWorkSpaceResolver, flags);
        dest.writeParcelable(entryCacheContainer, flags);
    }

    @JsonIgnore
    public void dispose() {
        // The resolver is disposed before the reference is dropped so its own cleanup runs;
        // afterwards both references are null and a second call does nothing.
        if (mContextWorkSpaceResolver != null) {
            mContextWorkSpaceResolver.dispose();
            mContextWorkSpaceResolver = null;
        }

        if (context != null) {
            context = null;
        }
    }

}

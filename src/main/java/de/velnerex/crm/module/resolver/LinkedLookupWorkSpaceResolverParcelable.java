/*
 * Parcelable resolver for a linked lookup that holds the attribute metadata plus the lookup PK and
 * its parent PK. It turns them into a LoadLinkedLookupWorkSpaceCommand for the current fragment.
 * Callers set the public fields after the no-argument constructor. writeToParcel and the parcel
 * constructor carry them in the order metadata, lookup PK, parent PK.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.command.LoadLinkedLookupWorkSpaceCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class LinkedLookupWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<LoadLinkedLookupWorkSpaceCommand> {

    public static final Parcelable.Creator<LinkedLookupWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<LinkedLookupWorkSpaceResolverParcelable>() {
        public LinkedLookupWorkSpaceResolverParcelable createFromParcel(Parcel in) {
            return new LinkedLookupWorkSpaceResolverParcelable(in);
        }

        public LinkedLookupWorkSpaceResolverParcelable[] newArray(int size) {
            return new LinkedLookupWorkSpaceResolverParcelable[size];
        }
    };

    public AttributeMetaDataParcelable mAttributeMetaDataParcelable;
    public String mLookupPk;
    public String mLookupParentPk;

    public LinkedLookupWorkSpaceResolverParcelable() {
    }

    private LinkedLookupWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
        this.mAttributeMetaDataParcelable = in.readParcelable(LinkedLookupWorkSpaceResolverParcelable.class.getClassLoader());
        this.mLookupPk = in.readString();
        this.mLookupParentPk = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base display and entity names come from the attribute metadata just before the base
        // state is written, which requires the metadata to be set.
        mDisplayName = mAttributeMetaDataParcelable.displayName;
        mEntityName = mAttributeMetaDataParcelable.entityName;
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mAttributeMetaDataParcelable, flags);
        dest.writeString(mLookupPk);
        dest.writeString(mLookupParentPk);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LoadLinkedLookupWorkSpaceCommand getWorkSpaceCommand() {
        // The parent PK goes first in this constructor, ahead of the metadata and the lookup PK.
        return new LoadLinkedLookupWorkSpaceCommand(mLookupParentPk, mAttributeMetaDataParcelable, mLookupPk, mFragmentTag);
    }

}

/*
 * Carries the target of a dependent file upload (file and folder name, workspace, master entity
 * and key, relation, and tag) as seven nullable strings that can pass between Android components
 * as a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must always change together.
 */
package de.velnerex.crm.module.fileUpload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding the target information of a dependent file upload.
 */
public class UploadDependentFileParcelable implements Parcelable
{
    public String fileName;
    public String folderName;
    public String workSpaceId;
    public String masterEntity;
    public String masterPk;
    public String relation;
    public String tag;
    /**
     * Android uses CREATOR to rebuild instances and arrays of them from a parcel; without it,
     * unparcelling this type fails.
     */
    public static final Creator<UploadDependentFileParcelable> CREATOR = new Creator<UploadDependentFileParcelable>()
    {
        @Override
        public UploadDependentFileParcelable createFromParcel(Parcel in)
        {
            return new UploadDependentFileParcelable(in);
        }

        @Override
        public UploadDependentFileParcelable[] newArray(int size)
        {
            return new UploadDependentFileParcelable[size];
        }
    };

    public UploadDependentFileParcelable()
    {
        super();
    }

    /**
     * fileName and folderName are left null here and must be assigned directly when they are
     * needed.
     */
    public UploadDependentFileParcelable(final String workSpaceId, final String masterEntity, final String masterPk, final String relation, final String tag)
    {
        super();
        this.workSpaceId = workSpaceId;
        this.masterEntity = masterEntity;
        this.masterPk = masterPk;
        this.relation = relation;
        this.tag = tag;
    }

    @Override
    public int describeContents()
    {
        // There are no file descriptors among the fields, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeString accepts null, so unset fields survive the round trip as null.
        dest.writeString(this.fileName);
        dest.writeString(this.folderName);
        dest.writeString(this.workSpaceId);
        dest.writeString(this.masterEntity);
        dest.writeString(this.masterPk);
        dest.writeString(this.relation);
        dest.writeString(this.tag);
    }

    /**
     * Reads back in writeToParcel's order; a mismatch would silently shift values into the wrong
     * fields.
     */
    public UploadDependentFileParcelable(Parcel in)
    {
        this.fileName = in.readString();
        this.folderName = in.readString();
        this.workSpaceId = in.readString();
        this.masterEntity = in.readString();
        this.masterPk = in.readString();
        this.relation = in.readString();
        this.tag = in.readString();
    }
}

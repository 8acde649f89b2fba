/*
 * Describes a file by its size, name, document key and update timestamp, and moves it through a
 * Parcel. The timestamp travels as epoch milliseconds in a long.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.util.Calendar;

public class FileMetaDataParcelable implements Parcelable {

    public long size;
    public String name;
    public String documentPk;
    public Timestamp updateDate;

    public FileMetaDataParcelable() {
    }

    protected FileMetaDataParcelable(Parcel in) {
        size = in.readLong();
        name = in.readString();
        documentPk = in.readString();
        // The restored Timestamp is whatever writeToParcel stored, which is already cut to whole
        // seconds.
        updateDate = new Timestamp(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(documentPk);
        // The milliseconds are zeroed before writing, so an updateDate of 12:00:05.789 is sent as
        // 12:00:05.000. A round trip therefore loses sub-second precision. updateDate must be
        // non-null here, because getTime is called on it.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(updateDate.getTime());
        c.set(Calendar.MILLISECOND, 0);
        dest.writeLong(c.getTime().getTime());
    }

    public static final Creator<FileMetaDataParcelable> CREATOR = new Creator<FileMetaDataParcelable>() {
        @Override
        public FileMetaDataParcelable createFromParcel(Parcel in) {
            return new FileMetaDataParcelable(in);
        }

        @Override
        public FileMetaDataParcelable[] newArray(int size) {
            return new FileMetaDataParcelable[size];
        }
    };
}

/*
 * Describes one field within a mask column. _type controls how AppMaskParcelable collects
 * attribute names: "Field" contributes attributeName, "Location" contributes latField then
 * lngField. All eight values are parcelled in the declaration order, and the private constructor
 * reads them back in the same sequence.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppMaskFieldParcelable implements Parcelable {

    public String _type;
    public String title;
    public String attributeName;
    /**
     * The "DEFAULT" value applies when the object is built without the parcel constructor and
     * nothing sets type.
     */
    public String type = "DEFAULT";
    public int heightFactor;
    public ArrayList<String> boardIds;
    public String latField;
    public String lngField;

    public AppMaskFieldParcelable() {
        // plain JSON parcel-IO constructor
    }

    private AppMaskFieldParcelable(Parcel in) {
        _type = in.readString();
        title = in.readString();
        attributeName = in.readString();
        // Overwrites the default with whatever was written, including null.
        type = in.readString();
        heightFactor = in.readInt();
        boardIds = new ArrayList<>();
        in.readList(boardIds, AppMaskFieldParcelable.class.getClassLoader());
        latField = in.readString();
        lngField = in.readString();
    }

    public static final Creator<AppMaskFieldParcelable> CREATOR = new Creator<AppMaskFieldParcelable>() {
        @Override
        public AppMaskFieldParcelable createFromParcel(Parcel in) {
            return new AppMaskFieldParcelable(in);
        }

        @Override
        public AppMaskFieldParcelable[] newArray(int size) {
            return new AppMaskFieldParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeString(title);
        dest.writeString(attributeName);
        dest.writeString(type);
        dest.writeInt(heightFactor);
        dest.writeList(boardIds);
        dest.writeString(latField);
        dest.writeString(lngField);
    }
}

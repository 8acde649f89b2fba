/*
 * Describes one column of a mask layout: a title, a vertical position, a width and the fields it
 * holds. The parcel order is title, verticalPos, width, fields, and the parcel constructor mirrors
 * it exactly. Changing one side without the other would shift every later value.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppMaskColumnParcelable implements Parcelable {

    public String title;
    public int verticalPos;
    public double width;

    public ArrayList<AppMaskFieldParcelable> fields;

    public AppMaskColumnParcelable() {
        // plain JSON parcel-IO constructor
    }

    private AppMaskColumnParcelable(Parcel in) {
        title = in.readString();
        verticalPos = in.readInt();
        width = in.readDouble();
        fields = new ArrayList<>();
        // The fields are read into a new list, using this class's loader to rebuild the field
        // elements.
        in.readList(fields, AppMaskColumnParcelable.class.getClassLoader());
    }

    public static final Creator<AppMaskColumnParcelable> CREATOR = new Creator<AppMaskColumnParcelable>() {
        @Override
        public AppMaskColumnParcelable createFromParcel(Parcel in) {
            return new AppMaskColumnParcelable(in);
        }

        @Override
        public AppMaskColumnParcelable[] newArray(int size) {
            return new AppMaskColumnParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(verticalPos);
        dest.writeDouble(width);
        dest.writeList(fields);
    }
}

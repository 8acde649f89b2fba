/*
 * Groups the columns inside a mask tab. Its only state is the column list, which is parcelled as a
 * single list.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppMaskGroupParcelable implements Parcelable {

    public ArrayList<AppMaskColumnParcelable> columns;

    public AppMaskGroupParcelable() {
        // plain JSON parcel-IO constructor
    }

    private AppMaskGroupParcelable(Parcel in) {
        columns = new ArrayList<>();
        // Rebuilt as a fresh list; this class's loader resolves the column type.
        in.readList(columns, AppMaskGroupParcelable.class.getClassLoader());
    }

    public static final Creator<AppMaskGroupParcelable> CREATOR = new Creator<AppMaskGroupParcelable>() {
        @Override
        public AppMaskGroupParcelable createFromParcel(Parcel in) {
            return new AppMaskGroupParcelable(in);
        }

        @Override
        public AppMaskGroupParcelable[] newArray(int size) {
            return new AppMaskGroupParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(columns);
    }
}

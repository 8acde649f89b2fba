/*
 * One tab of a mask, holding a title and its groups. It is parcelled as the title followed by the
 * group list, and the parcel constructor reads them back in that order.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppMaskTabParcelable implements Parcelable {

    public String title;
    public ArrayList<AppMaskGroupParcelable> groups;

    public AppMaskTabParcelable() {
        // plain JSON parcel-IO constructor
    }

    private AppMaskTabParcelable(Parcel in) {
        title = in.readString();
        groups = new ArrayList<>();
        // The groups are read into a new list, using this class's loader to rebuild the group
        // elements.
        in.readList(groups, AppMaskTabParcelable.class.getClassLoader());
    }

    public static final Creator<AppMaskTabParcelable> CREATOR = new Creator<AppMaskTabParcelable>() {
        @Override
        public AppMaskTabParcelable createFromParcel(Parcel in) {
            return new AppMaskTabParcelable(in);
        }

        @Override
        public AppMaskTabParcelable[] newArray(int size) {
            return new AppMaskTabParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(groups);
    }
}

/*
 * Holds a phase list, a second list of root phases and a visibility flag, and copies them into and
 * out of an Android Parcel. The Parcel constructor must read values in exactly the order
 * writeToParcel writes them: phases, rootPhases, then the flag byte.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BpmnPhaseContainerParcelable implements Parcelable {

    public boolean isVisible;

    public ArrayList<BpmnPhaseItemParcelable> phases;

    public ArrayList<BpmnPhaseItemParcelable> rootPhases;


    public BpmnPhaseContainerParcelable() {
        super();
    }

    protected BpmnPhaseContainerParcelable(final Parcel in) {
        // readList appends into the list it is given, so each list is created before it is filled;
        // the class loader lets the framework recreate the element objects.
        phases = new ArrayList<BpmnPhaseItemParcelable>();
        in.readList(phases, BpmnPhaseContainerParcelable.class.getClassLoader());
        rootPhases = new ArrayList<BpmnPhaseItemParcelable>();
        in.readList(rootPhases, BpmnPhaseContainerParcelable.class.getClassLoader());
        // One byte holds the flag: 1 reads as true, any other value as false.
        isVisible = in.readByte() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(phases);
        dest.writeList(rootPhases);
        dest.writeByte((byte) (isVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero reports no special contents, such as file descriptors, in the written data.
        return 0;
    }

    public static final Parcelable.Creator<BpmnPhaseContainerParcelable> CREATOR = new Parcelable.Creator<BpmnPhaseContainerParcelable>() {

        @Override
        public BpmnPhaseContainerParcelable createFromParcel(final Parcel in) {
            return new BpmnPhaseContainerParcelable(in);
        }

        @Override
        public BpmnPhaseContainerParcelable[] newArray(final int size) {
            return new BpmnPhaseContainerParcelable[size];
        }
    };
}

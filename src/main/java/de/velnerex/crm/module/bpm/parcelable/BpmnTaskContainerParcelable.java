/*
 * Bundles a task's metadata, its phase container and a typed payload, and parcels all three as
 * nested Parcelables in that fixed order. T is limited to AbstractTaskDataParcelable subclasses,
 * but the Creator is raw, so a recreated container carries no type argument.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class BpmnTaskContainerParcelable<T extends AbstractTaskDataParcelable> implements Parcelable {

    public BpmnTaskMetaDataParcelable metaData;
    public BpmnPhaseContainerParcelable phases;

    public T taskData;


    public BpmnTaskContainerParcelable() {
        super();
    }

    protected BpmnTaskContainerParcelable(final Parcel in) {
        // Each readParcelable uses this package's class loader so the framework can find the
        // nested classes' CREATOR fields; a field written as null reads back as null.
        metaData = in.readParcelable(AbstractTaskDataParcelable.class.getClassLoader());
        phases = in.readParcelable(AbstractTaskDataParcelable.class.getClassLoader());
        taskData = in.readParcelable(AbstractTaskDataParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(metaData, flags);
        dest.writeParcelable(phases, flags);
        dest.writeParcelable(taskData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BpmnTaskContainerParcelable> CREATOR = new Parcelable.Creator<BpmnTaskContainerParcelable>() {

        @Override
        public BpmnTaskContainerParcelable createFromParcel(final Parcel in) {
            return new BpmnTaskContainerParcelable(in);
        }

        @Override
        public BpmnTaskContainerParcelable[] newArray(final int size) {
            return new BpmnTaskContainerParcelable[size];
        }
    };
}

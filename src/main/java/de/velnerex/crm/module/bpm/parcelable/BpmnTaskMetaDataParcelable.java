/*
 * Carries a task's id, TaskType, display texts, process and instance ids with those of the root
 * process, and whether cancelling is offered. writeToParcel writes every field and the protected
 * constructor reads them back in the same sequence; adding a field to only one side shifts every
 * later value.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.bpm.TaskType;

public class BpmnTaskMetaDataParcelable implements Parcelable {

    public String id;
    public TaskType taskType;

    public String title;
    public String description;

    public String tooltip;

    public String processId;
    public String instanceId;
    public String rootProcessId;
    public String rootInstanceId;

    public boolean isCancelAvailable;


    public BpmnTaskMetaDataParcelable() {
        super();
    }

    protected BpmnTaskMetaDataParcelable(final Parcel in) {
        id = in.readString();
        // The type travels as its enum name: valueOf rejects an unknown name, and a null taskType
        // makes name() throw while writing.
        taskType = TaskType.valueOf(in.readString());
        title = in.readString();
        description = in.readString();
        tooltip = in.readString();
        processId = in.readString();
        instanceId = in.readString();
        rootProcessId = in.readString();
        rootInstanceId = in.readString();
        // The flag comes last because it is written last, as one byte where 1 means true.
        isCancelAvailable = in.readByte() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(taskType.name());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(tooltip);
        dest.writeString(processId);
        dest.writeString(instanceId);
        dest.writeString(rootProcessId);
        dest.writeString(rootInstanceId);
        dest.writeByte((byte) (isCancelAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BpmnTaskMetaDataParcelable> CREATOR = new Parcelable.Creator<BpmnTaskMetaDataParcelable>() {

        @Override
        public BpmnTaskMetaDataParcelable createFromParcel(final Parcel in) {
            return new BpmnTaskMetaDataParcelable(in);
        }

        @Override
        public BpmnTaskMetaDataParcelable[] newArray(final int size) {
            return new BpmnTaskMetaDataParcelable[size];
        }
    };
}

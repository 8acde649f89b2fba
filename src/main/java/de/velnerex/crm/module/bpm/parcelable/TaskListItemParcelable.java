/*
 * Holds one task entry of a task list and passes it between Android components in a Parcel, while
 * also acting as a list row through the DependentContextListViewItem methods. The Parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them, so the two
 * must change together. metaInfo is written after a presence byte and wrapped in
 * MapStringObjectParcelable. equals and hashCode use only id and taskType, and dateToSort turns
 * the date text into a Date for ordering.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.parcelable.MapStringObjectParcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class TaskListItemParcelable implements DependentContextListViewItem
{

    /**
     * Rebuilds items through the Parcel constructor; Android finds this field by its name CREATOR.
     */
    public static final Parcelable.Creator<TaskListItemParcelable> CREATOR = new Parcelable.Creator<TaskListItemParcelable>()
    {
        @Override
        public TaskListItemParcelable createFromParcel(Parcel parcelIn)
        {
            return new TaskListItemParcelable(parcelIn);
        }

        @Override
        public TaskListItemParcelable[] newArray(int size)
        {
            return new TaskListItemParcelable[size];
        }
    };
    public TaskType taskType;
    public String id;
    public String title;
    public String description;
    public String subDescription;
    public String assignee;
    public String date;
    public String priority;
    public boolean isRead;
    public boolean autoOpen;
    public boolean displayNotification;
    public boolean displayPushNotification;
    public boolean stickyNotification;
    public String luceneContent;
    public Map<String, Object> metaInfo;

    public TaskListItemParcelable()
    {
    }

    public TaskListItemParcelable(Parcel parcelIn)
    {
        // The enum travels by its constant name, so renaming a TaskType constant makes valueOf
        // throw on parcels written with the old name.
        taskType = TaskType.valueOf(parcelIn.readString());
        id = parcelIn.readString();
        title = parcelIn.readString();
        description = parcelIn.readString();
        subDescription = parcelIn.readString();
        assignee = parcelIn.readString();
        date = parcelIn.readString();
        priority = parcelIn.readString();
        // Each boolean takes one byte, 1 for true and 0 for false, matching writeToParcel.
        isRead = parcelIn.readByte() == 1;
        autoOpen = parcelIn.readByte() == 1;
        displayNotification = parcelIn.readByte() == 1;
        displayPushNotification = parcelIn.readByte() == 1;
        stickyNotification = parcelIn.readByte() == 1;
        luceneContent = parcelIn.readString();

        // The flag byte tells whether a parcelable follows, so a null metaInfo is read back as
        // null.
        boolean hasMetaInfo = parcelIn.readByte() == 1;

        if (hasMetaInfo)
        {
            metaInfo = ((MapStringObjectParcelable) parcelIn.readParcelable(TaskListItemParcelable.class.getClassLoader())).getDataMap();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(taskType.name());
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(subDescription);
        dest.writeString(assignee);
        dest.writeString(date);
        dest.writeString(priority);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (autoOpen ? 1 : 0));
        dest.writeByte((byte) (displayNotification ? 1 : 0));
        dest.writeByte((byte) (displayPushNotification ? 1 : 0));
        dest.writeByte((byte) (stickyNotification ? 1 : 0));
        dest.writeString(luceneContent);
        // Written before the map so the constructor knows whether to call readParcelable.
        dest.writeByte((byte) (metaInfo != null ? 1 : 0));

        if (metaInfo != null)
        {
            dest.writeParcelable(new MapStringObjectParcelable(metaInfo), flags);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof TaskListItemParcelable)
        {
            TaskListItemParcelable other = (TaskListItemParcelable) o;

            // Two items are equal when they share id and task type, whatever their titles or
            // flags; other.id must be non-null because it is dereferenced.
            return other.id.equals(id) && other.taskType == taskType;
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Sums the hashes of the same two fields that equals compares, so equal items always hash
        // alike.
        return id.hashCode() + taskType.hashCode();
    }

    @JsonIgnore
    @Override
    public String getDisplayAppendix()
    {
            return date;

    }

    @JsonIgnore
    @Override
    public String getDisplay()
    {
        // Joins the three texts with underscores; a null part becomes the text null, so title
        // Call, description null and subDescription X give Call_null_X.
        return title + "_" + description + "_" + subDescription;
    }

    @JsonIgnore
    @Override
    public String getEntityName()
    {
        // The entity name is the task type's getDrawableRes value.
        return taskType.getDrawableRes();
    }

    @JsonIgnore
    @Override
    public boolean isAvailableOffline()
    {
        return false;
    }


    /**
     * Accepts only text of the form year-month-dayTHH:mm:ss followed by a numeric offset such as
     * +0100. It returns null when date is null or does not parse. A new SimpleDateFormat is built
     * on each call, so no instance of that non-thread-safe class is shared.
     */
    @JsonIgnore
    public Date dateToSort()
    {
        if (date == null)
        {
            return null;
        }

        try
        {
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

            return dateFormatGmt.parse(date);
        } catch (ParseException e)
        {
        }

        return null;
    }
}

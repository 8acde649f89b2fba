/*
 * Bundles a task list result so it can be passed in a Parcel: a change flag, a list of client
 * updates, task lists keyed by string, and a map from strings to booleans. writeToParcel and the
 * Parcel constructor handle the fields in the same order. Both maps travel inside wrapper
 * parcelables.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.util.parcelable.MapBoolean;
import de.velnerex.crm.util.parcelable.MapParcelableArray;

import java.util.ArrayList;
import java.util.Map;

public class TaskListResultContainerParcelable extends FragmentFinderParcelable
{

    public static final Parcelable.Creator<TaskListResultContainerParcelable> CREATOR = new Parcelable.Creator<TaskListResultContainerParcelable>()
    {
        @Override
        public TaskListResultContainerParcelable createFromParcel(Parcel in)
        {
            return new TaskListResultContainerParcelable(in);
        }

        @Override
        public TaskListResultContainerParcelable[] newArray(int size)
        {
            return new TaskListResultContainerParcelable[size];
        }
    };
    public boolean isAnyChange;
    public ArrayList<AbstractClientUpdateTaskParcelable> clientUpdates;
    public Map<String, Boolean> changesMap;
    public Map<String, ArrayList<TaskListItemParcelable>> tasks;

    public TaskListResultContainerParcelable()
    {
    }

    /**
     * Reads in the order of writing: flag byte, list, tasks wrapper, changes wrapper. The casts
     * require that the parcel was written by this class's writeToParcel.
     */
    protected TaskListResultContainerParcelable(Parcel in)
    {
        isAnyChange = in.readByte() == 1;

        clientUpdates = new ArrayList<>();
        // readList fills a list that must already exist, so the list is created first; the class
        // loader resolves the element classes.
        in.readList(clientUpdates, TaskListResultContainerParcelable.class.getClassLoader());


        tasks = ((MapParcelableArray) in
                .readParcelable(TaskListResultContainerParcelable.class.getClassLoader())).
                getDataMap();

        changesMap = ((MapBoolean) in.readParcelable(TaskListResultContainerParcelable.class.getClassLoader())).getDataMap();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (isAnyChange ? 1 : 0));

        dest.writeList(clientUpdates);

        dest.writeParcelable(new MapParcelableArray<>(tasks), flags);

        dest.writeParcelable(new MapBoolean(changesMap), flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

}

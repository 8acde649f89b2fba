/*
 * Holds one workspace: its metadata, status, result rows and result config, plus the currently
 * selected entry and index and a lookup parent key and relation. Two of the constructors register
 * the instance as an observer of the shared DefaultObservable so that a
 * WorkSpaceRecoveryParcelable broadcast can swap in a new metadata id; the fragmentTag and Parcel
 * constructors do not register. dispose unregisters the observer. Parceling writes the superclass
 * state, the four data fields, then the current entry, index and lookup fields, and reading
 * follows the same order.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WorkSpaceParcelable extends FragmentFinderParcelable implements Observer, Cloneable {

    public WorkSpaceMetaDataParcelable metaData;
    public StatusParcelable status;
    public ArrayList<AttributeContainerParcelable> elements;
    public ResultConfigParcelable config;

    // Die folgenden Felder werden von Jackson nicht eingelesen.
    @JsonIgnore
    public AttributeContainerParcelable mCurrentEntry;
    @JsonIgnore
    public int mCurrentIndex;
    @JsonIgnore
    public String lookupParentPk;
    @JsonIgnore
    public String lookupRelation;

    public WorkSpaceParcelable() {
        DefaultObservable.getInstance().addObserver(this);
    }

    /**
     * Shares the container's metadata, config and row list rather than copying them, so changes to
     * elements show up in the container's data and the other way round; the index starts at -1
     * here while the default constructor leaves it at 0.
     */
    public WorkSpaceParcelable(WorkSpaceResultContainerParcelable workSpaceResultContainer) {
        DefaultObservable.getInstance().addObserver(this);

        this.metaData = workSpaceResultContainer.metaData;
        this.config = workSpaceResultContainer.config;
        this.elements = workSpaceResultContainer.data.rows;
        this.mCurrentIndex = -1;
    }

    /**
     * Does not register with DefaultObservable, so this instance receives no id updates and
     * dispose has nothing to remove.
     */
    public WorkSpaceParcelable(String fragmentTag) {
        this.mFragmentTag = fragmentTag;
    }

    protected WorkSpaceParcelable(Parcel in) {
        super(in);
        metaData = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        status = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        elements = new ArrayList<>();
        in.readList(elements, WorkSpaceParcelable.class.getClassLoader());
        config = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());

        mCurrentEntry = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        mCurrentIndex = in.readInt();
        lookupParentPk = in.readString();
        lookupRelation = in.readString();
    }

    public static final Creator<WorkSpaceParcelable> CREATOR = new Creator<WorkSpaceParcelable>() {
        @Override
        public WorkSpaceParcelable createFromParcel(Parcel in) {
            return new WorkSpaceParcelable(in);
        }

        @Override
        public WorkSpaceParcelable[] newArray(int size) {
            return new WorkSpaceParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(metaData, flags);
        dest.writeParcelable(status, flags);
        dest.writeList(elements);
        dest.writeParcelable(config, flags);

        dest.writeParcelable(mCurrentEntry, flags);
        dest.writeInt(mCurrentIndex);
        dest.writeString(lookupParentPk);
        dest.writeString(lookupRelation);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only recovery messages are handled; any other argument is ignored.
        if (arg instanceof WorkSpaceRecoveryParcelable) {
            // Ids match when both are null or equal: metaData.id "A", oldMetaData.id "A" and newId
            // "B" leave id as "B", while a null metaData skips the update.
            if (this.metaData != null &&
                    (this.metaData.id == null && ((WorkSpaceRecoveryParcelable) arg).oldMetaData.id == null ||
                            this.metaData.id != null && this.metaData.id.equals(((WorkSpaceRecoveryParcelable) arg).oldMetaData.id))) {
                this.metaData.id = ((WorkSpaceRecoveryParcelable) arg).newId;
            }
        }
    }

    @JsonIgnore
    public void dispose() {
        // Removes this instance from the singleton's observer list; until then the singleton keeps
        // a reference to it and keeps delivering updates.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @JsonIgnore
    public void updateCurrentEntry(AbstractLevelFragment pLevelFragment) {
        // Hands the stored current entry, which is null until set, to WorkSpaceLogicController
        // together with the given fragment.
        WorkSpaceLogicController.updateCurrentEntry(pLevelFragment, mCurrentEntry);
    }
}

/*
 * An editable copy of a record. It extends the attribute container with a lock flag, the pk and
 * workspace id of the record it is based on, draft and failure dates, and a workspace config.
 * Every constructor registers the instance with the shared DefaultObservable, so it keeps
 * receiving updates until dispose() unregisters it. Through update, it rewrites baseWspId when a
 * workspace recovery reports that the workspace it points at got a new id.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DraftParcelable extends AttributeContainerParcelable implements Observer {

    /**
     * Starts locked. This field and the next three are skipped by Jackson, while failureDate and
     * workSpaceConfig take part in JSON.
     */
    @JsonIgnore
    public boolean isLocked = true;

    @JsonIgnore
    public String baseAC;

    @JsonIgnore
    public String baseWspId;

    @JsonIgnore
    public String draftDate;

    public String failureDate;

    public WorkSpaceConfigParcelable workSpaceConfig;

    public DraftParcelable() {
        super();
        DefaultObservable.getInstance().addObserver(this);
    }

    /**
     * This constructor reads the superclass fields first, and writeToParcel writes them first.
     * The two orders must agree for a round trip.
     */
    protected DraftParcelable(Parcel in) {
        super(in);
        DefaultObservable.getInstance().addObserver(this);
        isLocked = in.readByte() == 1;
        baseAC = in.readString();
        baseWspId = in.readString();
        draftDate = in.readString();
        failureDate = in.readString();
        workSpaceConfig = in.readParcelable(DraftParcelable.class.getClassLoader());
    }

    /**
     * Copy constructor: it registers itself as a separate observer and clones every non-null
     * attribute value. It shares status and workSpaceConfig with origin and copies the draft
     * fields as they are.
     */
    public DraftParcelable(DraftParcelable origin) {
        super();
        DefaultObservable.getInstance().addObserver(this);

        this.pk = origin.pk;
        this.rightPk = origin.rightPk;
        this.entity = origin.entity;
        this.displayName = origin.displayName;
        this.updateDate = origin.updateDate;
        this.writable = origin.writable;
        this.favorite = origin.favorite;

        for (Map.Entry<String, AbstractAttributeValueParcelable> value : origin.values.entrySet()) {
            values.put(value.getKey(), value.getValue() != null ? value.getValue().clone() : null);
        }

        this.status = origin.status;

        this.isLocked = origin.isLocked;
        this.baseAC = origin.baseAC;
        this.baseWspId = origin.baseWspId;
        this.draftDate = origin.draftDate;
        this.failureDate = origin.failureDate;
        this.workSpaceConfig = origin.workSpaceConfig;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written before the draft fields. This order has to match
        // whatever the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeString(baseAC);
        dest.writeString(baseWspId);
        dest.writeString(draftDate);
        dest.writeString(failureDate);
        dest.writeParcelable(workSpaceConfig, flags);
    }

    public static final Parcelable.Creator<DraftParcelable> CREATOR = new Parcelable.Creator<DraftParcelable>() {
        @Override
        public DraftParcelable createFromParcel(Parcel in) {
            return new DraftParcelable(in);
        }

        @Override
        public DraftParcelable[] newArray(int size) {
            return new DraftParcelable[size];
        }
    };

    @Override
    public boolean isAvailableOffline() {
        // A draft is always offline available, whatever its favorite or isOfflineAvailable flags
        // say.
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Example: a draft with baseWspId "w1" receives a recovery whose oldMetaData.id is "w1"
        // and newId is "w2", and ends up pointing at "w2". Any other data object, or a draft with
        // no baseWspId, is left unchanged.
        if (data instanceof WorkSpaceRecoveryParcelable) {
            if (baseWspId != null && baseWspId.equals(((WorkSpaceRecoveryParcelable) data).oldMetaData.id)){
                baseWspId = ((WorkSpaceRecoveryParcelable) data).newId;
            }
        }
    }

    /**
     * Must be called once the draft is no longer needed; until then DefaultObservable holds a
     * reference to it and keeps calling update.
     */
    public void dispose(){
        DefaultObservable.getInstance().deleteObserver(this);
    }
}

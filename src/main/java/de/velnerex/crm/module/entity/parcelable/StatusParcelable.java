/*
 * Holds a list of status messages, moves it through a Parcel and judges overall validity from the
 * messages' severities. clone gives a new list, dispose clears and drops the list, and isValid
 * looks for an ERROR severity.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.entity.field.ValidVO;

import java.util.ArrayList;
import java.util.Objects;

public class StatusParcelable implements Parcelable {

    public ArrayList<StatusMessageParcelable> messages;

    public StatusParcelable() {
    }

    protected StatusParcelable(Parcel in) {
        messages = new ArrayList<>();
        // readList uses this class loader to find each element's class when it rebuilds the
        // elements that writeList stored.
        in.readList(messages, StatusParcelable.class.getClassLoader());
    }

    public static final Creator<StatusParcelable> CREATOR = new Creator<StatusParcelable>() {
        @Override
        public StatusParcelable createFromParcel(Parcel in) {
            return new StatusParcelable(in);
        }

        @Override
        public StatusParcelable[] newArray(int size) {
            return new StatusParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(messages);
    }

    @Override
    public StatusParcelable clone() {
        StatusParcelable statusParcelable = new StatusParcelable();
        // ArrayList.clone is shallow, so the copy is a new list that holds the same message
        // objects. Editing one message changes it in both copies. A null list becomes an empty
        // list in the copy.
        statusParcelable.messages = (messages == null) ? new ArrayList<StatusMessageParcelable>() : (ArrayList<StatusMessageParcelable>) messages.clone();
        return statusParcelable;
    }

    @JsonIgnore
    public void dispose() {
        if (messages != null) {
            messages.clear();
            messages = null;
        }
    }

    @JsonIgnore
    public boolean isValid() {
        // A null or empty list counts as valid. Otherwise the loop returns false at the first
        // message whose severity equals the ERROR constant's name, so severities [null, "ERROR"]
        // give false.
        if (messages == null || messages.size() == 0) {
            return true;
        }
        for (StatusMessageParcelable message : messages) {
            // any message with severity ERROR makes the status invalid
            if (!Objects.equals(message.severity, ValidVO.STATUS.ERROR.name()))
                continue;

            return false;
        }
        return true;
    }
}

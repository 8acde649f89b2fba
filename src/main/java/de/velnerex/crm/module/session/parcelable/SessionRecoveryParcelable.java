/*
 * Serves as both the body and the result of session recovery. Outgoing, it lists the workspaces to
 * recover with no session. Incoming, it carries the new session and those workspaces with their
 * new ids. The parcel holds the list and then the session, and the parcel constructor reads them
 * back in that order.
 */
package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;

import java.util.ArrayList;

public class SessionRecoveryParcelable implements Parcelable {

    public ArrayList<WorkSpaceRecoveryParcelable> workSpacesToRecover;
    public SessionParcelable newSession;

    public SessionRecoveryParcelable() {
        // plain JSON parcel-IO constructor
    }

    public SessionRecoveryParcelable(ArrayList<WorkSpaceRecoveryParcelable> workSpacesToRecover) {
        this.workSpacesToRecover = workSpacesToRecover;
        // Kept null explicitly; only the server's response fills the session.
        newSession = null;
    }

    protected SessionRecoveryParcelable(Parcel in) {
        workSpacesToRecover = new ArrayList<>();
        // Reads into a fresh list with this class's loader, before the session, matching
        // writeToParcel.
        in.readList(workSpacesToRecover, SessionRecoveryParcelable.class.getClassLoader());
        newSession = in.readParcelable(SessionRecoveryParcelable.class.getClassLoader());
    }

    public static final Creator<SessionRecoveryParcelable> CREATOR = new Creator<SessionRecoveryParcelable>() {
        @Override
        public SessionRecoveryParcelable createFromParcel(Parcel in) {
            return new SessionRecoveryParcelable(in);
        }

        @Override
        public SessionRecoveryParcelable[] newArray(int size) {
            return new SessionRecoveryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(workSpacesToRecover);
        dest.writeParcelable(newSession, flags);
    }
}

/*
 * Holds base board request data (type, board type, session token) that crosses Parcels in that
 * field order. The Parcel constructor delegates to readFromParcel, which is protected so
 * EntityBoardParamsParcelable can override it and append its own fields after these three.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardParamsParcelable implements Parcelable {
    public String _type;
    public String boardType;
    public String sessionToken;

    public BoardParamsParcelable() {
    }

    public BoardParamsParcelable(String _type, String boardType, String sessionToken) {
        this._type = _type;
        this.boardType = boardType;
        this.sessionToken = sessionToken;
    }

    private BoardParamsParcelable(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeString(boardType);
        dest.writeString(sessionToken);
    }

    /**
     * Subclasses must call this first in their override, since writeToParcel puts these three
     * strings at the start of the stream.
     */
    protected void readFromParcel(Parcel in) {
        _type = in.readString();
        boardType = in.readString();
        sessionToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoardParamsParcelable> CREATOR = new Creator<BoardParamsParcelable>() {
        @Override
        public BoardParamsParcelable createFromParcel(Parcel in) {
            return new BoardParamsParcelable(in);
        }

        @Override
        public BoardParamsParcelable[] newArray(int size) {
            return new BoardParamsParcelable[size];
        }
    };
}

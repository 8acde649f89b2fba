/*
 * Wraps a single string id for Parcel transfer. writeToParcel writes it, and the Parcel
 * constructor, reached through CREATOR, reads it back via readFromParcel.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardParamIdParcelable implements Parcelable {
    public String boardParamId;

    public BoardParamIdParcelable() {
    }

    private BoardParamIdParcelable(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(boardParamId);
    }

    /**
     * Private, so unlike BoardParamsParcelable this read step cannot be extended by subclasses. A
     * null id round-trips as null.
     */
    private void readFromParcel(Parcel in) {
        boardParamId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoardParamIdParcelable> CREATOR = new Creator<BoardParamIdParcelable>() {
        @Override
        public BoardParamIdParcelable createFromParcel(Parcel in) {
            return new BoardParamIdParcelable(in);
        }

        @Override
        public BoardParamIdParcelable[] newArray(int size) {
            return new BoardParamIdParcelable[size];
        }
    };
}

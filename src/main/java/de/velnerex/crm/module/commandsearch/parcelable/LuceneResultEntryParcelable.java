/*
 * One search hit with a key, an entity, a header, two description texts and an active flag. It is
 * parcelled as five strings then one byte, in the order pk, entity, header, description,
 * entryDescription, active.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class LuceneResultEntryParcelable implements Parcelable {

    public boolean active;
    public String description;
    public String entity;
    public String entryDescription;

    public String header;

    public String pk;

    public LuceneResultEntryParcelable() {
    }

    protected LuceneResultEntryParcelable(Parcel in) {
        pk = in.readString();
        entity = in.readString();
        header = in.readString();
        description = in.readString();
        entryDescription = in.readString();
        active = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pk);
        dest.writeString(entity);
        dest.writeString(header);
        dest.writeString(description);
        dest.writeString(entryDescription);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuceneResultEntryParcelable> CREATOR = new Creator<LuceneResultEntryParcelable>() {
        @Override
        public LuceneResultEntryParcelable createFromParcel(Parcel in) {
            return new LuceneResultEntryParcelable(in);
        }

        @Override
        public LuceneResultEntryParcelable[] newArray(int size) {
            return new LuceneResultEntryParcelable[size];
        }
    };

    /**
     * Copies entity, pk as id, and description as displayName; header, entryDescription and active
     * are not carried over. Because the no-argument constructor is used, actionType stays null and
     * selectable stays false. LoadSearchItemsCommand builds its items from header instead.
     */
    public CommandItemParcelable convertTo(){
        CommandItemParcelable tmpResponse = new CommandItemParcelable();
        tmpResponse.entity = this.entity;
        tmpResponse.id = this.pk;
        tmpResponse.displayName = this.description;
        return tmpResponse;
    }
}

/*
 * Carries one search history entry (an entity name, a type string, a nested LuceneQueryParcelable
 * and a forceDelete flag) through Android Parcels, and turns its selected entities into a
 * comma-separated list of display names for showing.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;

public class SearchHistoryParcelable implements Parcelable {
    public String entityName;
    public String type;
    public LuceneQueryParcelable data;
    public boolean forceDelete;

    public SearchHistoryParcelable(String entityName, String type, LuceneQueryParcelable data, boolean forceDelete) {
        this.entityName = entityName;
        this.type = type;
        this.data = data;
        this.forceDelete = forceDelete;
    }

    /**
     * Leaves every field at its default: null references and forceDelete false.
     */
    public SearchHistoryParcelable() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entityName);
        dest.writeString(this.type);
        // The write order here (entityName, type, data, forceDelete) must match the read order in
        // the Parcel constructor. Changing one side without the other shifts every later field.
        dest.writeParcelable(this.data, flags);
        // A boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.forceDelete ? 1 : 0));
    }

    protected SearchHistoryParcelable(Parcel in) {
        this.entityName = in.readString();
        this.type = in.readString();
        // This class's loader is passed so the nested parcelable's class can be found when the
        // Parcel is unmarshalled.
        this.data = in.readParcelable(SearchHistoryParcelable.class.getClassLoader());
        // Any byte other than 1 reads back as false.
        this.forceDelete = in.readByte() == 1;
    }

    public static final Parcelable.Creator<SearchHistoryParcelable> CREATOR = new Parcelable.Creator<SearchHistoryParcelable>() {
        @Override
        public SearchHistoryParcelable createFromParcel(Parcel source) {
            return new SearchHistoryParcelable(source);
        }

        @Override
        public SearchHistoryParcelable[] newArray(int size) {
            return new SearchHistoryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String result = "";
        // Returns an empty string when data is null or the selection is null or empty.
        if (data != null && data.selectedEntities != null && data.selectedEntities.size() > 0) {
            int size = data.selectedEntities.size();
            for (int i = 0; i < size; i++) {
                // Each selected entity's display name is resolved through its metadata. No
                // separator follows the last item, so three names A, B, C give "A, B, C".
                result += EntityMetaDataLogicController.resolveEntityMetaData(null, data.selectedEntities.get(i)).displayName
                        + (i == size -1 ? "" : ", ");
            }
        }
        return result;
    }
}

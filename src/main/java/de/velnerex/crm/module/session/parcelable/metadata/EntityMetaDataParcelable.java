/*
 * Carries an entity's metadata between Android components through a Parcel. The protected
 * constructor reads fields in exactly the order writeToParcel writes them: five strings, four flag
 * bytes, three byte arrays, then a list. luceneFields and luceneDescriptionFields hold the same
 * field names in two forms. Reading rebuilds the string from the list, and writing rebuilds the
 * list from the string whenever the string is set. The three mask strings travel as raw bytes
 * rather than parcel strings.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EntityMetaDataParcelable implements Parcelable {
    /**
     * Jackson skips _type, but it is still the first value parcelled.
     */
    @JsonIgnore
    public String _type;

    public String id, displayName, shortCut, searchShortCut, mask, maskIcon, quickMask;
    public boolean editable, creatable, favoritable, observable;

    /**
     * Jackson skips this comma-separated form, so it is only filled here, on read, or by code that
     * sets it directly.
     */
    @JsonIgnore
    public String   luceneFields;

    public List<String> luceneDescriptionFields;

    public EntityMetaDataParcelable() {
    }


    /**
     * Each read must mirror the matching write, because moving one read shifts every value after
     * it.
     */
    protected EntityMetaDataParcelable(Parcel in) {
        _type = in.readString();
        id = in.readString();
        displayName = in.readString();
        shortCut = in.readString();
        searchShortCut = in.readString();
        // Each flag is one byte, and only a byte equal to 1 reads back as true.
        editable = in.readByte() == 1;
        creatable = in.readByte() == 1;
        favoritable = in.readByte() == 1;
        observable = in.readByte() == 1;
        // The bytes come from getBytes on write, and both sides use the platform default charset.
        mask = new String(in.createByteArray());
        maskIcon = new String(in.createByteArray());
        quickMask = new String(in.createByteArray());
        // readList appends into the list it is given, so a fresh empty list is needed first.
        luceneDescriptionFields = new ArrayList<>();
        in.readList(this.luceneDescriptionFields, EntityMetaDataParcelable.class.getClassLoader());
        // This rebuilds luceneFields by joining the list with commas. For example, the list [a, b]
        // becomes "a,b".
        luceneFields = TextUtils.join(",", luceneDescriptionFields);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(shortCut);
        dest.writeString(searchShortCut);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (creatable ? 1 : 0));
        dest.writeByte((byte) (favoritable ? 1 : 0));
        dest.writeByte((byte) (observable ? 1 : 0));
        dest.writeByteArray(mask.getBytes());
        dest.writeByteArray(maskIcon.getBytes());
        // When Utilities.isEmpty reports quickMask empty, a zero-length array is written, so the
        // reader gets an empty string.
        dest.writeByteArray(Utilities.isEmpty(quickMask) ? "".getBytes() : quickMask.getBytes());
        // When luceneFields is set, this overwrites luceneDescriptionFields from it on every write,
        // so the list sent reflects luceneFields.
        if (luceneFields != null) {
            luceneDescriptionFields = fieldsToList();
        }
        dest.writeList(luceneDescriptionFields);
    }

    /**
     * Splits on commas into a fixed-size list, so later add or remove calls on it throw; for
     * example, "a,b," gives [a, b], because split drops trailing empty strings.
     */
    private List<String> fieldsToList() {
        return Arrays.asList(luceneFields.split(","));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntityMetaDataParcelable> CREATOR = new Creator<EntityMetaDataParcelable>() {
        @Override
        public EntityMetaDataParcelable createFromParcel(Parcel in) {
            return new EntityMetaDataParcelable(in);
        }

        @Override
        public EntityMetaDataParcelable[] newArray(int size) {
            return new EntityMetaDataParcelable[size];
        }
    };
}

package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.CompareAttributes;

/**
 * Parcel layout is pk, key, description, then symbol, read back in exactly that order.
 */
public class LookupVOParcelable implements Parcelable {

    public String pk;
    public String key;
    public String description;
    public LookupSymbolParcelable symbol;

    public LookupVOParcelable() {
    }

    public LookupVOParcelable(String pk, String key, String description) {
        this.pk = pk;
        this.key = key;
        this.description = description;
    }

    protected LookupVOParcelable(Parcel in) {
        pk = in.readString();
        key = in.readString();
        description = in.readString();
        // The symbol may be written as null by writeParcelable, so it can come back null here.
        symbol = in.readParcelable(LookupVOParcelable.class.getClassLoader());
    }

    public static final Creator<LookupVOParcelable> CREATOR = new Creator<LookupVOParcelable>() {
        @Override
        public LookupVOParcelable createFromParcel(Parcel in) {
            return new LookupVOParcelable(in);
        }

        @Override
        public LookupVOParcelable[] newArray(int size) {
            return new LookupVOParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pk);
        dest.writeString(key);
        dest.writeString(description);
        dest.writeParcelable(symbol, flags);
    }

    @Override
    public boolean equals(Object obj) {

        // If the object is compared with itself then return true
        if (obj == this) {
            return true;
        }

        /* Only objects of exactly this class can be equal,
          a null obj is never equal */
        if (obj == null || obj.getClass() != LookupVOParcelable.class) {
            return false;
        }

        /* typecast obj so that we can compare data members */
        LookupVOParcelable comparedInstance = (LookupVOParcelable) obj;

        /* Compare the pks, falling back to the keys if both pks are empty */
        String pk1 = (this.pk != null) ? this.pk : "";
        // Null and empty pks are treated alike, so a null pk equals an empty one.
        String pk2 = (comparedInstance.pk != null) ? comparedInstance.pk : "";

        // Only when both pks are empty do the keys decide equality; if just one is empty the
        // result depends on the pk comparison alone.
        if(pk1.equals("") && pk2.equals("")) {
            pk1 = (this.key == null) ? "" : this.key.toString();
            pk2 = (comparedInstance.key == null) ? "" : comparedInstance.key.toString();
        }

        return CompareAttributes.areEqual(pk1, pk2);
    }

    @Override
    public int hashCode() {
        // Hashes the pk, or the key when the pk is empty, matching what equals compares.
        int pkHash = (pk == null) ? 0 : pk.hashCode();
        int keyHash = (key == null) ? 0 : key.hashCode();
        return (pk == null || pk.isEmpty()) ? keyHash : pkHash;
    }

    @Override
    public String toString(){
        // String.valueOf returns "null" for a null key instead of throwing.
        return String.valueOf(key);
    }
}

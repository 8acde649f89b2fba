/*
 * Holds one attribute's settings as public fields, flattens them into a Parcel in a fixed order
 * and rebuilds them from it via CREATOR. Strings are written with writeString, ints with writeInt
 * and booleans as 1/0 bytes, and the Parcel constructor must read the same types in the same
 * order. isReadOnly combines several flags into one editability decision, and toString gives a
 * short id and name label.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AttributeMetaDataParcelable implements Parcelable {
    public String _type;
    public String id;
    /**
     * Excluded from Jackson JSON mapping. On unparcelling it is not taken from the stream but
     * derived from id.
     */
    public @JsonIgnore String entityName;
    public String displayName;

    public boolean visible;
    public String inputMask;
    public String inputMaskError;
    public String inputMaskExample;
    public int maxLength;
    public boolean readable;
    public boolean readOnly;
    public boolean readOnlyApp;
    public boolean required;
    public boolean useUpperCase;
    public boolean writeOnce;
    public boolean calculated;
    public boolean confidential;

    public boolean unique;
    public boolean uniqueWarning;
    public boolean doubletCheckField;

    public boolean timeFieldVisible;

    public int displayDigits;
    public int editDigits;
    public String unit;
    public boolean useGrouping;
    public String minimum;
    public String maximum;
    public String lookupEntity;
    public String lookupRelation;

    public String keyRange;

    public boolean picklist;
    public boolean emptyKeyAllowed;
    public boolean numericLookup;
    public boolean keyFieldVisible;
    public boolean keyFieldInListVisible;
    public boolean descriptionFieldVisible;
    public boolean descriptionFieldInListVisible;
    public boolean largeKeyField;
    public boolean integerInputOnly;
    public boolean displayLookupSymbol;
    public boolean displayLookupSymbolInList;
    public int maxFileSize;

    public int maxWidth;
    public int maxHeight;

    public @JsonIgnore int fieldHeight;
    public @JsonIgnore String fieldMaskType;

    public int horizontalAlignment = 10; // SwingConstants.LEADING

    public AttributeMetaDataParcelable() {
    }

    /**
     * Reads every slot in writeToParcel order, so any type mismatch or skipped slot misaligns all
     * later fields.
     */
    protected AttributeMetaDataParcelable(Parcel in) {
        _type = in.readString();
        id = in.readString();
        // Keeps the text after the first dot of id, e.g. "Account.name" gives "name". With no dot,
        // indexOf is -1, so the whole id is kept. id must be non-null here or substring throws
        // NullPointerException.
        entityName = id.substring(id.indexOf(".") + 1);
        // The entityName value written by writeToParcel is consumed here as its own slot, so
        // the layout on both sides must be kept in step when editing.
        in.readString();
        displayName = in.readString();
        inputMask = in.readString();
        inputMaskError = in.readString();
        inputMaskExample = in.readString();
        maxLength = in.readInt();
        // horizontalAlignment is read right after maxLength, overwriting the field initializer's
        // default with whatever was written.
        horizontalAlignment = in.readInt();
        // Each flag comes back true only for byte 1, the value writeToParcel writes for true.
        readable = in.readByte() == 1;
        readOnly = in.readByte() == 1;
        readOnlyApp = in.readByte() == 1;
        required = in.readByte() == 1;
        useUpperCase = in.readByte() == 1;
        writeOnce = in.readByte() == 1;
        calculated = in.readByte() == 1;
        confidential = in.readByte() == 1;
        unique = in.readByte() == 1;
        uniqueWarning = in.readByte() == 1;
        doubletCheckField = in.readByte() == 1;
        timeFieldVisible = in.readByte() == 1;
        displayDigits = in.readInt();
        editDigits = in.readInt();
        unit = in.readString();
        useGrouping = in.readByte() == 1;
        minimum = in.readString();
        maximum = in.readString();
        lookupEntity = in.readString();
        lookupRelation = in.readString();
        keyRange = in.readString();
        picklist = in.readByte() == 1;
        emptyKeyAllowed = in.readByte() == 1;
        numericLookup = in.readByte() == 1;
        keyFieldVisible = in.readByte() == 1;
        keyFieldInListVisible = in.readByte() == 1;
        descriptionFieldVisible = in.readByte() == 1;
        descriptionFieldInListVisible = in.readByte() == 1;
        largeKeyField = in.readByte() == 1;
        integerInputOnly = in.readByte() == 1;
        displayLookupSymbol = in.readByte() == 1;
        displayLookupSymbolInList = in.readByte() == 1;
        // maxFileSize, maxWidth, maxHeight and fieldHeight are four consecutive ints. Their order
        // must match the writes exactly, since the Parcel cannot tell them apart.
        maxFileSize = in.readInt();
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        fieldHeight = in.readInt();
        fieldMaskType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeString(id);
        dest.writeString(entityName);
        dest.writeString(displayName);
        dest.writeString(inputMask);
        dest.writeString(inputMaskError);
        dest.writeString(inputMaskExample);
        dest.writeInt(maxLength);
        dest.writeInt(horizontalAlignment);
        dest.writeByte((byte) (readable ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeByte((byte) (readOnlyApp ? 1 : 0));
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (useUpperCase ? 1 : 0));
        dest.writeByte((byte) (writeOnce ? 1 : 0));
        dest.writeByte((byte) (calculated ? 1 : 0));
        dest.writeByte((byte) (confidential ? 1 : 0));
        dest.writeByte((byte) (unique ? 1 : 0));
        dest.writeByte((byte) (uniqueWarning ? 1 : 0));
        dest.writeByte((byte) (doubletCheckField ? 1 : 0));
        dest.writeByte((byte) (timeFieldVisible ? 1 : 0));
        dest.writeInt(displayDigits);
        dest.writeInt(editDigits);
        dest.writeString(unit);
        dest.writeByte((byte) (useGrouping ? 1 : 0));
        dest.writeString(minimum);
        dest.writeString(maximum);
        dest.writeString(lookupEntity);
        dest.writeString(lookupRelation);
        dest.writeString(keyRange);
        dest.writeByte((byte) (picklist ? 1 : 0));
        dest.writeByte((byte) (emptyKeyAllowed ? 1 : 0));
        dest.writeByte((byte) (numericLookup ? 1 : 0));
        dest.writeByte((byte) (keyFieldVisible ? 1 : 0));
        dest.writeByte((byte) (keyFieldInListVisible ? 1 : 0));
        dest.writeByte((byte) (descriptionFieldVisible ? 1 : 0));
        dest.writeByte((byte) (descriptionFieldInListVisible ? 1 : 0));
        dest.writeByte((byte) (largeKeyField ? 1 : 0));
        dest.writeByte((byte) (integerInputOnly ? 1 : 0));
        dest.writeByte((byte) (displayLookupSymbol ? 1 : 0));
        dest.writeByte((byte) (displayLookupSymbolInList ? 1 : 0));
        dest.writeInt(maxFileSize);
        dest.writeInt(maxWidth);
        dest.writeInt(maxHeight);
        dest.writeInt(fieldHeight);
        dest.writeString(fieldMaskType);
    }

    /**
     * True when the attribute cannot be edited: not readable, read-only in general or for the app,
     * calculated, or write-once outside new mode. E.g. with readable true and only writeOnce set,
     * inNewMode true gives false, so a new record can fill it once, while inNewMode false gives
     * true.
     */
    public @JsonIgnore boolean isReadOnly(boolean inNewMode) {
        return !readable || readOnly || readOnlyApp || calculated || (writeOnce && !inNewMode);
    }

    @Override
    public String toString() {
        // Example: id "Account.name" and displayName "Name" give "[Account.name][Name]", and null
        // values print as "null".
        return "[" + id + "][" + displayName + "]";
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances. createFromParcel
     * delegates to the Parcel constructor and newArray allocates typed arrays.
     */
    public static final Creator<AttributeMetaDataParcelable> CREATOR = new Creator<AttributeMetaDataParcelable>() {
        @Override
        public AttributeMetaDataParcelable createFromParcel(Parcel in) {
            return new AttributeMetaDataParcelable(in);
        }

        @Override
        public AttributeMetaDataParcelable[] newArray(int size) {
            return new AttributeMetaDataParcelable[size];
        }
    };
}

/*
 * Holds the options that shape a search or workspace result: which field set to return, extra
 * fields, which fields form display names, the output format, how much column info to attach and
 * whether images come as Base64 values. Defaults give JSON output with no extra fields and display
 * names taken from the list fields. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them, which is not the field declaration order, so the two must change
 * together.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultConfigParcelable implements Parcelable {

    public enum FieldConfigType {NONE, LIST_FIELDS, RESULT_FIELDS, ID_FIELDS, ALL};
    public enum ResultType {JSON, CSV, MAP};
    public enum ColumnInfoType {NONE, BASIC, ALL};

    public FieldConfigType fieldType = FieldConfigType.NONE;

    public List<String> additionalFields = Collections.emptyList();

    public FieldConfigType displayNameType = FieldConfigType.LIST_FIELDS;

    public List<String> additionalDisplayNameFields = Collections.emptyList();

    public ResultType resultType = ResultType.JSON;

    public ColumnInfoType columnInfoType = ColumnInfoType.NONE;

    public boolean includeBase64ImageValues = false;

    public ResultConfigParcelable() {}

    protected ResultConfigParcelable(Parcel in) {
        // Enums travel as their name() strings, so renaming or removing a constant breaks
        // restoring a parcel that still holds the old name, since valueOf throws for any name that
        // is not a constant.
        resultType = ResultType.valueOf(in.readString());
        fieldType = FieldConfigType.valueOf(in.readString());
        additionalFields = new ArrayList<>();
        in.readList(additionalFields, ResultConfigParcelable.class.getClassLoader());
        displayNameType = FieldConfigType.valueOf(in.readString());
        additionalDisplayNameFields = new ArrayList<>();
        in.readList(additionalDisplayNameFields, ResultConfigParcelable.class.getClassLoader());
        columnInfoType = ColumnInfoType.valueOf(in.readString());
        // Booleans are packed as one byte, 1 for true and 0 for false.
        includeBase64ImageValues = in.readByte() == 1;
    }

    public static final Creator<ResultConfigParcelable> CREATOR = new Creator<ResultConfigParcelable>() {
        @Override
        public ResultConfigParcelable createFromParcel(Parcel in) {
            return new ResultConfigParcelable(in);
        }

        @Override
        public ResultConfigParcelable[] newArray(int size) {
            return new ResultConfigParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultType.name());
        dest.writeString(fieldType.name());
        dest.writeList(additionalFields);
        dest.writeString(displayNameType.name());
        dest.writeList(additionalDisplayNameFields);
        dest.writeString(columnInfoType.name());
        dest.writeByte((byte) (includeBase64ImageValues ? 1 : 0));
    }
}

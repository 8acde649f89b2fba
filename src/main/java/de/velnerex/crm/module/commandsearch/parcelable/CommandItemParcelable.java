/*
 * A search or command result item that can be passed through a Parcel. The parcel layout is
 * actionType, displayName, entity, id, the metaInfo map wrapped in MapStringObjectParcelable, then
 * selectable, divider and moreMatches as single bytes. The Parcel constructor must read in exactly
 * that order.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringObjectParcelable;

import java.util.Map;

public class CommandItemParcelable implements Parcelable {

    public String actionType;
    public boolean divider;
    public String entity;
    public String displayName;

    public String id;
    public Map<String, Object> metaInfo;
    public boolean selectable;

    /**
     * Leaves every field at its Java default, so selectable is false here, unlike with the
     * four-argument constructor.
     */
    public CommandItemParcelable() {
    }

    public CommandItemParcelable(String p_id, String p_displayName, String p_entity, String p_actionType) {
        this.id = p_id;
        this.displayName = p_displayName;
        this.entity = p_entity;
        this.actionType = p_actionType;
        this.selectable = true;
    }

    protected CommandItemParcelable(Parcel in) {
        actionType = in.readString();
        displayName = in.readString();
        entity = in.readString();
        id = in.readString();
        // Writing always creates a wrapper, even for a null metaInfo, and reading unwraps it again
        // with getDataMap.
        metaInfo = ((MapStringObjectParcelable) in.readParcelable(CommandItemParcelable.class.getClassLoader())).getDataMap();
        selectable = in.readByte() == 1;
        divider = in.readByte() == 1;
        moreMatches = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
        dest.writeString(displayName);
        dest.writeString(entity);
        dest.writeString(id);
        dest.writeParcelable(new MapStringObjectParcelable(metaInfo), flags);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (divider ? 1 : 0));
        dest.writeByte((byte) (moreMatches ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommandItemParcelable> CREATOR = new Creator<CommandItemParcelable>() {
        @Override
        public CommandItemParcelable createFromParcel(Parcel in) {
            return new CommandItemParcelable(in);
        }

        @Override
        public CommandItemParcelable[] newArray(int size) {
            return new CommandItemParcelable[size];
        }
    };
    /**
     * Declared after CREATOR but serialized as the last byte, after divider.
     */
    public boolean moreMatches;
}

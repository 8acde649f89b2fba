/*
 * Combines child nodes with AND or OR, calling each child's validate and stopping at the first
 * decisive result. Children may be rules, conditions or further containers, so trees nest to any
 * depth. Parceling writes each list behind a presence byte, so a null list and an empty list stay
 * distinct.
 */
package de.velnerex.crm.module.session.parcelable.mask.rules;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppMaskRuleContainerParcelable extends AbstractAppMaskRuleParcelable implements Parcelable{
    //Rules
    public List<AbstractAppMaskRuleParcelable> and;
    public List<AbstractAppMaskRuleParcelable> or;

    public AppMaskRuleContainerParcelable(){

    }

    protected AppMaskRuleContainerParcelable(Parcel in) {
        // A byte of 1 means a list follows; readList restores each element through the class name
        // that writeList stored with it, so subclasses come back as their own types.
        byte and = in.readByte();
        this.and = and == 1 ? new ArrayList<>() : null;
        if (this.and != null) {
            in.readList(this.and, AppMaskRuleContainerParcelable.class.getClassLoader());
        }

        byte or = in.readByte();
        this.or = or == 1 ? new ArrayList<>() : null;
        if (this.or != null) {
            in.readList(this.or, AppMaskRuleContainerParcelable.class.getClassLoader());
        }
    }

    public static final Creator<AppMaskRuleContainerParcelable> CREATOR = new Creator<AppMaskRuleContainerParcelable>() {
        @Override
        public AppMaskRuleContainerParcelable createFromParcel(Parcel in) {
            return new AppMaskRuleContainerParcelable(in);
        }

        @Override
        public AppMaskRuleContainerParcelable[] newArray(int size) {
            return new AppMaskRuleContainerParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes and, then or, each as a presence byte plus a list, in the order the parcel
        // constructor reads them.
        parcel.writeByte((byte) (this.and != null ? 1 : 0));
        if (this.and != null){
            parcel.writeList(this.and);
        }
        parcel.writeByte((byte) (this.or != null ? 1 : 0));
        if (this.or != null){
            parcel.writeList(this.or);
        }
    }

    @Override
    public boolean validate(AttributeContainerParcelable attributeContainerParcelable, Map<String, Boolean> conditionResults) {
        //Default is "AND"
        if (and != null){
            // When and is set, or is never consulted; an empty and list yields true.
            for (AbstractAppMaskRuleParcelable r : and){
                if (!r.validate(attributeContainerParcelable, conditionResults)){
                    return false;
                }
            }
            return true;
        }
        //Or
        if (or != null){
            // Any true child makes the result true; an empty or list, or both lists null, yields
            // false.
            for (AbstractAppMaskRuleParcelable r : or){
                if (r.validate(attributeContainerParcelable, conditionResults)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}

/*
 * Leaf node that tests no field itself but reuses the outcome of a named global condition, looked
 * up by its name in the shared result map.
 */
package de.velnerex.crm.module.session.parcelable.mask.rules;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.Map;

public class AppMaskConditionParcelable extends AbstractAppMaskRuleParcelable implements Parcelable {

    public String name;

    public AppMaskConditionParcelable(){

    }
    protected AppMaskConditionParcelable(Parcel in) {
        // Reads the single string that writeToParcel writes, so both must stay in step.
        name = in.readString();
    }

    public static final Creator<AppMaskConditionParcelable> CREATOR = new Creator<AppMaskConditionParcelable>() {
        @Override
        public AppMaskConditionParcelable createFromParcel(Parcel in) {
            return new AppMaskConditionParcelable(in);
        }

        @Override
        public AppMaskConditionParcelable[] newArray(int size) {
            return new AppMaskConditionParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }

    @Override
    public boolean validate(AttributeContainerParcelable attributeContainerParcelable, Map<String, Boolean> conditionResults) {
        // A name absent from the map, including a condition not yet evaluated, counts as false, as
        // does a stored null.
        Boolean valid = conditionResults.get(this.name);
        if (valid == null){
            return false;
        }
        return valid;
    }
}

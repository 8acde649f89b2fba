/*
 * Holds the mask rules for a record: named global conditions and, per property type, a rule
 * container for each field. validate first evaluates the global conditions into a shared
 * name-to-result map. It then runs every field rule with that map, so rules can refer to
 * conditions by name, and returns each field's results per property type. For parceling, the
 * conditions travel as a MapParcelable and the field rules as one JSON string, each behind a
 * presence byte.
 */
package de.velnerex.crm.module.session.parcelable.mask.rules;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.mask.MasksParcelable;
import de.velnerex.crm.util.parcelable.MapParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppMaskRulesParcelable implements Parcelable {

    /**
     * The properties a field rule can decide; each field carries at most one result per type.
     */
    public enum AppPropertyType {
        VISIBLE,
        READONLY,
        REQUIRED
    }

    public Map<String, AppMaskRuleContainerParcelable> globalConditions;
    public Map<AppPropertyType, Map<String, AppMaskRuleContainerParcelable>> fieldRules;

    // The JSON type of fieldRules, read and written with it so that the containers keep their type.
    private static final TypeReference<Map<AppPropertyType, Map<String, AppMaskRuleContainerParcelable>>> FIELD_RULES_TYPE
            = new TypeReference<Map<AppPropertyType, Map<String, AppMaskRuleContainerParcelable>>>() {
    };

    public AppMaskRulesParcelable(){

    }

    private AppMaskRulesParcelable(Parcel in) {
        byte globalByte = in.readByte();
        // A presence byte of 1 means a MapParcelable follows, which is unwrapped into the
        // condition map.
        globalConditions = globalByte == 1 ? ((MapParcelable) in.readParcelable(MasksParcelable.class.getClassLoader())).getDataMap() : null;
        try {
            byte fieldByte = in.readByte();
            // fieldRules is read from a JSON string behind a presence byte, matching writeToParcel,
            // so both sides must be kept in step when either changes.
            fieldRules = fieldByte == 1 ? (Map) ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.readValue(in.readString(), FIELD_RULES_TYPE) : null;
            System.err.println(fieldRules);
        }catch (IOException e){
            // If reading the JSON fails, fieldRules stays null; the string has already been
            // consumed, so any data after it in the parcel still lines up.
            e.printStackTrace();
        }
    }

    public static final Creator<AppMaskRulesParcelable> CREATOR = new Creator<AppMaskRulesParcelable>() {
        @Override
        public AppMaskRulesParcelable createFromParcel(Parcel in) {
            return new AppMaskRulesParcelable(in);
        }

        @Override
        public AppMaskRulesParcelable[] newArray(int size) {
            return new AppMaskRulesParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (globalConditions !=null? 1 : 0));
        if (globalConditions != null) {
            parcel.writeParcelable(new MapParcelable<>(globalConditions), i);
        }
        // fieldJson stays null when fieldRules is null or fails to serialize, and the presence
        // byte of 0 then tells the reader to leave fieldRules null.
        String fieldJson = null;
        if (fieldRules != null) {
            try {
                fieldJson = ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.writerFor(FIELD_RULES_TYPE).writeValueAsString(fieldRules);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        parcel.writeByte((byte) (fieldJson != null ? 1 : 0));
        if (fieldJson != null) {
            parcel.writeString(fieldJson);
        }
    }

    /**
     * Maps each field name to its outcome per property type, and a field appears only with the
     * types it has rules for. A field with a true VISIBLE rule and a false REQUIRED rule gives
     * {VISIBLE=true, REQUIRED=false} and no READONLY entry. When fieldRules is null the map is
     * empty.
     */
    public Map<String, Map<AppPropertyType, Boolean>> validate(AttributeContainerParcelable result) {
        //Build validation response map
        Map<String, Map<AppPropertyType, Boolean>> rulesResponse = new HashMap<>();
        Map<String, Boolean> conditionResults = new HashMap<>();

        //Global Conditions
        if (globalConditions != null) {
            for (Map.Entry<String, AppMaskRuleContainerParcelable> e : globalConditions.entrySet()) {
                // Conditions run in the map's iteration order, so one that refers to a condition
                // not yet stored sees false for it.
                conditionResults.put(e.getKey(), e.getValue().validate(result, conditionResults)); //If conditions are contained in rules, they need to be already set in map!!
            }
        }

        //Rules
        if (fieldRules == null) {
            return rulesResponse;
        }
        for (Map.Entry<AppPropertyType, Map<String, AppMaskRuleContainerParcelable>> e : fieldRules.entrySet()) {
            AppPropertyType type = e.getKey();
            for (Map.Entry<String, AppMaskRuleContainerParcelable> eInner : e.getValue().entrySet()) {
                final Map<AppPropertyType, Boolean> validationResponse = new HashMap<>();

                String fieldName = eInner.getKey();
                AppMaskRuleContainerParcelable ruleContainer = eInner.getValue();

                boolean validate = ruleContainer.validate(result, conditionResults);
                validationResponse.put(type, validate);

                //Add previous validations (e.g. readonly added before to validationResponse, now add required)
                if (rulesResponse.containsKey(fieldName)) {
                    // Earlier results for this field are merged into the new map; each outer entry
                    // has a different type, so nothing is overwritten.
                    validationResponse.putAll(rulesResponse.get(fieldName));
                }

                rulesResponse.put(fieldName, validationResponse);
            }
        }

        return rulesResponse;
    }
}

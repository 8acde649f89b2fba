/*
 * Root of one form mask. Its layout tree runs from tabs to groups to columns to fields, and it
 * also holds the rule definitions. It parcels the tabs and then the rules. It also has two queries
 * that Jackson ignores. getAttributeNames walks the layout tree and returns the attribute names
 * the fields show. getRuleFields collects every field name referenced by global conditions and by
 * field rules, without duplicates and in the order they are first seen.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.session.parcelable.mask.rules.AbstractAppMaskRuleParcelable;
import de.velnerex.crm.module.session.parcelable.mask.rules.AppMaskRuleContainerParcelable;
import de.velnerex.crm.module.session.parcelable.mask.rules.AppMaskRuleParcelable;
import de.velnerex.crm.module.session.parcelable.mask.rules.AppMaskRulesParcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppMaskParcelable implements Parcelable {

    public ArrayList<AppMaskTabParcelable> tabs;

    public AppMaskRulesParcelable rules;

    public AppMaskParcelable() {
        // plain JSON parcel-IO constructor
    }

    private AppMaskParcelable(Parcel in) {
        tabs = new ArrayList<>();
        in.readList(tabs, AppMaskParcelable.class.getClassLoader());
        rules = in.readParcelable(AppMaskParcelable.class.getClassLoader());
    }

    public static final Creator<AppMaskParcelable> CREATOR = new Creator<AppMaskParcelable>() {
        @Override
        public AppMaskParcelable createFromParcel(Parcel in) {
            return new AppMaskParcelable(in);
        }

        @Override
        public AppMaskParcelable[] newArray(int size) {
            return new AppMaskParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(tabs);
        dest.writeParcelable(rules, flags);
    }

    /**
     * Getter for the attribute names of the metadata contained by the tabs.
     *
     * @return a list of associated attribute names
     */
    @JsonIgnore
    public List<String> getAttributeNames() {
        // A plain list keeps tree order and duplicates, e.g. a Field "name" followed by a Location
        // with lat "geoLat" and lng "geoLng" yields [name, geoLat, geoLng].
        List<String> attributeNames = new LinkedList<>();

        for (AppMaskTabParcelable appMaskTab : tabs) {
            for (AppMaskGroupParcelable appMaskGroup : appMaskTab.groups) {

                for (AppMaskColumnParcelable appMaskColumn : appMaskGroup.columns) {
                    for (AppMaskFieldParcelable appMaskField : appMaskColumn.fields) {
                        // Only "Field" and "Location" contribute; any other _type adds nothing.
                        if (appMaskField._type.equals("Field")) {
                            attributeNames.add(appMaskField.attributeName);
                        } else if (appMaskField._type.equals("Location")) {
                            attributeNames.add(appMaskField.latField);
                            attributeNames.add(appMaskField.lngField);
                        }
                    }
                }
            }
        }

        return attributeNames;
    }

    @JsonIgnore
    public List<String> getRuleFields() {
        // The insertion-ordered set removes repeats and keeps first-seen order, e.g. rules naming
        // "a", "b", "a" give [a, b].
        Set<String> fields = new LinkedHashSet<>();

        // Without rules the result is an empty list.
        if (rules != null) {
            // global-conditions
            if (rules.globalConditions != null) {
                // Only the or and and lists of each global condition are scanned; the map keys are
                // not added.
                for (AppMaskRuleContainerParcelable value : rules.globalConditions.values()) {
                    getFieldNames(value.or, fields);
                    getFieldNames(value.and, fields);
                }
            }

            // field-rules
            if (rules.fieldRules != null) {
                for (Map<String, AppMaskRuleContainerParcelable> value : rules.fieldRules.values()) {
                    for (Map.Entry<String, AppMaskRuleContainerParcelable> entry : value.entrySet()) {
                        // In field rules the inner map key is itself a field name and is added
                        // before the names used in its conditions.
                        fields.add(entry.getKey());
                        getFieldNames(entry.getValue().or, fields);
                        getFieldNames(entry.getValue().and, fields);
                    }
                }
            }
        }

        return new ArrayList<>(fields);
    }

    @JsonIgnore
    private void getFieldNames(List<AbstractAppMaskRuleParcelable> ruleList, Set<String> fields) {
        if (ruleList != null) {
            for (AbstractAppMaskRuleParcelable rule : ruleList) {
                if (rule instanceof AppMaskRuleParcelable) {
                    fields.add(((AppMaskRuleParcelable) rule).fieldName);
                }
            }
        }
    }
}

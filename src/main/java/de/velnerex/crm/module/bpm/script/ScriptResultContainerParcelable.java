/*
 * Carries a script result through a Parcel: the script context id and, for each property type, a
 * map of changes. It also applies such change maps to a workspace table model. The change map is
 * sent as one JSON string built with the shared Jackson ObjectMapper, so the Parcel holds the id
 * and then that string. applyChanges passes each entry to its ScriptPropertyType, which sets the
 * properties.
 */
package de.velnerex.crm.module.bpm.script;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;

import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScriptResultContainerParcelable implements Parcelable
{

    public static final Parcelable.Creator<ScriptResultContainerParcelable> CREATOR = new Parcelable.Creator<ScriptResultContainerParcelable>()
    {
        @Override
        public ScriptResultContainerParcelable createFromParcel(Parcel in)
        {
            return new ScriptResultContainerParcelable(in);
        }

        @Override
        public ScriptResultContainerParcelable[] newArray(int size)
        {
            return new ScriptResultContainerParcelable[size];
        }
    };
    public String scriptContextId;
    public HashMap<ScriptPropertyType, HashMap<String, Object>> changesMap;


    public ScriptResultContainerParcelable()
    {
    }

    @SuppressWarnings("all")
    protected ScriptResultContainerParcelable(Parcel in)
    {
        scriptContextId = in.readString();

        try
        {
            // The anonymous subclass keeps the generic type at runtime, so Jackson reads the keys
            // as ScriptPropertyType constant names and the values as maps.
            TypeReference<Map<ScriptPropertyType, Map<String, Object>>> typeRef = new TypeReference<Map<ScriptPropertyType, Map<String, Object>>>()
            {
            };


            String map = in.readString();

            // The string is null only when serialization failed in writeToParcel, and changesMap
            // then stays null. A null changesMap is written as the JSON text null, which also
            // reads back as null.
            if (map != null)
            {
                // Jackson builds LinkedHashMap instances for Map types, and LinkedHashMap extends
                // HashMap, so the raw cast and the HashMap values hold.
                changesMap = (HashMap) ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.readValue(map, typeRef);
            }

            System.err.println(changesMap);

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(scriptContextId);

        // the constructor reads the map back as a JSON string
        String map = null;

        try
        {
            map = ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.writeValueAsString(changesMap);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        dest.writeString(map);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Works on the map it is given, not on changesMap. A null or empty map changes nothing;
     * otherwise each property type applies its own entry map, in the map's iteration order.
     */
    @SuppressWarnings("all")
    @JsonIgnore
    public void applyChanges(HashMap<ScriptPropertyType, HashMap<String, Object>> scriptPropertyTypeMapHashMap, WorkSpaceTableModelParcelable workSpaceTableModelParcelable)
    {
        if (scriptPropertyTypeMapHashMap == null || scriptPropertyTypeMapHashMap.isEmpty())
        {
            return;
        }

        Iterator<Map.Entry<ScriptPropertyType, HashMap<String, Object>>> iterator = scriptPropertyTypeMapHashMap.entrySet().iterator();

        Map.Entry<ScriptPropertyType, HashMap<String, Object>> propertyTypeMapEntry;

        while (iterator.hasNext())
        {
            propertyTypeMapEntry = iterator.next();

            propertyTypeMapEntry.getKey().applyChanges(propertyTypeMapEntry.getValue(), workSpaceTableModelParcelable);
        }
    }
}

/*
 * Names the three property kinds that a script can change on a workspace table model, and applies
 * a batch of those changes. Each constant overrides applyChanges and writes every map entry
 * through the PropertyType constant of the same name. The map key is the property key, and the
 * value is cast to Boolean.
 */
package de.velnerex.crm.module.bpm.script;

import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.HashMap;
import java.util.Map;

public enum ScriptPropertyType
{
    READONLY
    {
        @Override
        public void applyChanges(HashMap<String, Object> stringObjectMap, WorkSpaceTableModelParcelable workSpaceTableModelParcelable)
        {
            for (Map.Entry<String, Object> entry : stringObjectMap.entrySet())
            {
                // A value that is not a Boolean throws ClassCastException here and ends the loop;
                // entries handled before it stay applied.
                PropertyType.READONLY.put(workSpaceTableModelParcelable, entry.getKey(), (Boolean) entry.getValue());
            }
        }
    },
    REQUIRED
    {
        @Override
        public void applyChanges(HashMap<String, Object> stringObjectMap, WorkSpaceTableModelParcelable workSpaceTableModelParcelable)
        {
            for (Map.Entry<String, Object> entry : stringObjectMap.entrySet())
            {
                PropertyType.REQUIRED.put(workSpaceTableModelParcelable, entry.getKey(), (Boolean) entry.getValue());
            }
        }
    },
    VISIBLE
    {
        @Override
        public void applyChanges(HashMap<String, Object> stringObjectMap, WorkSpaceTableModelParcelable workSpaceTableModelParcelable)
        {
            for (Map.Entry<String, Object> entry : stringObjectMap.entrySet())
            {
                PropertyType.VISIBLE.put(workSpaceTableModelParcelable, entry.getKey(), (Boolean) entry.getValue());
            }
        }
    };


    /**
     * The base body does nothing; all three constants override it.
     */
    public void applyChanges(HashMap<String, Object> stringObjectMap, WorkSpaceTableModelParcelable workSpaceTableModelParcelable)
    {

    }

    ScriptPropertyType()
    {

    }
}

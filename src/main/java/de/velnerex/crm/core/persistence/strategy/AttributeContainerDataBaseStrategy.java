/*
 * Converts rows of the ATTRIBUTECONTAINER table to AttributeContainerParcelable objects and back,
 * through one lazily created shared instance. Reading turns the integer flag columns and the JSON
 * columns STATUS and AC_VALUES back into fields. Writing does the reverse and leaves AC_VALUES out
 * when the value map is empty. Reads also append draft entries from DraftDataBaseStrategy unless
 * the predicate is for an offline workspace. Deletion first checks the workspace relation table,
 * then removes the row and tears down the workspaces bound to it.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBigDecimalParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttributeContainerDataBaseStrategy extends DefaultDataBaseStrategy<AttributeContainerParcelable> {

    public static AttributeContainerDataBaseStrategy INSTANCE;

    private AttributeContainerDataBaseStrategy() {}

    /**
     * Synchronized so that concurrent first calls still create a single instance that is then
     * stored in INSTANCE.
     */
    public static synchronized AttributeContainerDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttributeContainerDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public String getTableName() {
        return "ATTRIBUTECONTAINER";
    }

    @Override
    public AttributeContainerParcelable createDataBaseObject(SQLiteDatabase database, Cursor cursor) {
        final AttributeContainerParcelable attributeContainer = new AttributeContainerParcelable();

        attributeContainer.pk = cursor.getString(cursor.getColumnIndex("PK"));
        attributeContainer.rightPk = cursor.getString(cursor.getColumnIndex("RIGHT_PK"));
        attributeContainer.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
        attributeContainer.luceneDescription = cursor.getString(cursor.getColumnIndex("LUCENEDESCRIPTION"));
        // Flags are stored as integers, so only 1 reads as true, and 0 or any other value reads as
        // false.
        attributeContainer.writable = cursor.getInt(cursor.getColumnIndex("WRITABLE")) == 1;
        attributeContainer.favorite = cursor.getInt(cursor.getColumnIndex("FAVORITE")) == 1;
        attributeContainer.observed = cursor.getInt(cursor.getColumnIndex("IS_OBSERVED")) == 1;
        // May be null, because getContentValues omits AC_VALUES when the map is null or empty; it
        // is parsed below, after the mapper is prepared.
        final String values = cursor.getString(cursor.getColumnIndex("AC_VALUES"));
        attributeContainer.updateDate = cursor.getString(cursor.getColumnIndex("UPDATE_DATE"));
        // STATUS holds the JSON that getContentValues writes with getMappedJson, read back as a
        // StatusParcelable.
        attributeContainer.status = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                cursor.getString(cursor.getColumnIndex("STATUS")),
                StatusParcelable.class);

        final ObjectMapper objectMapper = ObjectMapperHelper.INSTANCE.OBJECT_MAPPER;
        // Registers the concrete value classes on the shared helper mapper so that each entry
        // declared as AbstractAttributeValueParcelable can be resolved to its subtype; this runs
        // on every row read.
        objectMapper.registerSubtypes(AttributeValueLookupVOParcelable.class,
                AttributeValueStringParcelable.class,
                AttributeValueBooleanParcelable.class,
                AttributeValueDataDimensionParcelable.class,
                AttributeValueDoubleParcelable.class,
                AttributeValueBigDecimalParcelable.class,
                AttributeValueIntegerParcelable.class,
                AttributeValueTimeStampParcelable.class);
        try {
            // Builds the type HashMap<String, AbstractAttributeValueParcelable>, so each JSON
            // value is read as a typed attribute value and not as a plain nested map.
            MapType valueMap = objectMapper.getTypeFactory().constructMapType(HashMap.class,
                    String.class, AbstractAttributeValueParcelable.class);
            if (values != null) {
                attributeContainer.values = (Map) objectMapper.readValue(values, valueMap);
            }
        } catch (Exception e) {
            // Parse failures are logged and swallowed, so a row with bad AC_VALUES still yields a
            // container, just without values.
            Log.e(getClass().getName(), "Error while trying to resolve Map from " + values, e);
        }
        return attributeContainer;
    }

    @Override
    public ContentValues getContentValues(AttributeContainerParcelable attributeContainer) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("PK", attributeContainer.pk);
        contentValues.put("RIGHT_PK", attributeContainer.rightPk);
        contentValues.put("ENTITYNAME", attributeContainer.entity);
        contentValues.put("LUCENEDESCRIPTION", attributeContainer.luceneDescription);
        // ContentValues stores these booleans as 1 or 0, which matches the "== 1" checks in
        // createDataBaseObject.
        contentValues.put("WRITABLE", attributeContainer.writable);
        contentValues.put("FAVORITE", attributeContainer.favorite);
        contentValues.put("IS_OBSERVED", attributeContainer.observed);
        contentValues.put("UPDATE_DATE", attributeContainer.updateDate);
        contentValues.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(attributeContainer.status));
        if (attributeContainer.values != null && attributeContainer.values.size() > 0) {
            //do not save values of workspaces if no values are available
            contentValues.put("AC_VALUES", ObjectMapperHelper.INSTANCE.getMappedJson(attributeContainer.values));
        }
        return contentValues;
    }

    @Override
    public long insertOrUpdateEntry(SQLiteDatabase database, AttributeContainerParcelable attributeContainerParcelable) {
        // Uses the same test as the AC_VALUES branch in getContentValues: a map with two entries
        // passes 5, and a null or empty map passes 4.
        return super.insertOrUpdateEntry(database, attributeContainerParcelable, (attributeContainerParcelable.values != null && attributeContainerParcelable.values.size() > 0) ? 5 : 4);
    }

    @Override
    public ArrayList<AttributeContainerParcelable> readEntries(SQLiteDatabase database, Predicate predicate) {
        final ArrayList<AttributeContainerParcelable> containerList =
                super.readEntries(database, predicate);
        // For offline workspace predicates only stored containers are returned; otherwise matching
        // drafts are appended after them, so stored rows come first in the list.
        if (!predicate.usedInOfflineWsp) {
            containerList.addAll(DraftDataBaseStrategy.getInstance().readEntries(database, predicate));
        }
        return containerList;
    }

    //Delete AttributeContainer only if no workspace relation references it
    @Override
    public int deleteEntries(SQLiteDatabase database, AttributeContainerParcelable parcel, Predicate predicate) {
        //If another workspace or workspace result uses the same AttributeContainer keep it
        final ArrayList<?> readEntries = RelationWspAcDataBaseStrategy.getInstance().readEntries(database, new Predicate(new Condition("acPK", parcel.pk)));
        // Any relation row whose acPK equals this pk keeps the container, and the method returns 0
        // without touching the database.
        if (readEntries.size() == 0) {
            //also delete all workspaces which are bound to this AttributeContainer entry
            final int deletedEntries = super.deleteEntries(database, parcel, predicate);
            // The lookup runs after the container row is deleted and matches workspaces whose
            // LOOKUP_PARENT_PK equals the container pk.
            final ArrayList<WorkSpaceParcelable> boundWorkSpaces = WorkSpaceDataBaseStrategy.getInstance().readEntries(database, new Predicate(new Condition("LOOKUP_PARENT_PK", parcel.pk)));
            for (WorkSpaceParcelable workSpace : boundWorkSpaces) {
                // Each bound workspace is deleted through the controller and also unregistered
                // from the shared observable, so it no longer receives notifications.
                WorkSpaceLogicController.deleteWorkSpace(workSpace);
                DefaultObservable.getInstance().deleteObserver(workSpace);
            }
            // Only the base delete count is returned; removed workspaces are not counted.
            return deletedEntries;
        }
        return 0;
    }

}

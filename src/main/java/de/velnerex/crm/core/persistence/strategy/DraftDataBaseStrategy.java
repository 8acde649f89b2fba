/*
 * Stores drafts in the DRAFT table by converting between DraftParcelable fields and columns for
 * the inherited CRUD methods. Flags are written as 1/0 and read back as true only for 1. Status,
 * workspace config and attribute values are kept as JSON text through the shared
 * ObjectMapperHelper. Deleting a draft is refused while any relation row still points at its pk.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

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
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceConfigParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DraftDataBaseStrategy extends DefaultDataBaseStrategy<DraftParcelable>
	{
	/**
	 * Set by getInstance on first use and returned on every later call.
	 */
	public static DraftDataBaseStrategy INSTANCE;

	private DraftDataBaseStrategy()
		{

		}

	/**
	 * Synchronized so that concurrent first calls through this method create only one instance.
	 */
	public static synchronized DraftDataBaseStrategy getInstance()
		{
		if (INSTANCE == null)
			{
			INSTANCE = new DraftDataBaseStrategy();
			}

		return INSTANCE;
		}

	@Override
	public DraftParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor)
		{
		final DraftParcelable parcelable = new DraftParcelable();
		// Columns are looked up by name, so the cursor must carry every column read here; a
		// narrower projection set through Predicate.setColumns leaves getColumnIndex without a
		// match.
		parcelable.pk = cursor.getString(cursor.getColumnIndex("PK"));
		parcelable.baseAC = cursor.getString(cursor.getColumnIndex("AC"));
		parcelable.baseWspId = cursor.getString(cursor.getColumnIndex("WSP_ID"));
		parcelable.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
		// Any stored value other than 1, including 0 or null, reads as false.
		parcelable.writable = cursor.getInt(cursor.getColumnIndex("WRITABLE")) == 1;
		parcelable.isLocked = cursor.getInt(cursor.getColumnIndex("LOCKED")) == 1;
		parcelable.draftDate = cursor.getString(cursor.getColumnIndex("DRAFT_DATE"));
		parcelable.updateDate = cursor.getString(cursor.getColumnIndex("UPDATE_DATE"));
		parcelable.failureDate = cursor.getString(cursor.getColumnIndex("FAILURE_DATE"));
		final String config = cursor.getString(cursor.getColumnIndex("CONFIG"));
		parcelable.workSpaceConfig = ObjectMapperHelper.INSTANCE.getMappedParcelable(config, WorkSpaceConfigParcelable.class);
		final String status = cursor.getString(cursor.getColumnIndex("STATUS"));
		parcelable.status = ObjectMapperHelper.INSTANCE.getMappedParcelable(status, StatusParcelable.class);
		ObjectMapper mapperInstance = ObjectMapperHelper.INSTANCE.OBJECT_MAPPER;
		// Registers the concrete attribute value classes on the shared mapper before AC_VALUES is
		// parsed, so the map's abstract AbstractAttributeValueParcelable entries can be resolved
		// to these subtypes; this runs again for every row.
		mapperInstance.registerSubtypes(AttributeValueLookupVOParcelable.class,
				AttributeValueStringParcelable.class, AttributeValueBooleanParcelable.class, AttributeValueDataDimensionParcelable.class,
				AttributeValueDoubleParcelable.class, AttributeValueBigDecimalParcelable.class, AttributeValueIntegerParcelable.class,
				AttributeValueTimeStampParcelable.class);

		final String attributeColumnsAsString = cursor.getString(cursor.getColumnIndex("AC_VALUES"));
		try
			{
			final MapType mapType = mapperInstance.getTypeFactory().constructMapType(HashMap.class, String.class, AbstractAttributeValueParcelable.class);
			// A null AC_VALUES column leaves parcelable.values as the new object set it.
			if (attributeColumnsAsString != null)
				{
				final Map<String, AbstractAttributeValueParcelable> values = mapperInstance.readValue(attributeColumnsAsString, mapType);
				parcelable.values = values;
				}
			}
		catch (Exception e)
			{
			// A map that cannot be parsed is only logged, and the draft is still returned without
			// its values.
			Log.e(getClass().getName(), "Error while trying to resolve Map from " + attributeColumnsAsString, e);
			}

		return parcelable;
		}

	@Override
	public String getTableName()
		{
		return "DRAFT";
		}

	@Override
	public ContentValues getContentValues(DraftParcelable parcelable)
		{
		final ContentValues cv = new ContentValues();
		cv.put("PK", parcelable.pk);
		cv.put("AC", parcelable.baseAC);
		cv.put("WSP_ID", parcelable.baseWspId);
		cv.put("ENTITYNAME", parcelable.entity);
		// Stored as 1/0 to match the == 1 checks in createDataBaseObject.
		cv.put("WRITABLE", parcelable.writable ? 1 : 0);
		cv.put("LOCKED", parcelable.isLocked ? 1 : 0);
		cv.put("DRAFT_DATE", parcelable.draftDate);
		cv.put("UPDATE_DATE", parcelable.updateDate);
		cv.put("FAILURE_DATE", parcelable.failureDate);
		cv.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(parcelable.status));
		cv.put("CONFIG", ObjectMapperHelper.INSTANCE.getMappedJson(parcelable.workSpaceConfig));
		// AC_VALUES is added only for a non-empty map, so a null or empty map leaves the column
		// out of the insert.
		if (parcelable.values != null && parcelable.values.size() > 0)
			{
			cv.put("AC_VALUES", ObjectMapperHelper.INSTANCE.getMappedJson(parcelable.values));
			}
		return cv;
		}

	@Override
	public int deleteEntries(SQLiteDatabase database, DraftParcelable parcelable, Predicate predicate)
		{
		// Looks up relation rows whose acPK equals this draft's pk; for pk D1 the built condition
		// is acPK='D1'.
		final Condition condition = new Condition("acPK", parcelable.pk);
		final Predicate relationPredicate = new Predicate(condition);
		final ArrayList<?> relationResult = RelationWspAcDataBaseStrategy.getInstance().readEntries(database, relationPredicate);
		// Runs the caller's delete only when no relation references the draft; otherwise nothing
		// is deleted and 0 is returned, the same result as a delete that matched no rows.
		return relationResult.size() == 0 ? super.deleteEntries(database, parcelable, predicate) : 0;
		}
	}

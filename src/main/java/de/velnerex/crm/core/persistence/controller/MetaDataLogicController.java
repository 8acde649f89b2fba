/*
 * Stores and reads named string values as MetaDataParcelable records. set writes a name/value
 * pair, and the resolve methods look it up by the NAME column. They return either the raw string
 * or a mapping through ObjectMapperHelper into one Parcelable or a list of them.
 */
package de.velnerex.crm.core.persistence.controller;

import android.os.Parcelable;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.session.parcelable.metadata.MetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

public class MetaDataLogicController {
	public static void set(String name, String value, boolean createOrReplace) {
		MetaDataParcelable metaData = new MetaDataParcelable();
		metaData.key = name;
		metaData.value = value;
		DatabaseManager.getInstance().create(metaData, createOrReplace);
	}

	/**
	 * Returns null when no entry has this name; otherwise the stored string is mapped into
	 * theClass.
	 */
	public static <T extends Parcelable> T resolve(String name, Class<T> theClass) {
		Condition condition = new Condition("NAME", name);
		MetaDataParcelable metaDataParcelable = DatabaseManager.getInstance().readSingleEntry(MetaDataParcelable.class,
				new Predicate(condition));
		T ret = null;
		if (metaDataParcelable != null) {
			ret = ObjectMapperHelper.INSTANCE.getMappedParcelable(metaDataParcelable.value, theClass);
		}
		return ret;
	}

	public static String resolveValue(String name) {
		Condition condition = new Condition("NAME", name);
		MetaDataParcelable metaDataParcelable = DatabaseManager.getInstance().readSingleEntry(MetaDataParcelable.class,
				new Predicate(condition));
		String ret = null;
		if (metaDataParcelable != null) {
			ret = metaDataParcelable.value;
		}
		return ret;
	}

	/**
	 * Unlike resolve, a missing entry yields an empty list instead of null.
	 */
	public static <T extends Parcelable> ArrayList<T> resolveArrayList(String name, Class<T> theClass) {
		Condition condition = new Condition("NAME", name);
		MetaDataParcelable metaDataParcelable = DatabaseManager.getInstance().readSingleEntry(MetaDataParcelable.class,
				new Predicate(condition));

		ArrayList<T> ret = new ArrayList<>();
		if (metaDataParcelable != null) {
			ret = ObjectMapperHelper.INSTANCE.getMappedArrayListParcelable(metaDataParcelable.value, theClass);
		}
		return ret;
	}
}

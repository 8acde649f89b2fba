/*
 * Applies a freshly loaded entry to a detail mask. The entry's status messages become info,
 * warning or error notifications, and the readonly and required flags of its attributes are
 * written to the property cache. The mask is then created, and rebuilt when its rules changed.
 * Each attribute value is pushed into the field view tagged with its alias and into a matching
 * location view. After that, either the after-insert logic runs or all fields are reloaded, and
 * non-save loads of Activity entries also run the reminder date check.
 */
package de.velnerex.crm.core.level.command;

import android.view.View;

import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.notification.WarningNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldButtonView;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.FieldMarkLocationView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.masklogic.entity.ActivityMaskLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.Iterator;
import java.util.Map;

public class MaskDataInitCommand extends AbstractCommand {
	private DetailViewLevelFragment mDetailViewLevelFragment;
	private AttributeContainerParcelable mCurrentEntry;
	/**
	 * Passed on to every setBaseValue and setValue call. A PROGRAMMATIC_CHANGE also keeps the
	 * after-insert logic from running.
	 */
	private FieldChangeReason mFieldChangeReason;
	/**
	 * Mask identifier handed to the rule check that decides whether the fields are regenerated.
	 */
	private String mMask;
	/**
	 * Attribute alias of the field that held focus. That field gets focus back if it is editable.
	 */
	private String mFieldHadFocus;

	public MaskDataInitCommand(DetailViewLevelFragment detailViewLevelFragment, AttributeContainerParcelable currentEntry, FieldChangeReason fieldChangeReason, String mask, String fieldHadFocus) {
		mDetailViewLevelFragment = detailViewLevelFragment;
		mCurrentEntry = currentEntry;
		mFieldChangeReason = fieldChangeReason;
		mMask = mask;
		mFieldHadFocus = fieldHadFocus;
	}

	@Override
	protected boolean handleResultInUI() {

		// Each status message becomes a ValidVO whose status picks the notification class. Every
		// notification is tied to the entry's pk, gets the detail message attached and is sent to
		// the observable.
		if (mCurrentEntry != null && mCurrentEntry.status != null && mCurrentEntry.status.messages != null) {
			for (StatusMessageParcelable statusMessage : mCurrentEntry.status.messages) {

				ValidVO validVO = new ValidVO();
				Utilities.convertStatusMessageToValidVO(validVO, statusMessage);

				AbstractNotificationMessage notificationMessage = null;
				switch (validVO.status) {
				case INFO:
					notificationMessage = new InfoNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
					break;
				case WARN:
					notificationMessage = new WarningNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
					break;
				case ERROR:
					notificationMessage = new ErrorNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
					break;
				}

				notificationMessage.mDetailMessage = validVO.mValidationDetailMessage;
				DefaultObservable.getInstance().handleNotificationMessage(new NotificationMessageEvent(validVO, notificationMessage, mFragmentTag, mCurrentEntry.pk, true));
			}

		}

		// Es wird geprüft, ob der neue CurrentEntry dem bisherigen entspricht.
		boolean isSaveOperation = mCurrentEntry.equals(
				mDetailViewLevelFragment.getWorkSpace().mCurrentEntry);

		// Runs before createMask, so the readonly and required flags are already written when the
		// mask is created.
		updateDefaultPropertyCache();

		// Es wird geprüft, ob sich die Mask geändert hat. Ist dies der Fall, werden alle Felder neu erzeugt.
		mDetailViewLevelFragment.createMask(mDetailViewLevelFragment.getView(), checkMaskGenerationNecessary());

		// Die Werte des Entry werden in die zugehörigen Felder übernommen
		Map<String, AbstractAttributeValueParcelable> map = mCurrentEntry.values;

		// Besides the view tagged with the alias itself, a view tagged with the alias plus
		// "_location" also receives the value. For alias "lat" that is the view tagged
		// "lat_location".
		Iterator<Map.Entry<String, AbstractAttributeValueParcelable>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, AbstractAttributeValueParcelable> entry = entries.next();
			String attributeAlias = entry.getKey();
			AbstractAttributeValueParcelable newVO = entry.getValue();
			View fieldView = mDetailViewLevelFragment.getView().findViewWithTag(attributeAlias);

			if (fieldView != null) {
				handleFieldView(fieldView, attributeAlias, newVO, map, isSaveOperation);
			}

			View attributeLatitudeFieldView = mDetailViewLevelFragment.getView().findViewWithTag(
					attributeAlias + "_location");

			if (attributeLatitudeFieldView != null) {
				handleFieldView(attributeLatitudeFieldView, attributeAlias, newVO, map,
						isSaveOperation);
			}

		}

		// Bei einem neuen Entry wird die After-Insert-Logik ausgelöst, ansonsten werden alle Felder neu geladen.
		if (mDetailViewLevelFragment.getWorkSpace().mCurrentEntry != null
				&& AttributeContainerLogicController.isNewEntry(mDetailViewLevelFragment.getWorkSpace().mCurrentEntry)
				&& mFieldChangeReason != FieldChangeReason.PROGRAMMATIC_CHANGE
				&& mReachable
		) {
			// Reached only when all four hold: there is a current workspace entry, that entry is
			// new, the change is not programmatic and mReachable is set.
			MaskEventLogicController.fireAfterInsert(mDetailViewLevelFragment.mWorkSpaceTableModel);
		} else {
			// The reload command gets every field name of the table model, so each field view
			// found is disposed and initialised again.
			mDetailViewLevelFragment.executeCommand(new MaskReloadCommand(new FieldUtils(mDetailViewLevelFragment.mWorkSpaceTableModel).getAllFieldNames(), mDetailViewLevelFragment));
		}

		// isSaveOperation is false when the loaded entry differs from the workspace's current one.
		// Only then, and only for the entity "Activity", is the reminder date checked.
		if (!isSaveOperation && mCurrentEntry.entity.equals("Activity")) {
			startActivityMaskLogic();
		}

		return super.handleResultInUI();
	}

	private void startActivityMaskLogic() {
			ActivityMaskLogicController mActivityMaskLogicController = new ActivityMaskLogicController(mDetailViewLevelFragment);
			mActivityMaskLogicController.checkRemindDateUpdate();
	}

	/**
	 * Only views implementing IFieldView are handled. A FieldButtonView is unwrapped to its inner
	 * field view, which is the one focused and configured; any other AbstractFieldView is used
	 * directly.
	 */
	private void handleFieldView(View newFieldView, String attributeAlias, AbstractAttributeValueParcelable newVO, Map<String, AbstractAttributeValueParcelable> map, boolean isSaveOperation) {
		if (newFieldView instanceof IFieldView) {
			IFieldView fieldView = (IFieldView) newFieldView;
			AbstractFieldView featureFieldView = null;
			if (fieldView instanceof FieldButtonView) {
				FieldButtonView buttonFieldView = (FieldButtonView) fieldView;
				featureFieldView = buttonFieldView.getFieldView();

				if (attributeAlias.equals(mFieldHadFocus)
						&& buttonFieldView.isEditable()) {
					featureFieldView.requestFocus();
				}
			} else if (fieldView instanceof AbstractFieldView) {
				featureFieldView = (AbstractFieldView) fieldView;

				if (attributeAlias.equals(mFieldHadFocus)
						&& featureFieldView.isEditable()) {
					featureFieldView.requestFocus();
				}
			}

			// Bei ImageViews wird die PK des aktuellen Entry gesetzt
			if (featureFieldView instanceof FieldImageView) {
				((FieldImageView) featureFieldView).setPk(mCurrentEntry.pk);
			}

			AbstractAttributeValueParcelable newFieldValueContainer = null;
			// A location view shows two values in one string. newVO's value comes first, then the
			// longitude looked up in the same entry map under the view's mLngField, so 52.5 and
			// 13.4 become "52.5, 13.4".
			if (featureFieldView instanceof FieldMarkLocationView) {
				featureFieldView = (FieldMarkLocationView) newFieldView;
				AttributeValueDoubleParcelable longitudeContainer = (AttributeValueDoubleParcelable) map.get(
						((FieldMarkLocationView) featureFieldView).mLngField);
				String locationValue = newVO.value + ", " + longitudeContainer.value;

				AttributeValueStringParcelable locationStringContainer = new AttributeValueStringParcelable();
				locationStringContainer.value = locationValue;
				newFieldValueContainer = locationStringContainer;
			} else {
				newFieldValueContainer = newVO;
			}

			// the hint animation is disabled while the values are set
			if (featureFieldView != null && featureFieldView.getTextInputLayout() != null) {
				featureFieldView.getTextInputLayout().setHintAnimationEnabled(false);
			}

			// The field receives clones rather than the containers held in the entry and workspace
			// maps.
			AbstractAttributeValueParcelable tempNeu = newFieldValueContainer != null ? newFieldValueContainer.clone() : null;

			// On a save, the base value is the new value itself, so base and value match.
			// Otherwise it is the value the workspace's current entry holds for this alias, or
			// null when there is no current entry.
			AbstractAttributeValueParcelable tempAlt = (isSaveOperation ? newFieldValueContainer :
					mDetailViewLevelFragment.getWorkSpace().mCurrentEntry != null
							? mDetailViewLevelFragment.getWorkSpace().mCurrentEntry.values.get(attributeAlias) : null);
			tempAlt = tempAlt != null ? tempAlt.clone() : null;

			if (newFieldValueContainer != null) {
				// The base value is set before the value. A null new value leaves the field
				// untouched.
				fieldView.setBaseValue(tempAlt, mFieldChangeReason);
				fieldView.setValue(tempNeu, mFieldChangeReason);
			}

			// Re-enables the animation switched off above, once both values are in place.
			if (featureFieldView != null && featureFieldView.getTextInputLayout() != null) {
				featureFieldView.getTextInputLayout().setHintAnimationEnabled(true);
			}

		}
	}

	/**
	 * For each attribute of the entry that has metadata, stores under the metadata id whether it
	 * is read-only and whether it is required. The read-only flag depends on whether the workspace
	 * context's current entry is new. Aliases without metadata are skipped.
	 */
	private void updateDefaultPropertyCache() {
		WorkSpaceTableModelParcelable I_wsTableModel = mDetailViewLevelFragment.mWorkSpaceTableModel;

		for (String attributeAlias : mCurrentEntry.values.keySet()) {
			// Update Property Cache für gegebene Mask:

			// 1) Metadaten zu Attribut suchen

			AttributeMetaDataParcelable I_amd = AttributeMetaDataLogicController.resolveAttributeMetaData(attributeAlias);

			if (I_amd != null) {
				// 2) Property für amdID auf "readonly" setzen (false entspricht
				// writable)
				PropertyType.READONLY.put(I_wsTableModel, I_amd.id,
						I_amd.isReadOnly(
								AttributeContainerLogicController.isNewEntry(
										I_wsTableModel.mContextWorkSpaceResolver.mCurrentEntry)));

				// 3) Property für amdID auf "required" setzen
				PropertyType.REQUIRED.put(I_wsTableModel, I_amd.id, I_amd.required);
			}

		}
	}

	private boolean checkMaskGenerationNecessary() {

		return AttributeContainerLogicController.checkMaskRuleChanges(mMask, mDetailViewLevelFragment.mWorkSpaceTableModel, mCurrentEntry);

	}
}

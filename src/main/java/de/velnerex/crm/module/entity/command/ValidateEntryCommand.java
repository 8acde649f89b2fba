package de.velnerex.crm.module.entity.command;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects invalid field views at construction; when any are found the chain stops and one
 * notification per distinct ValidVO is shown.
 */
public class ValidateEntryCommand extends AbstractCommand {

    private Map<String, ValidVO> mInvalidFields;

    private AttributeContainerParcelable mCurrentEntry;

    private AbstractLevelFragment mLevelFragment;

    public ValidateEntryCommand(AttributeContainerParcelable currentEntry, RetainedFragment retainedFragment) {
        Fragment targetFragment = retainedFragment.getTargetFragment();
        if (targetFragment instanceof CursorMainFragment) {
            // mLevelFragment stays null for any other target fragment, and handleResultInUI
            // then skips the offline quick entry notification.
            mLevelFragment = ((CursorMainFragment) targetFragment).mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
        }
        mCurrentEntry = currentEntry;
        List<String> attributeNames = AttributeMetaDataLogicController.resolveAttributeNamesFor(currentEntry.entity, AttributeContainerLogicController.isQuickEntry(mCurrentEntry));

        // Validate field entries
        mInvalidFields = new HashMap<>();
        // Validation runs only in the detail view; elsewhere the map stays empty and the chain
        // continues.
        if (mLevelFragment instanceof DetailViewLevelFragment) {
            View v;
            for (String name : attributeNames) {
                // Field views are found by attribute name used as view tag.
                v = mLevelFragment.getView().findViewWithTag(name);
                if (v instanceof IFieldView) {
                    ValidVO validVO = ((IFieldView) v).isValid(((IFieldView) v).getValue());

                    // Only errors block; warnings and info results are ignored here.
                    if (!validVO.mIsValid && validVO.status == ValidVO.STATUS.ERROR) {
                        // Keyed by display name, so two fields sharing one display name keep only
                        // the last result.
                        mInvalidFields.put(((IFieldView) v).getAttributeProperties().displayName, validVO);
                    }
                }
            }
        }
    }

    @Override
    protected boolean runCommandCall() {
        final boolean res = super.runCommandCall();

        /*
            Here we prevent the netto command chaining if fields are invalid for online entries or we show an information for the user that QuickEntries when offline are
            only be created with an empty Form!
            Prevent a double notification to the user by handling the net command chain restriction before the message
            is send to the user for displaying.
         */
        if (!mReachable && AttributeContainerLogicController.isQuickEntry(mCurrentEntry)) {
            // Offline quick entries skip field errors: clearing the map keeps handleResultInUI's
            // error branch from also notifying, so the user gets a single message.
            mInvalidFields.clear();
            // Setting nextCommand to null ends the chain after this command.
            nextCommand = null;
        } else if (mInvalidFields.size() > 0) {
            // Unterbrecher die Commandkette, da fehlerhafte Felder vorhanden sind.
            nextCommand = null;
        }

        return res;
    }

    @Override
    protected boolean handleResultInUI() {

        // Reachability is checked again in the UI step with Utilities.isReachable, not mReachable,
        // so it can differ from runCommandCall's decision.
        if (mLevelFragment != null && !Utilities.isReachable(mLevelFragment.getActivity()) && AttributeContainerLogicController.isQuickEntry(mCurrentEntry)) {
            /*
                Here we prevent the user to create an entry with the ValidationMessage. Instead we send an information that this kind of entries could only be stored offline
                if the form is completely empty.
             */
            ValidVO errorValidVO = new ValidVO();
            errorValidVO.mIsUserChange = true;
            // Sent as INFO, not ERROR: the entry is refused offline rather than marked as invalid.
            errorValidVO.status = ValidVO.STATUS.INFO;

            NotificationMessageEvent event = new NotificationMessageEvent(errorValidVO, new SuccessNotificationMessage(mLevelFragment.getString(R.string.roleCreation_notAvailable),
                    "RoleCreationNotAllowed"), mLevelFragment.getTag(), "", true);
            DefaultObservable.getInstance().handleNotificationMessage(event);
            mInvalidFields.clear();
            nextCommand = null;
        } else if (mInvalidFields != null && mInvalidFields.size() > 0) {
            // eine Fehlermeldung ausf√ºher
            Map<ValidVO, ErrorNotificationMessage> messages = new HashMap<>();

            Iterator<Map.Entry<String, ValidVO>> invalidEntries = mInvalidFields.entrySet().iterator();
            Map.Entry<String, ValidVO> cur;

            while (invalidEntries.hasNext()) {
                cur = invalidEntries.next();
                ValidVO curValidVO = cur.getValue();
                curValidVO.mIsUserChange = true;

                ErrorNotificationMessage errorNotificationMessage;
                // Fields sharing an equal ValidVO are merged into one message, their names joined
                // by ", ".
                if (messages.containsKey(curValidVO)) {
                    errorNotificationMessage = messages.get(curValidVO);
                    errorNotificationMessage.mDetailMessage = errorNotificationMessage.mDetailMessage + ", " + cur.getKey();
                } else {
                    errorNotificationMessage = new ErrorNotificationMessage(curValidVO.mValidationMessage, curValidVO.mValidationDetailMessage, cur.getKey());
                    // A null or empty detail becomes "", so the first field name follows after one
                    // space, e.g. " Name".
                    errorNotificationMessage.mDetailMessage = (Utilities.isEmpty(errorNotificationMessage.mDetailMessage) ? "" : errorNotificationMessage.mDetailMessage) + " " + cur.getKey();
                    messages.put(curValidVO, errorNotificationMessage);
                }
            }

	        Iterator<Map.Entry<ValidVO, ErrorNotificationMessage>> invalidEntryMessages = messages.entrySet().iterator();
	        Map.Entry<ValidVO, ErrorNotificationMessage> curMessage;
	        while (invalidEntryMessages.hasNext()) {
		        curMessage = invalidEntryMessages.next();

	            // One notification per distinct validation result, all aimed at the level
	            // fragment's tag.
	            NotificationMessageEvent event = new NotificationMessageEvent(curMessage.getKey(), curMessage.getValue(), mLevelFragment.getTag(), "", true);
	            DefaultObservable.getInstance().handleNotificationMessage(event);
		    }
        }

        return super.handleResultInUI();
    }
}

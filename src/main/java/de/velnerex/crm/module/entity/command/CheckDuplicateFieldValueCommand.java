/*
 * Asks the server whether a field's value is unique by POSTing the attribute value to a validation
 * endpoint for that field, then reports the outcome as a verify event for the field view. Any
 * existing status on the payload is disposed before sending. On success the status is disposed
 * again before the field is revalidated. On error the parsed response message is appended to the
 * status messages first.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.VerifyEvent;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.parcelable.DuplicateFieldValueMessageParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;

import java.util.ArrayList;

public class CheckDuplicateFieldValueCommand extends AbstractRestCommand<DuplicateFieldValueMessageParcelable, String> {

    private final AbstractFieldView<AbstractAttributeValueParcelable> mFieldView;

    public CheckDuplicateFieldValueCommand(AbstractFieldView fieldView, AbstractAttributeValueParcelable payload, String fragmentTag) {
        // The endpoint is built from the field name; for a field named "email" the path is
        // validation/v1/fields/email/unique.
        super("validation/v1/fields/" + fieldView.getName() + "/unique", RestHttpRequestMethod.POST, DuplicateFieldValueMessageParcelable.class, fragmentTag);
        mFieldView = fieldView;
        if (payload != null && payload.status != null) {
            payload.status.dispose();
        }
        mPayload = payload;
    }

    @Override
    protected boolean handleResultInUI() {
        AbstractAttributeValueParcelable payload = (AbstractAttributeValueParcelable) mPayload;
        // A status object is created if missing so that dispose and isValid always have one to
        // work on.
        if (payload.status == null) {
            payload.status = new StatusParcelable();
        }
        payload.status.dispose();
        DefaultObservable.getInstance().handleVerifyInput(new VerifyEvent(mFieldView, mFieldView.isValid(payload), mFragmentTag, true));

        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {

        // Without an edit text no verify event is sent at all, and the error response is not
        // recorded.
        if (mFieldView.mEditText == null) {
            return;
        }

        AbstractAttributeValueParcelable payload = (AbstractAttributeValueParcelable) mPayload;

        if (payload.status == null) {
            payload.status = new StatusParcelable();
        }

        // The message list is created on first use; the response parcelable is then appended to
        // it, so isValid sees the server's message.
        if (payload.status.messages == null) {
            payload.status.messages = new ArrayList<>();
        }

        ((AbstractAttributeValueParcelable) mPayload).status.messages.add(mResultParcelable);

        DefaultObservable.getInstance().handleVerifyInput(new VerifyEvent(mFieldView, mFieldView.isValid(payload), mFragmentTag, true));
    }

}

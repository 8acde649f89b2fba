package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.notification.DocumentUploadFinishNotificationMessage;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;

/**
 * Sends a notification event for the message key "documentUploadFinished" to the shared observable
 * on the UI step, marked as a non-user change with no status.
 */
public class CloseDocumentUploadFinishedNotificationCommand extends AbstractCommand{
    @Override
    protected boolean handleResultInUI() {
        ValidVO validVO = new ValidVO();
        validVO.mIsUserChange = false;
        validVO.status = null;
        // Only the message key identifies the notification; the other text arguments are empty
        // strings.
        NotificationMessageEvent messageEvent = new NotificationMessageEvent(validVO,
                new DocumentUploadFinishNotificationMessage("",
                        "","documentUploadFinished"),
                "","",true);

        DefaultObservable.getInstance().handleNotificationMessage(messageEvent);
        return super.handleResultInUI();
    }
}

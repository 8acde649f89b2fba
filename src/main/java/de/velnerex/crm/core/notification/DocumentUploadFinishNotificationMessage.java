package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class DocumentUploadFinishNotificationMessage extends AbstractNotificationMessage {

    /**
     * Create a Notification with a detail message
     *
     * @param message        The message
     * @param detailMessage  The detail message
     * @param notificationId the id of the notification
     */
    public DocumentUploadFinishNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        // No timeout is set, so this message stays until it is selected.
        mIcon = R.drawable.ic_info;
        mBackgroundColor = R.color.color_blue_100;
    }
}

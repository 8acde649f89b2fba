/*
 * An error message with the error icon on a red background. Its 3000 ms timeout removes it three
 * seconds after its timer starts.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class ErrorNotificationMessage extends AbstractNotificationMessage {

    /**
     * The short form passes an empty detail message.
     */
    public ErrorNotificationMessage(String message, String notificationId) {
        this(message, "", notificationId);
    }

    public ErrorNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        mIcon = R.drawable.ic_error;
        mBackgroundColor = R.color.color_red_100;
        mTimeOut = 3000;
    }
}

/*
 * A success message with its own icon on a green background. Its 3000 ms timeout closes it about
 * three seconds after its timer starts.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class SuccessNotificationMessage extends AbstractNotificationMessage {
    /**
     * The short form passes an empty detail message.
     */
    public SuccessNotificationMessage(String message, String notificationId) {
        this(message, "", notificationId);
    }

    public SuccessNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        mIcon = R.drawable.ic_success;
        mBackgroundColor = R.color.color_green_100;
        mTimeOut = 3000;
    }
}

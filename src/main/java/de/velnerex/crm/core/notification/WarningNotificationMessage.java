/*
 * A warning message with the warning icon on an orange background. Its 3000 ms timeout closes it
 * about three seconds after its timer starts.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class WarningNotificationMessage extends AbstractNotificationMessage {

    /**
     * The short form passes an empty detail message.
     */
    public WarningNotificationMessage(String message, String notificationId) {
        this(message, "", notificationId);
    }

    public WarningNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        mIcon = R.drawable.ic_warning;
        mBackgroundColor = R.color.color_orange_100;
        mTimeOut = 3000;
    }
}

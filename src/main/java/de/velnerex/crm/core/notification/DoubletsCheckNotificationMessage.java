/*
 * A message with the info icon on a yellow background. It sets no timeout, so the base default of
 * 0 starts no auto-close timer.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class DoubletsCheckNotificationMessage extends AbstractNotificationMessage {

    public DoubletsCheckNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        mIcon = R.drawable.ic_info;
        mBackgroundColor = R.color.color_yellow_100;
    }
}

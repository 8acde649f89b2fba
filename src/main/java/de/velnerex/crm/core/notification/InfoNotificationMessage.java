/*
 * A message with the info icon on a blue background and a 3000 ms timeout. It is removed from its
 * list adapter about three seconds after its timer starts.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

/**
 * This is a message with an info symbol
 */
public class InfoNotificationMessage extends AbstractNotificationMessage {

    public InfoNotificationMessage(String message, String notificationId) {
        this(message, "", notificationId);
    }

    public InfoNotificationMessage(String message, String detailMessage, String notificationId) {
        super(message, detailMessage, notificationId);
        mIcon = R.drawable.ic_info;
        mBackgroundColor = R.color.color_blue_100;
        mTimeOut = 3000;
    }
}

package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.core.notification.AbstractNotificationMessage;

/**
 * Carries a notification message to the notification list. The validation result decides whether
 * the message is shown (a user change with a status) or removed.
 */
public class NotificationMessageEvent {

    /**
     * Decides together with the message whether it is shown or removed.
     */
    private final ValidVO mValidVO;
    private final AbstractNotificationMessage mNotificationMessage;
    private final String mFragmentTag;
    /**
     * Together with the fragment tag this tells which sender the message belongs to.
     */
    private final String mSenderId;
    private final boolean mShowIcon;

    /**
     * @param validVO             validation result the message belongs to
     * @param notificationMessage the message
     * @param fragmentTag         tag of the fragment that raised the message
     * @param senderId            id of what raised it, e.g. the attribute id or the entry pk
     * @param showIcon            whether the sender shows a status icon
     */
    public NotificationMessageEvent(final ValidVO validVO, final AbstractNotificationMessage notificationMessage, final String fragmentTag,
                                    final String senderId, final boolean showIcon) {
        // All fields are final and set only here, so the event does not change after construction.
        // The message object itself is kept by reference, not copied.
        mValidVO = validVO;
        mNotificationMessage = notificationMessage;
        mFragmentTag = fragmentTag;
        mSenderId = senderId;
        mShowIcon = showIcon;
    }

    public ValidVO getValidVO() {
        return mValidVO;
    }

    public AbstractNotificationMessage getNotificationMessage() {
        return mNotificationMessage;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public boolean isShowIcon() {
        return mShowIcon;
    }
}

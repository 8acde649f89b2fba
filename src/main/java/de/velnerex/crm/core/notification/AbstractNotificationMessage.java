package de.velnerex.crm.core.notification;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import de.velnerex.crm.module.entity.NotificationMessageListAdapter;

/**
 * Parcelable base for in-app notifications. Two messages are equal when their notification ids
 * match.
 */
public class AbstractNotificationMessage implements Parcelable {

    public String mDetailMessage;
    public String mMessage;
    @ColorRes
    public int mBackgroundColor;
    @DrawableRes
    public int mIcon;
    /**
     * A timeout of zero means the message stays until it is selected; subclasses set a value in
     * milliseconds.
     */
    int mTimeOut = 0;
    private String mNotificationId;

    /**
     * Fields are read in the same order writeToParcel writes them; both must change together.
     */
    protected AbstractNotificationMessage(Parcel in) {
        mNotificationId = in.readString();
        mDetailMessage = in.readString();
        mMessage = in.readString();
        mIcon = in.readInt();
        mBackgroundColor = in.readInt();
        mTimeOut = in.readInt();
    }

    public static final Creator<AbstractNotificationMessage> CREATOR = new Creator<AbstractNotificationMessage>() {
        @Override
        public AbstractNotificationMessage createFromParcel(Parcel in) {
            return new AbstractNotificationMessage(in);
        }

        @Override
        public AbstractNotificationMessage[] newArray(int size) {
            return new AbstractNotificationMessage[size];
        }
    };

    /**
     * Create a Notification that has no extra information
     *
     * @param message        the message
     * @param notificationId the id of the notification
     */
    public AbstractNotificationMessage(String message, String notificationId) {
        // A message without details gets an empty detail string rather than null.
        this(message, "", notificationId);
    }

    /**
     * Create a Notification with a detail message
     *
     * @param message        The message
     * @param detailMessage  The detail message
     * @param notificationId the id of the notification
     */
    public AbstractNotificationMessage(String message, String detailMessage, String notificationId) {
        mMessage = message;
        mDetailMessage = detailMessage;
        mNotificationId = notificationId;
    }

    /**
     * start autoclose timer if the timeOut > 0 (its 0 by default)
     *
     * @param adapter the adapter from which the message should be removed as soon as the timer fires
     */
    public void handleTimeOut(final NotificationMessageListAdapter adapter) {
        if (mTimeOut > 0) {
            // The Handler binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeMessage(adapter);
                }
            }, mTimeOut);
        }
    }

    /**
     * A notification should be closed when someone clicks on it
     *
     * @param adapter the adapter from which the message should be removed
     */
    public void messageSelected(NotificationMessageListAdapter adapter) {
        removeMessage(adapter);
    }

    private void removeMessage(NotificationMessageListAdapter adapter) {
        adapter.removeNotificationMessage(this);
    }

    @Override
    public boolean equals(Object obj) {
        // A null id on this object throws here. hashCode is not overridden to match.
        return (obj instanceof AbstractNotificationMessage) && (this == obj || mNotificationId.equals(((AbstractNotificationMessage) obj).mNotificationId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNotificationId);
        dest.writeString(mDetailMessage);
        dest.writeString(mMessage);
        dest.writeInt(mIcon);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTimeOut);
    }
}

package de.velnerex.crm.module.entity.field;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import java.util.Objects;

/**
 * Result of a field validation: whether the value is valid, the message and detail shown to the
 * user, the status icon and the severity. It travels with VerifyEvent and NotificationMessageEvent
 * and is kept in the saved state of DefaultEditTextView.
 * Two results with the same content are equal, so ValidateEntryCommand can merge fields that
 * failed for the same reason into one notification.
 */
public class ValidVO implements Parcelable {

    /**
     * Severity of a validation result. The names match the severities of the server's status
     * messages ("INFO", "WARN", "ERROR").
     */
    public enum STATUS {
        INFO,
        WARN,
        ERROR
    }

    /**
     * Defaults to valid, so a new result counts as passed until something sets it otherwise.
     */
    public boolean mIsValid = true;
    public String  mValidationMessage;
    public String  mValidationDetailMessage;
    @DrawableRes
    public int     mValidationDrawableRes;
    /**
     * May be null. It goes into the parcel by name and is restored with valueOf.
     */
    public STATUS  status;
    /**
     * Only results of user changes are shown as notifications.
     */
    public boolean mIsUserChange;

    public static final Parcelable.Creator<ValidVO> CREATOR = new Parcelable.Creator<ValidVO>() {
        @Override
        public ValidVO createFromParcel(Parcel in) {
            return new ValidVO(in);
        }

        @Override
        public ValidVO[] newArray(int size) {
            return new ValidVO[size];
        }
    };

    public ValidVO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so both methods must change
     * together.
     */
    protected ValidVO(Parcel in) {
        mIsValid = in.readByte() == 1;
        mValidationMessage = in.readString();
        mValidationDetailMessage = in.readString();
        mValidationDrawableRes = in.readInt();
        String statusName = in.readString();
        // A null name means no status. valueOf throws for a name not in STATUS, so renaming a
        // constant breaks restoring previously saved state.
        status = statusName != null ? STATUS.valueOf(statusName) : null;
        mIsUserChange = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsValid ? 1 : 0));
        dest.writeString(mValidationMessage);
        dest.writeString(mValidationDetailMessage);
        dest.writeInt(mValidationDrawableRes);
        dest.writeString(status != null ? status.name() : null);
        dest.writeByte((byte) (mIsUserChange ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The user-change flag is left out, since it only says how the result came about.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValidVO)) {
            return false;
        }
        ValidVO other = (ValidVO) o;
        return mIsValid == other.mIsValid
                && mValidationDrawableRes == other.mValidationDrawableRes
                && status == other.status
                && Objects.equals(mValidationMessage, other.mValidationMessage)
                && Objects.equals(mValidationDetailMessage, other.mValidationDetailMessage);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and leaves out mIsUserChange, so equal results have equal
        // hashes.
        return Objects.hash(mIsValid, mValidationMessage, mValidationDetailMessage, mValidationDrawableRes, status);
    }

    @Override
    public String toString() {
        return "ValidVO{valid=" + mIsValid + ", status=" + status + ", message=" + mValidationMessage
                + ", detail=" + mValidationDetailMessage + "}";
    }
}

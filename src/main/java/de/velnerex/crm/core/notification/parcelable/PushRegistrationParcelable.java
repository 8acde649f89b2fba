/*
 * Holds one push registration: device ID, device name, token, app ID and notification flag.
 * UpdateDeviceTokenCommand uses it as both the request payload and the result type. writeToParcel
 * writes four strings and then one byte, and the Parcel constructor reads them back in exactly
 * that order, so both must change together. CREATOR is how Android rebuilds instances from a
 * Parcel.
 */
package de.velnerex.crm.core.notification.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.Utilities;

public class PushRegistrationParcelable implements Parcelable
{
  public String deviceID;
  public String deviceName;
  public String deviceToken;
  public String appID;
  public boolean enableNotifications;

  /**
   * Leaves every string null and the flag false.
   */
  public PushRegistrationParcelable ()
  {
  }

  public PushRegistrationParcelable (String deviceToken, boolean enableNotifications)
  {
    // Device ID and name are computed once, when the object is constructed.
    this.deviceID = Utilities.getSerialNumber();
    this.deviceName = Utilities.createDeviceName();
    this.deviceToken = deviceToken;
    // The app ID is a fixed string, not read from the running package.
    this.appID = "de.velnerex.crm.v202.enterprise";
    this.enableNotifications = enableNotifications;
  }


  @Override
  public int describeContents ()
  {
    // Returns 0, meaning the parcel holds no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel (Parcel dest, int flags)
  {
    dest.writeString(this.deviceID);
    dest.writeString(this.deviceName);
    dest.writeString(this.deviceToken);
    dest.writeString(this.appID);
    // The boolean is stored as one byte: 1 for true, 0 for false.
    dest.writeByte((byte) (this.enableNotifications ? 0x01 : 0x00));
  }

  protected PushRegistrationParcelable (Parcel in)
  {
    this.deviceID = in.readString();
    this.deviceName = in.readString();
    this.deviceToken = in.readString();
    this.appID = in.readString();
    // Any byte other than 1 reads as false.
    this.enableNotifications = in.readByte() == 0x01;
  }

  public static final Creator<PushRegistrationParcelable> CREATOR = new Creator<PushRegistrationParcelable>()
  {
    @Override
    public PushRegistrationParcelable createFromParcel (Parcel source)
    {
      return new PushRegistrationParcelable(source);
    }

    @Override
    public PushRegistrationParcelable[] newArray (int size)
    {
      return new PushRegistrationParcelable[size];
    }
  };

}

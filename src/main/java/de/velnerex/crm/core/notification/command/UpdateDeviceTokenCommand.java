/*
 * Registers, updates or removes this device's push token by sending a POST to
 * "session/v1/push/updateRegistration", with the push type passed as the "type" query parameter.
 * The payload is built only when the request runs, so it carries whatever token is stored in
 * shared preferences at that moment. For the "REMOVE" type the stored token is read first and then
 * blanked, so the server still receives the old token. After the response, the notification flag
 * the server returned is written back to preferences on the UI side.
 */
package de.velnerex.crm.core.notification.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.notification.parcelable.PushRegistrationParcelable;

import java.io.IOException;

public class UpdateDeviceTokenCommand extends AbstractRestCommand<PushRegistrationParcelable, String>
{


  private String  mPushType;
  private boolean mEnableNotifications;

  public UpdateDeviceTokenCommand (String pPushType, boolean pEnableNotifications)
  {
    super("session/v1/push/updateRegistration", RestHttpRequestMethod.POST, PushRegistrationParcelable.class, "");
    mPushType = pPushType;
    mEnableNotifications = pEnableNotifications;

    // The push type is fixed when the command is built; only the payload is computed later.
    mQueryParams.put("type",mPushType);
  }

  @Override
  protected void executeRestRequest () throws IOException
  {
    // The payload must be set before delegating to the base request, because building it here
    // picks up the token saved at send time rather than at construction time.
    mPayload = new PushRegistrationParcelable(updateDeviceToken(mPushType), mEnableNotifications);
    super.executeRestRequest();
  }


  @Override
  protected boolean handleResultInUI ()
  {
    // With no result parcelable the stored "GlobalNotificationsEnabled" value is left as it was.
    if (this.mResultParcelable != null) {
      boolean enabled = this.mResultParcelable.enableNotifications;
      PreferenceManager.getDefaultSharedPreferences(mContext).edit()
          .putBoolean("GlobalNotificationsEnabled", enabled).apply();
    }
    return super.handleResultInUI();
  }

  /**
   * Returns the token as stored before any clearing, or "" if none was saved. A null push type
   * throws NullPointerException at the equals call.
   */
  private String updateDeviceToken(String pPushType) {
    String deviceToken = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString("firebaseDeviceToken", "");
    if (pPushType.equals("REMOVE")) {
      PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("firebaseDeviceToken", "").apply();
    }
    return deviceToken;
  }

}

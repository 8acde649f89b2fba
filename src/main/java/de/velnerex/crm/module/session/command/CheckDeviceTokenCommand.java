/*
 * Fetches the Firebase instance-id token asynchronously. If the token differs from the one in
 * default shared preferences, it stores the new token. It then queues an UpdateDeviceTokenCommand
 * with PUT and the device's notification-enabled state. The UI step returns at once, and the
 * storing and the follow-up command happen later inside the completion listener, which uses the
 * command's context and retained fragment.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.notification.command.UpdateDeviceTokenCommand;
import de.velnerex.crm.util.Utilities;

public class CheckDeviceTokenCommand extends AbstractCommand {

  @Override
  protected boolean handleResultInUI() {
    if (mContext == null) {
      return false;
    }

    FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override
          public void onComplete(@NonNull Task<InstanceIdResult> task) {
            // On failure the exception is logged and nothing is stored or sent.
            if (!task.isSuccessful()) {
              Log.e(CheckDeviceTokenCommand.class.getName(), "Firebase device token getInstanceId failed", task.getException());
              return;
            }

            String deviceToken = task.getResult().getToken();
            Log.e(CheckDeviceTokenCommand.class.getName(), "Firebase device token received");

            String tokenInDb = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("firebaseDeviceToken", "");

            // The preference is written only when the stored token is empty or differs, so an
            // unchanged token causes no write.
            if (Utilities.isEmpty(tokenInDb) || !tokenInDb.equals(deviceToken)) {
              PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                  .putString("firebaseDeviceToken", deviceToken).apply();
            }

            // send the token together with the current notification state of the device
            boolean pushNotificationsEnabledOnDevice =
                NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            // The update is queued after every successful fetch, even when the token is unchanged,
            // so the server also receives the current notification setting each time.
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment,
                new UpdateDeviceTokenCommand("PUT", pushNotificationsEnabledOnDevice)
            );
          }
        });

    // Returns true before the listener has run, so the fetch result does not affect this return
    // value.
    return true;
  }
}

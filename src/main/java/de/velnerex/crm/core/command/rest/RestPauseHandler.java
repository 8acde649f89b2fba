/*
 * Delivers REST command results on the UI side through a PauseHandler. A success message calls
 * handleResultInUI and then switches the global offline mode: a reachable command turns it off
 * when the target CursorMainFragment has it on, and an unreachable one turns it on, both only if
 * shouldChangeOfflineMode allows. An error message calls handleErrorInUI.
 */
package de.velnerex.crm.core.command.rest;

import android.os.Message;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.view.handler.PauseHandler;

public class RestPauseHandler extends PauseHandler {

	public static final int	MSG_SUCCESS	= 1;
	public static final int	MSG_ERROR	= 2;


	@Override
	protected void processMessage(Message msg) {
		// A message whose obj is not a REST command is dropped.
		if (msg.obj instanceof AbstractRestCommand<?, ?>) {
			@SuppressWarnings("unchecked")
			AbstractRestCommand<?, Object> pAbstractCommand = (AbstractRestCommand<?, Object>) msg.obj;

			switch (msg.what) {
				case MSG_SUCCESS:
					if (pAbstractCommand.handleResultInUI()) {
						if (pAbstractCommand.mReachable) {
							Fragment fragment = pAbstractCommand.mRetainedFragment.getTargetFragment();
							if (fragment instanceof CursorMainFragment) {
								// turn off offline mode
								if (((CursorMainFragment) fragment).mIsOfflineModeEnabled && pAbstractCommand.shouldChangeOfflineMode()) {
									DefaultObservable.getInstance().setOfflineEnabled(false);
								}
							}
						} else {
							// turn on offline mode
							if (pAbstractCommand.shouldChangeOfflineMode()) {
								DefaultObservable.getInstance().setOfflineEnabled(true);
							}
						}
					} else {
						// A result the subclass rejects is re-queued as MSG_ERROR, so the error
						// dialog path runs instead.
						this.sendMessage(this.obtainMessage(RestPauseHandler.MSG_ERROR, (AbstractRestCommand<?, ?>) msg.obj));
					}
					break;
				case MSG_ERROR:
					pAbstractCommand.handleErrorInUI();
					break;
			}
		}
	}


	@Override
	protected boolean storeMessage(Message message) {
		// Returns true for every message, whatever its type.
		return true;
	}
}

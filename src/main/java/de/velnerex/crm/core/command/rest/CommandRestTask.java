/*
 * Runs the network half of an AbstractRestCommand and hands its outcome to the UI.
 * doBackgroundStuff picks the offline request when the command is unreachable or forces offline
 * mode. Otherwise it executes the REST request, parses the body and stores an OK response offline,
 * turning known exceptions into status codes. doUIStuff then posts a success or error message to a
 * new RestPauseHandler set on the retained fragment. dispose drops the command reference, so it
 * must come after doUIStuff.
 */
package de.velnerex.crm.core.command.rest;

import android.os.Parcelable;
import android.util.Log;

import de.velnerex.crm.module.view.handler.PauseHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class CommandRestTask<T extends Parcelable, S> {

	public AbstractRestCommand<T, S>	mAbstractRestCommand;

	public CommandRestTask(AbstractRestCommand<T, S> pAbstractRestCommand) {
		this.mAbstractRestCommand = pAbstractRestCommand;
	}

	protected boolean doBackgroundStuff() {
		// Setting mIsOfflineRequest first makes isResponseOk report true whatever mResponseCode
		// holds, so doUIStuff sends MSG_SUCCESS whenever the offline request returns true.
		if (!mAbstractRestCommand.mReachable || mAbstractRestCommand.forceOfflineRequest()) {
			mAbstractRestCommand.mIsOfflineRequest = true;
			return mAbstractRestCommand.executeOfflineRequest();
		}
		boolean isCallSuccessful = true;
		try {
			mAbstractRestCommand.executeRestRequest();
			// The body is parsed even for a non-200 code, since handleResponse reads the error
			// stream in that case.
			mAbstractRestCommand.resolveParcelable(mAbstractRestCommand.mResponse);
			if (mAbstractRestCommand.isResponseOk()) {
				mAbstractRestCommand.writeToOfflineStorage(mAbstractRestCommand.mResponse);
			} else {
				isCallSuccessful = false;
			}
		} catch (FileNotFoundException e) {
			isCallSuccessful = false;
			Log.e(mAbstractRestCommand.getClass().getName(), "Error while reading InputStream from: " + mAbstractRestCommand.getHttpsRestUrl(), e);
		} catch (SocketTimeoutException e) {
			isCallSuccessful = false;
			Log.e(mAbstractRestCommand.getClass().getName(), e.getMessage(), e);
			// Recording 408 makes the error dialog use the caller id REST_TIMED_OUT.
			mAbstractRestCommand.mResponseCode = RestStatus.TIMED_OUT.getStatusCode();
		} catch (IOException e) {
			isCallSuccessful = false;
			// A reachable device here means the server address itself is bad, so the code becomes
			// 10002. An unreachable one falls back to the offline request, whose result replaces
			// the false set above.
			if (e instanceof UnknownHostException || e instanceof MalformedURLException) {
				if (mAbstractRestCommand.mReachable) {
					// device is reachable -> invalid connection settings
					Log.e(mAbstractRestCommand.getClass().getName(), "Error invalid connection settings!", e);
					mAbstractRestCommand.mResponseCode = RestStatus.INVALID_CONNECTION_SETTINGS.getStatusCode();
				} else {
					// device isn't reachable -> execute offline request
					mAbstractRestCommand.mIsOfflineRequest = true;
					isCallSuccessful = mAbstractRestCommand.executeOfflineRequest();
				}
			} else if (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException) {
				Log.e(mAbstractRestCommand.getClass().getName(), "Error failure verifying certificate!", e);
				// Code 10003 makes the error dialog use the caller id CERTIFICATE_FAILURE.
				mAbstractRestCommand.mResponseCode = RestStatus.CERTIFICATE_FAILURE.getStatusCode();
			} else {
				Log.e(mAbstractRestCommand.getClass().getName(), "Error while trying to create parcelable!", e);
			}
		}
		return isCallSuccessful;
	}

	protected void doUIStuff(boolean isCallSuccessful) {
		PauseHandler handler = new RestPauseHandler();
		mAbstractRestCommand.mRetainedFragment.setPauseHandler(handler);

		// Both checks are needed: a 200 whose later steps failed, or a true result with a non-200
		// code, still goes to MSG_ERROR.
		if (mAbstractRestCommand.isResponseOk() && isCallSuccessful) {
			handler.sendMessage(handler.obtainMessage(RestPauseHandler.MSG_SUCCESS, (AbstractRestCommand<?, ?>) mAbstractRestCommand));
		} else {
			handler.sendMessage(handler.obtainMessage(RestPauseHandler.MSG_ERROR, (AbstractRestCommand<?, ?>) mAbstractRestCommand));
		}
		// The offline flag is cleared only after the message is queued, so a later run of the
		// command starts with it unset.
		if (!mAbstractRestCommand.mReachable) {
			mAbstractRestCommand.mIsOfflineRequest = false;
		}
	}

	public void dispose() {
		mAbstractRestCommand = null;
	}
}

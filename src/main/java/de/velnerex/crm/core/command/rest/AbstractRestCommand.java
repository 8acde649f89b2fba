package de.velnerex.crm.core.command.rest;

import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;
import de.velnerex.crm.util.vo.OfflineErrorVO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for commands that call one REST endpoint and map a String response to a parcelable of type
 * P. Subclasses fill the query, matrix and path params before the command runs; dispose() clears
 * and nulls them.
 */
public abstract class AbstractRestCommand<P extends Parcelable, S> extends AbstractCommand {

	/**
	 * The relative URL where the REST service is called on. The final URL is composed by the base URL, stored in the connection settings, and the relative path.
	 */
	private String								mUrlPath;

	public Class<P>								mParameterClassType;

	public S									mResponse;

	/**
	 * Stays -1 until a server answer is read, so a request that fails before connecting never
	 * counts as RESPONSE_OK.
	 */
	public int									mResponseCode							= -1;

	protected CommandRestTask<P, S>	mRestCall;

	private RestHttpRequestMethod	mRequestMethod;

	public P											mResultParcelable;

	private boolean								mUseCredentials;

	protected Object							mPayload;

	protected OfflineErrorVO      mOfflineErrorVO;

	protected Map<String, Object> mQueryParams;

	protected Map<String, Map<String, String>>	mMatrixParams;

	protected List<String>						mPathParams;

	public String mResponseMaintenance;

	/**
	 * True if the request is handled offline.
	 **/
	protected boolean mIsOfflineRequest;

	/**
	 * True while this command runs again after a session recovery, so that run starts no further recovery.
	 **/
	private boolean mIsSessionRerun;

	public AbstractRestCommand(final String pUrlPath, final RestHttpRequestMethod pRequestMethod, final Class<P> pParameterClassType, final String pFragmentTag) {
		mFragmentTag = pFragmentTag;
		mUrlPath = pUrlPath;
		mRequestMethod = pRequestMethod;
		mUseCredentials = false;
		mParameterClassType = pParameterClassType;
		mQueryParams = new HashMap<String, Object>();
		mMatrixParams = new HashMap<String, Map<String, String>>();
		mPathParams = new ArrayList<String>();
		mRestCall = new CommandRestTask<P, S>(this);
	}

  public boolean isResponseOk() {
    // An offline request counts as OK whatever mResponseCode holds, so success handling also runs
    // for offline results.
    return mResponseCode == RestStatus.RESPONSE_OK.getStatusCode() || mIsOfflineRequest;
  }

	@SuppressWarnings("unchecked")
	protected void resolveParcelable(final S response) {
		if (response instanceof String) {
			String jsonResponse = (String) response;
			// An empty body, such as the one set when the device is unreachable, leaves
			// mResultParcelable unchanged instead of mapping "".
			if (!jsonResponse.equals("")) {
				mResultParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(jsonResponse, mParameterClassType);
			}
		}
	}

	@Override
	protected boolean runCommandCall() {
		super.runCommandCall();
		// The progress indicator is shown on the UI thread while the request itself runs on the
		// calling background thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shouldShowProgressIndicator()) {
					handleProgressIndicator(true);
				}
			}
		});
		// A command run again (e.g. a search re-sent after the cost prompt) gets a new task, since
		// the task of its former run was disposed.
		if (mRestCall == null) {
			mRestCall = new CommandRestTask<P, S>(this);
		}
		// start REST call, which provides it own error handling
		boolean isCallSuccessful = mRestCall.doBackgroundStuff();
		// A 401 on a session-token call starts a session recovery. After recovery succeeds, this
		// command runs again once unless it is itself the recovery command, which prevents endless
		// recursion.
		if (shouldRecoverSession() && !mIsSessionRerun) {
			// the result of the call run again, which this command's run handles once
			final boolean[] isRerunSuccessful = {false};
			// start session recovery
			RecoverSessionCommand recoverSessionCommand = new RecoverSessionCommand(true, false) {

				@Override
				public void run() {
					boolean isCallSuccessfull = runCommandCall();
					if (isCallSuccessfull && !(AbstractRestCommand.this instanceof RecoverSessionCommand)) {
						mIsSessionRerun = true;
						isRerunSuccessful[0] = AbstractRestCommand.this.runCommandCall();
						mIsSessionRerun = false;
					}
					handleResultCommandCall(isCallSuccessfull);
				}
			};
			// The recovery command shares this command's retained fragment and activity so that
			// its own UI and error handling reach the same screen.
			recoverSessionCommand.mRetainedFragment = mRetainedFragment;
			recoverSessionCommand.mContext = mContext;
			recoverSessionCommand.run();
			isCallSuccessful = isRerunSuccessful[0];
		} else if (!isCallSuccessful) {
			// break commands chain
			nextCommand = null;
		}
		return isCallSuccessful;
	}

	private boolean shouldRecoverSession() {
		// Calls that send username and password, and logout, never trigger recovery, so a bad
		// login or a logout cannot loop back into recovery.
		return mResponseCode == RestStatus.AUTH_FAILED.getStatusCode() && !isUseCredentials() && !(AbstractRestCommand.this instanceof LogoutCommand);
	}

	@Override
	protected void handleResultCommandCall(final boolean isCallSuccessful) {
		// We're currently on the background thread here. The UI actions should
		// be run on the UI thread.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				// UI stuff here!
				mRestCall.doUIStuff(isCallSuccessful);
				// The task is disposed and nulled only after doUIStuff has queued its message on
				// the UI thread; a later run of this instance makes a new one.
				mRestCall.dispose();
				mRestCall = null;
			}
		});
		if (!isCallSuccessful) {
			nextCommand = null;
		}
	}

	@Override
	@UiThread
	protected boolean handleResultInUI() {
		if (shouldShowProgressIndicator()) {
			handleProgressIndicator(false);
		}
		// delegate to subclass
		return super.handleResultInUI();
	}

	protected void handleProgressIndicator(final boolean pBoolean) {
		ProgressIndicatorObserver.getInstance().showProgressIndicator(pBoolean, mFragmentTag);
	}

	protected boolean shouldShowProgressIndicator() {
		// Only reachable (online) calls show a progress indicator; offline requests run without
		// one.
		return mReachable;
	}

	@UiThread
	public void handleErrorInUI() {
		// hide progress dialog
		if (shouldShowProgressIndicator()) {
			handleProgressIndicator(false);
		}
		// break the chain commands
		nextCommand = null;

		// The command chain is disposed as well as cut, so queued follow-up commands do not run
		// after an error.
		if (mRetainedFragment != null && mRetainedFragment.getCommandLogicController() != null) {
			mRetainedFragment.getCommandLogicController().disposeCommandChain(getCommandChain());
		}

		FragmentActivity parent = mRetainedFragment.getTargetFragment().getActivity();
		// No dialog appears when recovery will retry the call, when the target fragment has no
		// activity, or when the code is 200 but the call still failed.
		if (!shouldRecoverSession() && parent != null && mResponseCode != RestStatus.RESPONSE_OK.getStatusCode()) {
			// show error dialog to the user
			String message = null;
			DialogConfigurationVO vo = new DialogConfigurationVO();
			vo.mIsCloseable = true;
			vo.mDialogTagForListener = mFragmentTag;
			vo.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
			if (mOfflineErrorVO != null) {
			  vo.mTitle = mOfflineErrorVO.mOffineErrorTitle;
			  vo.mMessage = mOfflineErrorVO.mOfflinErrorMessage;
        vo.mPositiveButtonText = parent.getString(R.string.ok);
      } else {
        vo.mTitle = parent.getString(R.string.error_title);

        vo.mPositiveButtonText = parent.getString(R.string.ok);
        if (!isResponseOk()) {
          if (mResponseMaintenance != null) {
            try {
              // For example, code 503 with a maintenance header looks up the string resource
              // "error_http_503_maintenance". If that resource is missing, the raw response body
              // becomes the message.
              String errorCode = "error_http_" + mResponseCode + "_maintenance";
              int stringResId = parent.getResources().getIdentifier(errorCode, "string", parent.getPackageName());
              if (stringResId != 0) {
                JSONObject obj = new JSONObject(mResponseMaintenance);
                // endDate is read as epoch milliseconds inside a JSON string. A non-numeric value
                // throws NumberFormatException, which the catch below does not handle.
                long timestamp = Long.parseLong(obj.getString("endDate"));
                // Today's end time is shown as a time only; any other day uses the full app
                // date-time format.
                String dateFormat = DateUtils.isToday(timestamp) ? "HH:mm" : mContext.getString(R.string.dateTimeFormat);
                message = parent.getString(stringResId, new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Timestamp(timestamp)), obj.getString("title"));
              }
            } catch (JSONException e) {
              Log.e(getClass().getName(), "Error while trying resolve JSON from: " + mResponseMaintenance + "]");
            }
          } else {
            String errorCode = "error_http_" + mResponseCode;
            int stringResId = parent.getResources().getIdentifier(errorCode, "string", parent.getPackageName());
            if (stringResId != 0) {
              message = parent.getString(stringResId);
            }
          }
        }
        // When no localized message is found, the raw response body is shown. This assumes S is a
        // String.
        vo.mMessage = message == null ? (String) mResponse : message;
      }
			final ConfirmMessageDialogFragment msgDialog = ConfirmMessageDialogFragment.newInstance(vo);
			// The dialog tag tells listeners which kind of failure occurred: offline, certificate,
			// timeout or generic HTTP.
			msgDialog.show(mRetainedFragment.getTargetFragment().getFragmentManager(), mOfflineErrorVO != null ? "OFFLINE_FAILURE" : getCallerId(mResponseCode));
		}
	}

	/**
	 * Maps the internal status codes to dialog tags; any other code gives HTTP_ERROR.
	 */
	private String getCallerId(final int responseCode) {
		String result = "HTTP_ERROR";
		if (responseCode == RestStatus.CERTIFICATE_FAILURE.getStatusCode()) {
			result = "CERTIFICATE_FAILURE";
		} else if (responseCode == RestStatus.TIMED_OUT.getStatusCode()) {
			result = "REST_TIMED_OUT";
		}
		return result;
	}

	protected String getPassword() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");
	}

	protected String getUsername() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
	}

	@WorkerThread
	protected void executeRestRequest() throws IOException {
		String httpsRestUrl = getHttpsRestUrl();
		HttpsURLConnection conn = null;
		try {
			final URL url = new URL(httpsRestUrl);
			conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod(mRequestMethod.name());
			// Connect and read timeouts are 60 s each. A read timeout surfaces as
			// SocketTimeoutException and becomes TIMED_OUT.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			boolean isRequestWithPayload = mPayload != null;
			// DELETE always enables output, even without a payload.
			conn.setDoOutput(isRequestWithPayload || mRequestMethod.name().equals(RestHttpRequestMethod.DELETE.name()));
			// enable response
			conn.setDoInput(true);
			setRestRequestHeaderFields(conn);

			// write payload
			if (isRequestWithPayload) {
				try {
					OutputStream os = conn.getOutputStream();
					writeDataToOutputStream(os);
				} catch (IOException e) {
					Log.e(getClass().getName(), "Error while trying to handleResultCommandCall webservice " + resolveRestUrlPath() + "]");
				}
			}

			try {
				conn.connect();

				// read response
				mResponseCode = conn.getResponseCode();
				// The server sends maintenance details in this header. When it is present, the
				// error dialog shows the maintenance text.
				mResponseMaintenance = conn.getHeaderField("CURSOR-Maintenance-Detail");
				mResponse = handleResponse(conn);
			} catch (IOException e) {
				// don't throw an exception if the device isn't reachable
				boolean isDeviceReachable = Utilities.isReachable(mRetainedFragment.getTargetFragment().getActivity());
				if (isDeviceReachable) {
					throw e;
				}
				mResponse = (S) "";
			}
		} finally {
			Log.d(getClass().getName(), "[Executed RestService]: " + httpsRestUrl);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	protected void writeDataToOutputStream(OutputStream os) throws IOException {
		os.write(ObjectMapperHelper.INSTANCE.getMappedJson(mPayload).getBytes());
	}

	protected S handleResponse(HttpURLConnection conn) throws IOException {
		// receive response from the server
		final InputStream in;
		// Must run after mResponseCode is set: non-200 bodies are read from the error stream.
		// getErrorStream returns null for an error without a body; that is read as an empty body.
		if (isResponseOk()) {
			in = conn.getInputStream();
		} else {
			InputStream error = conn.getErrorStream();
			in = error != null ? error : new ByteArrayInputStream(new byte[0]);
		}
		final S result = convertStreamToString(conn, in);
		in.close();
		return result;
	}

	private String resolveRestUrlPath() {
		String resolvedPath = mUrlPath;
		try {
			// Order is path, then matrix, then query. Example: "/x" + "/a" + "/m;k=v" + "?q=1".
			resolvedPath += resolvePathParams() + resolveMatrixPathParams() + resolveQueryPathParams();
		} catch (UnsupportedEncodingException e) {
			Log.e(getClass().getName(), "Error while trying to create params for [" + mUrlPath + "]", e);
		}
		return resolvedPath;
	}

	@NonNull
	private String resolveQueryPathParams() throws UnsupportedEncodingException {
		String queryParam = "";
		if (mQueryParams != null && !mQueryParams.isEmpty()) {
			// query params
			queryParam += "?";
			for (Map.Entry<String, Object> entry : mQueryParams.entrySet()) {
			  // iterate over params with multiple values
        if (entry.getValue() instanceof ArrayList) {
          // List values repeat the key, for example {ids=[1,2]} gives "?ids=1&ids=2". Any other
          // value type must be a String or the cast fails.
          for (String listEntry : (ArrayList<String>) entry.getValue()) {
            queryParam = getParamString(queryParam, entry, listEntry);
          }
        } else {
          queryParam = getParamString(queryParam, entry, (String) entry.getValue());

        }
      }
		}
    return queryParam;
  }

  @NonNull
  private String getParamString(String queryParam, Map.Entry<String, Object> entry, String listEntry) throws UnsupportedEncodingException {
    // URLEncoder produces form encoding, so "+" is replaced by "%20" to encode spaces for a URL.
    // Keys are not encoded.
    String paramString = entry.getKey() + "=" + URLEncoder.encode(listEntry, "UTF-8").replace("+", "%20");
    // A length above 1 means something follows the leading "?", so this parameter needs a "&"
    // before it.
    if (queryParam.length() > 1) {
      // not the first param
      paramString = queryParam + "&" + paramString;
    } else {
      paramString = queryParam + paramString;
    }
    return paramString;
  }

  @NonNull
	private String resolveMatrixPathParams() throws UnsupportedEncodingException {
		StringBuilder matrixParam = new StringBuilder();
		if (mMatrixParams != null && !mMatrixParams.isEmpty()) {
			for (Map.Entry<String, Map<String, String>> entry : mMatrixParams.entrySet()) {
				StringBuilder matrix = new StringBuilder("/" + entry.getKey());
				for (Map.Entry<String, String> tmp : entry.getValue().entrySet()) {
					matrix.append(";");
					matrix.append(tmp.getKey());
					matrix.append("=");
					matrix.append(URLEncoder.encode(tmp.getValue(), "UTF-8").replace("+", "%20"));
				}
				matrixParam.append(matrix);
			}
		}
		return matrixParam.toString();
	}

	/**
	 * Adds the path params to the URL.
	 *
	 * @return the encoded path params, empty if there are none
	 */
	private String resolvePathParams() throws UnsupportedEncodingException {
		StringBuilder pathParam = new StringBuilder();
		if (mPathParams == null) {
			return pathParam.toString();
		}
		for (String path : mPathParams) {
			pathParam.append("/").append(URLEncoder.encode(path, "UTF-8").replace("+", "%20"));
		}
		return pathParam.toString();
	}

	protected void setRestRequestHeaderFields(HttpURLConnection pConnection) {
		String sessionToken = RestUtilities.getSessionToken(mContext);
		// Credential calls send username and password; all others send the session token as both
		// user and password.
		pConnection.setRequestProperty("Authorization", RestUtilities.getAuthorizationString(isUseCredentials() ? getUsername() : sessionToken, isUseCredentials() ? getPassword() : sessionToken));
		pConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		pConnection.setRequestProperty("Accept", "application/json; charset=utf-8");
		pConnection.setRequestProperty("Accept-Language", Utilities.getLocale());
		pConnection.setRequestProperty("User-Agent", RestUtilities.getUserAgentString(mContext));
	}

	String getHttpsRestUrl() {
		// Returns null when no server URL is configured; new URL(null) then throws
		// MalformedURLException, which the task turns into a settings or offline error.
		return Utilities.isEmpty(getMobileServerUrl()) ? null : getMobileServerUrl() + resolveRestUrlPath();
	}

	protected String getMobileServerUrl() {
		return ConnectionSettings.getMobileServerUrl(mContext);
	}

	@SuppressWarnings("unchecked")
	protected S convertStreamToString(HttpURLConnection pHttpsUrlConnection, InputStream pInputStream) {
		return (S) RestUtilities.convertStream(pHttpsUrlConnection, pInputStream);
	}

	public boolean isUseCredentials() {
		return mUseCredentials;
	}

	public void setUseCredentials(boolean pUseCredentials) {
		this.mUseCredentials = pUseCredentials;
	}

	@Override
	public void dispose() {
		super.dispose();

		if (mQueryParams != null) {
			mQueryParams.clear();
			mQueryParams = null;
		}

		if (mMatrixParams != null) {
			mMatrixParams.clear();
			mMatrixParams = null;
		}

		if (mPathParams != null) {
			mPathParams.clear();
			mPathParams = null;
		}
	}

	/**
	 * Can be overridden by sub class to indicate whether the device should switch the offline mode
	 * after a successful result.
	 * @return True by default
	 * @see RestPauseHandler
	 */
	protected boolean shouldChangeOfflineMode() {
		return true;
	}

	/**
	 * Can be overriden by sub class to write each successful response into offline storage.
	 * @param response the response of the REST request
	 */
	@WorkerThread
	protected void writeToOfflineStorage(S response) {
	}

	/**
	 *  Can be overriden by sub class to execute offline request. This method is called instead of the REST request
	 *  when the device isn't reachable or an offline request is forced.
	 * @return true if offline request was successfull
	 */
	@WorkerThread
	public boolean executeOfflineRequest() {
		return true;
	}
	
	/**
	 * Override to force an offline request. Do not make any REST requests in here!
	 * @return true to skip the REST request and execute the offline request
	 */
	protected boolean forceOfflineRequest() {
		return false;
	}
}

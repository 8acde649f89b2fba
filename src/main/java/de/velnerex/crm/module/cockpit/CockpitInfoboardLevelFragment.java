/*
 * Shows the desktop infoboard in a web view, or a local offline message when offline. While
 * resumed, the fragment observes the shared observable. On each notification it rechecks
 * reachability, toasts when the state drops to offline, and records the state. That state drives a
 * touch listener that swallows input while disconnected. Observer registration is added on resume
 * and removed on pause and again on destroy.
 */
package de.velnerex.crm.module.cockpit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.entity.AbstractWebViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.infoboard.InfoboardUtils;
import de.velnerex.crm.module.session.parcelable.metadata.BoardParamsParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

import java.util.Observable;
import java.util.Observer;

public class CockpitInfoboardLevelFragment extends AbstractWebViewLevelFragment implements Observer, View.OnTouchListener
{
	/**
	 * This starts as true, so the first notification that finds the network unreachable produces
	 * the offline toast.
	 */
	private boolean connected = true;

	public static CockpitInfoboardLevelFragment newInstance(int tagIndex)
	{
		CockpitInfoboardLevelFragment fragment = new CockpitInfoboardLevelFragment();

		Bundle arguments = new Bundle();
		arguments.putString("fragmentTag", String.valueOf(tagIndex));

		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void onPauseFragment()
	{
		super.onPauseFragment();

		// This pairs with the addObserver call in onResumeFragment, so a paused fragment receives
		// no updates.
		DefaultObservable.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResumeFragment()
	{
		super.onResumeFragment();

		DefaultObservable.getInstance().addObserver(this);
	}

	// Removes the observer also if the fragment was not paused before.
	@Override
	public void onDestroy()
	{
		DefaultObservable.getInstance().deleteObserver(this);

		super.onDestroy();
	}

	@Override
	public String getDisplayName(Context context)
	{
		return context.getResources().getString(R.string.infoboardCockpitView_title);
	}

	@Override
	public boolean isClosable()
	{
		return false;
	}

	@Override
	public Drawable getLevelIcon(Context context)
	{
		return ContextCompat.getDrawable(context, R.drawable.ic_infoboard_cockpit);
	}

	@Override
	public LevelType getLevelType()
	{
		return LevelType.CLASSIC_COCKPIT;
	}

	@Override
	protected void resolveActionStrategy(View view)
	{
		// No action in this fragment.
	}

	@Override
	protected void handleWebView(boolean isOffline)
	{
		// The infoboard menu item may be missing, hence the null check. When present, it is usable
		// only while online.
		MenuItem miInfoboard = getRetainedVO().mCursorMainFragment.mNavigationView.getMenu().findItem(R.id.infoboard);

		if (miInfoboard != null)
			miInfoboard.setEnabled(!isOffline);

		// To block interactions if not connected.
		mWebView.setOnTouchListener(this);

		if (isOffline)
		{
			mWebViewUrl = ConnectionSettings.getInfoboardOfflineMessage(getResources());
			// The asset base URL makes relative references in the offline HTML resolve against the
			// app's assets.
			mWebView.loadDataWithBaseURL("file:///android_asset/", mWebViewUrl, "text/html", "UTF-8", null);
		}
		else
		{
			// If no session token is stored, an empty string is used. The token is combined with
			// the fixed desktop board identifiers.
			String token = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("sessionToken", "");
			BoardParamsParcelable params = new BoardParamsParcelable("DESKTOP", "DESKTOP_BOARD", token);

			InfoboardUtils.loadInfoboard(getContext(), params, mWebView, getRetainedVO().mRetainedFragment);
		}
	}

	@Override
	public void update(Observable observable, Object arg)
	{
		super.update(observable, arg);

		// Reachability is recomputed on every notification, whatever arg holds. For example,
		// connected true and reachable false shows a toast and sets connected false. A later
		// reachable true sets connected back to true silently.
		boolean reachable = Utilities.isReachable(getActivity());

		if (connected != reachable)
		{
			if (connected)
			{
				// New state is offline. Notify user.
				Toast.makeText(getContext(), getString(R.string.switchToOffline_message), Toast.LENGTH_SHORT).show();
			}

			connected = reachable;
		}
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_level_infoboard;
	}

	@Override
	public int getWebViewResourceID()
	{
		return R.id.webview_board;
	}

	@Override
	public void onDestroyView()
	{
		// The "InfoboardMessage" JavaScript interface is removed before the base teardown, so the
		// web view no longer exposes it.
		mWebView.removeJavascriptInterface("InfoboardMessage");
		super.onDestroyView();
	}

	/**
	 * Disables all motion events if not connected.
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View View, MotionEvent event)
	{
		// Returning true consumes the event so the web view never sees it. Returning false while
		// connected passes touches through normally.
		return !connected;
	}
}

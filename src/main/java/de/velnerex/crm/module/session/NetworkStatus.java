/*
 * Carries network info to observers; LoginFragment reads a null NetworkInfo as no connection.
 */
package de.velnerex.crm.module.session;

import android.net.NetworkInfo;

public class NetworkStatus {

	private NetworkInfo mNetworkInfo;

	/***
	 * Constructor
	 *
	 * @param mNetworkInfo current network info
	 */
	public NetworkStatus(NetworkInfo mNetworkInfo) {
		this.mNetworkInfo = mNetworkInfo;
	}

	public NetworkInfo getNetworkInfo() {
		return mNetworkInfo;
	}

}

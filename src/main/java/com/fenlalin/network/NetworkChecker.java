/*
 * Reports whether the device's active network exists and is connected, as a static check that
 * needs only a Context.
 */
package com.fenlalin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {


	private static final String TAG = NetworkChecker.class.getSimpleName();

	/**
	 * Unlike HttpClient's check, this looks only at the active network and counts a connecting
	 * state as unavailable, because isConnected stays false until the link is up.
	 */
	public static boolean isNetworkAvailable(Context context) {
		Log.i(TAG, "isNetworkAvailable() - ");
		boolean available = false;
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.d(TAG, "isNetworkAvailable() - NetInfo: " + networkInfo);
			available = true;
		}else
			Log.w(TAG, "isNetworkAvailable() - NetInfo NULL or not connected");

		return available;
	}
}

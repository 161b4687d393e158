package com.obrilix.properly.Misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checking the network status of the device
 */
public class CheckNetwork {
	/**
	 * Checks if the network is connected.
	 */
	public static boolean CheckInternet(Context ctx)
	{
		// Only Wi-Fi and mobile are checked. The device counts as offline unless one of those two
		// reports connected.
		ConnectivityManager connec =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Check for network connections
		return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
	}
}

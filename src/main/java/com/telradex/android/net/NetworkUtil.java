/*
 * Reads the active network from ConnectivityManager and classes it as fast or not: no service, no
 * active network or no connection gives false.
 */
package com.telradex.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks on the ConnectivityManager.
 */
public class NetworkUtil {

	/**
	 * True when a network is connected and it is not a 2G mobile one (GPRS, EDGE, CDMA, 1xRTT,
	 * iDEN, GSM).
	 */
	public static boolean isFastConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		// Every non-mobile type, e.g. Wi-Fi or Ethernet, counts as fast.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return true;
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return false;
			// Any other mobile subtype, including an unknown one, counts as fast.
			default:
				return true;
		}
	}
}

/*
 * Checks NetworkUtil.isFastConnection against the active network that the shadow
 * ConnectivityManager reports. Connected Wi-Fi and LTE count as fast; EDGE, a disconnected network
 * and no active network do not. set replaces the active network before each check.
 */
package com.telradex.android.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	@Test
	public void fastOnlyWhenConnectedAndNot2G() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		set(cm, NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0);
		assertTrue(NetworkUtil.isFastConnection(context));
		set(cm, NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(NetworkUtil.isFastConnection(context));
		set(cm, NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		// EDGE is a 2G mobile subtype, so a connected network of this kind is not fast.
		assertFalse(NetworkUtil.isFastConnection(context));
		set(cm, NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0);
		// A Wi-Fi network that is disconnected is not fast, whatever its type.
		assertFalse(NetworkUtil.isFastConnection(context));
		// With no active network, the result must be false rather than an exception.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isFastConnection(context));
	}

	private static void set(ConnectivityManager cm, NetworkInfo.DetailedState state, int type, int subType) {
		// Availability is always true here. The coarse state follows the detailed state, CONNECTED
		// or DISCONNECTED, so the two never disagree.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, subType, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}

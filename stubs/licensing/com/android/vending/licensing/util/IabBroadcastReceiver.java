// Stand-in for the in-app billing helper library's broadcast receiver (obfuscated helper classes
// under com.android.vending.licensing.util, not served by any registry): it tells its listener
// that the store reported changed purchases (com.android.vending.billing.PURCHASES_UPDATED).
package com.android.vending.licensing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	/** Listener for the purchases-updated broadcast. */
	public interface a_2 {
		void a();
	}

	private final a_2 listener;

	public IabBroadcastReceiver(a_2 listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.a();
		}
	}
}

// Stand-in for the store's Market Billing v2 service interface (AIDL com.android.vending.a.b,
// obfuscated, not served by any registry): a(Bundle) sends one billing request and returns the
// answer; b.a_2.a(IBinder) turns a bound service into the interface.
package com.android.vending.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

	Bundle a(Bundle request) throws RemoteException;

	/** The service side; only services in this process (the store stand-in) can be reached. */
	abstract class a_2 extends Binder implements b {

		static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public a_2() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The interface of a bound service, or null if it is not one. */
		public static b a(IBinder service) {
			if (service == null) {
				return null;
			}
			IInterface local = service.queryLocalInterface(DESCRIPTOR);
			// Generated AIDL code wraps a binder from another process in a proxy, but here such a
			// binder gives null.
			return local instanceof b ? (b) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

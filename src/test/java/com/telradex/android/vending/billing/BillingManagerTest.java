package com.telradex.android.vending.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.vending.a.StoreBillingStandIn;
import com.android.vending.licensing.util.e;
import com.android.vending.licensing.util.f;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	@After
	public void tearDown() {
		StoreBillingStandIn.reset();
	}

	@Test
	public void inventoryQueryAnswersUnpaid() {
		StoreBillingStandIn.addProduct("premium", "inapp", "Premium", "1,99 EUR", "all features");
		BillingManager manager = new BillingManager(Robolectric.buildActivity(Activity.class).get());
		// A one-element array lets the anonymous listener hand its inventory back to the test.
		final f[] answer = new f[1];
		BillingManager.InventoryListener listener = new BillingManager.InventoryListener() {
			@Override
			public void onInventoryQueried(BillingManager m, e result, f inventory) {
				assertTrue(result.b());
				answer[0] = inventory;
			}
		};
		try {
			manager.queryInventoryAsync(true, Collections.singletonList("premium"), listener);
			fail("query before connect");
		} catch (IllegalStateException expected) {
		}

		manager.connect2("Test");
		assertTrue(manager.isConnected());
		manager.queryInventoryAsync(true, Collections.singletonList("premium"), listener);
		// The inventory is read right after the call, so the listener must already have run by the
		// time queryInventoryAsync returns.
		assertNotNull(answer[0].a("premium"));
		assertFalse(answer[0].c("premium"));
		assertTrue(answer[0].b().isEmpty());
		manager.dispose();
		assertFalse(manager.isConnected());
	}
}

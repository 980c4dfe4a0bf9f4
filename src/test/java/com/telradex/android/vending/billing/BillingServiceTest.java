package com.telradex.android.vending.billing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.a.StoreBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

	@Test
	public void confirmationReachesTheStoreWhichAnswersBillingUnavailable() {
		Application app = RuntimeEnvironment.getApplication();
		// the store's v2 service is the stand-in
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"),
				new StoreBillingStandIn.V2Service());
		Intent start = new Intent("com.telradex.android.CONFIRM_NOTIFICATION", null, app, BillingService.class)
				.putExtra("notification_id", new String[] { "n1" });
		// Fails early if the manifest declares no service for this intent.
		assertNotNull(app.getPackageManager().resolveService(start, 0));
		BillingService service = Robolectric.buildService(BillingService.class, start).create().startCommand(0, 1).get();
		// Runs what the start command left on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The store's answer is checked through the log line the service writes under the
		// BillingService tag.
		assertTrue(ShadowLog.getLogsForTag("BillingService").stream()
				.anyMatch(log -> "confirmNotifications received RESULT_BILLING_UNAVAILABLE".equals(log.msg)));
	}
}

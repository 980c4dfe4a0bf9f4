/*
 * Checks that BuyIntentFactory.buildMarketIntent returns a market: link when an installed activity
 * handles one. The package manager is given an activity whose VIEW filter has the market scheme
 * and the default category, which an implicit VIEW intent needs in order to match.
 */
package com.telradex.android.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyIntentFactoryTest {

	@Test
	public void marketLinkWhenAStoreAppHandlesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// a store app that opens market: links (without one: the web store, see UpdateNotificationActivityTest)
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity must be known to the package manager before a filter can be attached to it.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
		Intent intent = BuyIntentFactory.buildMarketIntent(context, "com.example.app");
		assertEquals(Uri.parse("market://details?id=com.example.app"), intent.getData());
	}
}

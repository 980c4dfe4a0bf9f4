/*
 * Starts the update notification screen the way the notification does, with a parsed update result
 * in the "result" extra. It checks that the screen shows the result's English title, and that the
 * update button opens the web store page for this package with ACTION_VIEW and finishes the
 * screen.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.telradex.android.widget.AppResources;
import com.telradex.android.widget.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class UpdateNotificationActivityTest {

	@Test
	public void updateOpensStoreLinkForPackage() {
		// The result is parsed from properties-style text whose keys carry a language suffix, here
		// ".en" for the title and the message.
		UpdateChecker.UpdateResult result = new UpdateChecker.UpdateResult("title.en=New version\nmsg.en=Please update");
		// as the update notification starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateNotificationActivity.class).putExtra("result", result);
		UpdateNotificationActivity activity = Robolectric.buildActivity(UpdateNotificationActivity.class, intent).setup().get();
		assertEquals("New version", ((TextView) activity.findViewById(AppResources.id.title)).getText().toString());

		activity.findViewById(AppResources.id.update).performClick();
		// Robolectric only records the started intent; nothing is launched, so its action and data
		// can be checked directly.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// no store app here: the web store
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()), store.getData());
		// After handing over to the store, the update button also closes the notification screen.
		assertTrue(activity.isFinishing());
	}
}

package com.telradex.android.advertisement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.telradex.android.data.Advertisement;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.stubs.AdRoutes;
import com.telradex.stubs.StandInServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementDownloaderTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void adsDownloadedIntoTableOnceUntilModified() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FaxTest.freshDevice();
		// The storage mode is set before any download writes advertisements to the database.
		ActiveRecord.setDatabaseStorageMode(context, ActiveRecord.StorageMode.PRIVATE_DEPRECATED, null);
		// A connected Wi-Fi network is reported through the shadow ConnectivityManager, so the
		// task sees the device as online.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final List<Integer> counts = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// -1 is recorded when a broadcast lacks the count extra, which would break the
				// expected list.
				counts.add(intent.getIntExtra("extra_num_adverts", -1));
			}
		}, new IntentFilter("com.telradex.android.ad.AdvertisementDownloaderTask.action_broadcast_advertisement_download_finished"));

		try (StandInServer server = StandInServer.start(folder.getRoot())) {
			File json = new File(server.folder("ads"), "intro.json");
			// The url is relative; the assertion below expects it stored resolved against the
			// server, as server.url("/more/7"). %d takes the modified value.
			String ad = "[{\"id\":7,\"title\":\"Scan more\",\"fullarticle\":\"Receipts too\",\"url\":\"/more/7\",\"modified\":%d}]";
			AdvertisementDownloaderTask.AdvertisementSource source = new AdvertisementDownloaderTask.AdvertisementSource();
			source.uri = URI.create(server.url(AdRoutes.PATH + "intro.json"));
			source.type = Advertisement.Type.INTRO_PAGE;
			source.locale = Locale.ENGLISH;

			Files.write(json.toPath(), String.format(ad, 1700000000).getBytes(StandardCharsets.UTF_8));
			new AdvertisementDownloaderTask(context).download(source);
			// Same file and same modified value, so this download is expected to report 0.
			new AdvertisementDownloaderTask(context).download(source);
			// A larger modified value makes the third download count the ad again.
			Files.write(json.toPath(), String.format(ad, 1700000100).getBytes(StandardCharsets.UTF_8));
			new AdvertisementDownloaderTask(context).download(source);

			// Local broadcasts are dispatched on the main looper, so idling delivers the queued
			// ones to the receiver.
			ShadowLooper.idleMainLooper();
			List<Advertisement> ads = Advertisement.getAdvertisements(context, Locale.ENGLISH);
			// One row after two successful loads: the changed ad with id 7 replaces its row
			// instead of adding a second one.
			assertEquals(1, ads.size());
			assertEquals("Scan more", ads.get(0).title);
			assertEquals("Receipts too", ads.get(0).description);
			assertEquals(server.url("/more/7"), ads.get(0).moreUrl);
			assertEquals(Advertisement.Status.NEW, ads.get(0).status);
		}
		// new, unchanged, modified
		assertEquals("[1, 0, 1]", counts.toString());
	}
}

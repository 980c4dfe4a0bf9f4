package com.telradex.android.fax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.app.auth.PinCheckActivity;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.client.FaxGatewayFacade;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.fax.remote.service.AbstractFaxService;
import com.telradex.stubs.FaxGatewayRoutes;
import com.telradex.stubs.StandInServer;
import com.telradex.stubs.UpdateRoutes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The fax program as the host starts it from its own manifest (src/fax): the Application, then the launcher
 * splash, which checks for an update on the stand-in server and hands over. The first test is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxAppStartTest {

	/**
	 * Shared by every test in the process: server() creates it on first use and a shutdown hook
	 * closes it.
	 */
	private static StandInServer server;

	/** The stand-in server of the fax screens' tests, started once; the gateway knows the account anna. */
	public static synchronized StandInServer server() throws IOException {
		// The method is synchronized, so even callers on several threads get a single server.
		if (server == null) {
			// A new temporary directory is the server's folder; tests place update files in its
			// "updates" subfolder.
			server = StandInServer.start(Files.createTempDirectory("standin").toFile());
			server.get(FaxGatewayRoutes.class).addAccount("anna", "s3cret", "5.00");
			// No single test owns the server, so it is closed when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::close));
		}
		return server;
	}

	/**
	 * A fresh install on Wi-Fi whose update host and fax gateway are the stand-in server (debug.properties).
	 */
	public static Context freshInstall() throws Exception {
		FaxTest.freshDevice();
		// The gateway's static address and service are cleared so that the debug properties
		// written below take effect.
		forgetGateway();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as connected Wi-Fi, so code that checks connectivity before
		// going online goes ahead.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File props = new ExternalStorage(app).getPackageDir("debug.properties");
		// On a fresh install the package directory may not exist yet, so it is created before
		// writing.
		props.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(props)) {
			// Concatenation runs left to right: server() is called before server.getPort(), so the
			// field is already set when the port is read.
			w.write("UpdateChecker.baseUrl=" + server().url(UpdateRoutes.PATH) + "\nserver=127.0.0.1\nport="
					+ server.getPort() + "\nprotocol=http\nwebapp=FaxProxy\n");
		}
		return app;
	}

	/** The gateway keeps its address and service for the process: forget them (after a test, for the next). */
	public static void forgetGateway() throws Exception {
		// All three fields are static, so they are cleared by passing null as the target object.
		for (Field f : new Field[] { FaxGatewayFacade.class.getDeclaredField("baseUrl"),
				FaxGatewayFacade.class.getDeclaredField("debugProperties"), AbstractFaxService.class.getDeclaredField("instance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until the activity starts another one (the splash does so from a thread). */
	public static Intent awaitStarted(Activity from) throws InterruptedException {
		// Up to 600 rounds of 50 ms, about 30 seconds, before it gives up with an AssertionError.
		for (int i = 0; i < 600; i++) {
			// Idling first runs the messages the background thread posted, and one of them starts
			// the next activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("nothing started by " + from);
	}

	/** Runs the main looper until the condition holds (the workers post from their own threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds; the condition is tested before each sleep, so it returns at
		// once if it already holds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the latest alert dialog, null when none was shown. */
	public static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The screen's class, title and the texts shown on it. */
	public static String describe(Activity screen) {
		// Idling first lets pending posts update the texts before they are collected.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder(screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
		texts(screen.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// and only visible, non-empty texts are added, one indented line each.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Before
	public void setUp() throws Exception {
		freshInstall();
	}

	@Test
	public void startsAtTheMainMenuWhichOpensTheAccountsOnAFreshInstall() throws Exception {
		Activity splash = Robolectric.buildActivity(FaxSplashScreenActivity.class).setup().get();
		Intent next = awaitStarted(splash);
		Activity main = Robolectric.buildActivity(MainFaxActivity.class, next).setup().get();
		String menu = describe(main);
		System.out.println(menu);
		assertTrue(menu, menu.contains("New fax") && menu.contains("Drafts") && menu.contains("Sent") && menu.contains("Help"));
		// The title is checked, and so is the absence of a "New document" row.
		assertTrue(menu, menu.startsWith(MainFaxActivity.class.getName() + " \"Telradex Fax\"") && !menu.contains("New document"));

		// With no account on a fresh install, the main menu starts the account configuration
		// screen by itself.
		Intent redirect = shadowOf(main).getNextStartedActivity();
		assertEquals(FaxProviderConfigurationActivity.class.getName(), redirect.getComponent().getClassName());
		// Printed for reading only; nothing about that screen is asserted.
		System.out.println("-> " + describe(Robolectric.buildActivity(FaxProviderConfigurationActivity.class, redirect).setup().get()));
	}

	@Test
	public void withAPinSetTheSplashAsksForItBeforeTheMainMenu() throws Exception {
		// The PIN is stored before the splash is built, so the splash finds it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pin", "1357").commit();
		Activity splash = Robolectric.buildActivity(FaxSplashScreenActivity.class).setup().get();
		Intent pinCheck = awaitStarted(splash);
		assertEquals(PinCheckActivity.class.getName(), pinCheck.getComponent().getClassName());
		assertTrue(pinCheck.getBooleanExtra("pinCheckOnlyMode", false));

		// Robolectric does not deliver the PIN check's result, so it is handed back here;
		// RESULT_OK lets the splash go on to the main menu.
		shadowOf(splash).receiveResult(pinCheck, Activity.RESULT_OK, null);
		assertEquals(MainFaxActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAPinSetTheEndAlarmStillLeavesThePinCheckToTheSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pin", "1357").commit();
		Activity splash = Robolectric.buildActivity(FaxSplashScreenActivity.class).setup().get();
		// Firing the splash's scheduled alarm at once still leads to the PIN check and not
		// straight to the main menu.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		assertEquals(PinCheckActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashWhileItWaitsAndComingBackGoesOnToTheMainMenu() throws Exception {
		ActivityController<FaxSplashScreenActivity> controller = Robolectric.buildActivity(FaxSplashScreenActivity.class).setup();
		FaxSplashScreenActivity splash = controller.get();
		// Waits until the splash's wait thread is running, so the pause and stop below hit it
		// mid-wait.
		await(() -> splash.waitThread != null && splash.waitThread.isAlive());
		controller.pause().stop();
		// After stopping and restarting, the splash must still hand over to the main menu.
		controller.restart().resume();
		assertEquals(MainFaxActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
	}

	@Test
	public void anUpdateFileOnTheServerIsShownOnTheSplashWhoseContinueGoesOnToTheMainMenu() throws Exception {
		// The update file goes in the server's "updates" folder, where the splash's update check
		// looks for it.
		File update = new File(server().folder("updates"), "com.telradex.android.fax__1.properties");
		Files.write(update.toPath(), "start=true\ntitle.en=New version\nmsg.en=Version 2 is out\ncontinuebutton.en=Continue\n"
				.getBytes("UTF-8"));
		try {
			Activity splash = Robolectric.buildActivity(FaxSplashScreenActivity.class).setup().get();
			AlertDialog dialog = null;
			// Polls for up to 600 × 50 ms until the splash shows the update dialog.
			for (int i = 0; i < 600 && dialog == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			}
			assertEquals("Version 2 is out", shadowOf(dialog).getMessage().toString());
			// Continue goes on as without an update (the 15 s end alarm does not fire on this clock)
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(MainFaxActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
		} finally {
			// Deleted even when an assertion fails, so other tests sharing the server see no
			// update.
			update.delete();
		}
	}
}

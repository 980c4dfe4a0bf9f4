/*
 * Application entry point that, on creation, sets up crash handling, logging, the ActiveRecord
 * database, default preferences, optional debug properties and a persistent device identifier, and
 * finally installs the fax facade factory. After that it is where the user's standard fax account
 * is looked up. The account's id and type code live in the default SharedPreferences,
 * getStandardAccount rebuilds the account from them, and createStandardFacade turns it into a
 * FaxFacade. createStandardFacade also copies that facade's page size into the static fields read
 * by getPageWidth and getPageHeight.
 */
package com.telradex.android.fax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.telradex.android.app.CrashHandler;
import com.telradex.android.app.RestartableApplication;
import com.telradex.android.country.CountryCodes;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.FaxSupportRequestActivity;
import com.telradex.android.fax.activity.MainFaxActivity;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.ImagePage;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.imaging.scan.CameraActivity;
import com.telradex.android.imaging.scan.DistortionCorrectionActivity;
import com.telradex.android.imaging.scan.ScanActivity;
import com.telradex.android.imaging.view.CameraView;
import com.telradex.android.imaging.view.DistortionCorrectionView;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.LogLevel;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TelradexFaxApplication extends RestartableApplication {
	private static FxLog logger = LogFactory
			.obtainLogger(TelradexFaxApplication.class, FileLogWriter.class);
	/**
	 * Set to true when a loaded properties file contains a DEBUG_MODE key, whatever its value.
	 */
	public static boolean debugMode = false;

	/**
	 * Shared by every properties file read in onCreate, so when both files exist, keys in the
	 * second overwrite those in the first.
	 */
	public static Properties properties=new Properties(); 
	public static String deviceId;
	static {
		// Static initializers run in textual order, so this default level is set after the logger
		// above has been obtained.
		LogFactory.defaultLevel = LogLevel.TRACE;		
	}

	/**
	 * Default page size, kept until createStandardFacade copies the standard facade's width and
	 * height into these fields.
	 */
	private static int pageWidth = 840;
	private static int pageHeight = 1190;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.supportActivity = FaxSupportRequestActivity.class;
		LogFactory.setAppContext(this);

		logger.trace("onCreate: initializing");

		// initialize ActiveRecord mechanism
		ActiveRecord.setDatabaseStorageMode(this,
				ActiveRecord.StorageMode.PRIVATE_DEPRECATED, null);

		// attach the file log writer to these classes
		LogFactory.attachWriter(FileLogWriter.class, ScanActivity.class);
		LogFactory.attachWriter(FileLogWriter.class, CameraActivity.class);
		LogFactory.attachWriter(FileLogWriter.class, CameraView.class);
		LogFactory.attachWriter(FileLogWriter.class,
				DistortionCorrectionActivity.class);
		LogFactory.attachWriter(FileLogWriter.class,
				DistortionCorrectionView.class);
		LogFactory.attachWriter(FileLogWriter.class, BitmapManager.class);
		LogFactory.attachWriter(FileLogWriter.class, Fax.class);
		LogFactory.attachWriter(FileLogWriter.class, ImagePage.class);
		LogFactory.attachWriter(FileLogWriter.class, MainFaxActivity.class);

		// With readAgain false, the XML defaults are applied only if this has not been done
		// before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(this,
				AppResources.xml.app_prefs, false);

		// Both paths are tried in order, and each one that exists and is readable is loaded into
		// the same properties object.
		String[] propFileNames = { "/mnt/sdcard/faxapp.properties",
				"/sdcard/faxapp.properties" };
		for (String propsFileName : propFileNames) {
			try {
				File propsFile = new File(propsFileName);
				// A missing or unreadable file is skipped silently, while a failure while reading
				// is logged as a warning and the loop moves to the next path.
				if (!propsFile.exists() || !propsFile.canRead()) {
					continue;
				}
				FileInputStream fis = new FileInputStream(propsFile);
				properties.load(fis);
				fis.close();
			} catch (Exception e) {
				logger.warn("", e);
			}
			// Recomputed after each path, so the flag ends up true if any file loaded so far
			// defined DEBUG_MODE.
			debugMode = properties.get("DEBUG_MODE") != null;
		}

		// catch unhandled Exceptions
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(logger));
		
		// WLAN / 'MAC' identification
		if (deviceId == null) {
			// A stored dev_id is reused, so the identifier is built only once and then stays the
			// same across restarts.
			SharedPreferences prefs = getPreferences();
			deviceId = prefs.getString("dev_id", null);
			if (deviceId == null) {
				WifiManager mgr = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo info = mgr.getConnectionInfo();

				String wlanMac = info.getMacAddress();
				logger.debug("wlan mac " + wlanMac);
				// Concatenating the null literal yields the text "null", so a MAC of
				// aa:bb:cc:dd:ee:ff gives "W-aa:bb:cc:dd:ee:ff|B-null".
				deviceId ="W-"+wlanMac+"|B-"+null;
				// persist the identifier
				prefs.edit().putString("dev_id", deviceId).commit();
			}
		}

		// install a proper FaxFacadeFactory
		FaxFacadeBootstrap.installFactory();
	}

	/**
	 * @return the Application's SharedPreferences Instance
	 */
	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public long getStandardAccountId() {
		// 0 stands for no standard account, and getStandardAccount only loads ids above 0.
		return getPreferences().getLong("standard_acc_id", 0);
	}

	/**
	 * Returns the Class of the Standard FaxProviderAccount as stored in the
	 * preferences.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends FaxProviderAccount> getStandardAccountClass() {
		Class<? extends FaxProviderAccount> res = null;
		// Code 1 maps to LoginFaxProviderAccount and 2 to EmailFaxAccount, as written by
		// setStandardAccount. 0 or any other value falls back to the base FaxProviderAccount
		// class.
		int type = getPreferences().getInt("standard_acc_class", 0);
		switch (type) {
		case 1:
			res = LoginFaxProviderAccount.class;
			break;
		case 2:
			res = EmailFaxAccount.class;
			break;
		default:
			res = FaxProviderAccount.class;
		}
		return res;
	}

	/**
	 * @return a Standard CoverText, or an empty String
	 */
	public String getStandardCoverText() {
		return getPreferences().getString("standard_cover_txt", "");
	}

	/**
	 * @param ctx
	 *            Must be passed since it's a ActiveRecord.
	 * @return The Standard FaxProviderAccount, null if none is set
	 */
	public FaxProviderAccount getStandardAccount(Context ctx) {
		long accId = getStandardAccountId();
		Class<? extends FaxProviderAccount> cls = getStandardAccountClass();
		if (accId > 0 && cls != null) {
			try {
				// Every class other than LoginFaxProviderAccount, including the base-class
				// fallback, is loaded as an EmailFaxAccount.
				if (cls.equals(LoginFaxProviderAccount.class))
					return (LoginFaxProviderAccount) (new LoginFaxProviderAccount(
							ctx)).findByPk(accId);
				else
					return (EmailFaxAccount) (new EmailFaxAccount(ctx))
							.findByPk(accId);
			} catch (ActiveRecord.ActiveRecordException e) {
				// On an ActiveRecordException the warning is logged and the method falls through
				// to return null.
				logger.warn("Could not retrieve standard FaxProviderAccount", e);
			}
		}
		return null;
	}

	/**
	 * Registers the passed FaxProviderAccount a standard account
	 */
	public void setStandardAccount(FaxProviderAccount acc) {
		SharedPreferences.Editor ed = getPreferences().edit();
		// The account's id is stored as the primary key later passed to findByPk.
		ed.putLong("standard_acc_id", acc.id);
		// Any account that is not a LoginFaxProviderAccount is recorded as code 2, the email type.
		if (acc instanceof LoginFaxProviderAccount)
			ed.putInt("standard_acc_class", 1);
		else
			ed.putInt("standard_acc_class", 2);
		// commit writes the preferences synchronously before this method returns.
		ed.commit();
	}

	public FaxFacade createStandardFacade(Context ctx) {
		FaxFacade res = null;
		FaxProviderAccount acc = getStandardAccount(ctx);
		if (acc != null) {
			// This relies on the factory that onCreate installed through FaxFacadeBootstrap.
			res = FaxFacade.createFacade(acc.getProvider(), ctx);
			res.setAccount(acc);
			// The static page size follows the most recently created standard facade and keeps its
			// previous values when there is no standard account.
			pageWidth = res.getPageWidth();
			pageHeight = res.getPageHeight();
		}
		return res;
	}

	/**
	 * @return the numeric dialing code of the configured default country, or
	 *         null if none is set or it is unknown.
	 */
	public String getStandardCountryCode() {
		String res = null;
		String p = getPreferences().getString("default_country", null);
		// An empty preference string is treated as unset, the same as null.
		if (p != null && p.length() > 0) {
			int numericCC = CountryCodes.getDialingCode(p);
			// A negative dialing code is treated as an unknown country, so null is returned.
			if (numericCC >= 0) {
				res = Integer.toString(numericCC);
				logger.debug("Standard dialing country code = " + res);
			}
		}
		return res;
	}

	/**
	 * Opens the store page of this App.
	 */
	public void openStorePage() {
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setData(Uri
				.parse("market://details?id=com.example.android.faxpro"));
		// NEW_TASK is required because the activity is started from the Application context rather
		// than from an Activity.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	/**
	 * The width and height getters are static, so they can be read without the application
	 * instance. They return the defaults until createStandardFacade has run with a standard
	 * account.
	 */
	public static int getPageWidth() {
		return pageWidth;
	}

	public static int getPageHeight() {
		return pageHeight;
	}

	/**
	 * Returns the Activity class used to configure a FaxProviderAccount.
	 */
	public Class<? extends FaxProviderConfigurationActivity> getProviderConfigurationActivity() {
		return FaxProviderConfigurationActivity.class;
	}

	@Override
	public Class<? extends Activity> getMainActivityClass() {
		return MainFaxActivity.class;
	}
}

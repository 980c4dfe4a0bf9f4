/*
 * Sets up the scan app at startup and answers the shared fax framework's questions about which
 * account and screens to use. onCreate configures logging, registers storage and crash support,
 * and chooses the offered providers from a preference. It then force-installs the form and account
 * tables. Static and instance null checks keep a repeated onCreate from configuring logging twice.
 * getStandardAccount turns the stored default account id and class into a record loaded from one
 * of two tables, and the two activity getters pick the provider configuration and main screens.
 */
package com.telradex.android.scan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.telradex.android.app.BaseActivity;
import com.telradex.android.app.CrashHandler;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.fax.data.GenericFormPageField;
import com.telradex.android.fax.data.GenericFormPageFieldContents;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.scan.providers.ScanFacade;
import com.telradex.android.scan.activity.AbstractMainScanEnterpriseActivity;
import com.telradex.android.scan.activity.ScanProviderConfigurationActivity;
import com.telradex.android.scan.activity.ScanSupportRequestActivity;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.log.android.AndroidLoggerFactory;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogConfigurator;
import com.telradex.logging.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TelradexScanApplication extends TelradexFaxApplication {

	/**
	 * Static, so it is shared across instances; it is set before super.onCreate() runs and is only
	 * initialized once per process.
	 */
	protected static FxLog appLog;
	/**
	 * Checked before the CSV support log is configured, because that log is written to external
	 * storage.
	 */
	private static String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Offered when enterprise features are switched off; copied in this order into
	 * FaxFacade.providers.
	 */
	public static FaxFacade.Provider[] liteProviders = { FaxFacade.Provider.SCAN2SDCARD, FaxFacade.Provider.TELRADEX, FaxFacade.Provider.TELRADEX_TIMESHEET };

	/**
	 * Used when the preference is absent too, because its default is true.
	 */
	public static FaxFacade.Provider[] enterpriseProviders = { FaxFacade.Provider.SCAN2SDCARD, FaxFacade.Provider.SCAN2EMAIL, FaxFacade.Provider.TELRADEX_TIMESHEET, FaxFacade.Provider.FASTBILL, FaxFacade.Provider.TELRADEX };

	private Logger log;

	@Override
	public void onCreate() {
		// appLog is static, so only the first onCreate in a process loads logger levels and
		// creates it.
		if (appLog == null) {
			LogFactory.setAppContext(getApplicationContext());
			AndroidLoggerFactory.loadLevels(getApplicationContext());
			appLog = LogFactory.getLogger(TelradexScanApplication.class);
		}
		super.onCreate();
		Context appContext = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The properties map logger names to levels: ActiveRecord logs at INFO, BaseActivity at
		// DEBUG, and everything else uses the level passed in.
		if (log == null) {
			Properties properties = new Properties();
			properties.setProperty(ActiveRecord.class.getCanonicalName(), "INFO");
			properties.setProperty(BaseActivity.class.getCanonicalName(), "DEBUG");

			Level level = Level.DEBUG;
			// If the storage permission is missing, this returns without configuring log4j, and
			// the warning below still goes to the unconfigured logger.
			initCsvLog(properties, "supportlog.csv", getApplicationContext(), level);
			log = Logger.getLogger(TelradexScanApplication.class);
			log.warn("log4j configured properly. app starts at " + new Date());
		}
		LogFactory.setAppContext(this);
		new ExternalStorage(this);

		ScanFacade.initProviderFactory();
		CrashHandler.supportActivity = ScanSupportRequestActivity.class;

		List<FaxFacade.Provider> providerList = new ArrayList<>();
		// A fresh install has no stored value, so it gets the five enterprise providers.
		if (pref.getBoolean("enable_enterprise_features", true)) {
			providerList.addAll(Arrays.asList(TelradexScanApplication.enterpriseProviders));
		} else {
			providerList.addAll(Arrays.asList(TelradexScanApplication.liteProviders));
		}
		FaxFacade.providers = providerList.toArray(new FaxFacade.Provider[] {});

		// Emptied, so no provider is treated as limited.
		FaxFacade.limitedProviders = new FaxFacade.Provider[] {};

		// Each record type force-installs its table here, so the tables exist before any account
		// or form lookup runs.
		new GenericFormPageDef(appContext).forceInstall();
		new GenericFormPageField(appContext).forceInstall();
		new GenericFormPageFieldContents(appContext).forceInstall();
		new LoginScanProviderAccount(appContext).forceInstall();
		new EmailFaxAccount(appContext).forceInstall();
		appLog.info("tables installed");
	}

	/**
	 * Configuration errors only print to stderr, so a logging failure never stops application
	 * startup.
	 */
	private void initCsvLog(Properties properties, String logFileName, Context context, Level level) {
		if (context.checkCallingOrSelfPermission(storagePermission) == PackageManager.PERMISSION_GRANTED) {
			try {
				LogConfigurator.initLog(properties, "supportlog.csv", getApplicationContext(), level);
			}
			catch (Exception e) {
				System.err.println("Error init log csv.");
			}
		}
	}

	@Override
	public FaxProviderAccount getStandardAccount(Context context) {
		// An id of zero or less, or a missing class, skips the lookup and returns null.
		long accountId = getStandardAccountId();
		Class<?> accountClass = getStandardAccountClass();

		FaxProviderAccount account = null;

		if (accountId > 0 && accountClass != null) {
			try {
				// The login account class is loaded from the scan login table; any other class is
				// looked up in the email account table. A failed lookup is logged and yields null.
				if (accountClass.equals(LoginFaxProviderAccount.class)) {
					account = (FaxProviderAccount) new LoginScanProviderAccount(context).findByPk(accountId);
				} else {
					account = (FaxProviderAccount) new EmailFaxAccount(context).findByPk(accountId);
				}

			} catch (ActiveRecord.ActiveRecordException e) {
				appLog.warn("Could not retrieve standard FaxProviderAccount", e);
			}
		}

		return account;
	}

	@Override
	public Class<? extends FaxProviderConfigurationActivity> getProviderConfigurationActivity() {
		return ScanProviderConfigurationActivity.class;
	}

	/**
	 * The main screen opened by the shared framework.
	 */
	public Class<? extends Activity> getMainActivityClass() {
		return AbstractMainScanEnterpriseActivity.class;
	}
}

/*
 * Builds the main scan screen. onCreate wires the fixed buttons to the editor, drafts, sent, help
 * and store-page screens, then fills the optional enterprise panels from stored form-page
 * definitions for the standard account. Each enterprise button opens ReceiptScanEditorActivity
 * with the provider name, form key and an autostart value taken from its definition. Every resume
 * runs refreshAccounts, which adds default storage and share-target accounts only where no
 * matching row exists, and then counts LoginScanProviderAccount rows. If there are none, the first
 * such resume opens ScanProviderConfigurationActivity, and a later one finishes the activity; the
 * configurationShown flag tells the two cases apart.
 */
package com.telradex.android.scan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.fax.activity.folders.DraftsActivity;
import com.telradex.android.fax.activity.folders.SentActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.TelradexScanApplication;
import com.telradex.android.scan.R;
import com.telradex.android.scan.activity.editor.ReceiptScanEditorActivity;
import com.telradex.android.scan.activity.editor.ScanEditorActivity;
import com.telradex.android.scan.data.account.FastBillReceiptAccount;
import com.telradex.android.scan.data.account.TelradexReceiptAccount;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.android.scan.data.account.StorageAccessFrameworkAccount;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.text.MessageFormat;
import java.util.List;

/**
 * Subclasses can override refreshAccounts and the protected add*Account methods to change which
 * default accounts are added on each resume.
 */
public class AbstractMainScanEnterpriseActivity extends FaxBaseActivity {
	private static FxLog logger = LogFactory
			.getLogger(AbstractMainScanEnterpriseActivity.class);
	/**
	 * Set on the first resume that finds no scan accounts, and never reset in the shown code. A
	 * later resume with still no accounts therefore finishes the activity instead of reopening
	 * configuration.
	 */
	private boolean configurationShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("ACME Scan started 2");
		logger.debug("ACME Scan debug logging allowed");
		logger.trace("ACME Scan trace logging allowed");
		// The layout must contain every view id looked up below, because each findViewById result
		// is used at once with setOnClickListener or setVisibility.
		setContentView(R.layout.main_activity);

		final Button btnNewDoc = (Button) findViewById(R.id.main_menu_new_doc);
		btnNewDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				if (logger.isDebugEnabled()) {
					logger.trace("UI: NEW_DOC");
				}
				i.setClass(AbstractMainScanEnterpriseActivity.this, ScanEditorActivity.class);
				startActivity(i);
			}
		});

		final Button btnScanDrafts = (Button) findViewById(R.id.main_menu_drafts);
		btnScanDrafts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				if (logger.isDebugEnabled()) {
					logger.trace("UI: SCAN_DRAFTS");
				}
				i.setClass(AbstractMainScanEnterpriseActivity.this, DraftsActivity.class);
				startActivity(i);
			}
		});

		final Button btnUploadedScans = (Button) findViewById(R.id.main_menu_uploads);
		btnUploadedScans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				if (logger.isDebugEnabled()) {
					logger.trace("UI: SENT_SCANS");
				}
				i.setClass(AbstractMainScanEnterpriseActivity.this, SentActivity.class);
				startActivity(i);
			}
		});

		final Button btnHelp = (Button) findViewById(R.id.help);
		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				if (logger.isDebugEnabled()) {
					logger.trace("UI: HELP");
				}
				i.setClass(AbstractMainScanEnterpriseActivity.this, FaxHelpActivity.class);
				startActivity(i);

			}
		});

		// The standard account decides which enterprise panel stays visible. A null account fails
		// both instanceof checks further down, so both panels are hidden.
		FaxProviderAccount account = ((TelradexScanApplication)getApplication()).getStandardAccount(this);

		// The provider enum becomes its string form through concatenation before it is matched
		// against the PROVIDER column. The result may be null, and it controls both the FastBill
		// ad button and the FastBill panel.
		FastBillReceiptAccount fastbillAccount = (FastBillReceiptAccount) new FastBillReceiptAccount(
				this).find("PROVIDER=?", new String[] { ""
				+ FaxFacade.Provider.FASTBILL });

		final Button btnAdSolution = (Button) findViewById(R.id.ad_solutions);
		btnAdSolution.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.info("User clicked ad_solutions button");
				Intent i = new Intent(AbstractMainScanEnterpriseActivity.this, FaxHelpActivity.class);
				i.putExtra("fxurl", "http://vendor.example/");
				startActivity(i);

			}

		});

		final Button btnAdFastBill = (Button) findViewById(R.id.ad_fastbill);
		if (fastbillAccount != null) {
			// An existing FastBill account removes the ad button from the layout; GONE also frees
			// its space, and no listener is attached.
			btnAdFastBill.setVisibility(View.GONE);
		} else {
			btnAdFastBill.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.info("User clicked ad_fastbill button");
					Intent i = new Intent(AbstractMainScanEnterpriseActivity.this, FaxHelpActivity.class);
					i.putExtra("fxurl", "https://www.fastbill.com/mobil/?kampagne=FNX12");
					startActivity(i);

				}

			});
		}

		final Button btnFax = (Button) findViewById(R.id.ad_fax);
		btnFax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.info("User clicked ad_fax button");
				// Opens another package's store listing through a market: URI. startActivity
				// throws ActivityNotFoundException if no installed app handles that scheme; the
				// same holds for the two store buttons below.
				Intent in = new Intent(
						android.content.Intent.ACTION_VIEW);
				String myPackage = "com.telradex.android.faxpro";
				in.setData(Uri
						.parse("market://details?id="
								+ myPackage));
				startActivity(in);
			}

		});
		final Button btnScan = (Button) findViewById(R.id.ad_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.info("User clicked ad_scan button");
				Intent in = new Intent(
						android.content.Intent.ACTION_VIEW);
				String myPackage = "com.telradex.android.scanpro";
				in.setData(Uri
						.parse("market://details?id="
								+ myPackage));
				startActivity(in);
			}

		});
		final Button btnTimesheet = (Button) findViewById(R.id.ad_timesheet);
		btnTimesheet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.info("User clicked ad_fax button");
				Intent in = new Intent(
						android.content.Intent.ACTION_VIEW);
				String myPackage = "com.telradex.android.timesheet";
				in.setData(Uri
						.parse("market://details?id="
								+ myPackage));
				startActivity(in);
			}

		});

		// check for special enterprise receipt accounts

		if (fastbillAccount != null && account instanceof FastBillReceiptAccount) {
			// The panel appears only when a FastBill row exists and the standard account is also
			// of that type; in every other case the whole container is hidden.
			addFastBillMenu(fastbillAccount);
		} else {
			//hide panel
			findViewById(R.id.fastbillContainer).setVisibility(View.GONE);
		}

		// Only a TelradexReceiptAccount as the standard account fills this panel; any other
		// account type, or none, hides the container.
		if (account != null && account instanceof TelradexReceiptAccount) {
			addTelradexMenu((TelradexReceiptAccount) account);
		} else {
			//hide panel
			findViewById(R.id.telradexEnterpriseContainer).setVisibility(View.GONE);
		}

	}

	/**
	 * Loads the provider's form-page definitions ordered by IDX descending and assigns them to the
	 * seven fixed buttons from the end. Example with IDX 3, 2, 1: i=0 (IDX 3) goes to buttons[6],
	 * i=1 to buttons[5], and i=2 (IDX 1) to buttons[4]. Buttons 0 to 3 stay hidden, so the visible
	 * ones read in ascending IDX order at the end of the row.
	 */
	private void addTelradexMenu(TelradexReceiptAccount account) {
		// we have the telradex provider. Now lookup all menu
		// entries

		final String providerName = account.provider.name();
		// PROV is matched with the enum constant name as it is, while addFastBillMenu lowercases
		// it. The 7 here must not exceed the button count, because the loop indexes buttons[6-i]
		// and an eighth row would reach index -1.
		List<GenericFormPageDef> defs = new GenericFormPageDef(this)
		.findAll("PROV=?", new String[] {providerName
		},
		// sort descending because we put the last button first
		"IDX DESC", 7, // max defined buttons
		0);
		GenericFormPageDef[] telradexForms = defs.toArray(new GenericFormPageDef[0]);

		// With no definitions the panel is hidden and the buttons keep their layout state.
		if(telradexForms.length==0){
			findViewById(R.id.telradexEnterpriseContainer).setVisibility(View.GONE);
		}else{

			// Every slot starts hidden, so only slots that receive a definition in the loop become
			// visible.
			Button[] buttons = new Button[7];
			buttons[0] = (Button) findViewById(R.id.telradex_menu_1);
			buttons[0].setVisibility(View.GONE); // hide by default
			buttons[1] = (Button) findViewById(R.id.telradex_menu_2);
			buttons[1].setVisibility(View.GONE); // hide by default
			buttons[2] = (Button) findViewById(R.id.telradex_menu_3);
			buttons[2].setVisibility(View.GONE); // hide by default
			buttons[3] = (Button) findViewById(R.id.telradex_menu_4);
			buttons[3].setVisibility(View.GONE); // hide by default
			buttons[4] = (Button) findViewById(R.id.telradex_menu_5);
			buttons[4].setVisibility(View.GONE); // hide by default
			buttons[5] = (Button) findViewById(R.id.telradex_menu_6);
			buttons[5].setVisibility(View.GONE); // hide by default
			buttons[6] = (Button) findViewById(R.id.telradex_menu_7);
			buttons[6].setVisibility(View.GONE); // hide by default

			for(int i=0;i<telradexForms.length;i++){
				final String key =telradexForms[i].key;
				final String label =telradexForms[i].label;
				String algorithm = telradexForms[i].algorithm;
				// A null algorithm falls back to "scan". The value is then trimmed and CR/LF
				// characters are removed, so " a\r\nb " becomes "ab" before it is sent as the
				// autostart extra.
				if(algorithm==null){
					algorithm="scan";
				}
				final String autostart = algorithm.trim().replaceAll("[\\n\\r]*","");
				Button b =buttons[6-i]; // reverse
				b.setVisibility(View.VISIBLE);
				// R.string.btn_scan is used as a MessageFormat pattern, and the definition's label
				// fills its {0} argument.
				b.setText(MessageFormat.format(
						getString(R.string.btn_scan),
						telradexForms[i].label));
				// key, label, providerName and autostart are final locals, so each listener
				// captures the values from its own loop iteration.
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						logger.info("User clicked " + providerName+" "+key + " button");
						if (logger.isDebugEnabled()) {
							logger.trace("UI: NEW_DOC");
						}
						i.setClass(
								AbstractMainScanEnterpriseActivity.this,
								ReceiptScanEditorActivity.class);
						i.putExtra("provider", providerName);
						i.putExtra("autostart", autostart);
						// Only this panel sends formLabel; the FastBill buttons send provider,
						// autostart and formKey only.
						i.putExtra("formKey", key);
						i.putExtra("formLabel", label);
						startActivity(i);
					}
				});
			}
		}
	}

	/**
	 * Same scheme as addTelradexMenu, but with three slots (receipt, petrol, bill), a lowercased
	 * provider name for the PROV match, and an autostart value that is not trimmed. Example with
	 * two definitions: i=0 fills buttons[2] (bill), i=1 fills buttons[1] (petrol), and buttons[0]
	 * stays hidden.
	 */
	private void addFastBillMenu(FastBillReceiptAccount account) {
		// we have the fastbill provider. Now lookup all menu
		// entries

		final String providerName = account.provider.name().toLowerCase();
		// The limit of 3 must stay within the button array, because the loop indexes buttons[2-i].
		List<GenericFormPageDef> defs = new GenericFormPageDef(this)
		.findAll("PROV=?", new String[] {providerName
		},
		// sort descending because we put the last button first
		"IDX DESC", 3, // max defined buttons
		0);
		GenericFormPageDef[] telradexForms = defs.toArray(new GenericFormPageDef[0]);

		if(telradexForms.length==0){
			findViewById(R.id.fastbillContainer).setVisibility(View.GONE);
		}else{

			Button[] buttons = new Button[3];
			buttons[0] = (Button) findViewById(R.id.fastbill_menu_receipt);
			buttons[0].setVisibility(View.GONE); // hide by default
			buttons[1] = (Button) findViewById(R.id.fastbill_menu_petrol);
			buttons[1].setVisibility(View.GONE); // hide by default
			buttons[2] = (Button) findViewById(R.id.fastbill_menu_bill);
			buttons[2].setVisibility(View.GONE); // hide by default

			for(int i=0;i<telradexForms.length;i++){
				final String key =telradexForms[i].key;
				String algorithm = telradexForms[i].algorithm;
				if(algorithm==null){
					algorithm="scan";
				}
				Button b =buttons[2-i]; // reverse
				b.setVisibility(View.VISIBLE);
				b.setText(MessageFormat.format(
						getString(R.string.btn_scan),
						telradexForms[i].label));
				final String autostart = algorithm;
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						logger.info("User clicked " + providerName+" "+key + " button");
						if (logger.isDebugEnabled()) {
							logger.trace("UI: NEW_DOC");
						}
						i.setClass(
								AbstractMainScanEnterpriseActivity.this,
								ReceiptScanEditorActivity.class);
						i.putExtra("provider", providerName);
						i.putExtra("autostart", autostart);
						i.putExtra("formKey", key);
						startActivity(i);
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. Default accounts that have gone missing are added again, and the
		// no-account check repeats when the user comes back from configuration.
		refreshAccounts();
	}

	/**
	 * refresh the accounts and display the configuration if no accounts are
	 * available
	 */
	protected void refreshAccounts() {
		// SD Card
		addSdCardAccount(this);
		// Each add call inserts its row only when no matching row exists, so repeated resumes
		// create no duplicates.
		addGmailAccount(this);
		addDriveAccount(this);
		addBoxAccount(this);
		addDropboxAccount(this);
		addStorageAccessAccount();
		// show the configuration once if no scan providers are configured, then close
		boolean noScanAccounts = new LoginScanProviderAccount(this).getCount(
				null, null) == 0;
		// With no scan accounts, the first pass opens configuration and sets the flag. If the user
		// returns and there are still none, the else branch closes this screen with finish().
		if (noScanAccounts) {
			if (!configurationShown) {
				configurationShown = true;
				Intent i = new Intent();
				i.setClass(AbstractMainScanEnterpriseActivity.this,
						ScanProviderConfigurationActivity.class);
				startActivity(i);
			} else {
				finish();
			}
		}
	}

	/**
	 * Stores the ACMEScans path only when no SCAN2SDCARD row exists; an existing row's path is not
	 * touched.
	 */
	protected void addSdCardAccount(AbstractMainScanEnterpriseActivity a) {
		Context app = getApplicationContext();
		// check if default sd card provider is configured;
		SDCardAccount scanAcc = new SDCardAccount(app);
		if (scanAcc.find("PROVIDER=?",
				new String[] { FaxFacade.Provider.SCAN2SDCARD.toString() }) == null) {
			scanAcc.path = "ACMEScans";
			scanAcc.save();
		}
	}

	/**
	 * Saves acc only if packageName is installed and no row has the same password value.
	 * getApplicationIcon acts as the install check: for an unknown package it throws
	 * NameNotFoundException, which is caught and logged, and nothing is saved.
	 */
	protected void addAppAccount(LoginScanProviderAccount acc, String packageName) {
		Context app = getApplicationContext();
		PackageManager pm = app.getPackageManager();
		try {
			Drawable icon = pm.getApplicationIcon(packageName);
			if(icon==null){
				logger.info("no icon:"+packageName);
			}
			if (acc.find("PASSWORD=?",
					new String[] { acc.password }) == null) {
				acc.save();
			}else{
				logger.info("configured:"+acc.password);
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.info("not installed:"+acc.password);
		}
	}
	
	/**
	 * The password field carries a package name and activity name separated by '|', and
	 * addAppAccount also uses it as the duplicate key. The row is stored only when that package is
	 * installed.
	 */
	protected void addGmailAccount(AbstractMainScanEnterpriseActivity gmailEmailActivity) {
		Context app = getApplicationContext();
		Scan2EmailAccount acc = new Scan2EmailAccount(app);
		acc.username = "Google Mail";
		acc.password = "com.google.android.gm|com.google.android.gm.ComposeActivityGmail";
		acc.path="ACME Scan Dokument <FILE>";
		acc.tags=app.getString(R.string.email_scan_body);
		addAppAccount(acc, "com.google.android.gm");
	}
	
	/**
	 * Same pattern as addGmailAccount, but for another package and with empty tags; the two
	 * methods below follow it too.
	 */
	protected void addDriveAccount(AbstractMainScanEnterpriseActivity driveActivty) {
		Context app = getApplicationContext();
		Scan2EmailAccount acc = new Scan2EmailAccount(app);
		acc.username = "Google Drive";
		acc.password = "com.google.android.apps.docs|com.google.android.apps.docs.shareitem.UploadSharedItemActivity";
		acc.path="<FILE>";
		acc.tags="";
		addAppAccount(acc, "com.google.android.apps.docs");
	}
	
	protected void addBoxAccount(AbstractMainScanEnterpriseActivity driveActivty) {
		Context app = getApplicationContext();
		Scan2EmailAccount acc = new Scan2EmailAccount(app);
		acc.username = "box.net";
		acc.password = "com.box.android|com.box.android.activities.IntentProcessorSend";
		acc.path="<FILE>";
		acc.tags="";
		addAppAccount(acc, "com.box.android");
	}

	protected void addDropboxAccount(AbstractMainScanEnterpriseActivity driveActivty) {
		Context app = getApplicationContext();
		Scan2EmailAccount acc = new Scan2EmailAccount(app);
		acc.username = "Dropbox";
		acc.password = "com.dropbox.android|com.dropbox.android.activity.DropboxSendTo";
		acc.path="<FILE>";
		acc.tags="";
		addAppAccount(acc, "com.dropbox.android");
	}

	/**
	 * Unlike the app accounts, this one is saved with no installed-package check, keyed by its
	 * fixed password string. It therefore exists after the first resume.
	 */
	protected void addStorageAccessAccount() {
		// check if default storage access provider is configured;
		// required for kitkat and above
		StorageAccessFrameworkAccount acc = new StorageAccessFrameworkAccount(this);
		acc.username = "Storage Access Framework";
		acc.password = "de.telradex.android.scan.account.saf";
		acc.path="<FILE>";
		acc.tags="";
		if (acc.find("PASSWORD=?",
				new String[] { acc.password }) == null) {
			acc.save();
		}
	}
	 
	/**
	 * Callback to handle user selection in the options menu.
	 * 
	 * @param item
	 *            The MenuItem that was selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (logger.isDebugEnabled()) {
			logger.trace("onOptionsItemSelected itemId=" + item.getItemId());
		}

		Intent i = new Intent();
		// handle the menu item selected in onCreateOptionsMenu
		if (item.getItemId() == R.id.accounts) {
			if (logger.isDebugEnabled()) {
				logger.trace("->scan accounts");
			}
			i.setClass(AbstractMainScanEnterpriseActivity.this,
					ScanProviderConfigurationActivity.class);
			startActivity(i);
			handled = true;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}

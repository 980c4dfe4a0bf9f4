/*
 * Home screen of the fax app. It lists the main menu entries, opens the matching screen for each
 * tapped row, and counts the configured accounts on every resume. The click listener maps list
 * positions to target activities, so it must stay in step with the row order of the menu list
 * adapter. When no login or email fax account exists, the first resume opens the provider
 * configuration and a later one closes this screen.
 */
package com.telradex.android.fax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telradex.android.app.CrashHandler;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.activity.folders.DraftsActivity;
import com.telradex.android.fax.activity.folders.SentActivity;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.adapter.MainMenuList;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class MainFaxActivity extends FaxBaseActivity {
	static private FxLog logger = LogFactory.getLogger(MainFaxActivity.class);
	/**
	 * Set on the first redirect to the provider configuration. A later resume that still finds no
	 * accounts finishes this screen instead of redirecting again.
	 */
	private boolean configurationShown = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("TELRADEX Fax started");
        logger.debug("TELRADEX Fax debug logging allowed");
        logger.trace("TELRADEX Fax trace logging allowed");
        
        setContentView(ResLayout.main_activity);
        ListView listView = (ListView)findViewById(ResId.listview);
    
        listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(createItemClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkAccountsAndRedirect();
	}

	/**
	 * Overridable factory for the menu rows. The positions in the click listener refer to this
	 * adapter's order.
	 */
	protected ListAdapter createAdapter() {
		return new MainMenuList(this);
	}

	protected ListView.OnItemClickListener createItemClickListener() {
		return new MainListItemClickListener();
	}

	protected class MainListItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            Intent intent = new Intent();

            if (logger.isDebugEnabled()) {
	            logger.trace("UI: position="+position);
            }
            
            // Rows 1 to 4 open the editor, drafts, sent and help screens, and row 5 does nothing.
            // Row 0 and any row above 5 reach the default branch, which logs an error and shows
            // the panic dialog.
            switch(position) {
            case 1:
                if (logger.isDebugEnabled()) {
            		logger.trace("UI: NEW_FAX");
                }
                intent.setClass(MainFaxActivity.this, FaxEditorActivity.class);
                startActivity(intent);
            	break;

            case 2:
                if (logger.isDebugEnabled()) {
            		logger.trace("UI: FAX_DRAFTS");
                }
            	intent.setClass(MainFaxActivity.this, DraftsActivity.class);
                startActivity(intent);
                break;

            case 3:
                if (logger.isDebugEnabled()) {
            		logger.trace("UI: SENT_FAXES");
                }
                intent.setClass(MainFaxActivity.this, SentActivity.class);
                startActivity(intent);
                break;

            case 4:
                if (logger.isDebugEnabled()) {
            		logger.trace("UI: HELP");
                }
                intent.setClass(MainFaxActivity.this, FaxHelpActivity.class);
                startActivity(intent);
                break;

            case 5:
                break;

            default:
    			logger.error("Illegal list position "+position);
    			CrashHandler.showPanicDialog(MainFaxActivity.this);
            }
		}		
	}

	protected void checkAccountsAndRedirect() {
		LoginFaxProviderAccount accounts = new LoginFaxProviderAccount(this);
    	// Sums both account kinds with no filter. For example, 0 login plus 1 email gives 1, which
    	// counts as configured and leaves the screen alone.
    	int count = accounts.getCount(null, null) + new EmailFaxAccount(this).getCount(null, null);
		boolean supposeFirstRun = (count==0)?true:false;
		if (supposeFirstRun) {
			// With 0 accounts, the first resume sets the flag and opens the configuration. If the
			// user comes back with still 0 accounts, the next resume finishes.
			if (configurationShown==false) {
				this.configurationShown = true;
				Intent intent = new Intent();
				intent.setClass(this, FaxProviderConfigurationActivity.class);
				startActivity(intent);
			} else {
				finish();
			}
		}
	}
}

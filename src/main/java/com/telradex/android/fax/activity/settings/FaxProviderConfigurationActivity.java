/*
 * Lists the fax provider accounts and lets the user choose the standard account, add a provider or
 * change and delete existing accounts. The ProviderAccountsList adapter fills the full-screen
 * list: tapping row 1 opens FaxProviderSelectionActivity, and tapping any other row makes that
 * row's account the application's standard account. Long-pressing a row after the first two opens
 * a menu to edit the account in its own credentials editor or delete it after confirmation. On
 * every resume the adapter is refreshed, and a message view is shown only while no
 * LoginFaxProviderAccount records exist.
 */
package com.telradex.android.fax.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.FileLogWriter;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.adapter.ActionListItem;
import com.telradex.android.fax.adapter.FaxAccountItem;
import com.telradex.android.fax.adapter.ProviderAccountsList;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;

public class FaxProviderConfigurationActivity extends FaxBaseActivity {
    private static FxLog LOG = LogFactory.obtainLogger(FaxProviderConfigurationActivity.class, FileLogWriter.class);
	protected ActionListItem adapter;
	protected TextView messageView;
	/**
	 * Row of the last long-press, written by onCreateContextMenu and read by
	 * onContextItemSelected.
	 */
	protected int selectedPosition;

	@Override
    protected int getMenuResource() {
        return ResMenu.accounts_menu;
    }


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResLayout.fax_provider_configuration_activity);
		// Has to run after setContentView, since createAdapter finds the list view by id.
		adapter = createAdapter();
		Button button = (Button) findViewById(ResId.done);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }

	protected ActionListItem createAdapter() {
		ActionListItem adapter = new ProviderAccountsList(this);
		ListView listview = (ListView) findViewById(ResId.fullscreen_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				Intent intent = new Intent();
				// Row 1 leads to choosing a new provider; every other tapped row is read as an
				// account row through getAccountAt.
				switch (position) {
					case 1 : 
						intent.setClass(FaxProviderConfigurationActivity.this,FaxProviderSelectionActivity.class);
						startActivity(intent);
						break;					
					default: 
						((TelradexFaxApplication)getApplication()).setStandardAccount(getAccountAt(position));
						// Redraws the rows so the list reflects the newly chosen standard account.
						adapter.notifyDataSetChanged();
				}	
			}
		});
		registerForContextMenu(listview);		
		return adapter;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here also covers returning from the provider selection or an account editor,
		// where accounts may have been added or changed.
		refreshList();
	}
	protected void refreshList() {
		adapter.refresh();
		FaxProviderAccount account = new LoginFaxProviderAccount(this);
		// When getCount returns 0 the message view is shown, otherwise it is hidden.
		getMessageView().setVisibility(account.getCount(null, null)>0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// only rows after the first two get the account context menu
		if(selectedPosition>1) {
			menu.setHeaderTitle(StringIds.fax_provider_account);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResMenu.fax_account_context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The account is read before branching so the confirm listener can capture it and delete
		// that one account when the user agrees.
		FaxProviderAccount account = ((FaxAccountItem)adapter.getItem(selectedPosition)).account;
		if (item.getItemId()==ResId.modify_account) {
			openAccountEditor(account);
		}
		else if (item.getItemId()==ResId.delete_account)  {
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						account.delete();
						// After a delete the adapter is refreshed, so the removed account
						// disappears from the list.
						adapter.refresh();
					} catch (ActiveRecord.ActiveRecordException e) {
						LOG.warn("Error on delete", e);
					}
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				}
			};
			getDialogHelper().showConfirm(null, getString(StringIds.confirm_delete_account), confirmListener, cancelListener);
		}
		// Whichever item was chosen, the result comes from the base class.
		return super.onContextItemSelected(item);
	}

	protected String getFolderName() {
		return "accounts";
	}

	protected TextView getMessageView(){
		if (messageView==null) {
			messageView = (TextView) findViewById(ResId.message);
		}
		return messageView;
	}

	protected FaxProviderAccount getAccountAt(int position) {
		return ((FaxAccountItem)adapter.getItem(position)).account;
	}
	
	/**
	 * Opens the editor class the account names for itself and passes its id under "id", the key
	 * that loadAccount in EmailFaxTemplateEditorActivity reads to load the account again.
	 */
	protected void openAccountEditor(FaxProviderAccount account){
		Intent intent = new Intent();
		intent.setClass(FaxProviderConfigurationActivity.this, account.getCredentialsEditorActivity());
		intent.putExtra("id", account.id);
		startActivity(intent);				
	}
}

/*
 * Base screen for one fax folder: it shows a FaxListView whose mode, set by a subclass through
 * applyFolderMode after super.onCreate has set the layout, decides what the list holds and which
 * header appears. The options menu offers delete-all, and a long-press menu per row offers open, a
 * server status query and delete, each delete guarded by a confirmation dialog. selectedPosition
 * is shared state: onCreateContextMenu writes it, and onContextItemSelected and the confirm
 * listeners read it later. The status query runs in FaxStatusTask off the UI thread, with a
 * progress dialog that showStatus closes. Lifecycle hooks refresh the list after a pause and close
 * the adapter's results on stop.
 */
package com.telradex.android.fax.activity.folders;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.FileLogWriter;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.adapter.FaxListAdapter;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.widget.FaxListView;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FaxListViewActivity extends FaxBaseActivity {
    private static FxLog LOG = LogFactory.obtainLogger(FaxListViewActivity.class, FileLogWriter.class);
	private ProgressDialog progressDialog;
	/**
	 * Starts false so the first onResume after onCreate only applies the mode; onPause sets it, so
	 * every later resume refreshes the list.
	 */
	private boolean refreshPending = false;
	/**
	 * Adapter position of the row last long-pressed; it stays valid only until the next context
	 * menu is opened.
	 */
	protected int selectedPosition;
	private FaxListView listView;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.info("Create FaxListViewActivity");
		
		setContentView(ResLayout.fax_listview_activity);
		registerForContextMenu(getListView());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (LOG.isDebugEnabled()) LOG.trace("onOptionsItemSelected itemId="+ item.getItemId());
		boolean result = true;
		if (item.getItemId()==ResId.delete_all) {
			if (LOG.isDebugEnabled()) LOG.trace("->delete_all");
			// Nothing is deleted until the user confirms; the listener then wipes the list and
			// shows the empty view, since no rows remain.
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getListView().deleteAll();
					setEmptyVisible(true);
					getDialogHelper().showToast(StringIds.items_deleted);
					dialog.cancel();
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				}
			};
			getDialogHelper().showConfirm(null, getString(StringIds.confirm_delete_all_faxes), confirmListener, cancelListener);
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position is stored rather than passed on because the menu item callback and the
		// delete confirm listener run later and read it from this field.
		selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		menu.setHeaderTitle(StringIds.document);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResMenu.faxitem_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId()==ResId.open) {
			getListView().openItem(selectedPosition);
		} 
		else if (item.getItemId()==ResId.status) {
			FaxStatusTask downloadUpdates = new FaxStatusTask();
			FaxListView list = getListView();
			// Kept in a field so showStatus, running after the task, can cancel the dialog it
			// belongs to.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle(getString(StringIds.status));
			progressDialog.setMessage(getString(StringIds.serverinteraction));	 
			progressDialog.show();
			// The row's item is cast to Fax and handed over as the task's single parameter;
			// fetchStatus reads it as params[0].
			downloadUpdates.execute((Fax)list.getItemAtPosition(selectedPosition));
		}		
		else if (item.getItemId()==ResId.delete) {
			// Runs only on confirm, reading selectedPosition at that moment, then reloads the list
			// and re-applies the current mode so the header matches the folder again.
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						FaxListView list = getListView();
						Fax fax = (Fax)list.getItemAtPosition(selectedPosition);
						fax.delete();		
						list.refresh();
						applyFolderMode(list.getMode());
						
					} catch (ActiveRecord.ActiveRecordException e) {
						LOG.error("Could not delete fax object", e);
					}				          
					dialog.cancel();
				}				
	    	};	
	    	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    		dialog.cancel();
	    		}
	    	};	    	
	    	getDialogHelper().showConfirm(null, getString(StringIds.confirm_fax_delete), confirmListener, cancelListener);
		}
		else {
		  result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume so the list mode and the header agree with the folder even
		// after the activity was in the background.
		applyFolderMode(getListView().getMode());
		if (refreshPending) {
			refreshPending = false;
			getListView().refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshPending = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop always comes after onPause, so refreshPending is already true and the next
		// onResume refreshes the list after its results were closed here.
		FaxListAdapter ad = (FaxListAdapter) getListView().getAdapter();
		ad.closeResults();
	}

	/**
	 * Needs the layout already set, because it looks up the list and the header by id; modes other
	 * than SENT and DRAFTS change the list mode but leave the header text as it was.
	 */
	protected void applyFolderMode(FaxListView.FaxListMode mode) {
		getListView().setMode(mode);
		TextView header = (TextView) findViewById(ResId.header);
		switch (mode) {
			case SENT : header.setText(getString(StringIds.sent_faxes)); break;
			case DRAFTS: header.setText(getString(StringIds.fax_drafts)); break;			
		}		
	}

	/**
	 * The lookup is cached only once it finds the view; before setContentView it returns null and
	 * tries again on the next call.
	 */
	protected FaxListView getListView() {
		if (listView==null) {
			listView = (FaxListView) findViewById(ResId.listview);
		}
		return listView;
	}

    @Override
    protected int getMenuResource() {
        return ResMenu.faxlist_menu;
    }

	private TextView getEmptyView() {
		if (emptyView==null) {
			emptyView = (TextView) findViewById(ResId.empty);
		}
		return emptyView;
	}
	
	void setEmptyVisible(boolean visible) {
		getEmptyView().setVisibility(visible ? View.VISIBLE  : View.GONE );
	}
	

	/**
	 * doInBackground queries the server on a worker thread, and onPostExecute hands the result to
	 * showStatus on the UI thread.
	 */
	public class FaxStatusTask extends AsyncTask<Object, Integer, Fax[]> {

		@Override
		protected Fax[] doInBackground(Object... params) {
			Fax[] fax = fetchStatus(params);
			return fax;
		}

		@Override
		protected void onPostExecute(Fax[] result) {
			showStatus(result);
		}
		
		/**
		 * Logs in with the application's standard facade and asks for the status of the one fax
		 * given; a failed login, a null reply or any exception all yield null, which showStatus
		 * turns into the error dialog.
		 */
		protected Fax[] fetchStatus(Object... params) {
			Fax[] result = null;
			Fax fax = (Fax) params[0];
			TelradexFaxApplication app = (TelradexFaxApplication) getApplication();
			FaxFacade client = app.createStandardFacade(FaxListViewActivity.this);
			Fax[] list = new Fax[] {fax};
			try {
				if (!client.login().success) return result;
				
				result = client.fetchFaxes(list);
				if (result==null) return result;
				for (Fax f :result) {
					LOG.debug("faxStatus: "+ " id="+ f.transactionId+" status="+f.status+" result="+f.serverResult+" thread:"+Thread.currentThread());
				}
			} catch (Exception ex) {
				LOG.warn("unable to update status for fax#"+fax.id, ex);
				result = null;
			}
			return result;
		}
		
		protected void showStatus(Fax[] result) {
			LOG.debug("onPostExecute: result="+ result+" thread:"+Thread.currentThread());
			// Only the last returned fax is inspected. A null or empty array, a null last entry or a
			// null or empty status all show the error dialog.
			if (result==null || result.length==0 || result[result.length-1]==null || result[result.length-1].status==null || result[result.length-1].status.length()==0) {
				LOG.debug("serverinteraction_error");
				getDialogHelper().showDialog(getString(StringIds.status), getString(StringIds.serverinteraction_error)+"\n", null, null);
			}
			else {
				// The status is known to be non-empty here, so charAt(0) cannot fail.
				Fax statusFax = result[result.length-1];
				LOG.debug("faxstatus serverId="+statusFax.transactionId+"="+statusFax.status);
				// first letter of the status: 'E' final failure, 'o' ok, 'e' error with a capi code, anything else still in progress
				switch (statusFax.status.charAt(0)) {
					case 'E' : 
							getDialogHelper().showDialog(getString(StringIds.status), getString(StringIds.sendstatus_final_fail)+"\n", null, null);
							break;
							
					case 'o' : 
							getDialogHelper().showDialog(getString(StringIds.status), getString(StringIds.sendstatus_ok)+"\n"+ statusFax.serverResult, 
								null, null);
							break;
						
					case 'e' :
						{
						String msg = "capi error code :"+ statusFax.serverResult;
	
							// The trimmed, upper-cased server result is the key looked up in the
							// capi bundle, so " ab1 " becomes "AB1"; if the bundle or the key is
							// missing, the message falls back to the raw code text built above.
							String code = statusFax.serverResult.toUpperCase().trim();
							try {
								ResourceBundle resourcebundle = ResourceBundle.getBundle("com.telradex.android.fax.client.capi");
								msg = resourcebundle.getString(code);
								LOG.info("found capi text for code '"+code+"' "+ msg);
							}catch(MissingResourceException e) {
								LOG.info("no capi.properties for code '"+code+"' ", e);
							}
							getDialogHelper().showDialog(getString(StringIds.status), getString(StringIds.sendstatus_error)+"\n"+ msg, null, null);
							break;
						}
					default :
						getDialogHelper().showDialog(getString(StringIds.status), getString(StringIds.sendstatus_inprogress)+"\n"+"status "+ statusFax.status, null, null);
							
				}
			}
			// The progress dialog is closed after the result dialog is shown, whichever branch
			// ran, including the error case.
			if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			super.onPostExecute(result);	
		}
		
	}

}

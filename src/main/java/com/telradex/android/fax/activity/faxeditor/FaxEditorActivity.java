/*
 * Edits one fax: receivers typed into an autocompleting field, pages shown as gallery thumbnails,
 * and draft save, discard and send. Pages are added or changed by starting an editing activity for
 * a result, and the request code chosen in onContextItemSelected decides the branch
 * onActivityResult takes. Charges and credit are queried on background threads, which post bundles
 * to a shared handler; boolean flags keep those queries from overlapping. Sending runs in
 * FaxSendProgressDialog, whose worker thread reports back through a bundle of result keys. Most
 * user actions end in refreshState, which redraws thumbnails, buttons and the page count from the
 * current fax.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView.Tokenizer;
import android.widget.TextView;

import com.telradex.android.app.ActivityThread;
import com.telradex.android.app.DialogHelper;
import com.telradex.android.app.PleaseWaitDialog;
import com.telradex.android.data.Money;
import com.telradex.android.db.activerecord.ActiveRecord.ActiveRecordException;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.adapter.PageGalleryAdapter;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.fax.activity.settings.EmailFaxTemplateEditorActivity;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.client.FaxFacade.FaxException;
import com.telradex.android.fax.client.FaxFacade.FaxJobException;
import com.telradex.android.fax.client.FaxFacade.FaxResult;
import com.telradex.android.fax.client.HttpFaxFacade;
import com.telradex.android.fax.data.CoverPage;
import com.telradex.android.fax.data.DatevCoverPage;
import com.telradex.android.fax.data.DatevSeparatorPage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.ImagePage;
import com.telradex.android.fax.data.Page;
import com.telradex.android.fax.data.Receiver.ReceiverFormatException;
import com.telradex.android.fax.data.TextPage;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.imaging.scan.ScanActivity;
import com.telradex.android.widget.ContactAutoCompleteAdapter;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;

/**
 * Activity state is shared by its callbacks, background workers and dialogs. fax is the object
 * every page, button and query reads, and it may be replaced, so pageAdapter must be rebuilt along
 * with it.
 */
public class FaxEditorActivity extends FaxBaseActivity {
	private static FxLog LOG = LogFactory.obtainLogger(FaxEditorActivity.class,
			FileLogWriter.class);

	/**
	 * Replaced by loadFax and resetFaxState and set to null in onDestroy. The gallery adapter
	 * holds the Fax object it was built with, so replacing it means building a new adapter.
	 */
	protected Fax fax;
	/**
	 * Kept by startScan so that a scan result asking for another page can restart the scanner with
	 * the same algorithm.
	 */
	protected int enhancerAlgorithm;

	private TelradexFaxApplication app;

	private DialogHelper notifier;

	private Gallery pageGallery;
	private PageGalleryAdapter pageAdapter;
	private MultiAutoCompleteTextView receiverView;
	private TextView pageCountView;
	private TextView creditView;
	private ImageButton providerLogoButton;
	private ImageButton addPageButton;
	private Button sendButton;
	private Button saveDraftButton;
	private Button discardButton;

	/**
	 * Built lazily by getFacade and set back to null in onStop, so the next getFacade call builds
	 * a new one. Null means no provider account is set up.
	 */
	protected FaxFacade facade;

	/**
	 * Gallery position whose context menu was opened last. Page actions and the results for
	 * request codes 4 to 6 all act on this index.
	 */
	private int selectedPage;
	private TextView chargesView;
	/**
	 * While chargesQuerying is true, a new charges request only sets chargesRefreshPending; the
	 * handler then starts one more query when the current one reports back. creditQuerying guards
	 * the credit query in the same way.
	 */
	private boolean chargesQuerying = false;
	private boolean creditQuerying = false;
	private boolean chargesRefreshPending = false;
	/**
	 * Receives the results of the background queries on the UI thread: what 1 carries charges and
	 * what 2 carries credit.
	 */
	private Handler handler;

	/**
	 * Non-null only between onResume and onPause, the span in which it is registered.
	 */
	private ConversionBroadcastReceiver conversionReceiver;

	private CharSequence[] batchUris;

	/**
	 * Brings each image page's conversionPending flag in line with the broadcast URI and with the
	 * page's own isConversionPending(), then redraws the gallery. Passing null matches no page, so
	 * only that reconciliation runs. The counter i is a 1-based position over all pages, used only
	 * in log lines. For example, the third page reports as #3 even when the first two are text
	 * pages.
	 */
	public void updateConversionStatus(Uri uri) {
		int i = 1;
		for (Page page : fax.getPages()) {
			if (page instanceof ImagePage) {
				ImagePage imagePage = (ImagePage) page;
				// The page named by the broadcast has finished converting.
				if (imagePage.uri.equals(uri)) {
					imagePage.conversionPending = false;
					LOG.info("imagePage #" + i + " updated");
				}
				// The flag still says pending but the page reports done, with no broadcast seen.
				// Clearing the cache makes the thumbnail load the converted image.
				if (imagePage.conversionPending && !imagePage.isConversionPending()) {
					imagePage.conversionPending = false;
					LOG.info("imagePage #" + i + " arrived silently");
					imagePage.clearCache();
				}
				// Set again for pages that are still converting, so a later call can detect a
				// silent arrival.
				if (imagePage.isConversionPending()) {
					imagePage.conversionPending = true;
				}
			}
			i++;
		}

		this.pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Order matters here. The layout is set first because the lazy view getters call findViewById.
	 * handler and app are assigned before the fax is loaded, because loadFax can call
	 * updateApprCharges, which uses getFacade (and so app) and may start a thread that posts to
	 * handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LOG.isDebugEnabled()) {
			LOG.trace("onCreate savedInstanceState=" + savedInstanceState);
		}
		
		this.setContentView(ResLayout.fax_editor_activity);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (LOG.isDebugEnabled()) {
					LOG.trace("handler.handleMessage msg=" + msg);
				}
				Bundle bundle = msg.getData();
				switch (msg.what) {
				// Charges result. The flag is cleared first so that the pending-refresh replay
				// below can start a new query.
				case 1:
					chargesQuerying = false;
					if (bundle.containsKey("errorMsg")) {
						String errorMsg = bundle.getString("errorMsg");
						if (LOG.isTraceEnabled()) {
							LOG.debug("=> errorMsg msg=" + errorMsg);
						}
						getDialogHelper().showError(errorMsg);
					} else {
						String chargesStr = bundle.getString("charges");
						chargesStr = getString(StringIds.appr_charges) + " " + chargesStr;
						if (LOG.isTraceEnabled()) {
							LOG.debug("=> errorMsg msg=" + chargesStr);
						}
						getChargesView().setText(chargesStr);
					}
					// A charges update was asked for while this query ran, so exactly one fresh
					// query starts now with the current fax.
					if (chargesRefreshPending) {
						chargesRefreshPending = false;
						updateApprCharges();
					}
					break;
				// Credit result. Only the flag is reset; there is no pending-refresh mechanism for
				// credit.
				case 2:
					creditQuerying = false;
					if (bundle.containsKey("errorMsg")) {
						String errorMsg = bundle.getString("errorMsg");
						if (LOG.isTraceEnabled()) {
							LOG.debug("=> errorMsg msg=" + errorMsg);
						}
						getDialogHelper().showError(errorMsg);
					} else {
						String creditStr = bundle.getString("credit");
						creditStr = getString(StringIds.current_credit) + " " + creditStr;
						if (LOG.isTraceEnabled()) {
							LOG.debug("=> errorMsg msg=" + creditStr);
						}
						getCreditView().setText(creditStr);
					}
					break;
				default:
					if (LOG.isInfoEnabled()) {
						LOG.warn("=> unrecognized errorMsg msg.what=" + msg.what);
					}
				}
			}
		};

		app = getFaxApplication();

		notifier = new DialogHelper(this);
		
		Intent intent = this.getIntent();
		// A saved instance id wins over the intent's fax_id. Without either, a new unsaved Fax is
		// used. loadFax only acts while fax is null, which holds in a fresh activity.
		if (savedInstanceState != null && savedInstanceState.containsKey("fax_id")) {
			loadFax(savedInstanceState.getLong("fax_id"));
		} else if (intent.hasExtra("fax_id")) {
			loadFax(intent.getExtras().getLong("fax_id"));
		} else {
			fax = createFax();
		}

		// Both picking a suggestion and any edit of the text reparse the whole field into the
		// fax's receivers, so the fax follows every keystroke.
		MultiAutoCompleteTextView receiverView = this.getReceiverView();
		Tokenizer tokenizer = createTokenizer();
		receiverView.setTokenizer(tokenizer);
		CursorAdapter adapter = createReceiverAdapter(this);
		receiverView.setAdapter(adapter);
		receiverView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onReceiversChanged();
			}
		});
		receiverView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onReceiversChanged();
			}
		});

		// A plain tap opens the add-page context menu registered below.
		final ImageButton addPageButton = this.getAddPageButton();
		addPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View src) {
				openContextMenu(getAddPageButton());
			}
		});
		// Returning true consumes the long press, so the menu is reached only through the tap.
		addPageButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		registerForContextMenu(addPageButton);

		// Without a facade, the user is warned and offered the provider configuration screen.
		// Otherwise the receivers are normalized and confirmed before the progress dialog does the
		// actual sending.
		this.getSendButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LOG.isDebugEnabled()) {
					LOG.trace("sendBtn.onClick");
				}
				FaxFacade facade = getFacade();
				if (facade == null) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (LOG.isDebugEnabled()) {
								LOG.trace("onClick  -> startActivity FaxProviderConfig");
							}
							startActivity(new Intent(
									FaxEditorActivity.this,
									FaxProviderConfigurationActivity.class));
						}
					};
					LOG.info(getString(StringIds.no_account_set_error));
					getDialogHelper().showDialog(
							getString(StringIds.warning),
							getString(StringIds.no_account_set_error),
							listener, null);
				} else {
					// Rewrites the field with formatted numbers. The text watcher then reparses
					// the fax's receivers from that text before the confirmation lists them.
					fillReceivers();
					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							FaxSendProgressDialog progress = new FaxSendProgressDialog(
									FaxEditorActivity.this);
							if (LOG.isDebugEnabled()) {
								LOG.trace("sendBtn.builder.positive.onClick -> close alert, open Progress...");
							}
							progress.show();
						}
					};
					DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (LOG.isDebugEnabled()) {
								LOG.trace("sendBtn.builder.negative.onClick -> alert cancel.");
							}
							dialog.cancel();
						}
					};
					if (LOG.isDebugEnabled()) {
						LOG.trace("sendBtn.builder.alert -> open alert");
					}
					String message = getString(StringIds.confirm_fax_send)
							+ "\n\n" + getReceiversText();
					getDialogHelper().showConfirm(null, message, positive,
							StringIds.confirm_fax_send_yes, negative,
							StringIds.confirm_fax_send_no);
				}
			}
		});

		this.getSaveDraftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View src) {
				saveDraft();
			}
		});

		this.getDiscardButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View src) {
				confirmDiscard();
			}
		});
		this.getProviderLogoButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAccounts();
			}
		});

		// Bound to the current fax object. resetFaxState builds a new adapter whenever the fax is
		// replaced.
		this.pageAdapter = new PageGalleryAdapter(this, fax);
		Gallery gallery = this.getPageGallery();
		gallery.setAdapter(this.pageAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gallery, View view,
					int position, long id) {
				if (LOG.isDebugEnabled()) {
					LOG.trace("gallery.onItemClick EDIT_PAGES pos=" + position
							+ " id=" + id);
				}
				// The draft is saved first so the pages list activity can find the fax by fax.id.
				// Its result comes back as request code 7, which matches no branch in
				// onActivityResult; refreshState still runs afterward.
				saveDraft();
				Intent intent = new Intent();
				intent.setClass(FaxEditorActivity.this,
						FaxPagesListActivity.class);
				intent.putExtra("page", position);
				intent.putExtra("fax_id", fax.id);
				startActivityForResult(intent, 7);
			}
		});
		registerForContextMenu(gallery);

		// State is refreshed before a shared item is handled, so the buttons reflect the loaded
		// fax even while an image editor is being opened.
		this.refreshState();
		this.handleIntent(intent);
	}

	/**
	 * Receivers are comma separated. Subclasses may override the tokenizer and the suggestion
	 * adapter.
	 */
	@NonNull
	protected Tokenizer createTokenizer() {
		return new MultiAutoCompleteTextView.CommaTokenizer();
	}

	@NonNull
	protected CursorAdapter createReceiverAdapter(Context context) {
		return new ContactAutoCompleteAdapter(context);
	}

	public Fax createFax() {
		return new Fax(this);
	}

	/**
	 * Puts each receiver on its own line for the send confirmation. For example, a formatted
	 * string "+49 30 1, +49 40 2" becomes "+49301" and "+49402" on two lines.
	 */
	protected String getReceiversText() {
		return fax.getFormattedNumbersReceiversString(false)
				.replace(",", "\n").replace(" ", "");
	}

	/**
	 * Request codes come from onContextItemSelected, startScan and addSharedImagePage. 0 is a
	 * scan, 1 an image, 2 a cover page, 3 a text page, 8 and 9 the datev pages, and 4 to 6 an edit
	 * of the selected page. A result other than RESULT_OK skips the switch, but refreshState
	 * always runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_COVER_PAGE");
				}
				// Each new-page branch builds an empty page and adds it only when
				// handleEditingResult accepts the returned data, so a rejected result adds
				// nothing.
				CoverPage coverPage = new CoverPage(this);
				if (coverPage.handleEditingResult(data)) {
					fax.addPage(coverPage);
				}
				break;
			case 8:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_DATEV_PAGE");
				}
				DatevCoverPage datevCoverPage = new DatevCoverPage(this);
				if (datevCoverPage.handleEditingResult(data)) {
					fax.addPage(datevCoverPage);
				}
				break;
			case 9:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_DATEV_SEPARATOR");
				}
				DatevSeparatorPage sepPage = new DatevSeparatorPage(this);
				if (sepPage.handleEditingResult(data)) {
					fax.addPage(sepPage);
				}
				break;
			case 1:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_IMAGE_PAGE");
				}
				ImagePage imagePage = new ImagePage(this);
				if (imagePage.handleEditingResult(data)) {
					fax.addPage(imagePage);
				}
				break;
			// A scan may return one page as the data URI, a batch of URIs as extras, or both. Each
			// page is stored right after the fax rather than waiting for a draft save.
			case 0:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_SCANNED_PAGE");
				}
				boolean conversionPending = data.getBooleanExtra(
						"service_background_conversion", false);
				
				boolean batchAdd = data.getBooleanExtra(
						"add_next_page", false);
				
				// The single scanned page is added before any batch pages, so it comes first in
				// page order.
				Uri tempUri = data.getData();
				if (tempUri != null) {
					ImagePage tempPage = new ImagePage(this);
					tempPage.setUri(tempUri);
					tempPage.conversionPending = conversionPending;
					fax.addPage(tempPage);
				    fax.save();
					tempPage.save();
				}
				
			    // Every batch URI becomes its own image page, each carrying the same
			    // conversion-pending flag taken from the scan result.
			    batchUris = data.getCharSequenceArrayExtra("extra_batch_uris");
			    if (batchUris != null) {
			        for (CharSequence tempUriStr : batchUris) {
			            final Uri uri = Uri.parse(tempUriStr.toString());
			            ImagePage page = new ImagePage(this);
			            page.setUri(uri);
			            page.conversionPending = conversionPending;
			            fax.addPage(page);
			            fax.save();
			            page.save();
			        }
			        
			    }
				// When the scanner asks for another page, it is restarted at once with the
				// remembered algorithm. The conversion and button refresh then waits until the
				// last page of the batch comes back.
				if(batchAdd) {
					startScan(enhancerAlgorithm);
				} else {
					this.updateConversionStatus(null);
					this.updateButtonStates();
				}
				
				break;
			case 3:
				if (LOG.isTraceEnabled()) {
					LOG.debug("=> ADD_TEXT_PAGE");
				}
				TextPage textPage = new TextPage(this);
				if (textPage.handleEditingResult(data)) {
					fax.addPage(textPage);
				}
				break;
			// These results apply to the existing page at selectedPage. They rely on that index
			// not having changed since the menu was opened.
			case 6:
			case 4:
			case 5:
				Page page = fax.getPage(this.selectedPage);
				page.handleEditingResult(data);
				break;
			default:
				if (LOG.isInfoEnabled()) {
					LOG.warn("=> unrecognized requestCode=" + requestCode);
				}
			}
		}
		refreshState();
	}

	/**
	 * Builds one of two menus. The add-page button gets the page-type menu. A gallery item gets
	 * the page actions, with the move items disabled where a move is not allowed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		if (view == this.getAddPageButton()) {
			menu.setHeaderTitle(getResources().getString(StringIds.add_page));
			MenuInflater inflater = getMenuInflater();
			// The datev menu variant is used whenever the application properties have a datev
			// entry, whatever its value.
			if(TelradexFaxApplication.properties.get("datev") != null) { //$NON-NLS-1$
				inflater.inflate(ResMenu.add_page_datev, menu);
			} else {
				inflater.inflate(ResMenu.add_page, menu);	
			}
			
			// When the fax already has a cover page, the third item (index 2) of whichever menu
			// was inflated is disabled.
			if(fax.hasCoverPage())
				menu.getItem(2).setEnabled(false);
		} else if (view == this.getPageGallery()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResMenu.page_thumb_actions, menu);
			menu.setHeaderTitle(StringIds.page_context_menu_header);
			
			// Remembered here because onContextItemSelected and later activity results need the
			// position, and they no longer have the menu info.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			selectedPage = info.position;
			
			// In the code below, "forward" means toward index 0 and "backward" toward the end.
			// Example with a cover page and 4 pages: index 0 can move in neither direction, index
			// 1 cannot move forward past index 0, and index 3 cannot move backward. With a single
			// page, index 0 enters the first branch, so both moves are disabled.
			int pagesCount = fax.getPagesCount();
			boolean coverPage = fax.hasCoverPage();
			//update enable/disable moving options
			if (selectedPage == 0) {
				menu.findItem(ResId.move_forward).setEnabled(false);
				if(coverPage || pagesCount == 1) {
					menu.findItem(ResId.move_backward).setEnabled(false);
				}
			} else if (selectedPage == pagesCount-1) {
				menu.findItem(ResId.move_backward).setEnabled(false);
			} 
			
			if ((selectedPage-1) == 0 && coverPage) {
			    menu.findItem(ResId.move_forward).setEnabled(false);
			}
			
		} else {
			super.onCreateContextMenu(menu, view, menuInfo);
			if (LOG.isInfoEnabled()) {
				LOG.warn("onCreateContextMenu=> unrecognized view=" + view);
			}
		}
	}

	/**
	 * Add items build a throwaway page of the right type only to get its editing intent. The
	 * request code then tells onActivityResult which page type to create. Move and remove items
	 * act on selectedPage right away. Every branch falls through to the superclass call for the
	 * return value.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == ResId.add_scanned_page) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_scanned_page");
			}
			// Menu scans use algorithm 109. A batch scan keeps using it through enhancerAlgorithm.
			startScan(109);
		} else if (itemId == ResId.add_page_picture) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_page_picture");
			}
			ImagePage tempPage = new ImagePage(this);
			Intent intent = tempPage.createEditingIntent();
			startActivityForResult(intent, 1);
		} else if(itemId == ResId.add_page_cover_page){
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_page_cover_page");
			}
			CoverPage tempPage = new CoverPage(this);
			Intent intent = tempPage.createEditingIntent();
			// The cover page editor receives the current receivers string, so its form can show
			// them.
			intent.putExtra("receiver", this.fax.getReceiversString(true));
			startActivityForResult(intent, 2);
		} else if(itemId == ResId.add_page_datev_page){
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_page_datev_page");
			}
			DatevCoverPage tempPage = new DatevCoverPage(this);
			Intent intent = tempPage.createEditingIntent();
			intent.putExtra("receiver", this.fax.getReceiversString(true));
			startActivityForResult(intent, 8);
		} else if(itemId == ResId.add_page_datev_separator){
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_page_datev_page");
			}
			DatevSeparatorPage tempPage = new DatevSeparatorPage(this);
			Intent intent = tempPage.createEditingIntent();
			startActivityForResult(intent, 9);
		} else if (itemId == ResId.add_page_text_page) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("add_page_text_page");
			}
			TextPage tempPage = new TextPage(this);
			Intent intent = tempPage.createEditingIntent();
			startActivityForResult(intent, 3);
		} else if (itemId == ResId.modify_page) {
			// The request code follows the selected page's type: 4 for image, 6 for cover, 5 for
			// text. All three lead back to that page's handleEditingResult.
			int reqCode = 0;
			Page targetPage = fax.getPage(this.selectedPage);
			if (targetPage instanceof ImagePage) {
				reqCode = 4;
			} else if (targetPage instanceof CoverPage) {
				reqCode = 6;
			} else if (targetPage instanceof TextPage) {
				reqCode = 5;
			}
			if (LOG.isTraceEnabled()) {
				LOG.debug("modify_page reqCode=" + reqCode);
			}
			Intent intent = targetPage.createEditingIntent();
			startActivityForResult(intent, reqCode);
		} else if (itemId == ResId.remove_page) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("remove_page");
			}
			// Each structural change is followed by refreshState, so the thumbnails, page count
			// and buttons follow the new order.
			fax.removePageAt(selectedPage);
			refreshState();
		} else if (itemId == ResId.move_backward) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("move_backward");
			}
			fax.movePageBackward(selectedPage);
			refreshState();
		} else if (itemId == ResId.move_forward) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("move_forward");
			}
			fax.movePageForward(selectedPage);
			refreshState();
		} else if (itemId == ResId.move_to_first) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("move_to_first");
			}
			fax.movePage(selectedPage, 0);
			refreshState();
		} else if (itemId == ResId.move_to_page) {
			if (LOG.isTraceEnabled()) {
				LOG.debug("move_to_page");
			}

			// The number dialog opens with the page's 1-based position selected, so typing a new
			// number replaces it.
			final Dialog dialog = new Dialog(FaxEditorActivity.this);
			dialog.setContentView(ResLayout.decimal_editor_dialog);
			dialog.setTitle(StringIds.new_page_number);
			dialog.setCancelable(true);
			final EditText editText = (EditText) dialog
					.findViewById(ResId.edittext);
			editText.setText("" + (this.selectedPage+1));
			editText.requestFocus();
			editText.selectAll();
			((Button) dialog.findViewById(ResId.okbtn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// The number is 1-based. "3" becomes index 2, and "0" is treated
								// as "1". "+n"/"-n" move relative to the current position. A target
								// past the end moves to the last page. Text that does not parse keeps
								// the dialog open and resets the field to the current position.
								String m = editText.getText().toString();
								int num = Integer.parseInt(m);
								boolean relative = m.startsWith("+") || m.startsWith("-");

								int pagesCount = fax.getPagesCount();

								if(relative) {
									num = selectedPage+num;
								} else {
									if(num == 0)
										num = 1;
									num--;
								}
								if(num >= pagesCount) {
									num = pagesCount-1;
								}
								// A negative target can only come from relative input. For
								// example, index 1 with "-5" gives -4. The page stays put and the
								// field is reset, but the dialog still closes.
								if(num >= 0) {
									fax.movePage(selectedPage, num);
								} else {
									editText.setText(""+(selectedPage+1));
								}
								
								refreshState();
								dialog.dismiss();
							} catch(NumberFormatException e) {
								editText.setText(""+(selectedPage+1));
							}
							
						}
					});
			((Button) dialog.findViewById(ResId.cancelbtn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else {
			if (LOG.isInfoEnabled()) {
				LOG.warn("=> unrecognized itemId=" + itemId);
			}
		}
		
		return super.onContextItemSelected(item);
	}

    /**
     * Launches the scanner with request code 0. The algorithm is stored so that a batch scan can
     * restart with the same settings. The page size comes from the application, and the
     * compression quality is fixed at 25.
     */
    protected void startScan(int enhancerAlgorithm) {
        Intent tempIntent = new Intent();
        tempIntent.setClass(FaxEditorActivity.this, ScanActivity.class);
        tempIntent.putExtra("img_enhancer_alg",
                enhancerAlgorithm);
        this.enhancerAlgorithm = enhancerAlgorithm;
        tempIntent.putExtra("help_activity_class",
                FaxHelpActivity.class.getCanonicalName());
        tempIntent.putExtra("compress_qual", 25);
        int width = TelradexFaxApplication.getPageWidth();
        int height = TelradexFaxApplication.getPageHeight();
        tempIntent.putExtra("size_pref_width", width);
        tempIntent.putExtra("size_pref_height", height);
        LOG.info("120% scaled fax size =" + width + "x" + height);
        this.startActivityForResult(tempIntent, 0);
    }

	/**
	 * Thumbnails are sized from the current screen, so a configuration change recomputes them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.pageAdapter.updateThumbnailSize();
	}

	/**
	 * Runs on every return to the screen. It checks the country code, refreshes credit, charges
	 * and the provider logo, listens for conversion broadcasts, and redraws thumbnails that may
	 * have finished converting while the activity was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.checkCountryCode();
		this.updateCredit();
		this.updateApprCharges();
		this.updateProviderLogo();
		// The filter takes the imaging status action only with file URIs. The null check pairs
		// registration with the unregister in onPause.
		if (this.conversionReceiver == null) {
			this.conversionReceiver = new ConversionBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.telradex.android.imaging.service.STATUS");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			intentFilter.addDataScheme("file");
			this.registerReceiver(this.conversionReceiver, intentFilter);
		}
		this.pageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(conversionReceiver != null)
		{
			unregisterReceiver(this.conversionReceiver);
			conversionReceiver = null;
		}
	}

	/**
	 * The facade is dropped and the charge texts are cleared. The next onResume builds a new
	 * facade and queries both values again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.facade = null;
		this.clearCharges();
		BitmapManager.dumpAllManagers();
	}

	/**
	 * Each status broadcast names the converted file as its data URI. Its page's flag is cleared,
	 * and the send button may become enabled.
	 */
	public class ConversionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri uri = intent.getData();
			LOG.debug("conversion finished " + uri);
			FaxEditorActivity.this.updateConversionStatus(uri);
			updateButtonStates();
		}
	}

	/**
	 * Cached page data is released before the fax is dropped. An HTTP facade still in use is
	 * aborted before logout. Close errors are only logged, so destruction always reaches
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (this.fax != null) {
			for(Page page : fax.getPages()) {
				page.clearCache();
			}
		}
		this.fax = null;
		try {
			if (this.facade != null) {
				if (this.facade instanceof HttpFaxFacade) {
					((HttpFaxFacade) this.facade).abort();
				}
				this.facade.logout();
			}
		} catch (FaxJobException exc) {
			LOG.warn("Error while closing FaxFacade", exc);
		} catch (IOException exc) {
			LOG.info("IOException while closing FaxFacade", exc);
		}
		super.onDestroy();
		BitmapManager.dumpAllManagers();
	}

	/**
	 * onCreate has usually already loaded the fax from the same bundle. In that case fax is
	 * non-null, loadFax returns without querying, and the rest only logs.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.loadFax(savedInstanceState.getLong("fax_id"));

		LOG.debug("onRestoreInstanceState: app:" + app);
		LOG.debug("onRestoreInstanceState: currentFax:" + this.fax);
		LOG.debug("onRestoreInstanceState: currentFax.pagesCount:"
				+ this.fax.getPagesCount());
	}

	/**
	 * The draft is stored first, so fax.id refers to a stored record that onCreate can reload
	 * after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.saveDraft();
		outState.putLong("fax_id", fax.id);
	}

	protected String getScreenName() {
		return "editor";
	}

	/**
	 * Send needs a sendable fax. Save needs a non-empty fax with changes. Discard needs one that
	 * is already stored. A database error while checking reloads the fax instead of leaving the
	 * buttons half updated.
	 */
	protected void updateButtonStates() {
		getSendButton().setEnabled(fax.isSendable());
		try {
			getSaveDraftButton().setEnabled(fax.isNonEmpty() && fax.hasChanged());
			this.getDiscardButton().setEnabled(this.fax.isSaved());
		} catch (ActiveRecordException e) {
			LOG.error("Could not determine fax change state", e);
			resetFaxState();
		}
	}

	/**
	 * Drops the in-memory fax after a database or send failure and reloads its stored state (a
	 * fresh fax if it was never stored or cannot be read). Buttons are not re-evaluated here, so a
	 * database that stays broken does not loop back through updateButtonStates.
	 */
	protected void resetFaxState() {
		long id = fax.id;
		// Set to null first because loadFax ignores calls while a fax is present.
		fax = null;
		loadFax(id);
		// loadFax leaves fax null when the query throws, so a fresh fax takes over in that case.
		if (fax == null) {
			fax = createFax();
		}
		// The old adapter still points at the discarded Fax object, so a new one is bound to the
		// gallery.
		pageAdapter = new PageGalleryAdapter(this, fax);
		getPageGallery().setAdapter(pageAdapter);
		updatePageCount();
	}

	/**
	 * Each view getter looks its view up once and caches it in the field. They must not be called
	 * before setContentView in onCreate.
	 */
	@SuppressLint("WrongViewCast")
	protected ImageButton getAddPageButton() {
		if (this.addPageButton == null) {
			this.addPageButton = (ImageButton) this
					.findViewById(ResId.edit_fax_add_page_button);
		}
		return this.addPageButton;
	}

	protected TextView getChargesView() {
		if (this.chargesView == null) {
			this.chargesView = (TextView) this
					.findViewById(ResId.appr_charges_value);
		}
		return this.chargesView;
	}

	protected TextView getCreditView() {
		if (this.creditView == null) {
			this.creditView = (TextView) this
					.findViewById(ResId.credit_value);
		}
		return this.creditView;
	}

	/**
	 * Built on first use. If the application returns null, it stays null and is asked for again on
	 * the next call.
	 */
	protected FaxFacade getFacade() {
		if (this.facade == null) {
			this.facade = app.createStandardFacade(this);
		}
		return this.facade;
	}

	protected Button getSendButton() {
		if (this.sendButton == null) {
			this.sendButton = (Button) this.findViewById(ResId.edit_fax_send_button);
		}
		return this.sendButton;
	}

	protected Button getSaveDraftButton() {
		if (this.saveDraftButton == null) {
			this.saveDraftButton = (Button) this.findViewById(ResId.edit_fax_save_draft_button);
		}
		return this.saveDraftButton;
	}

	protected ImageButton getProviderLogoButton() {
		if (this.providerLogoButton == null) {
			this.providerLogoButton = (ImageButton) this.findViewById(ResId.provider_logo_btn);
		}
		return this.providerLogoButton;
	}

	protected Button getDiscardButton() {
		if (this.discardButton == null) {
			this.discardButton = (Button) this
					.findViewById(ResId.edit_fax_discard_button);
		}
		return this.discardButton;
	}

	protected Gallery getPageGallery() {
		if (this.pageGallery == null) {
			this.pageGallery = (Gallery) this
					.findViewById(ResId.edit_fax_page_gallery);
		}
		return this.pageGallery;
	}

	protected TextView getPageCountView() {
		if (this.pageCountView == null) {
			this.pageCountView = (TextView) this
					.findViewById(ResId.edit_fax_page_count);
		}
		return this.pageCountView;
	}

	protected MultiAutoCompleteTextView getReceiverView() {
		if (this.receiverView == null) {
			this.receiverView = (MultiAutoCompleteTextView) this
					.findViewById(ResId.edit_fax_receiver_textview);
		}
		return this.receiverView;
	}

	/**
	 * The whole field is parsed on every change. While the text cannot be parsed, for example
	 * halfway through typing a number, the exception is swallowed and no refresh happens.
	 */
	protected void onReceiversChanged() {
		try {
			String value = getReceiverView().getText().toString();
			fax.setReceiversByString(value);
			refreshState();
		} catch (ReceiverFormatException e) {
			// ignore
		}
	}

	/**
	 * save() returns a count. Zero means nothing was written, so no toast is shown and the buttons
	 * are left as they were. A database error is only logged.
	 */
	protected void saveDraft() {
		try {
			int saved = this.fax.save();
			if (saved != 0) {
				notifier.showToast(getString(StringIds.draft_saved));
				updateButtonStates();
			}
		} catch (ActiveRecordException e) {
			LOG.error("Could not save draft", e);
		}
	}

	/**
	 * On confirmation, only a stored fax is deleted from the database. The toast and finish happen
	 * either way, even when the delete fails.
	 */
	protected void confirmDiscard() {
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (FaxEditorActivity.this.fax.isSaved()) {
					try {
						FaxEditorActivity.this.fax.delete();
					} catch (ActiveRecordException e) {
						LOG.warn("Could not discard fax", e);
					}
				}
				dialog.cancel();
				notifier.showToast(StringIds.fax_draft_discarded);
				finish();
			}
		};
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		};
		notifier.showConfirm(null, getString(StringIds.confirm_discard_fax),
				positive, negative);
	}

	/**
	 * Only acts while fax is null. A missing record falls back to the fresh candidate. A sent fax
	 * is made unsaved before editing continues, and its receivers are copied into the field. On a
	 * database error fax stays null, and callers must handle that.
	 */
	protected void loadFax(long id) {
		if (this.fax == null) {
			LOG.debug("Trying to retrieve latest fax draft");
			Fax candidate = createFax();
			try {
				fax = (Fax) candidate.findByPk(id);
				if (fax == null) {
					LOG.debug("Creating new fax object");
					fax = candidate;
				} else {
					if (fax.sentOn != null) {
						LOG.info("Working on sent fax.");
						fax.makeUnsaved();
					}
					getReceiverView().setText(fax.getReceiversString());
					updateApprCharges();
				}
			} catch (ActiveRecordException e) {
				LOG.error("DB query error while loading fax draft", e);
			}
		}
	}

	/**
	 * Thumbnails and charges are refreshed only when the fax reports changes. Buttons and the page
	 * count are always updated.
	 */
	protected void refreshState() {
		try {
			if (fax.hasChanged()) {
				this.pageAdapter.notifyDataSetChanged();
				updateApprCharges();
			}
		} catch (ActiveRecordException e) {
			LOG.error("Could not determine fax change", e);
		}
		updateButtonStates();
		this.updatePageCount();
	}

	/**
	 * Runs on every onResume, so the warning comes back until a standard country code is set. Its
	 * button opens the settings.
	 */
	protected void checkCountryCode() {
		TelradexFaxApplication app = (TelradexFaxApplication) this
				.getApplicationContext();
		String countryCode = app.getStandardCountryCode();
		if (countryCode == null) {
			getDialogHelper().showDialog(StringIds.warning, StringIds.country_code_not_set,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							FaxEditorActivity.this.openSettings();
						}
					}, null);
		}
	}

	private void clearCharges() {
		this.getChargesView().setText("");
		this.getCreditView().setText("");
	}

	/**
	 * Queries credit only when a facade exists, it needs authentication, and no credit query is
	 * running. The result or error goes to the handler as what 2. An IOException or any other
	 * throwable leaves both fields null, so the view shows "N/A" and no error.
	 */
	private void updateCredit() {
		final FaxFacade faxFacade = getFacade();
		
		if (LOG.isTraceEnabled()) {
			LOG.debug("updateCredit");
		}
		if (faxFacade != null && !this.creditQuerying && faxFacade.isAuthRequired()) {
			this.getCreditView().setText(StringIds.querying_credit);
			new ActivityThread(this, handler) {
				private Money credit;
				private String errorMessage;
				@Override
				protected void doWork() {
					// The flag is set by the worker itself and cleared by the handler's credit
					// branch.
					creditQuerying = true;
					try {
						this.credit = faxFacade.createStatus();
					} catch (IOException e) {
						// Will not present error message in this case
					} catch (FaxException e) {
						this.errorMessage = getString(StringIds.network_err);
					} catch (FaxJobException e) {
						this.errorMessage = e.getLocalizedMessage();
					} catch (Throwable exc) {
						// Will not present error message for unspecified throwables
					}
				}

				@Override
				protected void populateMessage(Message msg) {
					final Bundle bundle = new Bundle();
					if (this.errorMessage != null) {
						bundle.putString("errorMsg", this.errorMessage);
					} else {
						bundle.putString("credit", this.credit != null ? this.credit.format() : "N/A"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					msg.setData(bundle);
					msg.what = 2;
				}

			}.start();
		}
	}

	/**
	 * Only a sendable fax with a facade that supports secure upload is priced. A call made during
	 * a running query is deferred by setting chargesRefreshPending, not dropped. The result goes
	 * to the handler as what 1.
	 */
	protected void updateApprCharges() {
		if (this.fax == null || !this.fax.isSendable()) {
			return;
		}
		final FaxFacade faxFacade = getFacade();
		if (LOG.isTraceEnabled()) {
			LOG.debug("updateApprCharges");
		}
		if (this.chargesQuerying) {
			this.chargesRefreshPending = true;
		} else if (faxFacade != null && faxFacade.supportsSecureUpload()) {
			this.chargesQuerying = true;
			this.getChargesView().setText(StringIds.querying_charges);
			new ActivityThread(this, handler) {
				private Money charges;
				private String errorMessage;

				@Override
				protected void doWork() {
					try {
						// The fax can change before the thread runs. If it is no longer sendable,
						// charges stay null and "N/A" is shown.
						if (fax.isSendable()) {
							this.charges = faxFacade.createFaxStatus(fax);
						}
					} catch (IOException e) {
						// Will not present error message in this case
					} catch (FaxException e) {
						this.errorMessage = getString(StringIds.network_err);
					} catch (FaxJobException e) {
						this.errorMessage = e.getLocalizedMessage();
					}
				}

				@Override
				protected void populateMessage(Message msg) {
					final Bundle bundle = new Bundle();
					if (this.errorMessage != null) {
						bundle.putString("errorMsg", this.errorMessage);
					} else {
						bundle.putString("charges", this.charges != null ? this.charges.format() : "N/A"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					msg.setData(bundle);
					msg.what = 1;
				}

			}.start();
		}
	}

	private void updatePageCount() {
		getPageCountView().setText(String.valueOf(fax.getPagesCount()));
	}

	/**
	 * The facade's drawable is preferred, with its resource id as the fallback. Without a facade
	 * the button keeps its current image.
	 */
	private void updateProviderLogo() {
		FaxFacade tempFacade = getFacade();
		if (tempFacade != null) {
			ImageButton tempButton = getProviderLogoButton();
			Drawable d = tempFacade.getIcon();
			if (d != null) {
				tempButton.setImageDrawable(d);
			} else {
				tempButton.setImageResource(tempFacade.getIconResId());
			}
		}
	}

	/**
	 * Rewriting the field fires the text watcher, so the fax's receivers are parsed again from the
	 * formatted numbers.
	 */
	protected void fillReceivers() {
		getReceiverView().setText(fax.getFormattedNumbersReceiversString(true));
	}

	/**
	 * A single shared stream opens the image page editor with that URI.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_SEND)) {
				Bundle extras = intent.getExtras();
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					addSharedImagePage((Uri) extras.getParcelable(Intent.EXTRA_STREAM));
				}
			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)
					&& intent.getStringArrayListExtra(Intent.EXTRA_TEXT) != null) {
				for (String text : intent.getStringArrayListExtra(Intent.EXTRA_TEXT)) {
					// multiple shared items are not handled
				}
			}
		}
	}

	/**
	 * The image editor runs in mode 3 on the shared URI. Its result returns as request code 1, the
	 * same path as a picture picked from the menu.
	 */
	protected void addSharedImagePage(Uri uri) {
		Intent intent = new ImagePage(this).createEditingIntent();
		intent.putExtra("mode", 3);
		intent.setData(uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Sends the current fax on a worker thread while showing a wait message. The worker fills a
	 * bundle with the keys success, suppressNotification, errorStatus, errorMsg and isException,
	 * and the handler reads them to choose between closing, a success dialog, an error dialog or
	 * reloading the fax.
	 */
	protected class FaxSendProgressDialog extends PleaseWaitDialog {
		private final FxLog LOG = LogFactory.obtainLogger(
				FaxSendProgressDialog.class, FileLogWriter.class);
		private boolean enableBatch;

		public FaxSendProgressDialog(Context context) {
			super(context);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// With batch scanning enabled, a successful send closes the editor at once, skipping
			// the success dialog.
			enableBatch = pref.getBoolean("enable_batch_scan", false);
		}

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			if (LOG.isDebugEnabled()) {
				LOG.trace("FaxSendProgressDialog.onCreate");
			}
			final FaxFacade faxFacade = getFacade();
			setMessage(getString(StringIds.sending_fax));
			this.setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						Bundle bundle = msg.getData();
						if (LOG.isTraceEnabled()) {
							LOG.debug("FaxSendProgressDialog.onCreate bundle="
									+ bundle);
						}
						// Returning here still runs the finally block, so the dialog is cancelled
						// in every case.
						if (bundle == null) {
							return;
						}
						boolean success = bundle.getBoolean("success");
						if (success) {
							// The fax is stored again after a successful send.
							fax.save();
							// A delivered result has already notified the user, so
							// suppressNotification skips the success dialog.
							if(enableBatch) {
							    finish();
							} else if (bundle.getBoolean("suppressNotification")) {
								//already given notification
							} else {
								getDialogHelper().showDialog(
										StringIds.success,
										StringIds.fax_send_success,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												LOG.debug("User acknowledged 'Fax successfully sent' message.");
												dialog.cancel();
												finish();
											}
										}, getString(StringIds.okay));
							}
						} else {
							// Only an unclassified throwable sets isException. Then the fax is
							// reloaded from storage, and no error dialog is shown.
							boolean isException = bundle.getBoolean("isException");
							if (isException) {
								resetFaxState();
							} else {
								final String errorMessage = bundle.getString("errorMsg");
								LOG.error("FaxSendProgressDialog.onCreate errorMsg=" + errorMessage);
								getDialogHelper().showError(errorMessage, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
										// When the first failed result reported an unknown user,
										// closing the error opens the editor for the standard
										// account. Email accounts get the template editor; other
										// accounts get the credentials editor.
										String errorStatus = bundle.getString("errorStatus");
										if (errorStatus!=null) {
											FaxFacade.FaxResult.ErrorType errorTyype = FaxFacade.FaxResult.ErrorType.valueOf(errorStatus);
											if(errorTyype== FaxFacade.FaxResult.ErrorType.UNKNOWN_USER){
												
												FaxProviderAccount account=((TelradexFaxApplication)getApplication()).getStandardAccount(FaxEditorActivity.this);
												Intent intent = new Intent();
												if(account instanceof EmailFaxAccount) {
													intent.setClass(FaxEditorActivity.this,
															EmailFaxTemplateEditorActivity.class);
												}else {
												    intent.setClass(FaxEditorActivity.this,
														FaxProviderCredentialsEditorActivity.class);
												}
												intent.putExtra("id", account.id);
												startActivity(intent);
											}
										}
										dialog.cancel();
									}
								});
							}
						}
					} catch (Throwable t) {
						LOG.warn("caught Throwable in Handler:", t);
					} finally {
						if (LOG.isDebugEnabled()) {
							LOG.trace("FaxSendProgressDialog.onCreate finally cancel()");
						}
						// Whatever the outcome, the wait dialog closes once the worker's message
						// has been handled.
						cancel();
					}
				}
			});
			this.setWorker(new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					try {
						boolean success = true;
						// saved first, so a new fax has its id for its document's name
						fax.save();
						Iterable<FaxResult> results = faxFacade
								.send(FaxEditorActivity.this.fax);
						// The first failed result stops the loop and supplies the error type and
						// message. Any delivered result before that marks the user as already
						// notified.
						for (FaxResult singleResult : results) {
							if (!singleResult.success) {
								success = false;
								bundle.putString("errorStatus", singleResult.errorType.name());
								bundle.putString("errorMsg",
										singleResult.getErrorMessage());
								break;
							} else if (singleResult.delivered) {
								bundle.putBoolean("suppressNotification", true);
							}
						}
						// A cancelled dialog gets no success key, so getBoolean in the handler
						// reads false and the failure path runs.
						if (!FaxSendProgressDialog.this.isCancelled()) {
							bundle.putBoolean("success", success);
						}
					} catch (OutOfMemoryError oom) {
						// Out-of-memory, provider, job and network errors each put only an error
						// message in the bundle. The handler then shows that message in the error
						// dialog.
						LOG.warn("not enough memory for image processing.", oom);
						bundle.putString("errorMsg", getString(StringIds.oom_error));
					} catch (FaxException exc) {
						LOG.warn("Unexpected server response.", exc);
						bundle.putString("errorMsg", getString(StringIds.service_provider_error));
					} catch (FaxJobException exc) {
						LOG.warn("Unexpected server response.", exc);
						bundle.putString("errorMsg", getString(StringIds.fax_facade_error));
					} catch (IOException exc) {
						LOG.warn("IOException while sending fax", exc);
						bundle.putString("errorMsg",
								getString(StringIds.network_err) + " ("
										+ exc.getLocalizedMessage() + ")");
					} catch (Throwable e) {
						// After cancellation an unexpected throwable adds nothing to the bundle.
						// Otherwise isException makes the handler reload the fax.
						if (!FaxSendProgressDialog.this.isCancelled()) {
							LOG.warn("Exception while sending fax", e);
							bundle.putBoolean("isException", true);
							bundle.putString("errorMsg",
									getString(StringIds.error_while_sending_fax));
						}
					}
					// Exactly one message is posted per send attempt, whatever the outcome.
					FaxSendProgressDialog.this.handler.sendMessage(msg);
				}
			});
		}

		/**
		 * Cancelling aborts the activity's facade when it is HTTP-based, which cuts short a send
		 * still running on the worker thread.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			if (facade instanceof HttpFaxFacade) {
				((HttpFaxFacade) facade).abort();
			}

			super.onCancel(dialog);
		}
	}
}

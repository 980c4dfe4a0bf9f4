/*
 * Runs the editing screen for a scanned document on top of the fax editor, adding form pages, a
 * document date and a receipt value. onCreate loads the form page definitions of the facade's
 * provider, reads a scan size from preferences and wires the date and receipt buttons. The
 * add-page context menu offers scan and whiteboard entries plus one entry per form definition;
 * choices start the scanner or a form editing activity, and their results return through
 * onActivityResult to be stored on the document. scanSize is recomputed on create, on resume and
 * whenever the resolution preference changes while resumed, and startScan hands it to the scanner
 * as extras.
 */
package com.telradex.android.scan.activity.editor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.app.ReceiptEntryActivity;
import com.telradex.android.app.DialogHelper;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.GenericFormPage;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.imaging.scan.CameraActivity;
import com.telradex.android.imaging.scan.ScanActivity;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.providers.ScanFacade;
import com.telradex.android.scan.adapter.ScanCursorAdapter;
import com.telradex.android.scan.data.Scan;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class ScanEditorActivity extends FaxEditorActivity {
    private static FxLog log = LogFactory.obtainLogger(ScanEditorActivity.class, FileLogWriter.class);
    /**
     * Filled in onCreate in the order findAll returns; index i matches context menu item id 100 +
     * i, which is how addFormPage finds a definition from a selected item.
     */
    protected GenericFormPageDef[] formDefs;
    private SharedPreferences prefs;
    /**
     * Set only by applyScanResolution and read through clearCharges and updateCredit when a scan
     * is started.
     */
    private Point scanSize;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private View dateButton;
    private View receiptButton;
    private TextView dateView;
    private TextView creditView2;
    /**
     * Seed values for the date picker dialog; month is zero-based, as in Calendar.MONTH.
     */
    protected int year;
    protected int month;
    protected int dayOfMonth;

    private DateFormat dateFormat;
    private Calendar calendar;
    /**
     * A Boolean so it can be null; isSendable maps null to false.
     */
    private Boolean sendable = true;
    /**
     * Mirrors the picked date into the fields that onCreateDialog uses to build the picker, shows
     * it and saves it on the document at once.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            ScanEditorActivity.this.year = year;
            ScanEditorActivity.this.month = monthOfYear;
            ScanEditorActivity.this.dayOfMonth = dayOfMonth;

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Hour and minute are zeroed; seconds and milliseconds keep whatever the Calendar
            // already held.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);

            dateView.setText(dateFormat.format(calendar.getTime()));
            ScanEditorActivity.this.fax.documentDate = calendar.getTime();
            ScanEditorActivity.this.fax.save();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("Scan Editor Activity Started");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Applied before any scan can be started, since startScan reads scanSize.
        applyScanResolution(prefs);
        ScanFacade sf = (ScanFacade) getFacade();
        // With no facade the user is sent to the main activity; finish() does not leave onCreate,
        // so the date and button setup below still runs.
        if (sf == null) {
            Toast.makeText(ScanEditorActivity.this, "add at least one form", Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            i.setClass(ScanEditorActivity.this, getFaxApplication().getMainActivityClass());
            startActivity(i);
            this.finish();
        } else {
            //load the form definitions of the current provider
            GenericFormPageDef def = new GenericFormPageDef(this);
            // Only definitions whose PROV column equals the facade's provider name are loaded.
            ActiveRecord.ResultList<GenericFormPageDef> defList = def.findAll("PROV=?", new String[]{sf.getProviderName()});
            formDefs = new GenericFormPageDef[defList.size()];

            int idx = 0;

            for (GenericFormPageDef genericDef : defList) {
                formDefs[idx] = genericDef;
                log.debug("onCreate form #i" + genericDef.key + ":" + genericDef.label);
                idx++;
            }

        }

        dateView = (TextView) findViewById(Resources2.IdRes.document_date);
        calendar = Calendar.getInstance();
        // Without a stored document date the calendar keeps the current date, so a new document
        // shows today.
        if (fax != null && fax.documentDate != null)
            calendar.setTime(fax.documentDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // SHORT style follows the device locale, so the displayed text differs per locale.
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateView.setText(dateFormat.format(calendar.getTime()));

        dateButton = findViewById(Resources2.IdRes.date_picker_button);
        if (dateButton != null) {
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (log.isDebugEnabled())
                        log.trace("datePicker.onClick");

                    // Dialog id 5 is the only case onCreateDialog builds.
                    showDialog(5);
                }
            });
        }

        creditView2 = (TextView) findViewById(Resources2.IdRes.credit_value);
        // Shows the saved receipt value, if any, when the screen opens.
        updateProviderLogo();
        {
            receiptButton = findViewById(Resources2.IdRes.money_button);
            receiptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (log.isDebugEnabled())
                        log.trace("receiptValue.onClick");

                    // startActivityForResult(...) as the entered receipt value is needed back
                    Intent calculatorActivityIntent = new Intent(ScanEditorActivity.this, ReceiptEntryActivity.class);
                    // Request code 456 is handled in onActivityResult, which stores the returned
                    // value and currency.
                    ScanEditorActivity.this.startActivityForResult(calculatorActivityIntent, 456);
                }
            });
        }

    }

    /**
     * Builds "Brutto <value>" plus " <currency>" when one is set, e.g. value "12.50" and currency
     * "EUR" give "Brutto 12.50 EUR"; with no receipt value the view is left as it is.
     */
    private void updateProviderLogo() {
        String value = "";
        if (fax.receiptValue != null) {
            value = "Brutto " + fax.receiptValue;
            if (fax.receiptCUR != null) {
                value += " ";
                value += fax.receiptCUR;
            }

            if (creditView2 != null) {
                creditView2.setText(value);
                creditView2.setVisibility(View.VISIBLE);
            }

        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Re-read and re-applied so a resolution changed while the activity was paused takes
        // effect.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        applyScanResolution(prefs);

        // A new listener per resume; onPause unregisters it. The field keeps a strong reference,
        // which matters because SharedPreferences holds registered listeners only weakly.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                log.info("prefs:" + key + " changed");
                // Only the resolution key triggers a recompute; other preference changes are just
                // logged.
                if ("imaging_scan_resolution".equals(key)) {
                    applyScanResolution(prefs);
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 5 returns null.
        Dialog dialog = null;
        switch (id) {
            case 5:
                dialog = new DatePickerDialog(this,
                        dateSetListener,
                        year, month, dayOfMonth);
                break;

        }
        return dialog;
    }


    @Override
    public Fax createFax() {
        // Documents created by this editor are Scan instances.
        return new Scan(this);
    }


    @Override
    protected void updateButtonStates() {
        super.updateButtonStates();

        // Send is enabled only when this activity's flag and the document both allow it and the
        // document has at least one page.
        boolean doSend = isSendable() && fax.isSendable();
        doSend = (fax == null || fax.pages.size() < 1) ? false : doSend;
        getSendButton().setEnabled(doSend);


        updateProviderLogo();
    }

    @Override
    protected String getReceiversText() {
        // Commas become underscores, e.g. "a,b" becomes "a_b".
        return fax.getFormattedNumbersReceiversString(false).replace(",", "_");
    }

    private boolean isSendable() {
        return (sendable == null) ? false : sendable;
    }

    /**
     * Left empty, so no country code check happens for scans.
     */
    @Override
    protected void checkCountryCode() {
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the add-page button gets the custom menu; other views use the superclass menu.
        if (v == getAddPageButton()) {
            String wm = "";
            try {
                AssetManager assetManager = getAssets();
                // Reads the first line of the wm.txt asset; any exception leaves wm as the empty
                // string, which selects the menu branch.
                InputStream is_wm = assetManager.open("wm.txt");
                LineNumberReader lnum = new LineNumberReader(new InputStreamReader(is_wm));
                wm = lnum.readLine();
            } catch (Exception e) {
            }

            // The menu is shown when the asset line is missing or blank, or the document has fewer
            // than two pages; e.g. with a non-blank line and two pages the confirmation dialog is
            // shown instead.
            if (wm == null || wm.trim().length() <=0 || fax.pages.size()< 2) {
                menu.setHeaderTitle(getResources().getString(Resources2.StringRes.add_page));
                getMenuInflater().inflate(Resources2.MenuRes.add_page_scan, menu);

                if (fax.hasCoverPage()) {
                    // The third item of the inflated menu is disabled when a cover page already
                    // exists.
                    menu.getItem(2).setEnabled(false);
                }
                //now add all the form elements
                for (int i = 0; i < formDefs.length; i++) {
                    GenericFormPageDef curForm = formDefs[i];
                    log.debug("form #i" + curForm.key + ":" + curForm.label);
                    // Item ids start at 100, e.g. the third definition gets id 102, which
                    // onContextItemSelected maps back to index 2.
                    menu.add(Menu.FIRST + 1, 100 + i, Menu.NONE, curForm.label);

                }
            }else{
                new DialogHelper(this).showConfirm(
                        getString(Resources2.StringRes.demo_title),
                        getString(Resources2.StringRes.demo_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens a store details page through a market: URI.
                                intent.setData(Uri.parse("market://details?id=" + "com.example.android.scanpro"));
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining disables the send button.
                                ScanEditorActivity.this.getSendButton().setEnabled(false);
                            }
                        });
            }
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retVal = true;
        int itemId = item.getItemId();
        if (itemId == Resources2.IdRes.add_scanned_page) {
            if (log.isTraceEnabled())
                log.debug("add_scanned_page");
            startScan(109);
        } else if (itemId == Resources2.IdRes.add_whiteboard_page) {
            if (log.isTraceEnabled())
                log.debug("add_whiteboard_page");
            startScan(119);
        } else if (itemId >= 100 && itemId < 200) {
            if (log.isTraceEnabled())
                log.debug("add_form_page");
            int formNum = itemId - 100;
            addFormPage(formNum);
        } else
            retVal = super.onContextItemSelected(item);
        return retVal;
    }

    /**
     * Passes the definition's label, key and id to the form editing activity under request code
     * 11.
     */
    protected void addFormPage(int formNum) {
        log.debug("form#" + formNum + " selected");
        GenericFormPageDef def = formDefs[formNum];
        GenericFormPage f = new GenericFormPage(this);
        Intent i = f.createEditingIntent();
        i.putExtra("formLabel", def.label);
        i.putExtra("formKey", def.key);
        i.putExtra("formId", def.id);
        startActivityForResult(i, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK skip the switch but still reach refreshState; the default
        // case delegates to the superclass and returns without it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11: {
                    if (log.isTraceEnabled())
                        log.debug("=> ADD_FORM_PAGE");
                    GenericFormPage gfp = new GenericFormPage(this);
                    // A page is added only when the form result is accepted by
                    // handleEditingResult.
                    if (gfp.handleEditingResult(intent)) {
                        fax.addPage(gfp);
                    }
                    break;
                }
                case 456: {
                    if (resultCode == RESULT_OK) {
                        String value = intent.getStringExtra("value");
                        String cy = intent.getStringExtra("cy");
                        fax.receiptValue = value;
                        fax.receiptCUR = cy;
                        fax.save();

                        updateProviderLogo();
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;

            }
        }
        refreshState();
    }

    @Override
    protected void startScan(int processingAlg) {
        Intent intent = new Intent();
        intent.setClass(this, ScanActivity.class);
        intent.putExtra("enable_batch", true);

        if (processingAlg == 119) {
            enhancerAlgorithm = 119;
            intent.putExtra("img_enhancer_alg", 119);
            intent.putExtra("help_activity_class", FaxHelpActivity.class.getCanonicalName());
            intent.putExtra("compress_qual", 22);
        } else {
            enhancerAlgorithm = 109;
            intent.putExtra("img_enhancer_alg", 109);
            intent.putExtra("help_activity_class", FaxHelpActivity.class.getCanonicalName());
            intent.putExtra("compress_qual", 25);
        }
        // Width and height come from scanSize as set by applyScanResolution.
        int x = clearCharges();
        int y = updateCredit();

        intent.putExtra("size_pref_width", x);
        intent.putExtra("size_pref_height", y);

        log.info("120% scaled fax size =" + x + "x" + y);

        // Request code 0 falls into the default branch of onActivityResult and is passed to the
        // superclass.
        startActivityForResult(intent, 0);
    }

    public int clearCharges() {
        return scanSize.x;
    }

    public int updateCredit() {
        return scanSize.y;
    }

    /**
     * A value like "1600x1200" becomes Point(1600, 1200); the "NOTSET" default gives a fixed size;
     * any other value is matched against the camera's supported picture sizes. Non-numeric parts
     * around the "x" make parseInt throw NumberFormatException.
     */
    protected void applyScanResolution(SharedPreferences prefs) {
        String selectedResolution = prefs.getString("imaging_scan_resolution", "NOTSET");

        if (selectedResolution.contains("x")) {
            String[] xy = selectedResolution.split("x");

            int x = Integer.parseInt(xy[0]);
            int y = Integer.parseInt(xy[1]);

            scanSize = new Point(x, y);
        } else if ("NOTSET".equals(selectedResolution)) {
            //default size when no resolution is set
            scanSize = new Point(1848, 2618);
        } else {
            // The camera is opened only to read its supported sizes and is released right after,
            // before the size is chosen.
            Camera preferredCamera = Camera.open();

            List<Camera.Size> listSize = preferredCamera.getParameters().getSupportedPictureSizes();
            Camera.Size[] supportedSizes = listSize.toArray(new Camera.Size[listSize.size()]);

            preferredCamera.release();

            scanSize = CameraActivity.findPreferredSize(supportedSizes, selectedResolution);
        }
        log.info("set preferred scan resolution to :" + selectedResolution);

    }

    @Override
    @NonNull
    protected CursorAdapter createReceiverAdapter(Context context) {
        // Receiver suggestions come from a scan-specific cursor adapter.
        return new ScanCursorAdapter(context);
    }


    @Override
    @NonNull
    protected MultiAutoCompleteTextView.Tokenizer createTokenizer() {
        // Makes the receiver field treat its whole text as one token.
        return new WholeTextTokenizer();
    }


    /**
     * Token start is always 0 and terminateToken returns the text unchanged, so no separator is
     * appended after a chosen suggestion.
     */
    private class WholeTextTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            return 0;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // the whole text is treated as one token, so a selection replaces the old text
            return text.length() - 1;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text;
        }
    }

}

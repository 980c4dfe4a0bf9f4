/*
 * Editor for a DATEV separator page with three text fields (separator type, lines two and three,
 * account name) and a spinner of preset kinds. Picking a spinner entry overwrites the fields with
 * fixed texts for that kind. Values that arrive in the launching intent are shown instead and are
 * kept through the spinner's first selection callback. Okay returns the three fields in the
 * launching intent, and cancel returns RESULT_CANCELED.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telradex.android.fax.AppResources.ResArray;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.HashMap;

public class DatevSeparatorPageEditorActivity extends FaxBaseActivity {
	static private FxLog logger = LogFactory.obtainLogger(DatevSeparatorPageEditorActivity.class, FileLogWriter.class);
	private EditText accountNameField;
	private EditText line2and3Field;
	private EditText separatorTypeField;
	private Spinner separatorSpinner;
	/**
	 * True while values from the intent must survive the first onItemSelected call, which a
	 * Spinner makes for its initial selection after layout. The listener clears the flag on that
	 * call.
	 */
	private boolean skipInitialSelection;
	static String[] separatorLabels = new String[] {"Mehrseitig Anfang", "Mehrseitig Ende", "Belege R.-EINGANG", "Belege R.-AUSGANG", "Belege KASSE", "Belege SONSTIGE" };
	HashMap<String, HashMap<String, String>> sectionAbbreviations = new HashMap<String, HashMap<String, String>>();
	HashMap<String, String> abbreviations = new HashMap<String, String>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (logger.isDebugEnabled()) logger.trace("onCreate savedInstanceState="+savedInstanceState);
        
        setContentView(ResLayout.datev_separator_editor_activity);

        separatorSpinner = (Spinner)findViewById(ResId.spinner1);
        separatorTypeField = (EditText)findViewById(ResId.separatorType);
        
        line2and3Field = (EditText)findViewById(ResId.line2and3);
        accountNameField = (EditText)findViewById(ResId.accountName);
        

		// Entries come from the datev_separator_types array resource. The switches below expect
		// its six entries in the order given by the case comments.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ResArray.datev_separator_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		separatorSpinner.setAdapter(adapter);
		separatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        if (skipInitialSelection) {
		        	skipInitialSelection = false;
		        	return;
		        }
		        // Positions 0 and 1 set only the separator type and leave lines two and three as
		        // they are; every other position also overwrites them. For example, position 3
		        // gives FAX-DECKBLATT, the fixed two-line text and the account RECHNUNGSAUSGANG.
		        switch(position) {
		        case 0: // Mehrseitig Anfang
		        case 1: // Mehrseitig Ende
		        	separatorTypeField.setText("FAX-TRENNBLATT");
		        	break;
		        default:
		        	separatorTypeField.setText("FAX-DECKBLATT");
		        	line2and3Field.setText("für\nBelegtyp");
		        	break;
		        }
		        
		        // Each of positions 0 to 5 has its own account name. The default branch only
		        // clears the separator type.
		        switch(position) {
		        case 0: // Mehrseitig Anfang
		        	accountNameField.setText("SEITENANFANG");
		        	break;
		        case 1: // Mehrseitig Ende
		        	accountNameField.setText("SEITENENDE");
		        	break;
		        case 2: // Belege R.-EINGANG
		        	accountNameField.setText("RECHNUNGSEINGANG");
		        	break;
		        case 3: // Belege R.-AUSGANG
		        	accountNameField.setText("RECHNUNGSAUSGANG");
		        	break;
		        case 4: // Belege KASSE
		        	accountNameField.setText("KASSE");
		        	break;
		        case 5: // Belege SONSTIGE
		        	accountNameField.setText("SONSTIGE");
		        	break;
		        default:
		        	separatorTypeField.setText("");
		        }
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
        Button clearButton = (Button)findViewById(ResId.cancel_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (logger.isDebugEnabled()) logger.trace("UI: cancel.onClick");

				setResult(RESULT_CANCELED);
				finish();
			}
		});

        Button okayButton = (Button)findViewById(ResId.okay_button);
        okayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (logger.isDebugEnabled()) logger.trace("UI: okay.onClick");
				
				// Results go back in the launching intent under separatorType, line2and3 and
				// accountName, the same keys read at start.
				Intent result = getIntent();
				result.putExtra("separatorType", separatorTypeField.getText());
				result.putExtra("line2and3", line2and3Field.getText());
				result.putExtra("accountName", accountNameField.getText());
				setResult(RESULT_OK, result);
				finish();
			}
		});

        Intent intent = getIntent();
        // Set after the listener is registered, which still comes before the spinner's first
        // callback because that callback runs only once layout happens. With neither key present,
        // the initial selection fills the fields for position 0 (FAX-TRENNBLATT, SEITENANFANG).
        // Any line2and3 extra is kept in that case, because position 0 leaves that field alone.
        skipInitialSelection = intent.hasExtra("separatorType") || intent.hasExtra("accountName");
        CharSequence separatorType = null;
        if (intent.hasExtra("separatorType")) {
        	Bundle extras = intent.getExtras();
        	separatorType = extras.getCharSequence("separatorType");
        	separatorTypeField.setText(separatorType);
        }
        CharSequence line2and3 = null;
        if (intent.hasExtra("line2and3")) {
        	Bundle extras = intent.getExtras();
        	line2and3 = extras.getCharSequence("line2and3");
        	line2and3Field.setText(line2and3);
        }
        if (intent.hasExtra("accountName")) {
        	Bundle extras = intent.getExtras();
        	line2and3 = extras.getCharSequence("accountName");
        	accountNameField.setText(line2and3);
        }
        
        if (logger.isTraceEnabled()) logger.debug("receiver="+line2and3+" subject="+separatorType+" body="+null);
    }

	/**
	 * Own help page key, separate from the one the cover editors use.
	 */
	@Override
	protected String getHelpPage() {
		return "datev_sep_page";
	}

}

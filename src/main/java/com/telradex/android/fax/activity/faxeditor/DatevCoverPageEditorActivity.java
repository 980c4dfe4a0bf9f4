/*
 * Cover-page editor for DATEV-style submissions. Besides receiver, subject and body it edits
 * mandant, invoice type and invoice date, pre-filling each from the launching intent's extras
 * under the same keys and returning all six on okay. The invoice type field accepts short codes:
 * when the field changes focus, its text is lowercased, looked up in an abbreviation map, and
 * replaced by the full label if found. onCreate builds that map before any listener can run, from
 * a properties file on external storage plus built-in codes.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.widget.ContactAutoCompleteAdapter;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class DatevCoverPageEditorActivity extends FaxBaseActivity {
	static private FxLog logger = LogFactory.obtainLogger(DatevCoverPageEditorActivity.class, FileLogWriter.class);
	private EditText bodyField;
	private EditText mandantField;
	private EditText invoiceDateField;
	private EditText invoiceTypeField;
	private AutoCompleteTextView receiverField;
	private EditText subjectField;

	/**
	 * Parallel to invoiceTypeCodes: index i of each array forms one code-label pair, so both need
	 * the same order and at least the codes' length. loadAbbreviations indexes the labels by the
	 * codes' length.
	 */
	static String[] invoiceTypeLabels = new String[] {"Rechnung überwiesen", "Rechnung zu zahlen", "Quittung EC", "Quittung bar", "Lieferschein", "Gutschrift" };
	static String[] invoiceTypeCodes = new String[] {"uew", "zz", "ec", "bar", "ls", "gs", };
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (logger.isDebugEnabled()) logger.trace("onCreate savedInstanceState="+savedInstanceState);
        
        // The map is an instance field, so each new activity starts with it empty and loads here.
        // A section entry is added only when the file could be read.
        if (sectionAbbreviations.size()==0) {
        	loadAbbreviations();
        }

        setContentView(ResLayout.datev_page_editor_activity);
		
        bodyField = (EditText)findViewById(ResId.body);
        receiverField = (AutoCompleteTextView)findViewById(ResId.receiver);
        // Receiver suggestions come from the contact adapter as the user types.
        receiverField.setAdapter(new ContactAutoCompleteAdapter(this));
        subjectField = (EditText)findViewById(ResId.subject);

        mandantField = (EditText)findViewById(ResId.mandant);
        invoiceTypeField = (EditText)findViewById(ResId.invoicetype);
        invoiceDateField = (EditText)findViewById(ResId.invoicedate);
        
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
				
				Intent result = getIntent();
				result.putExtra("body", bodyField.getText());
				result.putExtra("subject", subjectField.getText());
				result.putExtra("receiver", receiverField.getText());
				// Okay returns all six keys, including the three DATEV ones, in the launching
				// intent.
				result.putExtra("mandant", mandantField.getText());
				result.putExtra("invoicetype", invoiceTypeField.getText());
				result.putExtra("invoicedate", invoiceDateField.getText());
				setResult(RESULT_OK, result);
				finish();
			}
		});

        // Runs on both gaining and losing focus. For example, typing EC and leaving the field
        // looks up ec and shows Quittung EC. Text with no entry stays as typed, and a replaced
        // label is looked up again on the next focus change and kept when it has no match.
        invoiceTypeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText field = (EditText) v;
				String abbreviation = field.getText().toString();
				String fullValue = abbreviations.get(abbreviation.toLowerCase());
				if (fullValue!=null) {
					field.setText(fullValue);
				}
			}
		});
        
        Intent intent = getIntent();
        CharSequence subject = null;
        if (intent.hasExtra("subject")) {
        	Bundle extras = intent.getExtras();
        	subject = extras.getCharSequence("subject");
        	subjectField.setText(subject);
        }
        CharSequence receiver = null;
        if (intent.hasExtra("receiver")) {
        	Bundle extras = intent.getExtras();
        	receiver = extras.getCharSequence("receiver");
        	receiverField.setText(receiver);
        }
        if (intent.hasExtra("invoicetype")) {
        	Bundle extras = intent.getExtras();
        	receiver = extras.getCharSequence("invoicetype");
        	invoiceTypeField.setText(receiver);
        }
        if (intent.hasExtra("invoicedate")) {
        	Bundle extras = intent.getExtras();
        	receiver = extras.getCharSequence("invoicedate");
        	invoiceDateField.setText(receiver);
        }
        if (intent.hasExtra("mandant")) {
        	Bundle extras = intent.getExtras();
        	receiver = extras.getCharSequence("mandant");
        	mandantField.setText(receiver);
        }
        CharSequence body = null;
        if (intent.hasExtra("body")) {
        	Bundle extras = intent.getExtras();
        	body = extras.getCharSequence("body");
        	if (body!=null) {
        		bodyField.setText(body);
        	}
        } else {
			bodyField.setText("");
        }
        
        if (logger.isTraceEnabled()) logger.debug("receiver="+receiver+" subject="+subject+" body="+body);
    }

    HashMap<String, HashMap<String, String>> sectionAbbreviations = new HashMap<String, HashMap<String, String>>();
    HashMap<String, String> abbreviations = new HashMap<String, String>();

    String extraKeys[] = new String[] { "body",
    		"receiver",
    		"subject",
    		"mandant",
    		"invoicetype",
    		"invoicedate"
			};

    
    /**
     * Reads datev_krz.properties from the fixed telraDex folder only when it exists and is
     * readable, and puts every key and value into abbreviations unchanged. Lookups lowercase the
     * typed text, so only lowercase file keys can match. The built-in codes are added afterwards,
     * so they override a file entry with the same key, and they are added even when the file is
     * missing or loading throws.
     */
    private void loadAbbreviations() {
		File config = new File(new File("/mnt/sdcard/telraDex/"), "datev_krz.properties");
		if (config!=null && config.canRead() && config.exists()) try {
			sectionAbbreviations.put("typ", abbreviations);
			FileInputStream fis = new FileInputStream(config);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();
			for(Object key : prop.keySet()) {
				String keyName = (String) key;
				String keyValue = prop.getProperty(keyName);
				String parts[] = keyName.split(".");
				abbreviations.put(keyName, keyValue);
			}
		} catch (IOException e) {
			logger.warn("unable to load erfassungskuerzel from "+config.getAbsolutePath(), e);
		}
		for(int i=0; i<invoiceTypeCodes.length; i++) {
			abbreviations.put(invoiceTypeCodes[i], invoiceTypeLabels[i]);
		}
	}

	@Override
	protected String getHelpPage() {
		return "cover_page";
	}

}

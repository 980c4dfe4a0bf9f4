/*
 * Cover-page editor that fills receiver, subject and body from the launching intent's extras and
 * returns the edited values as the activity result. The body falls back to the application's
 * standard cover text only when the intent has no body extra at all. Okay writes the three fields
 * back into the launching intent under the same keys and returns it with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class CoverPageEditorActivity extends FaxBaseActivity {
	static private FxLog logger = LogFactory.obtainLogger(CoverPageEditorActivity.class, FileLogWriter.class);
	private EditText bodyField;
	private EditText receiverField;
	private EditText subjectField;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (logger.isDebugEnabled()) logger.trace("onCreate savedInstanceState="+savedInstanceState);
        
        setContentView(ResLayout.cover_page_editor_activity);
		
        bodyField = (EditText)findViewById(ResId.body);
        receiverField = (EditText)findViewById(ResId.receiver);
        subjectField = (EditText)findViewById(ResId.subject);
        
        Button clearButton = (Button)findViewById(ResId.cancel_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (logger.isDebugEnabled()) logger.trace("UI: cancel.onClick");

				// No data intent is set on this path, so the caller receives null data along with
				// RESULT_CANCELED.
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
				// Stored as the fields' text objects (CharSequence), so readers use
				// getCharSequence, as onCreate below does.
				result.putExtra("body", bodyField.getText());
				result.putExtra("subject", subjectField.getText());
				result.putExtra("receiver", receiverField.getText());
				setResult(RESULT_OK, result);
				finish();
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
        CharSequence body = null;
        if (intent.hasExtra("body")) {
        	Bundle extras = intent.getExtras();
        	body = extras.getCharSequence("body");
        	// A body extra that is present but null keeps the layout's default text and also skips
        	// the standard cover text.
        	if (body!=null) {
        		bodyField.setText(body);
        	}
        } else {
        	TelradexFaxApplication app = getFaxApplication();
			bodyField.setText(app.getStandardCoverText());
        }
        
        if (logger.isTraceEnabled()) logger.debug("receiver="+receiver+" subject="+subject+" body="+body);
    }

	@Override
	protected String getHelpPage() {
		// Same help page key as the DATEV cover-page editor.
		return "cover_page";
	}

}

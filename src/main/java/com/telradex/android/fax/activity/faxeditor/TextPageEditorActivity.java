/*
 * Edits one block of text, prefilled from the "body" extra, and returns it as "body" on the
 * launching intent. The "isCover" extra is checked only for presence; it switches the header and
 * hint and, when no body was passed, inserts the application's standard cover text.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources;

/**
 *
 * Shows a page to enter text. If Intent Key isCover is set, a text field for
 * the cover page is displayed.
 *
 */
public class TextPageEditorActivity extends FaxBaseActivity {
	private static FxLog logger = LogFactory.obtainLogger(TextPageEditorActivity.class, FileLogWriter.class);

	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.ResLayout.text_page_editor_activity);
		editText = (EditText) findViewById(AppResources.ResId.edit_text_page_edittext);
		Button cancelButton = (Button) findViewById(AppResources.ResId.edit_text_page_cancel_button);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// get a reference to the okay_button and set an listener
		Button okayButton = (Button) findViewById(AppResources.ResId.edit_text_page_okay_button);

		okayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();

				// Stored as a CharSequence, the same type onCreate reads back from "body", so the
				// result can be passed straight into a new editor.
				intent.putExtra("body", editText.getText());

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		Intent onCreateIntent = getIntent();
		boolean hasBody = onCreateIntent.hasExtra("body");
		if (hasBody) {
			CharSequence bodyCharSequence = onCreateIntent.getExtras().getCharSequence("body");
			if (bodyCharSequence != null) // allow argument null
				editText.setText(bodyCharSequence);
		}

		if (onCreateIntent.hasExtra("isCover")) {
			((TextView) findViewById(AppResources.ResId.header)).setText(AppResources.StringIds.cover_page_editor_header);
			editText.setHint(AppResources.StringIds.cover_page);
			// Keyed on the extra's presence: a "body" extra holding null leaves the field empty
			// and still suppresses the default cover text.
			if (!hasBody) {
				// insert default text for the cover page
				editText.setText(getFaxApplication().getStandardCoverText());
			}
		}
	}

	protected String getPageName() {
		return "text_page";
	}
}

/*
 * Scan editor for receipts and forms. On first creation it may start a scan at once from the
 * "autostart" extra, and it tags and saves the fax with the form label, or "Form " plus the key.
 * When request 0 returns RESULT_OK, it adds the form page whose key matches formKey, and it does
 * this only once.
 */
package com.telradex.android.scan.activity.editor;

import android.content.Intent;
import android.os.Bundle;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ReceiptScanEditorActivity extends ScanEditorActivity {
	private static FxLog logger = LogFactory.obtainLogger(
			ReceiptScanEditorActivity.class, FileLogWriter.class);
	
	private String formKey;
	private String formLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.debug("Receipt Editor Activity Started");

		// start editor immediately
		Intent intent = getIntent();
		// A non-null savedInstanceState means the activity is being restored, so the scan is not
		// started again.
		String autostart = savedInstanceState == null ? intent.getStringExtra("autostart") : null;
		// Each pair of aliases maps to the same startScan argument. Any other value, or none,
		// starts nothing.
		if ("whiteboard".equals(autostart) || "wb".equals(autostart)) {
			startScan(119);
		} else if ("scan".equals(autostart) || "bw".equals(autostart)) {
			startScan(109);
		}

		// remember the form to launch once the first page is returned
		formKey = intent.getStringExtra("formKey");
		formLabel = intent.getStringExtra("formLabel");
		
		// For example, formKey "A7" with no label gives the tag "Form A7".
		fax.tags = formLabel != null ? formLabel : "Form "+formKey;
		
		fax.save();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK skips super and goes straight to refreshState.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					super.onActivityResult(requestCode, resultCode, data);
					if(this.formKey != null){
						logger.debug("automatically launch form");						
						for (int i = 0; i < formDefs.length; i++) {
							if(formDefs[i] != null && formDefs[i].key != null && formDefs[i].key.equals(this.formKey)){
								// The key is cleared before adding the page, so later returns of
								// request 0 add no second form page.
								this.formKey = null;
								addFormPage(i);
								break;
							}
						}
					}
					
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					// Other request codes return here without refreshState.
					return;
			}
		}
		
		refreshState();
	}

}

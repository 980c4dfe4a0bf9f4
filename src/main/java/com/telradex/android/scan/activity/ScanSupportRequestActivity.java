/*
 * Support request screen that links the fax help activity and attaches the package's "sendlog.txt"
 * when that file exists.
 */
package com.telradex.android.scan.activity;

import android.net.Uri;
import android.os.Bundle;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.app.SupportRequestActivity;
import com.telradex.android.fax.activity.FaxHelpActivity;

import java.io.File;

public class ScanSupportRequestActivity extends SupportRequestActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHelpActivity(FaxHelpActivity.class);
		// getPackageDir may return null, so the log is attached only when the file is present.
		File logFile = new ExternalStorage(this).getPackageDir("sendlog.txt");
		if (logFile != null && logFile.exists()) {
			setAttachments(new Uri[] { Uri.fromFile(logFile) });
		}
	}

}

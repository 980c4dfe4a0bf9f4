/*
 * Support-request screen. After the parent's setup it points help at the fax help screen. It
 * attaches sendlog.txt from the package's external storage directory when that file exists;
 * otherwise no attachment is set.
 */
package com.telradex.android.fax.activity;

import android.net.Uri;
import android.os.Bundle;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.app.SupportRequestActivity;

import java.io.File;

public class FaxSupportRequestActivity extends SupportRequestActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHelpActivity(FaxHelpActivity.class);
        
        makeSendLog();
	}
	
	private void makeSendLog() {
		ExternalStorage externalStorage = new ExternalStorage(this);
        File dbFile = externalStorage.getPackageDir("sendlog.txt");
        
        if (dbFile != null && dbFile.exists()) {
        	setAttachments(new Uri[] { Uri.fromFile(dbFile) });
        }
		

	}

}

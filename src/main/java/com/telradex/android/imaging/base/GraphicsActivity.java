package com.telradex.android.imaging.base;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telradex.android.app.BaseActivity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Base activity class which provides some common image utility methods to
 * all derived activities.
 */
public class GraphicsActivity extends BaseActivity {
	

	/**
	 * Converts a obtained content Uri to a file handle.
	 * 
	 * @param uri Content Uri. The method only works with Uris on the "file" or
	 * "content" scheme.
	 * 
	 * @return A file handle to the Uri content.
	 */
	public File uriToFile(Uri uri) {
		File result = null;
		String sUri = uri.toString();
		
		// A "file" Uri goes through java.net.URI because File(URI) needs an absolute, hierarchical
		// "file" URI. A parse failure is rethrown unchecked.
		if (sUri.startsWith("file://")) {
			URI URIResult;
			
			try {
				URIResult = new URI(sUri);
				File file = new File(URIResult);
				result = file;
			} catch (URISyntaxException ex) {
				throw new IllegalStateException("Cannot parse Uri string.", ex);
			}
			
		} else
		if (sUri.startsWith("content://")) {
			String p[] = { MediaStore.Images.ImageColumns.DATA };
			// A "content" Uri is resolved by reading the DATA column, which holds a filesystem
			// path. Only the first row of the result is used.
			Cursor cursor = managedQuery(uri, p,	null, null, null);
			int Col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = new File(cursor.getString(Col));
		} else {
			throw new UnsupportedOperationException("Cannot handle Uri.");
		}
		
		return result;
	}

}

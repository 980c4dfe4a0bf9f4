/*
 * Scan provider that hands a finished scan to the Storage Access Framework. sendFax renames the
 * file to its document name, picks a MIME type from the extension, and starts
 * StorageAccessFrameworkSendActivity with an ACTION_SEND intent that carries the file URI and
 * name. No account or login is involved, so the login, logout and form methods do nothing or
 * return null.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.telradex.android.fax.client.FaxFacade.FaxResult;
import com.telradex.android.fax.client.FaxFacade.FaxResult.ErrorType;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.scan.R;
import com.telradex.android.scan.activity.headless.StorageAccessFrameworkSendActivity;
import com.telradex.android.scan.data.Scan;

import java.io.File;

public class StorageAccessFrameworkProvider extends BaseScanProvider {

	public StorageAccessFrameworkProvider(Context c) {
		super(c);
	}


	@Override
	public String getProviderName() {
		return "SAF";
	}

	@Override
	protected FaxResult sendForms(StructuredForms form) {
		return null;
	}

	@Override
	protected FaxResult fetchFormsResult() {
		return null;
	}

	@Override
	protected FaxResult getFormPageResult(String lang) {
		return null;
	}

	@Override
	protected FaxResult loginInternal() {
		return null;
	}


	@Override
	public boolean requiresAccount() {
		return false;
	}

	@Override
	protected void logoutInternal() {
	}

	@Override
	protected FaxResult sendFax(File file, Fax fax, Receiver receiver,
			String format, int quality) {
		FaxResult ret = new FaxResult(context);
		// the Storage Access Framework needs KitKat (API 19) or above
		if (19 > Build.VERSION.SDK_INT) {
			// Below API 19 the result gets ErrorType.OTHER and a message, and success is never set
			// in this branch.
			ret.errorType = ErrorType.OTHER;
			ret.message = context
					.getString(R.string.error_accound_requires_kitkat);
		} else {
			// share it
			File f = renameToDocumentName(file, (Scan) fax);
			String fn = f.getName();
			// PDF is the fallback. Only the exact lowercase endings .tif, .zip and .png select
			// another type, so "a.TIF" stays application/pdf.
			String mimeType = "application/pdf";
			if (fn.endsWith(".tif")) {
				mimeType = "image/tiff";
			} else if (fn.endsWith(".zip")) {
				mimeType = "application/zip";
			} else if (fn.endsWith(".png")) {
				mimeType = "image/png";
			}

			Intent sendIntent = new Intent(context,
					StorageAccessFrameworkSendActivity.class);
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setDataAndType(Uri.parse(f.toURI().toString()), mimeType);
			sendIntent.putExtra("extra_file_name", fn);
			context.startActivity(sendIntent);

			// Success and delivered are reported as soon as the intent is started, without waiting
			// for the started activity to finish.
			ret.success = true;
			ret.delivered = true;
		}
		return ret;
	}

	@Override
	public Drawable getIcon() {
		// Loads the drawable from getTitleResId, the 36dp variant, not from getIconResId.
		return context.getResources().getDrawable(getTitleResId());
	}

	@Override
	public String getName() {
		return context.getString(R.string.device_storage);
	}

	@Override
	public Intent createShareIntent() {
		return null;
	}

	@Override
	public boolean isMultiReceiver() {
		return false;
	}

	@Override
	public boolean supportsSecureUpload() {
		return false;
	}

	@Override
	protected FaxResult getFormFieldResult(String lang, String formtype) {
		return null;
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_phone_android_black_24dp;
	}

	@Override
	public int getTitleResId() {
		return R.drawable.ic_phone_android_black_36dp;
	}

}

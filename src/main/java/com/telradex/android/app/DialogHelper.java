/*
 * Wraps a Context to show long toasts and alert dialogs built from either resource ids or plain
 * strings. The int overloads resolve their ids through the context and then call the string-based
 * showDialog, which does all the AlertDialog.Builder setup. showError and showFileNotFound fix the
 * title to the error string. showConfirm builds a separate two-button dialog that cannot be
 * cancelled. Every call creates and shows a new dialog at once, so the held context has to be one
 * that can display dialogs.
 */
package com.telradex.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.telradex.android.widget.AppResources;

public class DialogHelper {
	
	/**
	 * Used by every overload; it is protected, so subclasses read the same context.
	 */
	protected Context context;
	
	public DialogHelper(Context context) {
		this.context = context;
	}
	
	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(int messageResId) {
		showToast(context.getString(messageResId));
	}
	
	/**
	 * Both -1 and 0 mean no button text was given and select the okay string. Any other value is
	 * looked up as a string resource, and Resources.getString throws for an id that does not
	 * exist.
	 */
	public void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener okListener, int okButtonResId) {
		Resources res = context.getResources();
		String okText = 
			(okButtonResId == -1 || okButtonResId == 0) 
				? res.getString(AppResources.StringRes.okay) 
				: res.getString(okButtonResId);
		showDialog(
			context.getString(titleResId), 
			context.getString(messageResId),
			okListener,
			okText
		);
	}
	
	public void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener okListener, String okButtonText) {
		showDialog(
			context.getString(titleResId), 
			context.getString(messageResId),
			okListener,
			okButtonText
		);
	}
	
	public void showDialog(String title, String message, DialogInterface.OnClickListener okListener, String okButtonText) {
		Resources res = context.getResources();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// A null label falls back to the okay string, so callers can pass null to get the default
		// button.
		okButtonText = okButtonText == null ? res.getString(AppResources.StringRes.okay) : okButtonText;
		// Only a positive button is set. A null okListener still lets the button dismiss the
		// dialog.
		alertDialogBuilder
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okButtonText, okListener);
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	
	public void showError(int messageResId) {
		showError(context.getString(messageResId));
	}
	
	/**
	 * Passes a null listener, so tapping okay only closes the dialog.
	 */
	public void showError(String message) {
		showDialog(
			context.getString(AppResources.StringRes.error), 
			message, 
			null,
			context.getString(AppResources.StringRes.okay)
		);
	}
	
	public void showError(String message, DialogInterface.OnClickListener okListener) {
		showDialog(
			context.getString(AppResources.StringRes.error), 
			message, 
			okListener,
			context.getString(AppResources.StringRes.okay)
		);
	}
	
	/**
	 * The Uri's string form goes on its own line below the not-found message.
	 */
	public void showFileNotFound(Uri uri) {
		showError(
			context.getString(AppResources.StringRes.file_not_found) + "\n" + uri
		);
	}
	
	/**
	 * Uses the yes and no string resources as the button labels.
	 */
	public void showConfirm(String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		showConfirm(
				title, 
				message, 
				yesListener, 
				AppResources.StringRes.yes,
				noListener, 
				AppResources.StringRes.no
		);
	}
	
	public void showConfirm(String title, String message, DialogInterface.OnClickListener yesListener, int yesButtonTextResId, DialogInterface.OnClickListener noListener, int noButtonTextResId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // A null title becomes the please-confirm string. setCancelable(false) blocks dismissal by
        // the back key or an outside touch, so the dialog closes only through one of its two
        // buttons.
        alertDialogBuilder
                .setTitle(title == null ? context.getString(AppResources.StringRes.please_confirm) : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesButtonTextResId, yesListener)
                .setNegativeButton(noButtonTextResId, noListener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
	}

}

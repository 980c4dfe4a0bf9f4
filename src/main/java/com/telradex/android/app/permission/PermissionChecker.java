/*
 * Answers whether a permission is granted via Context.checkCallingOrSelfPermission, which covers
 * an IPC caller as well as this app itself; any result other than PERMISSION_GRANTED yields false.
 */
package com.telradex.android.app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class PermissionChecker {

	private static final FxLog log = LogFactory.getLogger(PermissionChecker.class);
	
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}

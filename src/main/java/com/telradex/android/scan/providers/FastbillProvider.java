/*
 * Configures a provider on TelradexScanFaxProvider with a single HTTPS server and static branding.
 * Numbers are sent as given, and the sign-up page opens in the app's own help activity rather than
 * through a view intent.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.resources.Resources2;

import java.net.MalformedURLException;

/** provider for the Fastbill online service
  */

public class FastbillProvider extends TelradexScanFaxProvider { 
	private static String[] servers = {
		"https://portal.fastbill.com/services/scanco/",
	};
	
	public FastbillProvider(Context context) throws MalformedURLException {
		super(context, servers);
	}

	@Override
	protected String formatNumber(String number) {
		// Passes the number through unchanged, with no formatting step of its own.
		return number;
	}

	@Override
	public String getName() {
		return context.getResources().getString(Resources2.StringRes.provider_fastbill);
	}

	@Override
	public int getTitleResId() {
		return Resources2.DrawableResources.logo_fastbill;
	}

	@Override
	public int getIconResId() {
		return Resources2.DrawableResources.logo_fastbill_32;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public String getProviderName() {
		// A fixed lowercase string, not an enum constant name like the other providers in this
		// package return.
		return "fastbill";
	}
	
	@Override
	public String getHelpUrl() {
		return context.getResources().getString(Resources2.StringRes.promo_fastbill);
	}
	
	@Override
	public Intent createShareIntent() {
		// The target address is carried to FaxHelpActivity in the fxurl extra instead of as an
		// ACTION_VIEW intent's data.
		Intent intent = new Intent(context, FaxHelpActivity.class);
		intent.putExtra("fxurl", "https://www.fastbill.com/mobil/anmelden.html?kampagne=FNX12");
		return intent;
    }
	
	@Override
	public boolean supportsSecureUpload() {
		return false;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@Override
	public boolean supportsBatchStatus() {
		return false;
	}
}

/*
 * Looks up the international dialing code of a country from libphonenumber's region metadata, with
 * -1 standing for no code.
 */
package com.telradex.android.country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * International dialing codes of the countries, from libphonenumber's metadata.
 */
public class CountryCodes {

	/**
	 * The dialing code of a two-letter ISO 3166 country ("DE" gives 49, "us" gives 1); -1 for a
	 * code without one.
	 */
	public static int getDialingCode(String iso) {
		// Locale.US keeps upper-casing from changing letters under locale rules such as Turkish
		// dotted i, so "us" becomes "US"; a null iso throws here.
		int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
		// libphonenumber answers 0 for a region it does not know, so "XX" gives 0 and is returned
		// as -1.
		return code > 0 ? code : -1;
	}
}

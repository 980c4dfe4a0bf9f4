/*
 * Checks dialing code lookup by two-letter country code: the lookup ignores case, and an unknown
 * code gives a negative value.
 */
package com.telradex.android.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CountryCodesTest {

	@Test
	public void dialingCodesOfKnownAndUnknownCountries() {
		assertEquals(49, CountryCodes.getDialingCode("DE"));
		assertEquals(1, CountryCodes.getDialingCode("US"));
		assertEquals(49, CountryCodes.getDialingCode("de"));
		assertTrue(CountryCodes.getDialingCode("XX") < 0);
	}
}

/*
 * Checks that Money's stable string is the currency code, a space and the amount with its scale
 * kept, that parsing that string gives back an equal Money, and that a string without a currency
 * code is refused with IllegalArgumentException.
 */
package com.telradex.android.data;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Currency;

import org.junit.Test;

public class MoneyTest {

	@Test
	public void stableStringRoundTrip() {
		Money money = new Money(Currency.getInstance("EUR"), new BigDecimal("12.50"));
		assertEquals("EUR 12.50", money.toStableString());
		assertEquals(money, Money.fromStableString(money.toStableString()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedStableStringIsRefused() {
		Money.fromStableString("12.50");
	}
}

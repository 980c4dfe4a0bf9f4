package com.telradex.android.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Generic object for money.
 */
public class Money {

	private Currency currency;

	private BigDecimal amount;
	
	public Money() {
		this.currency = Currency.getInstance(Locale.getDefault());
		this.amount = new BigDecimal(0);
	}

	public Money(Currency currency, double amount) {
		this.currency = currency;
		// BigDecimal.valueOf(double) uses the canonical decimal string of the double, e.g. 0.1
		// becomes 0.1, which is equal to new BigDecimal("0.1").
		this.amount = BigDecimal.valueOf(amount);
	}
	
	public Money(Currency currency, BigDecimal amount) {
		this.currency = currency;
		this.amount = amount;
	}

	/**
	 * Format the amount as a currency.
	 */
	@JsonIgnore
	public String format() {

		// A missing currency is replaced with the default one and kept in the field.
		if (this.currency == null) {
			this.currency = Currency.getInstance(Locale.getDefault());
		}

		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		nf.setCurrency(this.currency);

		return nf.format(this.amount);
	}
	
	/**
	 * Returns an object as a "stable" string, means a representation that should never change
	 * for a defined object (in different to the {@link #toString()} method which could change
	 * and which should be used for display only.
	 */
	@JsonIgnore
	public String toStableString() {
		// Currency code and amount separated by one space, e.g. "EUR 12.50"; fromStableString
		// splits on that space.
		return String.format("%s %s", this.currency.getCurrencyCode(), this.amount.toString());
	}
	
	/**
	 * Converts a stable string back to a money object.
	 */
	public static Money fromStableString(String s) {
		
		if (s != null) {
			String[] ar = s.split(" ");
			if (ar.length == 2) {
				// Unknown codes throw IllegalArgumentException; a malformed amount throws
				// NumberFormatException.
				Currency currency = Currency.getInstance(ar[0]);
				BigDecimal amount = new BigDecimal(ar[1]);
				return new Money(currency, amount);
			}
		}
		
		throw new IllegalArgumentException("Illegal stable string format.");
	}

	@Override
	public String toString() {
		return format();
	}

	@Override
	public int hashCode() {
		int hashCode = this.amount == null ? 0 : this.amount.hashCode();
		hashCode = (hashCode * 17) + (this.currency != null ? this.currency.hashCode() : 0);
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {

		boolean eq = false;

		if (obj instanceof Money) {
			Money other = (Money) obj;
			// BigDecimal.equals also compares scale, so 1.0 and 1.00 are not equal; hashCode
			// follows the same rule.
			eq = this.currency.equals(other.currency) && 
					this.amount.equals(other.amount);
		}

		return eq;
	}

}

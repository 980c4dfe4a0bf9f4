package com.telradex.android.fax.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the handle to a fax receiver.
 * 
 * <p>
 * A fax receiver has basically a NAME and a CONTACT_METHOD which describes the protocol that must be used to
 * transmit to the receiver.
 * </p>
 * 
 * <p>
 * Usually a receiver has a name (that can be an alias) and it has contact details:
 * 
 * <ul>
 * <li>a receiver with protocol EMAIL uses an email address</li>
 * <li>a receiver with protocol FAX uses a phone number for FAX services</li>
 * </ul>
 * 
 * <h1>Accepted String formats:</h1>
 * 
 * for string accepted formats see {@get setByString(String value)}
 * 
 */
public class Receiver extends ActiveRecord {
	/**
	 * Holds handle to logger.
	 */
	static private FxLog log = LogFactory.obtainLogger(Receiver.class, FileLogWriter.class);

	static private Pattern emailPattern = Pattern.compile("^[0-9a-zA-Z\\.\\-_]+@[0-9a-zA-Z\\.\\-_]+\\.[a-z]+$");

	/**
	 * Accepts an optional leading '+' and then only digits, spaces and - . / ( ). A string made
	 * only of separators, such as "()", also matches.
	 */
	static private Pattern faxPattern = Pattern.compile("^\\+?[0-9\\-\\./\\(\\) ]+$");

	/**
	 * Group 1 is the name without trailing blanks, and group 2 is the text inside the brackets.
	 * The string must end with '>'. For example, "Me <+49 786>" gives "Me" and "+49 786".
	 */
	static private Pattern namedContactPattern = Pattern.compile("^([^<]+?)\\s*<([^>]+)>$");

	// specific column in RECEIVER table
	@PrimaryKey(name = "_ID")
	public long id;

	@Column(name = "FAX_ID", sqlType = "INTEGER NOT NULL")
	public long faxId;

	@Column(name = "NAME", sqlType = "VARCHAR(128)")
	public String name;

	@Column(name = "CONTACT_METHOD", sqlType = "TINYINT(1) DEFAULT 0")
	public ContactMethod contactMethod;

	@Column(name = "CONTACT_DATA", sqlType = "VARCHAR(128)")
	public String contactData;

	// protocol used to reach the receiver
	public enum ContactMethod {
		FAX, EMAIL
	};

	public Receiver(Context context) {
		super(context);
		this.tableName = "RECEIVER";
		this.tableVersion = 1;
	}

	/**
	 * Constructs a new object with explicit values for all columns in the underlying table.
	 * 
	 * <p>
	 * Validation does NOT occur! For input with partial validation use {@get setByString(String value)}.
	 * </p>
	 * 
	 * @param context
	 * @param name
	 * @param contactMethod
	 * @param contactData
	 */
	public Receiver(Context context, String name, ContactMethod contactMethod, String contactData) {
		this(context);

		this.name = name;
		this.contactMethod = contactMethod;
		this.contactData = contactData;
	}

	/**
	 * Returns the NAME which is explicitly or implicitly set for this receiver.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the CONTACT_DATA of this Receiver in a form where roughly the first (50%) character remain readable and
	 * the rest should not be readable to be suitable to logging.
	 * 
	 * <pre>
	 * E.g. "12345678" will be returned as "1234xxx"
	 * </pre>
	 * 
	 * @return a filtered version of the stored contact data (for E-Mail or FAX number)
	 */
	public String getFilteredContactData() {
		return getFiltered(contactData);
	}

	/**
	 * Returns a String representation in "Name &lt;contact data&gt;" format in which the receiver is identified and
	 * appropriate for processing / display. FAX numbers are formatted for international dialing.
	 * 
	 * @return
	 */
	public String getSanitizedString() {
		// An empty name counts as no name, so only the contact part is returned. If both parts are
		// null, the result is "".
		String result = "";

		if (name != null) {
			result += name;
		}

		if (contactData != null) {
			String nr = contactData;
			if (contactMethod == ContactMethod.FAX) {
				nr = getFormattedPhoneNumber();
			}
			if (result.length() > 0) {
				result += " <" + nr + ">";
			} else {
				result = nr;
			}
		}

		return result;
	}

	/**
	 * Returns a sanitized version of the {@get contactData}.
	 * 
	 * For FAX numbers it differs from the native contactData in the way that here a number in international format is
	 * returned. So you do not need to modify it when transmitting it to service.
	 * 
	 * @return a string in serialized form
	 */
	public String getSanitizedContactData() {
		// Every method other than EMAIL, including null, is formatted as a phone number, so
		// contactData must then be non-null.
		return contactMethod == ContactMethod.EMAIL ? contactData : getFormattedPhoneNumber();
	}

	/**
	 * Returns the contactData but assumes that a phone number is represented and formats it for international dialing.
	 * 
	 * @return the international formatted phone number
	 */
	public String getFormattedPhoneNumber() {
		return formatPhoneNumber(contactData);
	}

	/**
	 * Sets the explicit name for this Receiver.
	 * 
	 * <p>
	 * Can be a symbolic name or any kind of easily readable description that can be tied back to the Receiver.
	 * 
	 * @param name
	 *            a symbolic name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the contact method associated with this Receiver.
	 * 
	 * @return the contactMethod
	 */
	public ContactMethod getContactMethod() {
		return contactMethod;
	}

	/**
	 * Sets the contact method for this receiver <em>explicitly</em>.
	 * 
	 * <p>
	 * Use this to set the method after {@get setContactData(String contactData)} or to change the method explicitly in
	 * order to <em>intentionally</em> reinterpret the already set {@get contactData}.
	 * </p>
	 * 
	 * @param contactMethod
	 *            the contact method to set
	 */
	public void setContactMethod(ContactMethod contactMethod) {
		this.contactMethod = contactMethod;
	}

	/**
	 * The contact data. Either a real E-Mail address or a FAX number or just a number (which might represent a FAX
	 * number.
	 * 
	 * @return
	 */
	public String getContactData() {
		return contactData;
	}

	/**
	 * Sets the contact data of this receiver directly.
	 * 
	 * <p>
	 * Make sure that the protocol is properly set then, {@get setContactMethod(ContactMethod contactMethod)} to the
	 * right {@get ContactMethod}. Otherwise FAX-messages my be transmitted via e-mail and vice versa.
	 * </p>
	 * 
	 * @param contactData
	 *            the contact data to set
	 */
	public void setContactData(String contactData) {
		this.contactData = contactData;
	}

	/**
	 * Configures this object from a string.
	 * 
	 * <p>
	 * It attempts to recognize the format automatically and tries to split the components to name, contactData and the
	 * contactMethod.
	 * </p>
	 * 
	 * <h1>Accepted String formats:</h1>
	 * 
	 * <h2>fax numbers</h2>
	 * 
	 * A valid phone number includes only '-', ' ', '/', '.', '(', ')' and digits, optionally with a leading '+'.
	 * 
	 * <pre>
	 * 888-999-8977
	 * (+49) 786.999-776
	 * +49 (7865) / 99-877
	 * </pre>
	 * 
	 * <h2>email address</h2>
	 * 
	 * A valid email address contains a non-zero length local part and a domain.
	 * 
	 * <h2>named contact style</h2>
	 * 
	 * A name followed by a fax number or email address in angle brackets.
	 * 
	 * <pre>
	 * Me <(+49) 786.999-776>
	 * </pre>
	 * 
	 * @param contactDateStr
	 *            a contact descriptor string in several alternative notations.
	 */
	public void setByString(String contactDateStr) throws ReceiverFormatException {
		// first set all attribtes to null
		this.name = null;
		// The fields are cleared first, so a string that cannot be parsed leaves name, contactData
		// and contactMethod all null.
		this.contactData = null;
		this.contactMethod = null;

		contactDateStr = contactDateStr.trim();

		// try interpret if this is neither an email nor a named-style
		if (faxPattern.matcher(contactDateStr).matches()) {
			this.contactData = contactDateStr.trim();
			this.contactMethod = ContactMethod.FAX;
		}
		// accept everything as valid which is compatible to our email
		else if (emailPattern.matcher(contactDateStr).matches()) {
			this.contactData = contactDateStr;
			this.contactMethod = ContactMethod.EMAIL;
		} else {
			// check if we have a "Named" contact
			Matcher m = namedContactPattern.matcher(contactDateStr);

			if (m.matches()) {
				this.name = m.group(1).trim();
				this.contactData = m.group(2).trim();

				// this can again be an email or a fax nr.
				if (emailPattern.matcher(this.contactData).matches()) {
					this.contactMethod = ContactMethod.EMAIL;
				} else {
					// Bracket content is not checked against faxPattern. For example, "Bob <abc>"
					// becomes FAX with contact data "abc".
					this.contactMethod = ContactMethod.FAX;
				}
			} else {
				throw new ReceiverFormatException("Cannot parse receiver string.");
			}
		}
	}

	@Override
	public String toString() {
		// Uses the raw contactData, unlike getSanitizedString, which reformats FAX numbers.
		String s = "";
		if (this.name != null) {
			s += this.name;
		}

		if (this.contactData != null) {
			if (s.length() > 0) {
				s += " <" + this.contactData + ">";
			} else {
				s = this.contactData;
			}
		}
		return s;
	}

	/**
	 * Formats a phone number for international dialing.
	 * 
	 * <p>
	 * All characters but digits are removed. Numbers without a leading '+' get the standard country code from the app
	 * settings prepended (dropping a leading zero where applicable). The result is always prefixed with '+'.
	 * </p>
	 * 
	 * @param number
	 *            a valid formatted phone number string with all kinds of delimiters (that will be ignored here)
	 * @return shortest possible numerical phone number representation
	 */
	public String formatPhoneNumber(String number) {
		// number must be non-null. With country code "49", "0711 / 123-45" gives "+4971112345".
		// With "39" it gives "+39071112345". With no country code it gives "+071112345".
		number = number.trim();
		boolean hasLeadingPlus = number.startsWith("+");

		// Removes every non-digit, including the leading '+', which was recorded above.
		String justDigits = number.replaceAll("[^\\d]", "");

		if (!hasLeadingPlus) {
			String countryCode = ((TelradexFaxApplication) context.getApplicationContext()).getStandardCountryCode();

			if (countryCode != null && countryCode.length() > 0) {
				if (dropLeadingZero(countryCode) && justDigits.startsWith("0")) {
					justDigits = justDigits.substring(1);
				}

				String withCountryCode = countryCode + justDigits;
				justDigits = withCountryCode;
			}
		}

		justDigits = "+" + justDigits;

		return justDigits;
	}

	/**
	 * Provides techniques for preserving confidntiality of indicated details for a given input string.
	 * <p>
	 * You can safely use this for logging for example because the methid does roughly filter out half of the information.
	 * </p>
	 * 
	 * @param data
	 * @return
	 */
	static public String getFiltered(String data) {
		// Keeps the first l - l/2 characters, rounded up, and appends "xxx". "12345678" gives
		// "1234xxx", "12345" gives "123xxx", and "" gives "xxx". null throws.
		int l = data.length();

		return data.subSequence(0, l - l / 2).toString() + "xxx";
	}

	/**
	 * Do we need to remove the leading zero of the any phone string when the international code is prepended according
	 * to our settings ?
	 * 
	 * @param countryCode
	 * @return
	 */
	static public boolean dropLeadingZero(String countryCode) {
		try {
			// The code is compared as a number, so "039" also counts as 39. A code that cannot be
			// parsed keeps the leading zero.
			if (Integer.parseInt(countryCode) == 39) {
				// EXCEPTION: Italy keeps the leading zero
			}
			// DEFAULT: the leading zero is dropped when dialing international
			else {
				return true;
			}

		} catch (NumberFormatException nfe) {
			// not a numeric country code, keep the leading zero
		}

		return false;
	}

	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		// Unlike Page, an SQL error here is not caught and reaches the caller.
		String tableSql = "CREATE TABLE " + "RECEIVER(" + "_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + "FAX_ID"
				+ " INTEGER NOT NULL" + "," + "NAME" + " VARCHAR(128)" + "," + "CONTACT_METHOD"
				+ " TINYINT(1) DEFAULT 0" + "," + "CONTACT_DATA" + " VARCHAR(128)" + ","
				+ "FOREIGN KEY(FAX_ID) REFERENCES FAX(_ID) ON DELETE CASCADE" + ");";

		db.execSQL(tableSql);

	}

	/**
	 * Rethrows the given (possibly checked) exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException and the cast is erased, so the
		// original checked exception is thrown as it is. The method never returns. Its return type
		// only lets callers write "throw rethrow(...)".
		throw (T) thrown;
	}

	/**
	 * Exceptions thrown with errors about parsing receiver from a string.
	 * <p>
	 * Clients can evaluate the cause to a certain degree.
	 * </p>
	 * 
	 */
	public class ReceiverFormatException extends Exception {
		/**
		 * This is an inner, non-static class, so it can only be constructed with an enclosing
		 * Receiver instance.
		 */
		private static final long serialVersionUID = -8220370002836313460L;

		/**
		 * @param string
		 */
		public ReceiverFormatException(String string) {
			super(string);
		}

	}

}

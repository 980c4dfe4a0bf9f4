package com.telradex.android.fax.data;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides an interface for transferring structured data
 * to and from the server.
 *
 */
public class StructuredFormPage {

    /**
     * ISO date format in UTC!
     **/
    final static public SimpleDateFormat UTC_DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    static {
        // zulu is UTC!
        UTC_DF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Modification time as a string in the UTC_DF pattern, in UTC.
     */
    public String lastModified;

    // the page number on the original document
    public int pageNr;

    public String formId;

    /**
     * Instantiates a new StructuredForms with no attributes
     */
    public StructuredFormPage() {
    }

    /**
     * Instantiates a new StructuredForm for the provided fields
     *
     * @param fields the Structured Form fields
     */
    public StructuredFormPage(String formId, int page, StructuredFormField[] fields, Date modificationDate) {
        // The fields array is stored without a copy.
        this.formId = formId;
        this.fields = fields;
        this.pageNr = page;
        // use UTC Date format
        this.lastModified = UTC_DF.format(modificationDate);
    }

    public StructuredFormField[] fields;

    /**
     * Returns the value (as {@get Object}) for an attribute.
     *
     * @param key the attribute name.
     * @return the value or {@get NULL} if not available
     */
    public Object getValue(String key) {
        // fields stays null after the no-arg constructor until it is assigned, and iterating it
        // then throws. With duplicate keys the first match wins.
        for (StructuredFormField attr : fields) {
            if (attr.key.equals(key)) {
                return attr.value;
            }
        }
        return null;
    }

    /**
     * Returns the value (as {@get Date}) for an attribute.
     * Where possible the string value will be parsed
     *
     * @param key the attribute name.
     * @return the value or {@get NULL} if not available
     */
    public Date getDateValue(String key) {
        // null means either that the key is missing or that its value is not a parsable date.
        for (StructuredFormField attr : fields) {
            if (attr.key.equals(key)) {
                return attr.toDate();
            }
        }
        return null;
    }

}

package com.telradex.android.fax.data;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * A container for attributes on structured form pages
 *
 */
public class StructuredFormField {
    public String key;

    /**
     * Holds a String, a Double, or, from the Date constructor, a date already formatted as a UTC
     * string.
     */
    public Object value;
    boolean fromOCR;
    // x coordinate on the fax
    Integer x;
    // y coordinate on the fax
    Integer y;
    // search radius
    Integer radius;

    /**
     * Instantiates a new Structured Form Attribute
     */
    public StructuredFormField(String name, String value) {
        this.key = name;
        this.value = value;
    }

    /**
     * Instantiates a new Structured Form Attribute
     */
    public StructuredFormField(String key, Double value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Instantiates a new Structured Form Attribute
     */
    public StructuredFormField(String name, Date date) {
        this.key = name;
        // The date is stored as a formatted string, not as a Date. UTC_DF is one shared
        // SimpleDateFormat whose format and parse are synchronized.
        this.value = StructuredFormPage.UTC_DF.format(date);
    }

	private static FxLog log = LogFactory.obtainLogger(StructuredFormField.class, FileLogWriter.class);


    /**
     * Helper that converts the value stored in this field into a Date
     * if possible. If the valu is just not a date or any other problem occurs
     * NULL will be returned.
     *
     * @return a {@get Date} object or {@get NULL}
     */
    public Date toDate() {
        // Returns null for a Double, a null value, or a string that does not parse. A Date is
        // returned as it is only when one was assigned directly to value.
        Date dt = null;
        if (this.value instanceof String) {
            String sVal = (String) this.value;
            try {
                dt = StructuredFormPage.UTC_DF.parse(sVal);
            } catch (ParseException e) {
                log.warn("unable to parse date " + sVal);
            }
        } else if (this.value instanceof Date) {
            return (Date) this.value;
        }
        return dt;
    }
}

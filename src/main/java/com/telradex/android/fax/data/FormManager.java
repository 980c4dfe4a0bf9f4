/*
 * Imports server-supplied CSV text into the local form tables at three levels: form page
 * definitions, their fields, and the fields' contents. Each method splits its input on newlines,
 * skips blank and # lines, and parses each remaining line into a new record with initFrom. It then
 * looks up an existing row by key within the same provider, form, or form and field. A match is
 * updated with the new label (plus algorithm or type) and saved; otherwise the parsed record is
 * saved as new. Lines that throw ArrayIndexOutOfBoundsException are logged and dropped, and saved
 * records are returned in input order.
 */
package com.telradex.android.fax.data;

import android.content.Context;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.ArrayList;

public class FormManager {
	/**
	 * Set to false, so a matching stored row is updated. If it were true, the freshly parsed
	 * record would be saved even when a match exists.
	 */
	private static final boolean NEVER_UPDATE = false;
	private static final FxLog log = LogFactory.getLogger(FormManager.class);

	/**
	 * parse servercode and store contents in database
	 * @param v  = csv
	 */
	public static GenericFormPageDef[] saveFormsFromServer(Context ctx, String v, String providerCode) {
		log.debug("saveFormsFromServer "+v);
		String data[] = v.split("[\n]");
		ArrayList<GenericFormPageDef> forms = new ArrayList<GenericFormPageDef>();

		for (int i = 0; i < data.length; i++) {
			String line = data[i].trim();

			if ((line.length() == 0) || line.startsWith("#"))
				continue;

            try {
                GenericFormPageDef formdef = new GenericFormPageDef(ctx);
                formdef.initFrom(line,i,providerCode);

                GenericFormPageDef form = (GenericFormPageDef) formdef.find("KEY=? AND PROV=?", new String[] {
                        formdef.key, providerCode });

                // Only label and algorithm are copied onto the stored row; anything else initFrom
                // parsed, including the position i, is not carried over.
                if ((form != null) && !NEVER_UPDATE) {
                    form.label = formdef.label;
                    form.algorithm = formdef.algorithm;
                }else {
                    form = formdef;
                }
                form.save();
                forms.add(form);
            } catch (ArrayIndexOutOfBoundsException e){
                log.error("csv array index error :" + line +"| in 'forms' line "+(i+1)+" '" + line
                        + "' " + e.getMessage());
            }
		}
		return forms.toArray(new GenericFormPageDef[0]);
	}

	/**
	 * parse servercode and store fields in database
	 * @param v = csv
	 * @param formid database id of form page
	 */
	public static GenericFormPageField[] saveFormsFieldFromServer(Context ctx, String v, long formid) {
		log.debug("saveFormsFieldFromServer formId="+formid+" "+v);
		String data[] = v.split("[\n]");
		ArrayList<GenericFormPageField> fields = new ArrayList<GenericFormPageField>();

		for (int i = 0; i < data.length; i++) {
			String line = data[i].trim();

			if ((line.length() == 0) || line.startsWith("#"))
				continue;

            try {
                GenericFormPageField field = new GenericFormPageField(ctx);
                field.initFrom(line,formid,i);

                // The lookup uses form id and key, so the same key under another form is a
                // separate row.
                GenericFormPageField pf = (GenericFormPageField) field.find("FORM_ID=? AND KEY=?", new String[] {
                        "" + formid, field.key });

                // Label and type are copied; other parsed values stay as stored.
                if ((pf != null) && !NEVER_UPDATE) {
                    pf.label = field.label;
                    pf.type = field.type;
                }else {
                    pf = field;
                }
                pf.save();
                fields.add(pf);
            } catch (ArrayIndexOutOfBoundsException e){
                log.error("csv array index error :" + line +"| in 'fields' line "+(i+1)+" '" + line
                           + "' " + e.getMessage());
            }
		}
		return fields.toArray(new GenericFormPageField[0]);
	}

	/**
	 * parse servercode and store fieldcontents in database
	 * 
	 * @param v
	 *            = csv
	 * @param formid
	 *            id of formpage
	 * @param fieldid
	 *            id of field
	 */
	public static GenericFormPageFieldContents[] saveFormsFieldContentsFromServer(Context ctx, String v,
			long formid, long fieldid) {
		log.debug("saveFormsFieldContentsFromServer formId="+formid+" fieldId="+fieldid+" "+v);
		String data[] = v.split("[\n]");
		ArrayList<GenericFormPageFieldContents> fieldcontents = new ArrayList<GenericFormPageFieldContents>();

		for (int i = 0; i < data.length; i++) {
			String line = data[i].trim();

			if ((line.length() == 0) || line.startsWith("#"))
					continue;

            try {
                log.debug("formId="+formid+" fieldId="+fieldid+" csv:"+line+" line "+(i+1));
                GenericFormPageFieldContents field = new GenericFormPageFieldContents(ctx);
                field.initFrom(line,formid,fieldid,i);

                // The lookup uses form, field and key together.
                GenericFormPageFieldContents pf = (GenericFormPageFieldContents) field.find("FORM_ID=? AND FIELD_ID=? AND KEY=?", new String[] {"" + formid,"" + fieldid, field.key });
                // Only the label is refreshed on an existing entry.
                if ((pf != null) && !NEVER_UPDATE) {
                    pf.label = field.label;
                    }else {
                        pf = field;
                    }
                pf.save();
                fieldcontents.add(pf);
            } catch (ArrayIndexOutOfBoundsException e){
                log.error("csv array index error :" + line +"| in 'fieldcontents' line "+(i+1)+" '" + line
                        + "' " + e.getMessage());
            }
		}
		return fieldcontents.toArray(new GenericFormPageFieldContents[0]);
	}
}

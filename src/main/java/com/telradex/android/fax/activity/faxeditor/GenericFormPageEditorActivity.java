/*
 * Builds an editing screen at runtime from the form definition found through the "formId" extra,
 * with one view per defined field, optionally prefilled from a JSON "jsonData" extra. On okay it
 * returns each value as its own extra and also as a JSON StructuredFormPage. The fields list and
 * the fieldViews array are filled together in onCreate and read together by index in the okay
 * handler, so position i of each always describes the same field. Date fields share year, month,
 * day and dateSetListener with onCreateDialog and onPrepareDialog, which show one reusable picker
 * dialog.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.fax.data.GenericFormPageField;
import com.telradex.android.fax.data.GenericFormPageFieldContents;
import com.telradex.android.fax.data.StructuredFormField;
import com.telradex.android.fax.data.StructuredFormPage;
import com.telradex.android.widget.ContactAutoCompleteAdapter;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GenericFormPageEditorActivity extends FaxBaseActivity {

	private static FxLog logger = LogFactory.obtainLogger(
			GenericFormPageEditorActivity.class, FileLogWriter.class);

	/**
	 * Assigned only in showDate, so it stays null until the first Date field is built; every read
	 * is on a Date path that runs after that call, and the same format both writes and parses the
	 * button text.
	 */
	DateFormat dateFormat;

	private GenericFormPageDef formDef;
	private long formId;
	private List<GenericFormPageField> fields;
	/**
	 * Parallel to fields: slot i holds the view built for fields.get(i), or stays null for types
	 * that add no view, such as CSV or an unknown type.
	 */
	private View[] fieldViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (logger.isDebugEnabled()) {
			logger.trace("onCreate savedInstanceState=" + savedInstanceState);
		}
		setContentView(AppResources.ResLayout.form_page_editor_activity);
		Intent onCreateIntent = getIntent();
		
		// Defaults to -1 when the extra is absent; the id is used for the lookup below and is
		// returned unchanged in the result.
		formId = onCreateIntent.getLongExtra("formId", -1);
		String formLabel = onCreateIntent.getStringExtra("formLabel");
		if (formLabel != null)
			setTitle(getString(AppResources.StringIds.form_page) + " "
					+ formLabel);

		StructuredFormPage parsedStructuredFormPage = null;
		// When present, this is parsed into a StructuredFormPage whose values are looked up by
		// each field's key; when absent, every view keeps its empty or default state.
		String initialJsonData = onCreateIntent.getStringExtra("jsonData");
		if (initialJsonData != null) {
			Gson gson = new Gson();
			parsedStructuredFormPage = gson.fromJson(initialJsonData,
					StructuredFormPage.class);
		}

		formDef = new GenericFormPageDef(this);
		// The throwaway record only serves to run the lookup, and its result replaces it. If the
		// result is null, no field views are built and okay cancels instead of returning data.
		formDef = (GenericFormPageDef) formDef.findByPk(formId);
		if (formDef != null) {

			fields = formDef.getFields();
			fieldViews = new View[fields.size()];

			LinearLayout formContainer = (LinearLayout) findViewById(AppResources.ResId.form_container);

			int fieldNr = 0;
			// Type names compare case-insensitively, so "string" and "STRING" both build a text
			// box; each branch adds its view to the container and records it at
			// fieldViews[fieldNr].
			for (GenericFormPageField field : fields) {
				String ftype = field.type;

				String initialVal = null;
				if ("String".equalsIgnoreCase(ftype)) {
					EditText et = new EditText(this);
					et.setHint(field.label);
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					et.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(et);

					fieldViews[fieldNr] = et;
					logger.debug("add EditText " + field.label);
					if (parsedStructuredFormPage != null) {
						// The stored value is cast to String, so prefill expects text values for
						// this key; a null value leaves the box empty.
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null)
							et.setText(initialVal);
					}
				} else if ("double".equalsIgnoreCase(ftype)) {
					EditText et = new EditText(this);
					et.setHint(field.label);
					// The decimal flag lets the keyboard accept a point, while int fields get
					// digits only; the entry is still kept and returned as raw text.
					et.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					et.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(et);
					fieldViews[fieldNr] = et;
					logger.debug("add EditText " + field.label);
					if (parsedStructuredFormPage != null) {
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null)
							et.setText(initialVal);
					}

				} else if ("int".equalsIgnoreCase(ftype)) {
					EditText et = new EditText(this);
					et.setHint(field.label);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(et);
					fieldViews[fieldNr] = et;
					logger.debug("add EditText " + field.label);
					if (parsedStructuredFormPage != null) {
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null)
							et.setText(initialVal);
					}
				} else if ("Enum".equalsIgnoreCase(ftype)) {

					// Options are queried here for display and queried again by the okay handler,
					// which maps the selected position back to a key through that second array.
					GenericFormPageFieldContents[] contents = loadContents(field);

					SpinnerItem[] spinnerItems = SpinnerItem.wrap(contents);

					// The adapter shows each SpinnerItem's text, while the selection position
					// indexes contents both when restoring and when saving.
					ArrayAdapter adapter = new ArrayAdapter(this,
							android.R.layout.simple_spinner_item, spinnerItems);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					Spinner sp = new Spinner(this);
					sp.setAdapter(adapter);

					sp.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(sp);
					fieldViews[fieldNr] = sp;
					logger.debug("add EditText " + field.label);

					if (parsedStructuredFormPage != null) {
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null) {
							// initialVal is the key of option which should be
							// selected in dropdown
							for (int i = 0; i < contents.length; i++) {
								// Matches on the option key, not its display text; if no option
								// matches, the spinner stays on its first entry.
								if (initialVal.equals(contents[i].key)) {
									sp.setSelection(i);
									break;
								}
							}
						}
					}
				} else if ("CSV".equalsIgnoreCase(ftype)) {
					AutoCompleteTextView textView = new AutoCompleteTextView(
							this);
					textView.setAdapter(new ContactAutoCompleteAdapter(this));

				} else if ("Money".equalsIgnoreCase(ftype)) {
					EditText et = new EditText(this);
					et.setHint(field.label);
					et.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					et.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(et);
					fieldViews[fieldNr] = et;
					logger.debug("add EditText " + field.label);
					if (parsedStructuredFormPage != null) {
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null)
							et.setText(initialVal);
					}
				} else if ("Currency".equalsIgnoreCase(ftype)) {
					Spinner sp = new Spinner(this);

					// The default currency comes from the device locale, and its string form, the
					// ISO code, is searched for in currency_labels. For example, with a US locale
					// "USD" is looked up, and if it sits at index 3 the spinner starts there.
					Currency defaultCur = Currency
							.getInstance(Locale.getDefault());

					String[] currencyLabels = getResources().getStringArray(
							AppResources.ResArray.currency_labels);

					ArrayAdapter<CharSequence> adapter = ArrayAdapter
							.createFromResource(this,
									AppResources.ResArray.currency_labels,
									android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(adapter);

					sp.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(sp);
					fieldViews[fieldNr] = sp;
					logger.debug("add EditText " + field.label);

					int defaultidx = Arrays.asList(currencyLabels).indexOf(
							"" + defaultCur);
					if (defaultidx >= 0)
						sp.setSelection(defaultidx);

					// A saved value overrides the locale default only when it appears in
					// currency_labels; the stored value is the label itself, matching what the
					// okay handler returns.
					if (parsedStructuredFormPage != null) {
						initialVal = (String) parsedStructuredFormPage
								.getValue(field.key);
						if (initialVal != null) {
							int currencyidx = Arrays.asList(currencyLabels)
									.indexOf(initialVal);
							if (currencyidx >= 0)
								sp.setSelection(currencyidx);
						}
					}

				} else if ("Date".equalsIgnoreCase(ftype)) {
					// A Date field gets a horizontal row with a caption and a button; the button's
					// text is the date itself, so fieldViews keeps the button rather than the row.
					LinearLayout ll = new LinearLayout(this);
					TextView lbl = new TextView(this);
					lbl.setText(field.label);
					ll.addView(lbl);

					final Button datePickerButton = new Button(this);

					datePickerButton
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									// The dialog opens on the date currently shown on the button,
									// falling back to today when that text can't be parsed.
									Calendar calendar = Calendar.getInstance();
									String selDate = datePickerButton.getText()
											.toString();
									try {
										calendar.setTime(dateFormat
												.parse(selDate));
									} catch (ParseException e) {
										GenericFormPageEditorActivity.logger
												.error("unable to parse date "
														+ selDate);
										calendar.setTime(new Date());
									}

									// Copied into activity fields because onCreateDialog and
									// onPrepareDialog, which showDialog triggers, read the date
									// from there.
									year = calendar.get(Calendar.YEAR);
									month = calendar.get(Calendar.MONTH);
									day = calendar.get(Calendar.DAY_OF_MONTH);

									// Must be assigned before showDialog, because the dialog's
									// listener forwards to this field.
									dateSetListener = new DatePickerDialog.OnDateSetListener() {
										public void onDateSet(DatePicker view,
												int year, int monthOfYear,
												int dayOfMonth) {

											GregorianCalendar selDate = new GregorianCalendar(
													year, monthOfYear,
													dayOfMonth);

											showDate(datePickerButton,
													selDate.getTime());
										}
									};

									showDialog(0);
								}

							});

					ll.addView(datePickerButton);
					ll.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					formContainer.addView(ll);
					fieldViews[fieldNr] = datePickerButton;
					logger.debug("add Date Button " + field.label);
					// Every date button starts on today; a date from the prefill data then
					// replaces it, while a missing one keeps today.
					showDate(datePickerButton, new Date());

					if (parsedStructuredFormPage != null) {

						Date pDate = parsedStructuredFormPage
								.getDateValue(field.key);
						logger.debug("preset Date :" + pDate);
						if (pDate != null)
							showDate(datePickerButton, pDate);
					}
				} else {
					logger.error("unkown field type " + ftype);
				}

				// Advanced for every field, including unknown types, so indexes stay aligned with
				// fields.
				fieldNr++;
			}
		}

		Button cancelButton = (Button) findViewById(AppResources.ResId.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (logger.isDebugEnabled())
					logger.trace("UI: cancel.onClick");
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// get a reference to the okay_button and set an listener
		Button okayButton = (Button) findViewById(AppResources.ResId.okay_button);

		okayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (logger.isDebugEnabled())
					logger.trace("UI: okay.onClick");
				// Without a definition there are no fields or views to read, so the screen ends as
				// cancelled.
				if (formDef == null) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				// The launching intent is reused as the result, so its original extras travel back
				// together with the per-field values added below.
				Intent intent = getIntent();

				intent.putExtra("formId", formId);
				intent.putExtra("formKey", formDef.key);
				intent.putExtra("formLabel", formDef.label);

				ArrayList<StructuredFormField> formFields = new ArrayList<StructuredFormField>();

				// Walks fieldViews and fields in step, relying on the index alignment that
				// onCreate keeps.
				for (int i = 0; i < fieldViews.length; i++) {

					GenericFormPageField field = fields.get(i);

					String ftype = field.type;

					String fdataStr = null;
					if ("String".equalsIgnoreCase(ftype)) {
						Editable text = ((EditText) fieldViews[i]).getText();
						if (text == null)
							fdataStr = null;
						else
							fdataStr = text.toString();
						logger.debug("get String EditText " + field.label
								+ "=" + fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("double".equalsIgnoreCase(ftype)) {
						Editable text = ((EditText) fieldViews[i]).getText();
						if (text == null)
							fdataStr = null;
						else
							fdataStr = text.toString();
						logger.debug("get double EditText " + field.label
								+ "=" + fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("int".equalsIgnoreCase(ftype)) {
						Editable text = ((EditText) fieldViews[i]).getText();
						if (text == null)
							fdataStr = null;
						else
							fdataStr = text.toString();
						logger.debug("get int EditText " + field.label + "="
								+ fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("Enum".equalsIgnoreCase(ftype)) {
						int selectedItemPosition = ((Spinner) fieldViews[i])
								.getSelectedItemPosition();

						// Reloads the options and takes the key at the spinner position, so the
						// stored key matches the shown text only if the query returns the options
						// in the same order as when the spinner was filled.
						GenericFormPageFieldContents selectedItem = loadContents(field)[selectedItemPosition];
						fdataStr = selectedItem.key;
						logger.debug("get Enum Spinner " + field.label + "="
								+ fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("CSV".equalsIgnoreCase(ftype)) {
						// CSV fields are not collected
					} else if ("Currency".equalsIgnoreCase(ftype)) {
						int selectedItemPosition = ((Spinner) fieldViews[i])
								.getSelectedItemPosition();
						// Stores the visible label at the selected position, the same string that
						// is matched on prefill.
						fdataStr = getResources().getStringArray(
								AppResources.ResArray.currency_labels)[selectedItemPosition];
						logger.debug("get CY Spinner " + field.label + "="
								+ fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("Money".equalsIgnoreCase(ftype)) {
						Editable text = ((EditText) fieldViews[i]).getText();
						if (text == null)
							fdataStr = null;
						else
							fdataStr = text.toString();
						logger.debug("get Money EditText " + field.label + "="
								+ fdataStr);
						intent.putExtra(field.key, fdataStr);
						formFields
								.add(new StructuredFormField(field.key, fdataStr));
					} else if ("Date".equalsIgnoreCase(ftype)) {

						// Reads the date back from the button text with dateFormat; text that
						// won't parse yields a null date in both the extra and the JSON.
						String selDate = ((Button) fieldViews[i]).getText()
								.toString();
						Date dateSel;
						try {
							dateSel = dateFormat.parse(selDate);
						} catch (ParseException e) {
							GenericFormPageEditorActivity.logger
									.warn("unable to parse " + selDate);
							dateSel = null;
						}

						logger.debug("get Date EditText " + field.label + "="
								+ dateSel);
						intent.putExtra(field.key, dateSel);

						formFields.add(new StructuredFormField(field.key,
								dateSel));
					} else {
						logger.error("unkown field type " + ftype);
					}

				}

				StructuredFormField[] formFieldArray = formFields
						.toArray(new StructuredFormField[0]);

				// Appending "" turns the key into a String whatever its declared type; the page is
				// stamped with the current time.
				StructuredFormPage mappedStructuredForm = new StructuredFormPage(
						formDef.key + "", -1, formFieldArray, new Date());

				Gson gson = new Gson();
				String mappedStructuredFormJsonStr = gson
						.toJson(mappedStructuredForm);

				// The JSON has the same shape onCreate accepts as "jsonData", so reopening the
				// editor with this result prefills every field collected here.
				intent.putExtra("jsonData", mappedStructuredFormJsonStr);

				logger.info("json form data:" + mappedStructuredFormJsonStr);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Builds the single date dialog for id 0 from year, month and day. Activity caches the dialog
	 * after the first call, and its listener forwards to whatever dateSetListener holds when a
	 * date is picked, so one instance serves every Date field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// create a new DatePickerDialog with values you want to show
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int y, int m,
								int d) {
							if (dateSetListener != null)
								dateSetListener.onDateSet(view, y, m, d);
						}
					}, year, month, day);
			break;
		default:
		}
		return dialog;
	}

	/**
	 * Runs before each showing of the cached dialog and resets it to the date of the button just
	 * clicked; without it the picker would reopen on the date it was created with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// Uses updateDate for updating the existing dialog instead of
			// creating a new one
			((DatePickerDialog) dialog).updateDate(year, month, day);

			break;
		}
	}

	/**
	 * Refreshes dateFormat from the user's date settings before formatting, so later parsing uses
	 * the same format that wrote the text.
	 */
	private void showDate(Button btn, Date date) {
		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		btn.setText(dateFormat.format(date));
	}

	private int year;
	private int month;
	private int day;
	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * Queries the option rows for this field by form and field id, passed as strings, copies them
	 * into an array in query order and closes the result list; an empty array means no options.
	 */
	protected GenericFormPageFieldContents[] loadContents(
			GenericFormPageField field) {
		GenericFormPageFieldContents contentsDef = new GenericFormPageFieldContents(
				this);
		ActiveRecord.ResultList<GenericFormPageFieldContents> rlist = (ActiveRecord.ResultList<GenericFormPageFieldContents>) contentsDef
				.findAll("FORM_ID=? AND FIELD_ID=?", new String[] {
						"" + field.formId, "" + field.id });
		GenericFormPageFieldContents[] contents = rlist
				.toArray(new GenericFormPageFieldContents[0]);
		rlist.close();
		return contents;
	}

	protected String getPageName() {
		return "form_page";
	}

}

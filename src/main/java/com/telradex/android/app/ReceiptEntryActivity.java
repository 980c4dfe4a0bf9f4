/*
 * A keypad screen for entering an amount and picking its currency. The typed text lives in
 * `display`, is mirrored into `amountText` after every key, and is saved across recreation. The
 * chosen currency is kept in default preferences under `recent_currency`. The spinner and the EUR,
 * GBP and USD toggles keep each other in sync, and both paths write that preference. OK parses the
 * text and returns the currency code, raw text and a two-decimal formatted value as extras.
 */
package com.telradex.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telradex.android.widget.AppResources.Ids;
import com.telradex.android.widget.AppResources.Layouts;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReceiptEntryActivity extends AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView amountText;
	/**
	 * The text typed so far, for example "12.5"; it is the only source for `amountText` and for
	 * the OK result.
	 */
	String display = "";
//	convert to Settings?
	boolean checkCents = true;
	private Spinner currencySpinner;
	private TextView currencyButton;
	private ToggleButton gbpToggle, eurToggle, usdToggle;
	private Button okButton, cancelButton;
	/**
	 * Sorted by display name in `onCreate`; spinner positions index into this array, and
	 * `currencyNames` holds the label at the same index.
	 */
	private Currency[] currencies;
	private String[] currencyNames;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("display", display);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.money_dialog);
		// Restore the previously entered amount
		if (savedInstanceState != null)
			display = savedInstanceState.getString("display");
		Intent intent = getIntent();
		// Overrides the default true from the intent. When it is true, `appendDigit` refuses a
		// third digit after the decimal point.
		checkCents = intent.getBooleanExtra("checkCents", checkCents);
		amountText = (TextView)findViewById(Ids.text_value);
		amountText.setText(display);

		// init spinners
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String code = settings.getString("recent_currency", null);
        // An absent or empty saved code falls back to the default locale's currency and is written
        // back, so the OK handler always finds a value.
        if (code == null || code.length() == 0) {
            // fall back to the currency of the default locale
			code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("recent_currency", code);
			editor.commit();
		}
		
		currencyButton = (TextView)findViewById(Ids.currency_button);
		currencySpinner = (Spinner)findViewById(Ids.currency_spinner);
		eurToggle = (ToggleButton)findViewById(Ids.toggle_eur);
		usdToggle = (ToggleButton)findViewById(Ids.toggle_usd);
		gbpToggle = (ToggleButton)findViewById(Ids.toggle_gbp);
		// For USD, GBP or EUR this only checks the matching toggle, and `onCheckedChanged` stores
		// the code. Any other currency clears all three toggles and stores the code here.
		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				String code = currencies[position].getCurrencyCode();
				if (code.equals("USD"))
					usdToggle.setChecked(true);
				else if ("GBP".equals(code))
					gbpToggle.setChecked(true);
				else if ("EUR".equals(code))
					eurToggle.setChecked(true);
				else {
					usdToggle.setChecked(false);
					gbpToggle.setChecked(false);
					eurToggle.setChecked(false);
					settings.edit().putString("recent_currency", code).commit();
				}
				currencyButton.setText(code);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Set<Currency> all = Currency.getAvailableCurrencies();
		// The `TreeMap` orders currencies by localized display name for the spinner. If two
		// currencies shared a display name, only the last one put would remain.
		SortedMap<String, Currency> m = new TreeMap<String, Currency>();
		for (Currency c : all) {
			m.put(c.getDisplayName(), c);
		}
		currencies = m.values().toArray(new Currency[0]);
		currencyNames = new String[currencies.length];
		// Stays -1 when the saved code is not among the available currencies. The spinner then
		// keeps its default position, and `currencyButton` keeps its layout text.
		int selection = -1;
		int i = 0;
		for (Currency cy : currencies) {
			currencyNames[i] = cy.getDisplayName() + " " + cy.getCurrencyCode();
			if (cy.getCurrencyCode().equals(code)) {
				currencyButton.setText(cy.getCurrencyCode());
				selection = i;
			}
			i++;
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
				ReceiptEntryActivity.this, android.R.layout.simple_spinner_item, currencyNames);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		currencySpinner.setAdapter(adapter1);
		if (selection >= 0)
			currencySpinner.setSelection(selection);

        // The matching toggle is checked before the listeners are attached below, so this initial
        // state neither calls `onCheckedChanged` nor rewrites the preference.
        if (code.equals("USD"))
            usdToggle.setChecked(true);
        else if ("GBP".equals(code))
            gbpToggle.setChecked(true);
        else if ("EUR".equals(code))
            eurToggle.setChecked(true);
		eurToggle.setOnCheckedChangeListener(this);
		gbpToggle.setOnCheckedChangeListener(this);
		usdToggle.setOnCheckedChangeListener(this);
		
		// init button handlers
		int buttonIds[] = new int[] {Ids.button_1, Ids.button_2, Ids.button_3, Ids.button_4, Ids.button_5, Ids.button_6, Ids.button_7, Ids.button_8,
				Ids.button_9, Ids.button_0, Ids.button_00, Ids.button_decimal, Ids.button_del};
		for (int id : buttonIds) {
			Button b = (Button)findViewById(id);
			b.setOnClickListener(this);
		}
		// ok / cancel
		okButton = (Button)findViewById(Ids.button_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(Ids.button_cancel);
		cancelButton.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Ids.button_1)
			appendDigit(1);
		else if (id == Ids.button_2)
			appendDigit(2);
		else if (id == Ids.button_3)
			appendDigit(3);
		else if (id == Ids.button_4)
			appendDigit(4);
		else if (id == Ids.button_5)
			appendDigit(5);
		else if (id == Ids.button_6)
			appendDigit(6);
		else if (id == Ids.button_7)
			appendDigit(7);
		else if (id == Ids.button_8)
			appendDigit(8);
		else if (id == Ids.button_9)
			appendDigit(9);
		else if (id == Ids.button_0)
			appendDigit(0);
		else if (id == Ids.button_decimal) {
			// A second decimal point is ignored.
			int index = display.indexOf('.');
			if (index < 0) {
				display += ".";
				amountText.setText(display);
			}
		} else if (id == Ids.button_00) {
			// "00" appends a whole ".00" fraction, and only when there is no point yet: "7"
			// becomes "7.00", while "7.5" is left unchanged.
			int index = display.indexOf('.');
			if (index < 0) {
				display += ".00";
				amountText.setText(display);
			}
		} else if (id == Ids.button_del) {
			if (display.length() > 0) {
				display = display.substring(0, display.length() - 1);
				amountText.setText(display);
			}
		} else if (id == Ids.button_ok) {
            // With nothing entered, the activity finishes without `setResult`, so the caller sees
            // a cancelled result.
            if (amountText.getText().length() != 0 ) {

            	Intent data = new Intent();
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        		// The currency comes from preferences, which the spinner and toggle listeners keep
        		// current, rather than from the spinner widget itself.
        		String selectedCurrencyCode = settings.getString("recent_currency", null);
        		data.putExtra("cy", selectedCurrencyCode);
        		BigDecimal db;
        		try {
        			// Text that is not a number, such as "." alone, throws here and closes the
        			// activity with no result.
        			db = new BigDecimal(display);
        		} catch (NumberFormatException e) {
        			// no valid amount entered, e.g. only "."
        			finish();
        			return;
        		}
        		// The `value` extra uses the default locale with exactly two fraction digits:
        		// "12.5" becomes "12.50" in an English locale or "12,50" in a German one. The raw
        		// `display` text is returned alongside it.
        		NumberFormat nf = DecimalFormat.getNumberInstance();
        		nf.setMaximumFractionDigits(2);
        		nf.setMinimumFractionDigits(2);
        		String value = nf.format(db);
        		data.putExtra("display", display);
        		data.putExtra("value", value);
        		setResult(Activity.RESULT_OK, data);
            }
            finish();
		} else if (id == Ids.button_cancel) {
			finish();
		}
	}
	
	
	private void appendDigit(int digit) {
		int index = display.indexOf('.');
		int len = display.length();
		// With `checkCents` on, a third fraction digit is blocked. For "12.34", `index` is 2 and
		// `len` is 5, and 5 >= 2+3 returns early; for "12.3", `len` is 4, so the digit is
		// appended.
		if (checkCents && index >= 0 && len >= index + 3)
				return;
		display += (digit);
		amountText.setText(display);
		onAmountChanged();
	}

	private void onAmountChanged() {
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so the `setChecked(false)` calls below re-enter this
		// method only to return at once.
		if (!isChecked)
			return;
		String cy = null; 
		int id = buttonView.getId();
		if (id == Ids.toggle_eur) {
			cy = "EUR";
			usdToggle.setChecked(false);
			gbpToggle.setChecked(false);
		} else if (id == Ids.toggle_gbp) {
			cy = "GBP";
			usdToggle.setChecked(false);
			eurToggle.setChecked(false);
		} else if (id == Ids.toggle_usd) {
			cy = "USD";
			eurToggle.setChecked(false);
			gbpToggle.setChecked(false);
		} else
			return;

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("recent_currency", cy);
		editor.commit();
		// Selecting the spinner item fires `onItemSelected`, which re-checks the toggle that is
		// already checked. That produces no further change event, so the two listeners do not
		// loop.
		for (int i=0; i < currencies.length; i++) {
			if (currencies[i].getCurrencyCode().equals(cy)) {
				currencySpinner.setSelection(i);
			}
		}
	}

}

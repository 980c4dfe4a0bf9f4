/*
 * Dialog preference that edits a time of day stored as an "HH:mm" string. The dialog's TimePicker
 * is seeded from the persisted value through getHour and getMinute. OK formats the picker's
 * current time, offers it to the change listener and persists it. Delete persists a blank value
 * and then removes the key, and onTimeChanged tracks edits in the value field, which the closing
 * step checks.
 */
package com.telradex.android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

@SuppressWarnings("WeakerAccess")
public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {

	private static FxLog log = LogFactory.getLogger(TimePickerPreference.class);

	private TimePicker picker;

	private int hour;

	private int minute;

	/**
	 * The last time string seen: the persisted value after getHour or getMinute, "HH:mm" from
	 * picker edits, or two spaces after delete.
	 */
	private String value;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		log.debug("TimePickerPreference.init2:" + value);
	}

	public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		log.debug("TimePickerPreference.init2:" + value);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		log.debug("onTimeChanged:" + hour + "|" + minute);
		// Midnight sets value to "00:00" but leaves the hour and minute fields at their earlier
		// values.
		if (hour == 0 && minute == 0) {
			this.value = "00:00";
			log.debug("onTimeChanged cleared");
		}
		else {
			// An hour of 9 and a minute of 5 give "09:05".
			this.value = String.format("%02d:%02d", hour, minute);
			this.hour = hour;
			this.minute = minute;
			log.debug("onTimeChanged" + value);
		}
	}

	public int getHour() {
		// Reads the persisted value on each call and overwrites the value field; "07:30" gives 7,
		// while null or malformed text gives 0.
		this.value = getPersistedString(null);
		int hour = 0;
		log.debug("getHour:" + value);
		try {
			if (value != null)
				hour = Integer.valueOf(value.split(":")[0]);
		}
		catch (Exception nfe) {
			log.trace("getHour nfe:", nfe);
		}
		return hour;
	}

	public int getMinute() {
		// Index 1 must exist, so "7" or the two-space delete value throws, which is caught, and 0
		// is returned.
		this.value = getPersistedString(null);
		log.debug("getMinute:" + value);
		try {
			if (value != null)
				return Integer.valueOf(value.split(":")[1]);
		}
		catch (Exception nfe) {
			log.trace("getMinute nfe:", nfe);
		}

		return 0;
	}

	public String getStoredValue() {
		return getPersistedString(null);
	}

	@Override
	protected View onCreateDialogView() {
		// Only the display follows the system 24-hour setting; getCurrentHour is 0 to 23 either
		// way, so the stored text stays in 24-hour form.
		final boolean format24h = DateFormat.is24HourFormat(getContext());
		int hour = this.getHour();
		int minute = this.getMinute();
		picker = new TimePicker(getContext());
		picker.setIs24HourView(format24h);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		picker.setOnTimeChangedListener(this);
		return picker;
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {

		super.onPrepareDialogBuilder(builder);
		log.debug("onPrepareDialogBuilder:" + value);
		builder.setNeutralButton(com.telradex.android.widget.AppResources.StringRes.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				log.debug("setNeutralButton.onClick " + value + "|");
				// Two spaces are offered and persisted first so that listeners see a change; the
				// key is then removed, so later getters read null and return 0.
				value = "  ";

				if (callChangeListener(value)) {
					log.debug("setNeutralButton.onClick persistString" + value + "|");
					persistString(value);
				}
				else {
					log.debug("setNeutralButton.onClick persistString not necessary" + value + "|");
				}

				// Now remove the preference
				SharedPreferences.Editor editor = getEditor();
				editor.remove(TimePickerPreference.this.getKey());
				editor.commit();
				// Refreshes how the preference is shown after the removal.
				notifyChanged();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(com.telradex.android.widget.AppResources.StringRes.okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				log.debug("setPositiveButton.onClick " + value + "|");
				// Clearing focus commits any text typed into the picker fields before they are
				// read.
				picker.clearFocus();
				int hour;
				int minute;
				hour = picker.getCurrentHour();
				minute = picker.getCurrentMinute();
				// Reads the picker directly, so the result does not depend on onTimeChanged having
				// fired.
				value = String.format("%02d:%02d", hour, minute);
				log.debug("setPositiveButton.onClick from tp:" + value + "|");
				// Persists only if the change listener accepts the value.
				if (callChangeListener(value)) {
					log.debug("setPositiveButton.onClick persistString" + value + "|");
					persistString(value);
				}
				else {
					log.debug("setPositiveButton.onClick persistString not necessary" + value + "|");
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A null or empty value forces positiveResult to true before the superclass handles the
		// close.
		if (value == null || value.length() == 0)
			positiveResult = true;
		super.onDialogClosed(positiveResult);
	}
}

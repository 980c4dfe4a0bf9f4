/*
 * Fills a list preference from two parallel string-array resources of country labels and values,
 * sorted alphabetically by label.
 */
package com.telradex.android.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.SortedMap;
import java.util.TreeMap;

public class CountryPreference extends ListPreference {
	public CountryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEntries(context);
	}

	private void initEntries(final Context context) {
		Resources r = context.getResources();
		SortedMap<String, String> countries = new TreeMap<String, String>();

		String[] labels = r.getStringArray(com.telradex.android.widget.AppResources.ArrayRes.country_labels);
		String[] values = r.getStringArray(com.telradex.android.widget.AppResources.ArrayRes.country_values);

		// The loop runs over values.length, so labels needs at least as many entries; a duplicate
		// label keeps the last value and shortens the list.
		for (int i = 0; i < values.length; i++)
			countries.put(labels[i], values[i]);

		// The TreeMap keeps keys and values in label order, so the two arrays line up index by
		// index.
		String[] sortedLabels = countries.keySet().toArray(new String[0]);
		String[] sortedValues = countries.values().toArray(new String[0]);

		setEntries(sortedLabels);
		setEntryValues(sortedValues);
	}
}

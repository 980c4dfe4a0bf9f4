package com.telradex.android.widget.dateslider;

import android.content.Context;

import com.telradex.android.widget.AppResources;

import java.util.Calendar;

/**
 * An alternate date slider.
 */
public class AltDateSlider extends DateSlider {

  /**
   * Constructor
   * @param context  the Context
   * @param dateSelectionListener  the DateSelectionListener
   * @param selectedDate  the date to be selected at initialization.
   */
  public AltDateSlider(Context context,
                       DateSelectionListener dateSelectionListener,
                       Calendar selectedDate,
                       Calendar minDate,
                       Calendar maxDate) {
    // Differs from DateSlider only in using the dateslider_alt layout; every other argument is
    // passed through unchanged.
    super(context, AppResources.Layout.dateslider_alt, dateSelectionListener, selectedDate, minDate, maxDate);
  }
}

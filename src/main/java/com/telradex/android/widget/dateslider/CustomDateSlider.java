/*
 * DateSlider built on the dateslider_custom layout. Its title appends the selected date to the
 * dateSliderTitle string.
 */
package com.telradex.android.widget.dateslider;

import android.content.Context;

import com.telradex.android.widget.AppResources;

import java.util.Calendar;

/**
 * Simple customization of DateSlider.
 * 
 */
public class CustomDateSlider extends DateSlider {

  /**
   * Constructor
   */
  public CustomDateSlider(Context context,
                          DateSelectionListener dateSelectionListener,
                          Calendar initialDate) {
    super(context, AppResources.Layout.dateslider_custom, dateSelectionListener, initialDate);
  }


  @Override
  protected void updateTitle() {
    // The format gives the weekday name, then the unpadded day, the two-digit month and the
    // two-digit year, in the default locale.
    Calendar date = getSelectedDate();
    setTitle(getContext().getString(AppResources.StringRes.dateSliderTitle)
        +String.format(": %tA, %te/%tm/%ty",date,date,date,date));
  }
}

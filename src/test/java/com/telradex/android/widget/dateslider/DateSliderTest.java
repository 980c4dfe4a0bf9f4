/*
 * Shows the two date dialogs on a plain activity and checks what reaches their date listener. The
 * first test gives a start date below the allowed range, changes the embedded DatePicker and
 * confirms with OK; the second checks the title format of the custom slider and that Cancel closes
 * it without calling the listener.
 */
package com.telradex.android.widget.dateslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.telradex.android.resources.Resources2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateSliderTest {

    @Test
    public void pickedDateWithinTheLimitsGoesToTheListenerOnOk() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Calendar> picked = new ArrayList<>();
        Calendar min = new GregorianCalendar(2024, Calendar.JANUARY, 1);
        Calendar max = new GregorianCalendar(2024, Calendar.DECEMBER, 31);
        AltDateSlider slider = new AltDateSlider(activity, (view, date) -> picked.add(date),
                new GregorianCalendar(2023, Calendar.JUNE, 1), min, max);
        slider.show();
        // the start date before the minimum is moved up to it
        assertEquals(2024, slider.getSelectedDate().get(Calendar.YEAR));

        // The DatePicker is the first child of the slider container, and setting its date directly
        // takes the place of scrolling by hand.
        DatePicker picker = (DatePicker) ((ViewGroup) slider.findViewById(Resources2.IdRes.dateSliderContainer)).getChildAt(0);
        picker.updateDate(2024, Calendar.MARCH, 15);
        slider.findViewById(Resources2.IdRes.dateSliderOkButton).performClick();
        // Lets anything the click posted to the main looper run before the listener's list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        // Comparing getTime with a calendar built for midnight of that day means the delivered
        // date must carry no time of day.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 15).getTime(), picked.get(0).getTime());
        assertFalse(slider.isShowing());
    }

    @Test
    public void customSliderTitleShowsTheWeekdayAndCancelPicksNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Calendar> picked = new ArrayList<>();
        CustomDateSlider slider = new CustomDateSlider(activity, (view, date) -> picked.add(date),
                new GregorianCalendar(2024, Calendar.MARCH, 15));
        slider.show();
        // The title ends with the weekday and the date as day, month and two-digit year; March 15
        // 2024 was a Friday.
        assertTrue(shadowOf(slider).getTitle().toString().endsWith(": Friday, 15/03/24"));
        slider.findViewById(Resources2.IdRes.dateSliderCancelButton).performClick();
        assertTrue(picked.isEmpty());
        assertFalse(slider.isShowing());
    }
}

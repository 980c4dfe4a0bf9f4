/*
 * The constructor only stores its arguments. onCreate inflates the layout, builds a DatePicker,
 * clamps the start date into the limits, adds the picker to the container view and wires up the
 * buttons. selectedDate is the one piece of state: the picker's change listener writes into it,
 * the title shows it, and OK hands a copy of it to the listener before closing.
 */
package com.telradex.android.widget.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.telradex.android.resources.Resources2;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Dialog to pick a date, optionally between a minimum and a maximum date. The layout holds the
 * container of the date picker and the OK and cancel buttons; OK hands the date to the listener.
 */
public class DateSlider extends Dialog {

    public interface DateSelectionListener {
        void onDateSelected(DateSlider view, Calendar selectedDate);
    }

    private final int layoutId;
    private final DateSelectionListener listener;
    /**
     * An owned copy of the date. minDate and maxDate are kept as passed, so changes the caller
     * makes to those Calendars before the dialog is created still take effect.
     */
    private final Calendar selectedDate;
    private final Calendar minDate;
    private final Calendar maxDate;

    public DateSlider(Context context, int layoutId, DateSelectionListener listener, Calendar initialDate) {
        this(context, layoutId, listener, initialDate, null, null);
    }

    public DateSlider(Context context, int layoutId, DateSelectionListener listener, Calendar initialDate,
                      Calendar minDate, Calendar maxDate) {
        super(context);
        this.layoutId = layoutId;
        this.listener = listener;
        // Cloned so the caller's Calendar never changes; with a null initialDate the dialog starts
        // at the current time.
        this.selectedDate = (Calendar) (initialDate != null ? initialDate : Calendar.getInstance()).clone();
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain views with the ids dateSliderContainer, dateSliderOkButton and
        // dateSliderCancelButton; if one is missing, findViewById returns null and onCreate fails.
        setContentView(layoutId);

        DatePicker picker = new DatePicker(getContext());
        // the date starts within the limits
        if (minDate != null) {
            // The limits are set before init so the picker starts within its range. For example, a
            // start of 10 March with a minDate of 15 March starts on 15 March, and because the
            // whole instant is copied, minDate's time of day replaces the original one.
            picker.setMinDate(minDate.getTimeInMillis());
            if (selectedDate.before(minDate)) {
                selectedDate.setTimeInMillis(minDate.getTimeInMillis());
            }
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
            if (selectedDate.after(maxDate)) {
                selectedDate.setTimeInMillis(maxDate.getTimeInMillis());
            }
        }
        picker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // set(year, month, day) keeps the hour and minute already in selectedDate;
                        // month is zero-based, like Calendar.MONTH.
                        selectedDate.set(year, month, day);
                        updateTitle();
                    }
                });
        ((ViewGroup) findViewById(Resources2.IdRes.dateSliderContainer)).addView(picker);

        findViewById(Resources2.IdRes.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A copy, so the listener may keep or change it without affecting the dialog.
                    listener.onDateSelected(DateSlider.this, getSelectedDate());
                }
                dismiss();
            }
        });
        findViewById(Resources2.IdRes.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateTitle();
    }

    /**
     * Shows the selected date as the dialog title.
     */
    protected void updateTitle() {
        // Uses the default locale's default date style.
        setTitle(DateFormat.getDateInstance().format(selectedDate.getTime()));
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }
}

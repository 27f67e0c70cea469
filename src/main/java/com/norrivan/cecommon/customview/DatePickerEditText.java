/*
 * Keeps one Calendar as the picker's state. setPicker seeds it along with the baseline text, a
 * click opens a DatePickerDialog at that date, and the chosen date goes back into the calendar and
 * is shown as text. setPicker should run before the first click so the dialog has its title;
 * without a date the dialog starts at the calendar's creation time.
 */
package com.norrivan.cecommon.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A read-only field that opens a date picker; its value is the date as yyyy-MM-dd.
 */
public class DatePickerEditText extends ServerParamEditText implements View.OnClickListener {
    private String title;
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is, so the text keeps one fixed
     * form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public DatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so a tap never puts the caret or keyboard here and goes to onClick
        // instead.
        setFocusable(false);
        setOnClickListener(this);
    }

    public DatePickerEditText setPicker(String title, Date date) {
        this.title = title;
        if (date != null)
            calendar.setTime(date);
        // A null date leaves the calendar unchanged and records an empty baseline text.
        setOldText(date == null ? "" : format.format(date));
        return this;
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The dialog's month is 0-based, as Calendar expects, so it passes straight
                // through: month 2, day 5 is formatted as -03-05.
                calendar.set(year, month, dayOfMonth);
                setText(format.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }
}

/*
 * Finishes the two-step date-time pick that DatePickedListener starts. The date carried over from
 * that step is combined with the chosen time and formatted with the field's format, or yyyy-MM-dd
 * HH:mm:ss when the format is empty. The result goes into the field's "value" and "display" and
 * into the label. The Calendar is also stored in the builder's dateValues under the field key,
 * where pickers of related fields read it as a bound.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
    final DatePickedListener datePickedListener;
    final int year;
    final int month;
    final int day;

    TimePickedListener(DatePickedListener datePickedListener, int year, int month, int day) {
        this.datePickedListener = datePickedListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
        try {
            Calendar instance = Calendar.getInstance();
            // month is Calendar's zero-based month, as handed over by the date picker.
            // Calendar.set does not clear milliseconds, so they keep the current value.
            instance.set(year, month, day, hour, minute, second);
            String displayFormat = datePickedListener.format;
            if ("".equals(datePickedListener.format)) {
                displayFormat = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(displayFormat);
            String display = simpleDateFormat.format(Long.valueOf(instance.getTimeInMillis()));
            datePickedListener.textView.setText(display);
            datePickedListener.textView.getPaint().setFlags(0);
            String valueFormat = datePickedListener.format;
            if ("".equals(datePickedListener.format)) {
                valueFormat = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat valueDateFormat = new SimpleDateFormat(valueFormat);
            datePickedListener.field.putOpt("value", valueDateFormat.format(Long.valueOf(instance.getTimeInMillis())));
            datePickedListener.field.putOpt("display", display);
            datePickedListener.builder.dateValues.put(datePickedListener.field.optString("key"), instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

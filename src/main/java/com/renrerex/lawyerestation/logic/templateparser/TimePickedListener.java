package com.renrerex.lawyerestation.logic.templateparser;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Second step of a datetime pick: merges the chosen time with the stored date, formats with the
 * field format or "yyyy-MM-dd HH:mm:ss", and records the Calendar by field key so related pickers
 * can bound against it.
 */
class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
    final DatePickedListener datePickedListener;
    final int year;
    final int month;
    final int day;

    TimePickedListener(DatePickedListener datePickedListener, int i, int i2, int i3) {
        this.datePickedListener = datePickedListener;
        this.year = i;
        this.month = i2;
        this.day = i3;
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
        try {
            Calendar instance = Calendar.getInstance();
            instance.set(year, month, day, hour, minute, second);
            String str = datePickedListener.format;
            if ("".equals(datePickedListener.format)) {
                str = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str);
            String format = simpleDateFormat.format(Long.valueOf(instance.getTimeInMillis()));
            datePickedListener.textView.setText(format);
            datePickedListener.textView.getPaint().setFlags(0);
            String valueFormat = datePickedListener.format;
            if ("".equals(datePickedListener.format)) {
                valueFormat = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat valueDateFormat = new SimpleDateFormat(valueFormat);
            datePickedListener.field.putOpt("value", valueDateFormat.format(Long.valueOf(instance.getTimeInMillis())));
            datePickedListener.field.putOpt("display", format);
            datePickedListener.builder.dateValues.put(datePickedListener.field.optString("key"), instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

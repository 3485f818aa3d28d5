/*
 * Handles the date chosen in the picker that TemplateFormBuilder.showDatePicker opens. For the
 * "date" type it stores the date at noon and stops there. For any other type it opens a time
 * picker, and its TimePickedListener stores the full date-time. Both paths record the chosen
 * Calendar in the builder's dateValues under the field key, where pickers of related fields later
 * read it as a bound. The fields hold the picker setup: format, related key and mode, and fixed
 * epoch-millis bounds.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.DateUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    final TemplateFormBuilder builder;
    final String type;
    final String format;
    final TextView textView;
    final JSONObject field;
    final String name;
    final String relateKey;
    final String relateMode;
    /**
     * before and after are fixed bounds in epoch millis. A value of zero or less means the bound
     * is not applied.
     */
    final long before;
    final long after;

    DatePickedListener(TemplateFormBuilder builder, String type, String format, TextView textView, JSONObject field, String name, String relateKey, String relateMode, long before, long after) {
        this.builder = builder;
        this.type = type;
        this.format = format;
        this.textView = textView;
        this.field = field;
        this.name = name;
        this.relateKey = relateKey;
        this.relateMode = relateMode;
        this.before = before;
        this.after = after;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        if ("date".equals(this.type)) {
            try {
                Calendar selected = Calendar.getInstance();
                // The time of day is fixed at 12:00:00. Calendar.set leaves the millisecond field
                // alone, so it keeps the value from getInstance. The month arrives zero-based, as
                // Calendar expects.
                selected.set(year, month, day, 12, 0, 0);
                String displayFormat = format;
                // An empty format falls back to yyyy-MM-dd HH:mm:ss. A date-only pick then shows
                // with a 12:00:00 suffix.
                if ("".equals(format)) {
                    displayFormat = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(displayFormat);
                String display = simpleDateFormat.format(Long.valueOf(selected.getTimeInMillis()));
                textView.setText(display);
                textView.getPaint().setFlags(0);
                // The stored value uses the same pattern as the display, so "value" and "display"
                // end up holding the same text.
                String str = format;
                if ("".equals(format)) {
                    str = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat valueDateFormat = new SimpleDateFormat(str);
                field.putOpt("value", valueDateFormat.format(Long.valueOf(selected.getTimeInMillis())));
                field.putOpt("display", display);
                // This Calendar is what a related field's picker reads to set its min or max date.
                builder.dateValues.put(field.optString("key"), selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Any type other than "date" goes on to pick a time on the same day. The true argument
        // requests 24-hour mode.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickedListener(this, year, month, day), true);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.vibrate(false);
        timePickerDialog.setAccentColor(ContextCompat.getColor(builder.context, R.color.bg_main));
        timePickerDialog.setTitle("选择" + name);
        Calendar instance = Calendar.getInstance();
        instance.set(year, month, day);
        if (builder.dateValues.containsKey(relateKey)) {
            //相同日期时间应只能大于/小于, 不是同一天时只限制日期
            Calendar calendar = (Calendar) builder.dateValues.get(relateKey);
            if (calendar != null) {
                if (DateUtil.sameDay(instance, calendar)) {
                    if ("before".equals(relateMode)) {
                        // "before" caps the time, "after" sets its minimum.
                        timePickerDialog.setMaxTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    } else if ("after".equals(relateMode)) {
                        timePickerDialog.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    }
                }
            }
        }
        // Fixed limits apply only when they fall on the chosen day. instance still carries the
        // current time of day, so only the day is compared.
        if (before > 0L && DateUtil.sameDay(before, instance.getTimeInMillis())) {
            // For example, a before instant at 15:30:00 on the chosen day caps the time picker at
            // hour 15, minute 30, second 0 of that Calendar.
            Calendar limit = DateUtil.toCalendar(before);
            timePickerDialog.setMaxTime(limit.get(Calendar.HOUR_OF_DAY),limit.get(Calendar.MINUTE),limit.get(Calendar.SECOND));
        }
        if (after > 0L && DateUtil.sameDay(after, instance.getTimeInMillis())) {
            Calendar limit = DateUtil.toCalendar(after);
            timePickerDialog.setMinTime(limit.get(Calendar.HOUR_OF_DAY),limit.get(Calendar.MINUTE),limit.get(Calendar.SECOND));
        }
        // The chosen date travels into TimePickedListener, which combines it with the picked time
        // and stores the result.
        timePickerDialog.show(builder.activity.getSupportFragmentManager(), "TimePickerDialog");
    }
}

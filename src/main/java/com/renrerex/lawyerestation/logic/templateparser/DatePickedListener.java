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

/**
 * Date step of a date or datetime pick. "date" stores the value at once; other types open a time
 * picker bounded by the related field and the fixed limits.
 */
class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    final TemplateFormBuilder builder;
    final String type;
    final String format;
    final TextView textView;
    final JSONObject field;
    final String name;
    final String relateKey;
    final String relateMode;
    final long before;
    final long after;

    DatePickedListener(TemplateFormBuilder templateFormBuilder, String str, String str2, TextView textView2, JSONObject jSONObject, String str3, String str4, String str5, long j, long j2) {
        this.builder = templateFormBuilder;
        this.type = str;
        this.format = str2;
        this.textView = textView2;
        this.field = jSONObject;
        this.name = str3;
        this.relateKey = str4;
        this.relateMode = str5;
        this.before = j;
        this.after = j2;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        if ("date".equals(this.type)) {
            try {
                Calendar selected = Calendar.getInstance();
                // Noon avoids day shifts when later compared or converted around midnight.
                selected.set(year, month, day, 12, 0, 0);
                String str2 = format;
                if ("".equals(format)) {
                    str2 = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str2);
                String format2 = simpleDateFormat.format(Long.valueOf(selected.getTimeInMillis()));
                textView.setText(format2);
                textView.getPaint().setFlags(0);
                String str = format;
                if ("".equals(format)) {
                    str = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat valueDateFormat = new SimpleDateFormat(str);
                field.putOpt("value", valueDateFormat.format(Long.valueOf(selected.getTimeInMillis())));
                field.putOpt("display", format2);
                builder.dateValues.put(field.optString("key"), selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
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
            Calendar limit = DateUtil.toCalendar(before);
            timePickerDialog.setMaxTime(limit.get(Calendar.HOUR_OF_DAY),limit.get(Calendar.MINUTE),limit.get(Calendar.SECOND));
        }
        if (after > 0L && DateUtil.sameDay(after, instance.getTimeInMillis())) {
            Calendar limit = DateUtil.toCalendar(after);
            timePickerDialog.setMinTime(limit.get(Calendar.HOUR_OF_DAY),limit.get(Calendar.MINUTE),limit.get(Calendar.SECOND));
        }
        timePickerDialog.show(builder.activity.getSupportFragmentManager(), "TimePickerDialog");
    }
}

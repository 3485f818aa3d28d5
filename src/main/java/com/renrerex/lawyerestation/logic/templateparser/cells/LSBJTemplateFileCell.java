/*
 * Renders a template field whose value is picked from a dialog. bind fills the title and value
 * text from the field's JSON object and installs a FileCellClickListener. A pick writes "value"
 * and "display" back into that same object and updates the text. The OnTemplateCellListener lets
 * outside code re-render the cell by passing a new object, which re-runs bind.
 */
package com.renrerex.lawyerestation.logic.templateparser.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateCell;
import com.renrerex.lawyerestation.util.StringUtils;

import com.renrerex.lawyerestation.logic.templateparser.TemplateValueListener;

import org.json.JSONObject;

public class LSBJTemplateFileCell extends LSBJTemplateCell {
    public LSBJTemplateFileCell(Context context) {
        super(context);
    }

    public LSBJTemplateFileCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LSBJTemplateFileCell(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(final FragmentActivity activity, final String cellKey, final JSONObject object,
                     final TemplateValueListener listener) {
        TextView title = (TextView) findViewById(R.id.template_title);
        final TextView value = (TextView) findViewById(R.id.template_textview);
        final String titleString = object.optString("name");
        title.setText(titleString);
        // A required field's title gets " *" appended and that tail is coloured red: for "Name"
        // the text is "Name *" and the span covers indices 4 to 6.
        if (object.optInt("isRequired") == 1) {
            SpannableString spannableString = new SpannableString(titleString + " *");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),titleString.length(),spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannableString);
        }
        // A blank value shows the fixed prompt underlined; setFlags replaces all paint flags, and
        // the picker callback later resets them to 0.
        if (StringUtils.isBlank(object.optString("value"))) {
            value.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            value.setText("请选择");
        } else
            value.setText(object.optString("display"));

        setOnClickListener(new FileCellClickListener(this, object, value, listener, cellKey, activity));
        setOnTemplateCellListener(new OnTemplateCellListener() {
            @Override
            public void onValueChanged(JSONObject value) {
                // Rebinding reuses the activity, key and listener of the bind call that installed
                // this listener.
                bind(activity, cellKey, value, listener);
            }
        });
    }
}

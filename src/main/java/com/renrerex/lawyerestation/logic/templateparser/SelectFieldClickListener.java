package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.StringUtils;

import e.f_2;

import org.json.JSONObject;

/**
 * For multi-select fields that already have a value, asks whether to add or to clear; otherwise
 * opens the request dialog directly.
 */
class SelectFieldClickListener implements View.OnClickListener {
    final TemplateFormBuilder builder;
    final JSONObject field;
    final TextView textView;

    SelectFieldClickListener(TemplateFormBuilder builder, JSONObject field, TextView textView) {
        this.builder = builder;
        this.field = field;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        if(field.optInt("multiple")==1 && StringUtils.isNotBlank(field.optString("value"))){
            new f_2.d_2(builder.context).B(builder.context.getString(R.string.notice)).h("可以多选，是否继续添加").y("新增").r("删除已选择").t(new SelectFieldDialogListener(this)).z();
        }else {
            builder.showRequestDialog(this.field, this.textView);
        }
    }
}

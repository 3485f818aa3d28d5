/*
 * Handles clicks on an "input_select_page" cell. If the field allows multiple picks and already
 * holds a value, the user is first asked whether to add another pick or clear the current ones,
 * and SelectFieldDialogListener acts on the answer. Otherwise the click goes straight to the
 * builder's request dialog.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.StringUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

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
        // "multiple" is read with optInt, so a missing key counts as 0 and means single choice.
        if(field.optInt("multiple")==1 && StringUtils.isNotBlank(field.optString("value"))){
            new MaterialDialog.Builder(builder.context).title(builder.context.getString(R.string.notice)).content("可以多选，是否继续添加").positiveText("新增").negativeText("删除已选择").onAny(new SelectFieldDialogListener(this)).show();
        }else {
            builder.showRequestDialog(this.field, this.textView);
        }
    }
}

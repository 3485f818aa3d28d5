/*
 * Acts on the add-or-clear prompt from SelectFieldClickListener. The positive button opens the
 * builder's request dialog, which appends another pick. The negative button drops the field's
 * "value" and "display" and restores the underlined placeholder.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.graphics.Paint;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class SelectFieldDialogListener implements MaterialDialog.SingleButtonCallback {
    final SelectFieldClickListener outer;

    SelectFieldDialogListener(SelectFieldClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        if(DialogAction.POSITIVE==which) {
            outer.builder.showRequestDialog(outer.field, outer.textView);
        }else if(DialogAction.NEGATIVE==which) {
            // With both keys removed the field is blank again, so a required check at submit time
            // rejects it.
            outer.field.remove("value");
            outer.field.remove("display");
            outer.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            outer.textView.setText("请选择");
        }
    }
}

package com.renrerex.lawyerestation.logic.templateparser;

import android.graphics.Paint;

import e.b_2;
import e.f_2;

/**
 * Positive adds another entry through the request dialog; negative clears the stored selection and
 * resets the placeholder.
 */
class SelectFieldDialogListener implements f_2.k_2 {
    final SelectFieldClickListener outer;

    SelectFieldDialogListener(SelectFieldClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void onClick(f_2 dialog, b_2 which) {
        if(b_2.POSITIVE==which) {
            outer.builder.showRequestDialog(outer.field, outer.textView);
        }else if(b_2.NEGATIVE==which) {
            outer.field.remove("value");
            outer.field.remove("display");
            outer.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            outer.textView.setText("请选择");
        }
    }
}

/*
 * Stores the lawyers confirmed in LawyerPickerDialog on the field held by
 * LawyerPickerClickListener. The list goes under "value" as a JSON string and the supplied text
 * goes under "display", which is then shown without underline. Unlike the cause picker, it does
 * not notify the value listener.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.widget.LawyerPickerDialog;

import java.util.List;

class LawyerPickedListener implements LawyerPickerDialog.PickerListener {
    final LawyerPickerClickListener outer;

    LawyerPickedListener(LawyerPickerClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void onConfirm(List selectedLawyerList, String display) {
        try {
            this.outer.field.putOpt("value", GsonUtil.toJson(selectedLawyerList));
            this.outer.field.putOpt("display", display);
            this.outer.textView.setText(this.outer.field.optString("display"));
            this.outer.textView.getPaint().setFlags(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

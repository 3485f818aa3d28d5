/*
 * Receives the cause picked in the dialog that CaseCauseFieldClickListener opened. It stores the
 * cause map under "value" and the label under "display" on the shared field, shows the label
 * without underline, and then reports the field to the builder's value listener as both changed
 * and committed.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import com.renrerex.lawyerestation.widget.CaseCausePickerDialog;

import java.util.Map;

class CaseCauseSelectedListener implements CaseCausePickerDialog.CauseSelectedListener {
    final CaseCauseFieldClickListener outer;

    CaseCauseSelectedListener(CaseCauseFieldClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void onCauseSelected(Map causeMap, String s) {
        try {
            this.outer.field.putOpt("value", causeMap);
            this.outer.field.putOpt("display", s);
            this.outer.textView.setText(this.outer.field.optString("display"));
            this.outer.textView.getPaint().setFlags(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is called even when the JSON writes above threw, so it can be handed the
        // field in its previous state.
        if (this.outer.builder.valueListener != null) {
            this.outer.builder.valueListener.onValueChanged(this.outer.type, this.outer.field.optString("key"), this.outer.field);
            this.outer.builder.valueListener.onValueCommitted(this.outer.type, this.outer.field.optString("key"), this.outer.field);
        }
    }
}

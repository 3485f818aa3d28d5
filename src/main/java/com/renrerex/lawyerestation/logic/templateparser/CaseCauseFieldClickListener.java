/*
 * Opens the case-cause picker dialog when a form cell is clicked. It keeps the builder, the field
 * JSON and the value TextView so that a CaseCauseSelectedListener, created fresh on each click,
 * can write the chosen cause back into that field and view. The dialog is shown on the builder
 * activity's fragment manager and receives the field itself.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;
import android.widget.TextView;

import com.renrerex.lawyerestation.widget.CaseCausePickerDialog;

import org.json.JSONObject;

class CaseCauseFieldClickListener implements View.OnClickListener {
    final TemplateFormBuilder builder;
    final JSONObject field;
    final TextView textView;
    final String type;

    CaseCauseFieldClickListener(TemplateFormBuilder builder, JSONObject field, TextView textView, String str) {
        this.builder = builder;
        this.field = field;
        this.textView = textView;
        this.type = str;
    }

    @Override
    public void onClick(View view) {
        CaseCausePickerDialog caseCausePickerDialog = new CaseCausePickerDialog();
        caseCausePickerDialog.setCauseSelectedListener(new CaseCauseSelectedListener(this));
        caseCausePickerDialog.show(this.builder.activity.getSupportFragmentManager(), this.field);
    }
}

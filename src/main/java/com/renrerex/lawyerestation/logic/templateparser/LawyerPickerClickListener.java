/*
 * Opens a LawyerPickerDialog when an "input_select_lawyer" cell is clicked. The dialog receives
 * the field JSON, and a fresh LawyerPickedListener reads this object's field and textView back
 * once the user confirms. The dialog is shown on the builder activity's fragment manager.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;
import android.widget.TextView;

import com.renrerex.lawyerestation.widget.LawyerPickerDialog;

import org.json.JSONObject;

class LawyerPickerClickListener implements View.OnClickListener {
    final TemplateFormBuilder builder;
    final JSONObject field;
    final TextView textView;

    LawyerPickerClickListener(TemplateFormBuilder builder, JSONObject jSONObject, TextView textView) {
        this.builder = builder;
        this.field = jSONObject;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        LawyerPickerDialog lawyerPickerDialog = new LawyerPickerDialog();
        lawyerPickerDialog.setPickerListener(new LawyerPickedListener(this));
        lawyerPickerDialog.showDialog(builder.activity.getSupportFragmentManager(), this.field);
    }
}

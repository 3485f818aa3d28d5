/*
 * Opens a CustomerPickerDialog when a file cell is clicked. Each click builds a new dialog and
 * attaches a FileCellPickerCallback, which reads this listener's fields to store the pick in
 * object, update view and notify valueListener. It then shows the dialog for object.
 */
package com.renrerex.lawyerestation.logic.templateparser.cells;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.widget.CustomerPickerDialog;

import com.renrerex.lawyerestation.logic.templateparser.TemplateValueListener;

import org.json.JSONObject;

class FileCellClickListener implements View.OnClickListener {
    final LSBJTemplateFileCell cell;
    final JSONObject object;
    final TextView view;
    final TemplateValueListener valueListener;
    final String cellKey;
    final FragmentActivity activity;

    FileCellClickListener(LSBJTemplateFileCell cell, JSONObject object, TextView view, TemplateValueListener valueListener, String cellKey, FragmentActivity activity) {
        this.cell = cell;
        this.object = object;
        this.view = view;
        this.valueListener = valueListener;
        this.cellKey = cellKey;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CustomerPickerDialog custormerPickerDialog = new CustomerPickerDialog();
        custormerPickerDialog.setSelectionListener(new FileCellPickerCallback(this));
        // With a null object the dialog is built and given its callback but never shown, so the
        // click has no visible effect.
        if (this.object != null) {
            custormerPickerDialog.showDialog(this.activity.getSupportFragmentManager(), this.object);
        }
    }
}

package com.renrerex.lawyerestation.logic.templateparser.cells;

import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.widget.CustomerPickerDialog;

import java.util.List;

/**
 * Stores the picked entries in the cell's JSON object and notifies the value listener.
 */
class FileCellPickerCallback implements CustomerPickerDialog.SelectionCallback {
    /**
     * The callback reaches the cell's JSON, text view and listener only through this click
     * listener. Both must live in the same package.
     */
    final FileCellClickListener clickListener;

    FileCellPickerCallback(FileCellClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelectionChanged(List list, String str) {
        try {
            // The JSON entry is edited in place, so every holder of the same object sees the new
            // value. "value" keeps the full list as JSON, and "display" keeps only the text shown.
            this.clickListener.object.putOpt("value", GsonUtil.toJson(list));
            this.clickListener.object.putOpt("display", str);
            this.clickListener.view.setText(this.clickListener.object.optString("display"));
            // Clears the underline that marked the placeholder. Setting flags to 0 also drops any
            // other paint flags on this text view.
            this.clickListener.view.getPaint().setFlags(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners run even if storing the value failed above. onValueChanged always comes
        // before onValueCommitted.
        if (this.clickListener.valueListener != null) {
            this.clickListener.valueListener.onValueChanged(this.clickListener.cellKey, this.clickListener.object.optString("key"), this.clickListener.object);
            this.clickListener.valueListener.onValueCommitted(this.clickListener.cellKey, this.clickListener.object.optString("key"), this.clickListener.object);
        }
    }
}

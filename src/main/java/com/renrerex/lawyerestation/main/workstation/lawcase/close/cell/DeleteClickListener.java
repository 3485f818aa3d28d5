/*
 * Removes one attachment from an InputFileCell once the user confirms in the dialog, then redraws
 * the thumbnails and rewrites the cell's JSON "value" field from the entries that remain.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import com.renrerex.lawyerestation.util.GsonUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DeleteClickListener implements MaterialDialog.SingleButtonCallback {
    final InputFileCell cell;
    final int position;

    DeleteClickListener(InputFileCell cell, int position) {
        this.cell = cell;
        this.position = position;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        try {

            // Each list gets its own bounds check because the two lists are filled from different
            // sources; a position past the end of one list only skips that list.
            if (this.position < cell.valueItems.size())
                cell.valueItems.remove(this.position);
            if (this.position < cell.displayItems.size())
                cell.displayItems.remove(this.position);
            cell.refreshItems(cell.displayItems);


            cell.data.putOpt("value", GsonUtil.toJson(cell.valueItems));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import com.renrerex.lawyerestation.util.GsonUtil;

import e.b_2;
import e.f_2;

/**
 * Confirms a delete and removes the same index from both lists. The bounds checks skip a list
 * shorter than the index instead of throwing.
 */
class DeleteClickListener implements f_2.k_2 {
    final InputFileCell cell;
    final int position;

    DeleteClickListener(InputFileCell cell, int position) {
        this.cell = cell;
        this.position = position;
    }

    @Override
    public void onClick(f_2 dialog, b_2 which) {
        try {

            if (this.position < cell.valueItems.size())
                cell.valueItems.remove(this.position);
            if (this.position < cell.displayItems.size())
                cell.displayItems.remove(this.position);
            // The grid is redrawn before "value" is rewritten. This does not affect ordering,
            // because both steps read the already-updated lists.
            cell.refreshItems(cell.displayItems);


            cell.data.putOpt("value", GsonUtil.toJson(cell.valueItems));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

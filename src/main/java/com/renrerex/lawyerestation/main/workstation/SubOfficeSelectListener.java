/*
 * Positive-button callback of the switch-branch confirmation dialog. It keeps the office list and
 * the tapped index; on confirm it casts that element to SubLawOfficeVo and asks the fragment to
 * switch to it.
 */
package com.renrerex.lawyerestation.main.workstation;

import com.renrerex.lawyerestation.dto.SubLawOfficeVo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

class SubOfficeSelectListener implements MaterialDialog.SingleButtonCallback {

    final WorkStationFragment fragment;
    final List list;
    final int position;

    SubOfficeSelectListener(WorkStationFragment fragment, List list, int position) {
        this.fragment = fragment;
        this.list = list;
        this.position = position;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        fragment.switchToSubOffice((SubLawOfficeVo) list.get(position));
    }
}

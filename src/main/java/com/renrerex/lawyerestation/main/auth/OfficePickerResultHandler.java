/*
 * Passes the law office picked in the picker back into the login dialog, setting both its selected
 * office and its button label.
 */
package com.renrerex.lawyerestation.main.auth;

import com.renrerex.lawyerestation.dto.OfficeDetailVo;
import com.renrerex.lawyerestation.widget.LawOfficePickerDialog;

class OfficePickerResultHandler implements LawOfficePickerDialog.OfficeSelectListener {

    AuthOldSystemLoginDialog dialog;

    OfficePickerResultHandler(AuthOldSystemLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onOfficeSelected(OfficeDetailVo office) {
        // A null choice is ignored, so the earlier selection and label remain.
        if (office != null) {
            dialog.selectedOffice = office;
            dialog.officeButton.setText(office.getOfficeName());
        }
    }
}

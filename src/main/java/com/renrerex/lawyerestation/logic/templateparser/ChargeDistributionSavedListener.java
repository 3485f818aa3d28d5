/*
 * Takes the result of the charge-distribution dialog that
 * TemplateFormBuilder.showChargeDistributionDialog opens, and updates the field JSON and the
 * cell's label from it.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.widget.TextView;

import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog.ChargeDistributionDialogFragment;

import org.json.JSONObject;

/**
 * isChoose true marks the distribution as filled; both outcomes store the returned rows on
 * "chargeDistribution", which is what collection reads.
 */
class ChargeDistributionSavedListener implements ChargeDistributionDialogFragment.SubmitCallback {
    final TemplateFormBuilder builder;
    final JSONObject field;
    final TextView textView;

    ChargeDistributionSavedListener(TemplateFormBuilder builder, JSONObject field, TextView textView) {
        this.builder = builder;
        this.field = field;
        this.textView = textView;
    }

    @Override
    public void onResult(Object rows, boolean isChoose) {
        try {
            if (isChoose) {
                this.field.putOpt("display", "已经填写");
                this.textView.setText("已经填写");
            } else {
                // Cancelling resets the label to the "click to fill" prompt, but any earlier
                // "display" on the field is left as it was.
                this.textView.setText("点击填写");
            }
            // The rows are written in both cases, replacing the rows that buildCell prebuilt for
            // the field.
            this.field.putOpt("chargeDistribution", rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

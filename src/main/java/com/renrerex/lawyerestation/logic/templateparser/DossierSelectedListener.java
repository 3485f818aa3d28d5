/*
 * Receives the dossiers chosen in DossierSelectActivity and writes them into the template field.
 * TemplateFormBuilder.showDossierSelectDialog registers this callback on the hosting activity. The
 * selected list goes under "dossier", the JSON list is merged into the field's value object, and
 * the label changes to "already filled".
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.widget.TextView;

import com.renrerex.lawyerestation.main.workstation.lawcase.close.DossierSelectActivity;
import com.renrerex.lawyerestation.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DossierSelectedListener implements DossierSelectActivity.DossierResultCallback {
    final TemplateFormBuilder builder;
    final JSONObject field;
    final TextView textView;

    DossierSelectedListener(TemplateFormBuilder builder, JSONObject field, TextView textView) {
        this.builder = builder;
        this.field = field;
        this.textView = textView;
    }

    @Override
    public void onDossierSelected(List selectedList, String listJson) {
        try {
            // For input_section_dossier fields, collectFormFieldValues serialises this "dossier"
            // entry into the submitted map.
            this.field.putOpt("dossier", selectedList);
            if (StringUtils.isNotBlank(listJson)) {
                // This requires "value" to be a JSON object. Otherwise optJSONObject gives null,
                // the call throws into the catch, and the display and label are not updated.
                this.field.optJSONObject("value").putOpt("list", new JSONArray(listJson));
            }
            this.field.putOpt("display", "已经填写");
            this.textView.setText(this.field.optString("display"));
            this.textView.getPaint().setFlags(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

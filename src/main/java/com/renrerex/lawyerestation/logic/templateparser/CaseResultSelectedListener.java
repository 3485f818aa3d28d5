/*
 * Writes the outcome of a case-close flow back into a template field.
 * TemplateFormBuilder.notifyFieldChanged hands this object to the activity as its
 * CloseSubmitCallback. The field type decides how the map passed to onSelected is read:
 * "select_resultProcess" takes a CaseCloseFlowVo under "closeFlow", and both case-result types
 * take CaseDealResultVo entries. Each branch sets "value" and "display" and shows the display
 * without underline, and any other type is ignored. Unlike the other pick listeners, this one does
 * not notify the value listener.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.widget.TextView;


import com.renrerex.lawyerestation.dto.CaseCloseFlowVo;
import com.renrerex.lawyerestation.dto.CaseDealResultVo;
import com.renrerex.lawyerestation.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CaseResultSelectedListener implements CloseSubmitCallback {
    final TemplateFormBuilder builder;
    final String type;
    final JSONObject field;
    final TextView textView;

    CaseResultSelectedListener(TemplateFormBuilder builder, String type, JSONObject field, TextView textView) {
        this.builder = builder;
        this.type = type;
        this.field = field;
        this.textView = textView;
    }

    @Override
    public void onSelected(Map map) {
        if ("select_resultProcess".equals(this.type)) {
            try {
                // The model id is stored directly as the value, not as JSON. A missing "closeFlow"
                // entry throws inside the try and leaves the field unchanged.
                CaseCloseFlowVo caseCloseFlowVo = (CaseCloseFlowVo) map.get("closeFlow");
                this.field.putOpt("value", caseCloseFlowVo.getModelId());
                this.field.putOpt("display", caseCloseFlowVo.getModelName());
                this.textView.setText(this.field.optString("display"));
                this.textView.getPaint().setFlags(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("select_case_result".equals(this.type) || "select_case_result2".equals(this.type)) {
            try {
                CaseDealResultVo dealResultVo = (CaseDealResultVo) map.get("dealResult");
                CaseDealResultVo resolveResultVo = (CaseDealResultVo) map.get("dealResultResolve");
                // display is built by concatenation. A deal result named A with a resolve result
                // named B gives "A - B". With only B chosen the display is " - B", and with only A
                // it is "A".
                String display = "";
                HashMap value = new HashMap();
                if ("select_case_result".equals(this.type)) {
                    if (dealResultVo != null) {
                        value.put("resultId", dealResultVo.getId());
                        value.put("resultName", dealResultVo.getName());
                        display = display + dealResultVo.getName();
                    } else {
                        // A missing pick still writes empty id and name entries, so the stored
                        // JSON always carries all four keys for this type.
                        value.put("resultId", "");
                        value.put("resultName", "");
                    }
                    if (resolveResultVo != null) {
                        value.put("mediationTypeId", resolveResultVo.getId());
                        value.put("mediationTypeName", resolveResultVo.getName());
                        display = display + " - " + resolveResultVo.getName();
                    } else {
                        value.put("mediationTypeId", "");
                        value.put("mediationTypeName", "");
                    }
                } else if ("select_case_result2".equals(this.type)) {
                    if (dealResultVo != null) {
                        value.put("caseResultId", dealResultVo.getId());
                        value.put("caseResultName", dealResultVo.getName());
                        display = display + dealResultVo.getName();
                    } else {
                        value.put("caseResultId", "");
                        value.put("caseResultName", "");
                    }
                }
                // The map is stored as a JSON string. At submit time collectFormFieldValues parses
                // it back with GsonUtil.toMap and merges its entries flat into the submitted map.
                this.field.putOpt("value", GsonUtil.toJson(value));
                this.field.putOpt("display", display);
                this.textView.setText(this.field.optString("display"));
                this.textView.getPaint().setFlags(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.renrerex.lawyerestation.logic.templateparser;

import android.widget.TextView;


import com.renrerex.lawyerestation.dto.CaseCloseFlowVo;
import com.renrerex.lawyerestation.dto.CaseDealResultVo;
import com.renrerex.lawyerestation.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fills a field from the case-close screen. select_resultProcess stores the model id. The result
 * types store a JSON map with fixed keys, empty strings when a part is missing, and a display like
 * "name - mediation".
 */
class CaseResultSelectedListener implements CloseSubmitCallback {
    final TemplateFormBuilder builder;
    final String type;
    final JSONObject jSONObject;
    final TextView textView;

    CaseResultSelectedListener(TemplateFormBuilder templateFormBuilder, String str, JSONObject jSONObject2, TextView textView2) {
        this.builder = templateFormBuilder;
        this.type = str;
        this.jSONObject = jSONObject2;
        this.textView = textView2;
    }

    @Override
    public void onSelected(Map map) {
        if ("select_resultProcess".equals(this.type)) {
            try {
                // A missing closeFlow throws here and is only printed, leaving the field
                // unchanged.
                CaseCloseFlowVo caseCloseFlowVo = (CaseCloseFlowVo) map.get("closeFlow");
                this.jSONObject.putOpt("value", caseCloseFlowVo.getModelId());
                this.jSONObject.putOpt("display", caseCloseFlowVo.getModelName());
                this.textView.setText(this.jSONObject.optString("display"));
                this.textView.getPaint().setFlags(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("select_case_result".equals(this.type) || "select_case_result2".equals(this.type)) {
            try {
                CaseDealResultVo caseDealResultVo = (CaseDealResultVo) map.get("dealResult");
                CaseDealResultVo caseDealResultVo2 = (CaseDealResultVo) map.get("dealResultResolve");
                String str = "";
                HashMap hashMap = new HashMap();
                if ("select_case_result".equals(this.type)) {
                    if (caseDealResultVo != null) {
                        hashMap.put("resultId", caseDealResultVo.getId());
                        hashMap.put("resultName", caseDealResultVo.getName());
                        str = str + caseDealResultVo.getName();
                    } else {
                        hashMap.put("resultId", "");
                        hashMap.put("resultName", "");
                    }
                    if (caseDealResultVo2 != null) {
                        hashMap.put("mediationTypeId", caseDealResultVo2.getId());
                        hashMap.put("mediationTypeName", caseDealResultVo2.getName());
                        str = str + " - " + caseDealResultVo2.getName();
                    } else {
                        hashMap.put("mediationTypeId", "");
                        hashMap.put("mediationTypeName", "");
                    }
                } else if ("select_case_result2".equals(this.type)) {
                    if (caseDealResultVo != null) {
                        hashMap.put("caseResultId", caseDealResultVo.getId());
                        hashMap.put("caseResultName", caseDealResultVo.getName());
                        str = str + caseDealResultVo.getName();
                    } else {
                        hashMap.put("caseResultId", "");
                        hashMap.put("caseResultName", "");
                    }
                }
                this.jSONObject.putOpt("value", GsonUtil.toJson(hashMap));
                this.jSONObject.putOpt("display", str);
                this.textView.setText(this.jSONObject.optString("display"));
                this.textView.getPaint().setFlags(0);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}

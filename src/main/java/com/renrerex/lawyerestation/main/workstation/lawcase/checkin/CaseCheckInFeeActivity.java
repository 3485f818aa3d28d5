/*
 * Drives the fee step of a case intake or a case change: it loads a fee form template, keeps the
 * derived amounts current as fields change, checks remission with the server, and saves a draft or
 * submits. onCreate reads the earlier steps' data from the intent, installs a FormChangeListener
 * and loads the template, choosing the change or the intake endpoint by submitType. Edits pass
 * through applyReplace and then the fixed-amount recalculation. On intake only, reload-flagged
 * fields also post the current values for a remission check, whose reply can swap the remission
 * sections. Draft and submit merge submitData with the form values, share the requestInFlight
 * guard, and finish with RESULT_OK on success.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.CaseSubmitType;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.logic.templateparser.FormChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseCheckInFeeActivity extends LSBJTemplateActivity implements ResponseListener {

    private String caseId;
    private String caseTypeId;
    private String levelParam;
    private String lawyerList;
    /**
     * Values gathered by earlier steps; loadFeeTemplate reads it without a null check, so the
     * extra must be present. It is copied into each draft or submit map first, so a form value
     * with the same key overrides it.
     */
    private Map submitData;
    private String causeOfActionId;
    /**
     * Null is treated as a new intake; only SubmitChange selects the change endpoints and turns
     * off remission reloads.
     */
    private CaseSubmitType submitType;

    /**
     * Last fee value seen by recalculateFixedAmount; allocationJson is refreshed only when the fee
     * differs from it. Starting at 0.0 means the first nonzero fee triggers a refresh.
     */
    private double totalFee = 0.0;  //总收费金额
    /**
     * Last isReliefSlow value from the remission check, starting at 0. Sections are replaced only
     * when the server's value changes: 0 to 1 replaces them, and a repeated 1 does nothing.
     */
    private int reliefSlowFlag = 0;
    /**
     * Set only by saveDraft and submitFee, and cleared only by the draft and submit callbacks;
     * template and remission requests leave it alone.
     */
    private boolean requestInFlight = false;  // 保存/提交请求中，避免重复请求

    private void showExitConfirm() {
        // The positive button finishes without saving; the negative button only closes the dialog.
        new MaterialDialog.Builder(this)
                .title("取消收案")
                .content("返回后内容可能会丢失，是否返回")
                .positiveText("返回")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * 收费方式为风险代理时按风险类别重算委托费用；委托费用变化时刷新分配金额。
     */
    private void recalculateFixedAmount() {
        JSONObject fixedCell = this.getCellTag("fixedAmount");
        // Starts from the fixedAmount cell's current value, or 0.0 when the cell is missing, so it
        // is still compared with totalFee when the charge-type branch is skipped.
        double fixedAmount = fixedCell == null ? 0.0 : fixedCell.optDouble("value", 0.0);

        try {
            JSONObject chargeTypeCell = this.getCellTag("chargeTypeMsg");
            // chargeTypeMsg's select_value is parsed as a JSON map. A missing cell or a
            // chargeTypeId other than 338 skips the recalculation, and a missing key, bad JSON or
            // a non-numeric id throws into the ignored catch.
            if (chargeTypeCell != null && Integer.valueOf(((String) GsonUtil.toMap(chargeTypeCell.optString("select_value"))
                    .get("chargeTypeId")).toString()) == 338) {
                //如果是风险代理
                JSONObject riskTypeCell = this.getCellTag("riskCategory");
                // A missing riskCategory cell counts as risk id 0.
                int riskId = riskTypeCell == null ? 0 : Integer.valueOf(GsonUtil.toMap(riskTypeCell.optString("select_value")).get("riskCategoryId").toString());

                JSONObject subjectCell = this.getCellTag("subjectAmount");
                double subjectAmount = subjectCell == null ? 0.0 : subjectCell.optDouble("value", 0.0);

                JSONObject baseChargeCell = this.getCellTag("baseCharge");
                double baseCharge = baseChargeCell == null ? 0.0 : baseChargeCell.optDouble("value", 0.0);

                if (riskId == 0) {
                    JSONObject subjectRateCell = this.getCellTag("riskSubjectRate");
                    double subjectRate = subjectRateCell == null ? 0.0 : subjectRateCell.optDouble("value", 0.0);
                    // Example: subject amount 200000, rate 3 and base charge 1000 give 200000 * 3
                    // / 100 + 1000 = 7000.
                    fixedAmount = subjectAmount * subjectRate / 100 + baseCharge;
                } else if (riskId == 1 || riskId == 2) {
                    JSONObject winRateCell = this.getCellTag("riskWinRate");
                    double winRate = winRateCell == null ? 0.0 : winRateCell.optDouble("value", 0.0);
                    JSONObject predictWinRateCell = this.getCellTag("riskPredictWinRate");
                    double predictWinRate = predictWinRateCell == null ? 0.0 : predictWinRateCell.optDouble("value", 0.0);
                    // Example: win rate 50000, predicted rate 60 and base charge 1000 give 50000 *
                    // 60 / 100 + 1000 = 31000. Any other risk id keeps the cell's own value.
                    fixedAmount = winRate * predictWinRate / 100 + baseCharge;
                }

                Map map = new HashMap();
                // The cell gets a two-decimal string such as "7000.00", while the unrounded double
                // is what gets compared with totalFee below.
                map.put("value", String.format("%.2f", fixedAmount));
                this.updateCell("fixedAmount", map);
            }
        } catch (Exception ignored) {
        }
        try {
            // Also runs when the charge-type branch was skipped, so a hand-edited fixedAmount
            // still refreshes the allocation.
            if (this.totalFee != fixedAmount) {
                this.totalFee = fixedAmount;
                //更新总金额时刷新分配金额
                this.updateCell("allocationJson", null);
            }
        } catch (Exception ignored) {
        }
    }

    private void onFieldChanged(String fieldName, JSONObject jsonObject) {
        // 以下字段变化时重算委托费用
        List fieldLists = new ArrayList();
        // payType triggers a recalculation but not a remission reload, while isAid and
        // settingReliefSlow trigger only the reload.
        fieldLists.add("chargeTypeMsg");
        fieldLists.add("payType");
        fieldLists.add("subjectAmount");
        fieldLists.add("fixedAmount");
        fieldLists.add("baseCharge");
        fieldLists.add("riskCategory");
        fieldLists.add("riskSubjectRate");
        fieldLists.add("riskWinRate");
        fieldLists.add("riskPredictWinRate");
        if (fieldLists.contains(fieldName)) {
            this.recalculateFixedAmount();
        }
    }

    private String joinLevelOfTrialIds() {
        // Joins each levelOfTrialId in the levelParam JSON array with commas: ids "1" and "2" give
        // "1,2", and "[]" gives an empty string. Each id is cast to String, so the ids must be
        // JSON strings.
        if (levelParam == null) return null;
        StringBuffer sb = new StringBuffer();
        List infos = GsonUtil.toList(this.levelParam);
        for (int i = 0; i < infos.size(); i++) {
            Map temMap = (Map) infos.get(i);
            sb.append((String) temMap.get("levelOfTrialId"));
            if (i != infos.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    private void loadFeeTemplate() {
        LXProgressHUD.show(this.getSupportFragmentManager());

        // submitData's levelOfTrial holds a JSON object string; when it is absent or blank, the id
        // and name are sent as empty strings.
        String levelOfTrialStr = this.submitData.get("levelOfTrial") == null ? "" : this.submitData.get("levelOfTrial").toString();

        String levelOfTrialId = "";
        String levelOfTrialName = "";
        if (StringUtils.isNotBlank(levelOfTrialStr)) {
            Map levelOfTrialMap = GsonUtil.toMap(levelOfTrialStr);
            levelOfTrialId = (String) levelOfTrialMap.get("levelOfTrialId");
            levelOfTrialName = (String) levelOfTrialMap.get("levelOfTrialName");
        }

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);

        // The two template endpoints are answered under different request types: intake gets draft
        // and submit actions, and change gets submit only.
        if (this.submitType != null && this.submitType.equals(CaseSubmitType.SubmitChange)) {
            api.changeCaseChargeTemplate(this.caseTypeId, this.lawyerList, levelOfTrialId, levelOfTrialName, this.caseId, this.causeOfActionId);
        } else {
            api.loadCaseCheckInFee(this.caseTypeId, this.lawyerList, levelOfTrialId, levelOfTrialName, this.caseId, this.causeOfActionId);
        }
    }

    private void requestChargeTemplate() {
        // collectValues(false) may return null; the remission check is then skipped.
        HashMap values = this.collectValues(false);
        if (values == null)
            return;

        LXProgressHUD.show(this.getSupportFragmentManager());

        Map map = new HashMap();
        String temString = this.joinLevelOfTrialIds();
        if (temString != null)
            map.put("levelOfTrialIds", temString);
        // The form values are added after levelOfTrialIds, so a form field with that name would
        // replace the joined ids.
        map.putAll(values);

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.checkCaseRemission(map);
    }

    private void onFieldChangedReload(String fieldName, JSONObject jsonObject) {
        // Change requests never trigger the remission check.
        if (this.submitType != null && this.submitType.equals(CaseSubmitType.SubmitChange)) return;

        List fieldLists = new ArrayList();
        fieldLists.add("isAid");
        fieldLists.add("chargeTypeMsg");
        fieldLists.add("settingReliefSlow");
        fieldLists.add("subjectAmount");
        fieldLists.add("fixedAmount");
        fieldLists.add("baseCharge");
        fieldLists.add("riskCategory");
        fieldLists.add("riskSubjectRate");
        fieldLists.add("riskWinRate");
        fieldLists.add("riskPredictWinRate");

        if (fieldLists.contains(fieldName)) {
            this.requestChargeTemplate();
        }
    }

    private void saveDraft() {
        if (this.requestInFlight) return;

        Map map = new HashMap();
        map.putAll(this.submitData);

        // The draft uses collectValues(false), while submit uses getValues; a null from either
        // aborts before the guard is set, so nothing stays locked.
        HashMap values = this.collectValues(false);
        if (values == null)
            return;
        map.putAll(values);

        LXProgressHUD.show(this.getSupportFragmentManager());
        this.requestInFlight = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.saveCaseDraft(map);
    }

    private void submitFee() {
        if (this.requestInFlight) return;

        Map map = new HashMap();
        map.putAll(this.submitData);

        HashMap values = this.getValues();
        if (values == null)
            return;
        map.putAll(values);

        LXProgressHUD.show(this.getSupportFragmentManager());
        this.requestInFlight = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);

        if (this.submitType != null && this.submitType.equals(CaseSubmitType.SubmitChange)) {
            api.submitCaseChange(map);
        } else {
            api.submitCaseCheckIn(map);
        }
    }

    @Override
    protected void applyReplace(String fieldName, JSONObject jsonObject) {
        // The inherited replace runs first; the extra rule below applies only when the rate is
        // positive and no subjectAmount cell exists.
        super.applyReplace(fieldName, jsonObject);

        //改变标的额计提比例时，若没有标的额，自动选中按标的额
        if ("riskSubjectRate".equals(fieldName)) {
            double riskSubjectRate = jsonObject.optDouble("value", 0.0d);
            JSONObject subjectJo = this.getCellTag("subjectAmount");
            if (riskSubjectRate > 0 && subjectJo == null) {
                Map map = new HashMap();
                map.put("select_value", "1");
                map.put("display", "按标的额");
                this.updateCell("isSubjectAmountValue", map);
            }
        }
    }

    protected void bindViews() {
        this.listView = (LinearListView) this.findViewById(R.id.lv_fee);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_case_checkin_fee);

        this.setTitleText(null, "填写费用");
        // The on-screen back button and the hardware back key both go through the same
        // confirmation.
        this.setBackButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        });

        this.caseId = this.getIntent().getStringExtra("caseId");
        this.caseTypeId = this.getIntent().getStringExtra("caseTypeId");
        this.levelParam = this.getIntent().getStringExtra("levelParam");
        this.lawyerList = this.getIntent().getStringExtra("lawyerList");
        this.submitData = (Map) this.getIntent().getSerializableExtra("submitData");
        this.causeOfActionId = this.getIntent().getStringExtra("causeOfActionId");
        this.submitType = (CaseSubmitType) this.getIntent().getSerializableExtra("caseSubmitType");

        // onChanged runs applyReplace before the fee recalculation, and onChangedReload leads to
        // the remission request.
        this.setCheckRule(new FormChangeListener() {
            @Override
            public void onChanged(String s, String fieldName, JSONObject jsonObject) {
                CaseCheckInFeeActivity.this.applyReplace(fieldName, jsonObject);
                CaseCheckInFeeActivity.this.onFieldChanged(fieldName, jsonObject);
            }

            @Override
            public void onChangedReload(String s, String fieldName, JSONObject jsonObject) {
                CaseCheckInFeeActivity.this.onFieldChangedReload(fieldName, jsonObject);
            }

            @Override
            public Object onCustomCheck(String s, String fieldName, JSONObject jsonObject) {
                // For the charge-rate section, this returns false after a toast when the fee is
                // zero or less, and otherwise returns the fee as a number. A missing fixedAmount
                // cell falls through to the inherited check.
                if ("input_section_charge_rate".equals(s)) {
                    JSONObject fixedJson = CaseCheckInFeeActivity.this.getCellTag("fixedAmount");
                    if (fixedJson != null) {
                        double fee = fixedJson.optDouble("value", 0);
                        if (fee <= 0) {
                            ToastUtils.showToast(CaseCheckInFeeActivity.this, "请先确定委托费用再分配");
                            return false;
                        } else
                            return fee;
                    }
                }
                return super.onCustomCheck(s, fieldName, jsonObject);
            }
        });

        this.bindViews();

        this.loadFeeTemplate();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed to show the confirmation; other keys return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return false;
    }

    @Override
    public void requestFail(BaseRequest request, String errMsg, int totalNum) {
        // A failed remission check only dismisses the HUD, with no toast.
        if (request.requestType == RequestType.Request_Case_IsRemission) {
            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_CheckInSubmit || request.requestType == RequestType.Request_Case_ChangeSubmit || request.requestType == RequestType.Request_Case_CheckInDraft) {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(this, errMsg);
            this.requestInFlight = false;
        } else {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(this, errMsg);
        }
    }

    @Override
    public void requestSuccess(BaseRequest request, String result) {
        if (request.requestType == RequestType.Request_Case_CheckInFee) {
            try {
                // The draft action is added before submit, so it is listed first.
                ArrayList<ActionItem> actions = new ArrayList<>();

                ActionItem submitActionItem = new ActionItem(this.getString(R.string.string_submit),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFee();
                            }
                        });

                ActionItem draftItem = new ActionItem("存为草稿", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDraft();
                    }
                });
                actions.add(draftItem);
                actions.add(submitActionItem);

                JSONArray objArray = new JSONArray(result);
                this.setData(objArray, actions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_ChangeFeeTemplate) {
            try {
                ArrayList<ActionItem> actions = new ArrayList<>();
                actions.add(new ActionItem(this.getString(R.string.string_submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitFee();
                    }
                }));

                JSONArray objArray = new JSONArray(result);
                this.setData(objArray, actions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_IsRemission) {
            try {
                JSONObject resultJo = new JSONObject(result);
                // optInt yields 0 when the key is missing, which counts as a change only if the
                // flag was 1.
                int isReliefSlow = resultJo.optInt("isReliefSlow");
                if (this.reliefSlowFlag != isReliefSlow) {
                    this.reliefSlowFlag = isReliefSlow;
                    String reliefSlowTemplate = resultJo.optString("reliefSlowTemplate");

                    // An empty template still updates the flag but leaves the current sections in
                    // place.
                    if (StringUtils.isNotEmpty(reliefSlowTemplate)) {
                        // Old remission sections are removed before the new ones are appended, so
                        // repeated checks do not stack duplicates.
                        this.removeSectionsWithKey("moduleRemission");

                        JSONArray objArray = new JSONArray(reliefSlowTemplate);
                        this.appendSections(objArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_CheckInDraft) {
            ToastUtils.showToast(this, "保存成功");
            LXProgressHUD.dismiss();
            this.requestInFlight = false;
            // Draft, intake submit and change submit all close with RESULT_OK after clearing the
            // guard.
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else if (request.requestType == RequestType.Request_Case_CheckInSubmit) {
            ToastUtils.showToast(this, "提交成功");
            LXProgressHUD.dismiss();
            this.requestInFlight = false;
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else if (request.requestType == RequestType.Request_Case_ChangeSubmit) {
            ToastUtils.showToast(this, "成功提交变更审批");
            LXProgressHUD.dismiss();
            this.requestInFlight = false;
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

}

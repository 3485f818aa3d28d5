/*
 * Loads a check-in form template from the server, using the ids, level list and pre-select JSON in
 * the intent, and keeps derived cells in step as the user edits. onCreate requests the template at
 * once; for a change submission (caseSubmitType SubmitChange) it also calls
 * loadCaseConflictParams. Every LawyerApi reply arrives in requestSuccess or requestFail, which
 * branch on the request type. A template reply fills the form and adds the action buttons: save as
 * draft (not for changes) and next, which collects the values and opens the fee screen under
 * requestCode. A saved draft, or RESULT_OK from the fee screen, closes this screen with RESULT_OK.
 * Both the back button and the back key ask before leaving.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.CaseSubmitType;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.ReviewConflictDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.renrerex.lawyerestation.logic.templateparser.FormChangeListener;
import com.renrerex.lawyerestation.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写数据的模板页面
 */
public class CaseCheckInSubmitActivity extends LSBJTemplateActivity implements ResponseListener {
    /**
     * These four intent extras go into the template request. caseTypeId, levelParam and caseId are
     * also forwarded to the fee screen.
     */
    private String caseId;
    private String caseTypeId;
    private String levelParam;
    private String preSelectData;
    /**
     * Same code for the fee screen, so onActivityResult matches only that screen.
     */
    private int requestCode = 9090;
    /**
     * Null when the extra is absent. SubmitChange.equals(null) is false, so that case is treated
     * as a new check-in everywhere.
     */
    private CaseSubmitType caseSubmitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casecheckinform);

        caseId = getIntent().getStringExtra("caseId");
        caseTypeId = getIntent().getStringExtra("caseTypeId");
        levelParam = getIntent().getStringExtra("levelParam");
        preSelectData = getIntent().getStringExtra("preSelectData");
        caseSubmitType = (CaseSubmitType)getIntent().getSerializableExtra("caseSubmitType");

        setTitleText(null, (CaseSubmitType.SubmitChange.equals(caseSubmitType) ? "案件变更" : "申请收案-填写案情"));
        setBackButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });

        // Picking a customer starts a conflict check. Every change, including that one, then
        // reruns the replacement rules.
        setCheckRule(new FormChangeListener() {
            @Override
            public void onFormChanged(String view_tag, String collect_field, JSONObject view_tagObj) {

                if ("input_select_customer".equals(view_tag)) {
                    fillBailorList(view_tagObj);
                }

                // 变更可能会引起字段替换规则的重新应用，所以进行应用
                applyReplace(collect_field, view_tagObj);
            }
        });

        bindListView();

        // The progress overlay shown here is dismissed by the template branch of requestSuccess or
        // by requestFail.
        submitCheckIn();

        if (CaseSubmitType.SubmitChange.equals(caseSubmitType)) {
            requestCheckInForm();
        }
    }

    @Override
    protected void applyReplace(String key, JSONObject tag)
    {
        // The base class rules run first; the rules below only add derived cells on top.
        super.applyReplace(key, tag);

        // The key is the whole collect_field string of the cause-of-action cell, so it must match
        // exactly.
        if ("causeOfActionId,causeOfActionName".equals(key))
        {
            // 替换案件摘要
                // 由案由内容替换案件摘要
                    // 1、如果没有填写案件摘要
                    //    2、且填写了案由
                JSONObject cellTag = getCellTag("digest");
                // With no digest cell in the template, nothing is derived.
                if (cellTag == null)
                    return;

                String digest = cellTag.optString("value");
                // The digest is filled only while it is empty, so anything the user typed is never
                // overwritten.
                if ("".equals(digest))
                {
                    Object causeOfAction = tag.opt("value");
                    if (causeOfAction != null)
                    {
                        // Only a map value carries causeOfActionName; a value of any other type
                        // leaves the digest alone.
                        if (causeOfAction instanceof Map)
                        {
                            String causeOfActionName = (String)((Map)causeOfAction).get("causeOfActionName");

                            Map changeValue = new HashMap();
                            changeValue.put("value", causeOfActionName);
                            updateCell("digest", changeValue);
                        }
                    }
                }
        }
        else if ("identityJson".equals(key))
        {
                // 根据所选身份，将委托人、对方委托人的名称填入A当事人、B当事人
                Object identity = tag.opt("value");
                if (!(identity instanceof Map))
                    return;

                Map identityValue = (Map)identity;
                Object identityJsonStr = identityValue.get("identityJson");
                // The identityJson entry is itself a JSON string that has to be parsed again to
                // reach identityName.
                Map identityMap = GsonUtil.toMap(identityJsonStr.toString());
                if (identityMap == null)
                    return;

                JSONObject bailorTagObject = getCellTag("bailorJson"); // 委托人
                JSONObject subBailorTagObject = getCellTag("adversaryJson"); //对方委托人

                // A missing cell counts as empty, and its side's name string stays "".
                String bailorJsonStr = "";
                if (bailorTagObject != null) {
                    bailorJsonStr = bailorTagObject.optString("value");
                }

                String adversaryJsonStr = "";
                if (subBailorTagObject != null) {
                    adversaryJsonStr = subBailorTagObject.optString("value");
                }

                StringBuffer bailorNameStr = new StringBuffer();
                StringBuffer subBailorNameStr = new StringBuffer();
                // Names are comma-joined in list order. Two clients named "A" and "B" give "A,B",
                // and one gives just "A".
                if (!"".equals(bailorJsonStr))
                {
                    List bailorListJson = GsonUtil.toList(bailorJsonStr);
                    for (int j = 0; j < bailorListJson.size(); j++)
                    {
                        Map bailorJson = (Map) bailorListJson.get(j);
                        bailorNameStr.append(bailorJson.get("bailorName").toString());
                        if (j < bailorListJson.size() - 1)
                            bailorNameStr.append(",");
                    }
                }
                if (!"".equals(adversaryJsonStr))
                {
                    List adversaryListJson = GsonUtil.toList(adversaryJsonStr);
                    for (int j = 0; j < adversaryListJson.size(); j++)
                    {
                        Map bailorJson = (Map) adversaryListJson.get(j);
                        subBailorNameStr.append(bailorJson.get("bailorName").toString());
                        if (j < adversaryListJson.size() - 1)
                            subBailorNameStr.append(",");
                    }
                }

                // 根据标签，填入客户名称到A当事人、B当事人
                String identityName = (String) identityMap.get("identityName");
                if (identityName != null)
                {
                    // Trimming lets a padded identity name still match the lists below.
                    identityName = identityName.trim();
                }

                // Party A is the plaintiff side and party B the defendant side. For an identity in
                // the first list, partiesTwo gets the opposing names, and partiesOne gets the
                // client names unless the identity is also in the second list, in which case
                // partiesOne is left as it was. For an identity in the third list, the sides swap.
                // Any other identity, or a null one, changes neither cell.
                List<String> autoInputBailorIdentityList = Arrays.asList("犯罪嫌疑人,被告人,被害人,上诉人,原告,原审上诉人,申请执行人,原审原告,申诉人,申请人,再审申请人,反诉原告".split(","));
                List<String> asBCustomerIdentityList = Arrays.asList("犯罪嫌疑人,被告人,被害人".split(","));

                // 此处令A当事人=原告一方，B当事人=被告一方
                if (autoInputBailorIdentityList.contains(identityName))
                {
                    // 委托人作为A当事人
                    if (!asBCustomerIdentityList.contains(identityName))
                    {
                        Map partiesOne = new HashMap();
                        partiesOne.put("value", bailorNameStr.toString());
                        updateCell("partiesOne", partiesOne);
                    }

                    Map partiesTwo = new HashMap();
                    partiesTwo.put("value", subBailorNameStr.toString());
                    updateCell("partiesTwo", partiesTwo);
                }
                else if (Arrays.asList("第三人,被告,被上诉人,原审被上诉人,被申请执行人,原审被告,被申诉人,被申请人,再审被申请人,反诉被告".split(",")).contains(identityName))
                {
                    Map partiesOne = new HashMap();
                    partiesOne.put("value", subBailorNameStr.toString());
                    updateCell("partiesOne", partiesOne);

                    Map partiesTwo = new HashMap();
                    partiesTwo.put("value", bailorNameStr.toString());
                    updateCell("partiesTwo", partiesTwo);
                }
        }
        else if ("levelOfTrial,region".contains(key))
        {
            // 根据审级，填写部门程序类型
            //        1、如果选择了审级[侦查]
            //        2、则填写部门程序类型为[公安局]
            JSONObject bailorTagObject = getCellTag("levelOfTrial");
            if (bailorTagObject == null)
                return;

            // select_value holds a JSON string, so it is parsed to a map to read the level name.
            String levelOfTrialSelectedValue = bailorTagObject.optString("select_value");
            if ("".equals(levelOfTrialSelectedValue))
                return;

            Map valueMap = GsonUtil.toMap(levelOfTrialSelectedValue);
            String levelOfTrialName = (String)valueMap.get("levelOfTrialName");
            if ("侦查".equals(levelOfTrialName))
            {
                Map selectedValue = new HashMap<String, String>();
                // typeJson is given both the stored JSON (typeId and typeName) and the text to
                // display.
                selectedValue.put("select_value", "{\"typeId\":\"1\",\"typeName\":\"公安局\"}");
                selectedValue.put("display", "公安局");

                updateCell("typeJson", selectedValue);
            }
            else if ("审查起诉".equals(levelOfTrialName))
            {
                Map selectedValue = new HashMap<String, String>();
                selectedValue.put("select_value", "{\"typeId\":\"2\",\"typeName\":\"检察院\"}");
                selectedValue.put("display", "检察院");

                updateCell("typeJson", selectedValue);
            }
            else if ("levelOfTrial".equals(key))
            {
                Map selectedValue = new HashMap<String, String>();
                selectedValue.put("select_value", "{\"typeId\":\"3\",\"typeName\":\"法院\"}");
                selectedValue.put("display", "法院");

                updateCell("typeJson", selectedValue);
            }
        }
    }

    /**
     * The form views are bound to listView before the template request goes out.
     */
    protected void bindListView()
    {
        // 绑定模板视图
        listView = (LinearListView) findViewById(R.id.listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fee screen that finishes with RESULT_OK closes this screen as well, so the whole
        // check-in chain unwinds.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Confirming finishes without setting a result. The pre-select screen reacts only to
     * RESULT_OK, so it stays open.
     */
    private void showCancelDialog() {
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed so it goes through the same confirmation; other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    /**
     * Each selected customer entry gets "name" and "customerType", copied from bailorName and
     * customerTypeId, and the list is sent for a conflict check. An empty value or empty list
     * sends nothing.
     */
    private void fillBailorList(JSONObject view_tag) {
        // 切换客户信息之后，需要对业务流程中的利益冲突进行处理
        String selectTypeValue = view_tag.optString("value");
        if (StringUtils.isNotEmpty(selectTypeValue)) {
            List list = GsonUtil.toList(selectTypeValue);
            if (list.size() == 0)
                return;

            List bailorInfoList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map bailorInfo = (Map) list.get(i);

                // The parsed maps themselves are changed, so each entry keeps its original keys
                // alongside the new ones.
                bailorInfo.put("name", (String) bailorInfo.get("bailorName"));
                bailorInfo.put("customerType", (String) bailorInfo.get("customerTypeId"));
                bailorInfoList.add(bailorInfo);
            }

            // 执行利益冲突判断
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.checkCaseConflict(GsonUtil.toJson(bailorInfoList));
        }
    }

    private void requestCheckInForm() {
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        // The reply goes through the conflict-parameter branch of requestSuccess, which then
        // requests a review conflict check.
        api.loadCaseConflictParams(caseId);
    }

    private void submitCheckIn() {

        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseCheckInTemplate(caseTypeId, levelParam, caseId, preSelectData);
    }

    private void saveDraft() {
        // When collectValues returns null, nothing is sent and no progress overlay is shown.
        HashMap map = collectValues(false);
        if (map == null)
            return;

        LXProgressHUD.show(getSupportFragmentManager());

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.saveCaseDraft(map);
    }

    private void openFeeActivity() {
        // 以“律师Id-律师角色Id”为键，收集委托律师
        final Map lawyerList = new HashMap();
        removeCell("input_select_lawyer");
        setCellChangeListener(new TemplateFormBuilder.FieldChangeListener() {
            @Override
            public void onFieldChanged(String view_tag, JSONObject data_tag) {
                // Only fields flagged commission 1 contribute lawyers; a blank value adds none.
                if (data_tag.optInt("commission") == 1) {
                    String value = data_tag.optString("value");
                    if (StringUtils.isNotBlank(value)) {
                        List valueList = GsonUtil.toList(value);
                        for (Object item : valueList) {
                            Map map = (Map) item;
                            lawyerList.put(String.format("%s-%s", map.get("lawyerId"), map.get("lawyerRoleId")), map);
                        }
                    }
                }
            }
        });

        // A null result stops here, so the fee screen is not opened.
        HashMap submitData = getValues();

        if (submitData == null)
            return;

        LogUtil.log(GsonUtil.toJson(submitData));

        Intent intent = new Intent(this, CaseCheckInFeeActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("submitData", submitData);
        args.putString("lawyerList", GsonUtil.toJson(lawyerList.values()));
        args.putString("caseTypeId", caseTypeId);
        args.putString("levelParam", levelParam);
        args.putString("caseId", caseId);

        // causeOfActionId is forwarded only when the collected values contain it.
        if (submitData.containsKey("causeOfActionId")) {
            args.putString(
                    "causeOfActionId",
                    submitData.get("causeOfActionId").toString()
            );
        }

        // Forwarded as is, and may be null for a new check-in.
        args.putSerializable("caseSubmitType", caseSubmitType); // 变更类型
        intent.putExtras(args);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String errorMsg, int code) {
        // 利益冲突相关的请求失败时不提示
        if ((baseRequest.requestType != RequestType.Request_Case_ConflictOfInterest) &&
                (baseRequest.requestType != RequestType.Request_Case_ConflictParam) &&
                (baseRequest.requestType != RequestType.Request_Review_ConflictOfInterest)
                ) {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(this, errorMsg);
        }
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String object) {
        if (baseRequest.requestType == RequestType.Request_Case_CheckIn) {
            try {
                // The template reply is a JSON array. If parsing throws, the form stays empty but
                // the overlay is still dismissed below.
                JSONArray object1 = new JSONArray(object);
                ArrayList<ActionItem> actionItems = new ArrayList<>();

                // 针对变更的收案，不存在存为草稿
                if (!CaseSubmitType.SubmitChange.equals(caseSubmitType)) {
                    ActionItem draftSubmit = new ActionItem("存为草稿", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDraft();
                        }
                    });
                    actionItems.add(draftSubmit);
                }
                ActionItem nextItem = new ActionItem(
                        this.getString(R.string.common_next),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeeActivity();
                    }
                });
                actionItems.add(nextItem);
                setData(object1, actionItems);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        } else if (baseRequest.requestType == RequestType.Request_Case_CheckInDraft) {
            ToastUtils.showToast(this, "保存成功");
            LXProgressHUD.dismiss();
            // RESULT_OK after a saved draft also makes the pre-select screen close.
            setResult(RESULT_OK);
            finish();
        } else if (baseRequest.requestType == RequestType.Request_Case_ConflictOfInterest) {
            try {
                final JSONObject resultStr = new JSONObject(object);

                // A dialog appears only when isConflict is 1. Its positive button shows the
                // "content" string, parsed as a JSON array of sections.
                if (resultStr.optInt("isConflict") == 1)
                {
                    new MaterialDialog.Builder(this)
                            .title("提示")
                            .content(resultStr.optString("text"))
                            .positiveText("查看")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    try {
                                        new LSBJCommonTemplateDialogFragment().showWithSections(getSupportFragmentManager(), "利益冲突检查", new JSONArray(resultStr.optString("content")));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .negativeText("取消")
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseRequest.requestType == RequestType.Request_Case_ConflictParam) {
            try {
                JSONObject resultStr = new JSONObject(object);
                String confilctParamJSONArray = resultStr.optString("confilctParam");
                String infoId = resultStr.optString("infoId");
                // A missing or empty conflict parameter ends the chain without a review check.
                if (confilctParamJSONArray == null || "".equals(confilctParamJSONArray))
                    return;

                // 请求利益冲突检查
                LawyerApi api = new LawyerApi(this);
                api.setListener(this);
                api.checkReviewConflict(confilctParamJSONArray, infoId);
            } catch (Exception e) {

            }
        } else if (baseRequest.requestType == RequestType.Request_Review_ConflictOfInterest) {
            // 展示利益冲突审查结果
            try {
                // The review reply is a JSON array, handed whole to the conflict dialog.
                JSONArray resultStr = new JSONArray(object);
                ReviewConflictDialog reviewConflictDialog = new ReviewConflictDialog();
                reviewConflictDialog.showConflicts(
                        this.getSupportFragmentManager(),
                        resultStr
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

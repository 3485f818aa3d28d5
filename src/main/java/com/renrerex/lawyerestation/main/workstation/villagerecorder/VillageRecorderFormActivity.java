/*
 * Loads a server-defined work report form, renders it through the parent template activity with
 * one submit action, checks the service time span, and then posts the entered values. onCreate
 * reads the intent extras and requests the template. requestSuccess renders the template, or
 * finishes after a successful submit. The submitting flag is shared by submitAction, submitForm
 * and both callbacks to block a second submit while one is in flight.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.DateUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageSignContentVo;
import com.renrerex.lawyerestation.dto.VillageSignVo;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.VillageWorksActivity;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VillageRecorderFormActivity extends LSBJTemplateActivity implements ResponseListener {
    /**
     * Replaced in onCreate by the intent extra, which may be null; the check in requestSuccess
     * puts the literal first, so null just takes the navigation branch.
     */
    private String redirectType = "";

    protected void initViews() {
        listView = (LinearListView) findViewById(R.id.list_view);
    }

    /**
     * At most one of these two decides which template request is made.
     */
    private VillageSignVo sign;
    private VillageSignContentVo signContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_form);

        signContent = (VillageSignContentVo) getIntent().getSerializableExtra("signContent");
        sign = (VillageSignVo) getIntent().getSerializableExtra("sign");
        redirectType = getIntent().getStringExtra("redirectType");
        setTitleText(null, "工作事项填报");
        showBackButton(null);
        initViews();
        requestWorkFormTemplate();
    }

    private void requestWorkFormTemplate() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        // If both extras are present, sign wins; with neither, both ids are sent empty.
        if (sign != null) {/** 新建  应该根据签到的id来请求*/
            api.loadReportTable("", sign.getId());
        } else if (signContent != null){/** 编辑  应该根据content的id来请求*/
            api.loadReportTable(signContent.getId(), "");
        }else{
            api.loadReportTable("", "");
        }
    }
    /**
     * Set in submitForm and cleared only by the submit request's success or failure; a failed
     * template load leaves it unchanged.
     */
    private boolean submitting = false;
    @Override
    public void requestFail(BaseRequest request, String response, int requestId) {
        // The progress HUD may have been shown by either request, so it is dismissed here whatever
        // the request type.
        if (request.requestType == RequestType.Request_Village_SubmitWorkForm) {
            submitting = false;
        }
        ToastUtils.showToast(this, response);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        if (request.requestType == RequestType.Request_Village_WorkFormTemplate) {
            try {
                // The rendered form gets exactly one action, submit, which calls submitAction with
                // a null view.
                List<ActionItem> actionItems = new ArrayList();
                actionItems.add(new ActionItem(getString(R.string.submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAction(null);
                    }
                }));
                setData(new JSONArray(response), actionItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Village_SubmitWorkForm) {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(this, "提交成功");
            submitting = false;
            // When opened for a result, the caller gets RESULT_OK. Otherwise CLEAR_TOP reuses an
            // existing VillageWorksActivity and removes the activities above it.
            if ("forActivityResult".equals(redirectType)) {
                setResult(RESULT_OK);
            } else {
                Intent intent = new Intent(this, VillageWorksActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            finish();
        }
    }



    public void submitAction(View view) {
        if (submitting) {/** 提交中，忽略重复点击*/
            return;
        }
        final HashMap values = getValues();
        // A null result from getValues ends the submit without a message or request.
        if (values == null) {
            return;
        }
        // The duration checks run only when both time keys exist. Otherwise the values go straight
        // to submitForm.
        if (values.containsKey("serviceStartTime") && values.containsKey("serviceEndTime")) {
            Date startTime = DateUtil.parse(values.get("serviceStartTime").toString(), "yyyy-MM-dd HH:mm:ss");
            Date endTime = DateUtil.parse(values.get("serviceEndTime").toString(), "yyyy-MM-dd HH:mm:ss");
            // Example: 09:00:00 to 13:30:00 gives cha = 16,200,000 ms. That is above 10,800,000 (3
            // h) and below 28,800,000 (8 h), so the confirmation dialog is shown.
            long cha = endTime.getTime() - startTime.getTime();
            if (cha > 8 * 3600 * 1000) {
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("您选择的服务时间段超过8小时，不符合要求，请修改重新提交！")
                        .positiveText("确认")
                        .onPositive(null)
                        .show();
                // Over 8 hours the dialog has no submit path, so the user must edit the times.
                return;
            }
            /** 若超过3小时 弹出确认框*/
            if (cha > 3 * 3600 * 1000) {
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("请您确认服务时间段是否是 \n“" + values.get("serviceStartTime").toString() + "\n ~ " + values.get("serviceEndTime").toString() + "” ")
                        .positiveText("是")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Only the "yes" button submits; "no" just closes the dialog and
                                // leaves submitting false.
                                submitForm(values);
                            }
                        })
                        .negativeText("否")
                        .onNegative(null)
                        .show();
                return;
            }

        }

        submitForm(values);

    }

    private void submitForm(Map values) {
        // Set before the request starts, so taps during the call return early in submitAction.
        submitting = true;
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.submitVillageReport(values);
    }
}

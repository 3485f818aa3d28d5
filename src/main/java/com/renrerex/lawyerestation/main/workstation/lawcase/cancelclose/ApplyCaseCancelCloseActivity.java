/*
 * Shows a server-built form for requesting that a case's closing be cancelled, then submits the
 * filled form. onCreate reads the case from the intent and requests the form template by case id.
 * Both the template response and the submit response come back through requestSuccess and
 * requestFail, and requestType tells them apart. The template's JSON array becomes the form, with
 * one submit action that calls submitAction. A successful submit sets result code 9093 and
 * finishes.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.cancelclose;

import android.os.Bundle;
import android.view.View;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ApplyCaseCancelCloseActivity extends LSBJTemplateActivity implements ResponseListener {

    /**
     * Read from the "case" intent extra in onCreate; its id keys the template request, so the
     * extra must be set before requestCancelTemplate runs.
     */
    private CaseVo caseVo;
    /**
     * Set when a submit request is sent and cleared on that request's success or failure, so
     * repeated taps send only one submit at a time.
     */
    private boolean submitting = false;

    private void requestCancelTemplate() {
        // The progress HUD shown here is dismissed in requestSuccess or requestFail.
        LXProgressHUD.show(this.getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.revokeCaseTemplate(this.caseVo.getId());
    }

    protected void bindViews() {
        this.listView = (LinearListView) this.findViewById(R.id.listView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_case_cancel_close_apply);

        this.caseVo = (CaseVo) this.getIntent().getSerializableExtra("case");

        this.setTitleText(null, "申请撤销结案");
        this.showBackButton(null);

        // Views are bound before the template request so the list exists when the response fills
        // the form.
        this.bindViews();

        this.requestCancelTemplate();
    }

    @Override
    public void requestFail(BaseRequest request, String errMsg, int totalNum) {
        // Only a failed submit resets the flag; a failed template load never set it.
        if (request.requestType == RequestType.Request_Case_Cancel_Close_Submit)
            this.submitting = false;
        ToastUtils.showToast(this, errMsg);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String result) {
        if (request.requestType == RequestType.Request_Case_Cancel_Close_Template) {
            try {
                ArrayList<ActionItem> actions = new ArrayList<>();
                actions.add(new ActionItem(this.getString(R.string.string_submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAction(null);
                    }
                }));

                // If parsing throws, the stack trace is printed, the form stays empty and the HUD
                // is still dismissed below.
                JSONArray objArray = new JSONArray(result);
                this.setData(objArray, actions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_Cancel_Close_Submit) {
            LXProgressHUD.dismiss();

            ToastUtils.showToast(this, "提交成功");

            this.submitting = false;
            this.setResult(9093);

            this.finish();
        }
    }

    public void submitAction(View v) {
        if (this.submitting)
            return;

        // A null result stops the submit before the flag is set, so the user can tap submit again.
        HashMap values = this.getValues();
        if (values == null)
            return;

        this.submitting = true;

        LXProgressHUD.show(this.getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.revokeCase(values);
    }
}

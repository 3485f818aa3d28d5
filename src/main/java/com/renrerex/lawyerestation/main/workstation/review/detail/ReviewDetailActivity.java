/*
 * Shows one review item and lets the user approve, reject or withdraw it. The ReviewVo comes from
 * the intent, and onCreate uses fromType and its status to call either checkReviewCrossed or
 * loadReviewDetail first. Every reply returns to requestSuccess, which branches on the request
 * type. Detail data fills the form list through ReviewDetailAdapter and may start a
 * conflict-of-interest lookup, while report and delete results close the screen with RESULT_OK.
 * The submitting flag is shared by the three actions and stops a second request from starting
 * while one is outstanding.
 */
package com.renrerex.lawyerestation.main.workstation.review.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.LogUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ReviewVo;
import com.renrerex.lawyerestation.enums.ReviewStatusType;
import com.renrerex.lawyerestation.enums.ReviewType;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.InputDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.ReviewConflictDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.lawyer.api.BaseRequest;
import com.renrerex.lawyerestation.util.SimpleTextWatcher;

public class ReviewDetailActivity extends TitleLayoutActivity implements ResponseListener
{
    private ReviewVo review;
    /**
     * Defaults to 1 when the intent omits it; 1 shows the approve/reject bar, and 2 can show the
     * undo bar instead, see updateActionButtons.
     */
    public int fromType;
    private LinearListView listView;
    /**
     * Sections of the form, each with a name and a sectionVos array of fields.
     */
    private JSONArray reviewTemplate;
    /**
     * Filled from the detail response and 0 until then; checkReviewValid sends whatever value it
     * holds at that moment.
     */
    private int reviewType;
    /**
     * Written by both opinion dialogs just before each submission.
     */
    private String opinion="";
    /**
     * True from the moment a report or delete request is sent until requestFail or the matching
     * success branch clears it; each action returns early while it is set.
     */
    private boolean submitting=false;

    /**
     * Bound to the undo button: sends deleteReview with the execution id and the current
     * reviewType, and sets submitting so repeated taps are ignored until a reply arrives.
     */
    private void checkReviewValid()
    {
        if (submitting==false) {
            submitting = true;
            LXProgressHUD.show(getSupportFragmentManager());
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.deleteReview(review.getExecutionId(), reviewType);
        }
    }

    private void loadReviewDetail()
    {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api=new LawyerApi(this);
        api.setListener(this);
        api.checkReviewCrossed(review.getProcessInstanceId(),review.getModelKey());
    }

    private void updateActionButtons()
    {
        // fromType 1 always shows the two-button bar. fromType 2 swaps to the undo bar only when
        // status is 1, and any other combination leaves both bars as the layout declares them.
        if (fromType==1)
        {
            findViewById(R.id.review_detail_double_button_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.review_detail_undo_button_bar).setVisibility(View.GONE);
        }
        else if (fromType==2)
        {
            if (review.getStatus()==1) {
                findViewById(R.id.review_detail_double_button_bar).setVisibility(View.GONE);
                findViewById(R.id.review_detail_undo_button_bar).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail_activity);
        // The intent must carry a serializable ReviewVo under "review"; the title falls back to a
        // fixed text when the review has no model.
        fromType=getIntent().getIntExtra("fromType",1);
        review=(ReviewVo)getIntent().getSerializableExtra("review");
        setTitleText(null, review.getModelVo()==null?"审批详情":review.getModelVo().getModelName());
        showBackButton(null);
        // Only the handler names are crossed: onApproveClick opens the dialog with the reject
        // presets that sends pass 0, onRejectClick the one that sends pass 1 (approve).
        findViewById(R.id.review_detail_reject_button).setOnClickListener(this::onApproveClick);
        findViewById(R.id.review_detail_approve_button).setOnClickListener(this::onRejectClick);
        findViewById(R.id.review_detail_undo_button).setOnClickListener(this::onCheckClick);
        listView=(LinearListView)findViewById(R.id.review_fields_listview);
        // Open items with fromType 1 go through loadReviewDetail first; closed items and every
        // other fromType call submitReport directly.
        if (fromType==1 && review.getStatus()!=ReviewStatusType.Close.getValue())
            loadReviewDetail();
        else
            submitReport();
    }

    private void onApproveClick(View v)
    {
        showApproveDialog();
    }

    private void onRejectClick(View v)
    {
        showRejectDialog();
    }

    private void onCheckClick(View v)
    {
        checkReviewValid();
    }

    /**
     * The id is sent as a Long extra, which the old-case screen reads with a default of 0.
     */
    private void openOldCase(Long oldCaseId,View v)
    {
        Intent intent=new Intent(this,ReviewOldCaseDetailActivity.class);
        intent.putExtra("oldCaseId",oldCaseId);
        startActivity(intent);
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String msg, int status) {
        LXProgressHUD.dismiss();
        submitting=false;
        ToastUtils.showToast(this, msg);
        if (baseRequest.requestType==RequestType.Request_Check_Review_Valid)
            finish();
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String response) {
        if (baseRequest.requestType==RequestType.Request_Review_Detail)
        {
            try
            {
                JSONObject json=new JSONObject(response);
                reviewTemplate=json.optJSONArray("reviewTemplate");
                reviewType=json.optInt("reviewType");
                // optLong gives 0 when reviewOldId is absent, and that 0 is what the old-case
                // button would then pass on.
                Long oldCaseId=json.optLong("reviewOldId");
                // optString yields an empty string for a missing key, so the check below starts
                // the conflict lookup only when the server sent a value.
                String confilictOfInterestReason=json.optString("confilctParam");
                String infoId=json.optString("infoId");
                updateActionButtons();
                // Only change requests get a title-bar button that opens the pre-change record.
                if (reviewType== ReviewType.APPLY_CHANGE.getCategoryId())
                {
                    showRightText(null, "查看变更前", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOldCase(oldCaseId, v);
                        }
                    });
                }
                ReviewDetailAdapter adapter=new ReviewDetailAdapter(this,reviewTemplate);
                listView.setAdapter(adapter);
                if (confilictOfInterestReason!=null && !("".equals(confilictOfInterestReason)))
                {
                    LawyerApi api=new LawyerApi(this);
                    api.setListener(this);
                    // The reply also comes back to requestSuccess on this activity, through the
                    // listener set just above.
                    api.checkReviewConflict(confilictOfInterestReason,infoId);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                ToastUtils.showToast(this,"详情部分内容暂无法显示");
            }
            // Placed after both the normal path and the catch, so the overlay is hidden even when
            // the detail response cannot be parsed.
            LXProgressHUD.dismiss();
        }
        else if (baseRequest.requestType== RequestType.Request_Check_Review_Valid)
        {
            LogUtil.logJson(response);
            // A passing check goes straight on to submitReport, which sends the serialized review
            // through loadReviewDetail.
            submitReport();
        }
        else if (baseRequest.requestType==RequestType.Request_Review_Report)
        {
            // Report and delete success both release submitting and hand RESULT_OK back to the
            // activity that started this one.
            submitting=false;
            ToastUtils.showToast(this,"审批成功");
            setResult(RESULT_OK);
            finish();
        }
        else if (baseRequest.requestType==RequestType.Request_Review_Delete) {
            submitting=false;
            ToastUtils.showToast(this,"审批撤回成功");
            setResult(RESULT_OK);
            finish();
        }
        else if (baseRequest.requestType==RequestType.Request_Review_ConflictOfInterest) {
            try {
                // A response that is not a JSON array is only printed, and no dialog appears.
                JSONArray array=new JSONArray(response);
                new ReviewConflictDialog()
                        .showConflicts(getSupportFragmentManager(),array);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the whole ReviewVo as JSON; the reply is handled in requestSuccess.
     */
    private void submitReport()
    {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api=new LawyerApi(this);
        api.setListener(this);
        api.loadReviewDetail(GsonUtil.toJson(review));
    }

    /**
     * Does nothing while submitting is set. After input, a missing FlowVo or ModelVo is sent as 0
     * for its id and an empty string for its names, so a review without them still submits.
     */
    private void showRejectDialog() {
        if (submitting==false) {
            InputDialog dialog=new InputDialog();
            dialog.show(getSupportFragmentManager(),"审批意见","","请输入您的审批意见...", null, "确认", new InputDialog.InputCallback() {
                @Override
                public void onInput(String input) {
                    ReviewDetailActivity.this.opinion = input;
                    LXProgressHUD.show(ReviewDetailActivity.this.getSupportFragmentManager());
                    ReviewDetailActivity.this.submitting=true;
                    LawyerApi api = new LawyerApi(ReviewDetailActivity.this);
                    api.setListener(ReviewDetailActivity.this);
                    api.submitReviewReport(1, opinion, review.getId(), review.getName(), review.getProcessInstanceId(), review.getModelName(),
                            review.getFlowVo() == null ? 0L : review.getFlowVo().getId().longValue(),
                            review.getFlowVo()==null?"":review.getFlowVo().getUserName(),
                            review.getFlowVo()==null?"":review.getFlowVo().getAccountName(),
                            review.getModelVo() == null ? 0L : review.getModelVo().getCategoryId().longValue(),
                            review.getModelVo() == null ? "" : review.getModelVo().getCategoryName()
                    );
                }
            });
        }
    }

    /**
     * 审批
     */
    private void showApproveDialog() {
        // Sends the same request as showRejectDialog except for the first argument, which is 0
        // here, and the input dialog offers five preset phrases.
        if (submitting==false) {
            InputDialog dialog=new InputDialog();
            dialog.show(getSupportFragmentManager(),"审批意见","","请输入您的审批意见...", new String[]{"缺少材料","相关材料未签名","相关材料未盖章","未上传附件","资料填写不完整"}, "确认", new InputDialog.InputCallback() {
                @Override
                public void onInput(String input) {
                    ReviewDetailActivity.this.opinion = input;
                    LXProgressHUD.show(ReviewDetailActivity.this.getSupportFragmentManager());
                    ReviewDetailActivity.this.submitting=true;
                    LawyerApi api = new LawyerApi(ReviewDetailActivity.this);
                    api.setListener(ReviewDetailActivity.this);
                    api.submitReviewReport(0, opinion, review.getId(), review.getName(), review.getProcessInstanceId(), review.getModelName(),
                            review.getFlowVo() == null ? 0L : review.getFlowVo().getId().longValue(),
                            review.getFlowVo()==null?"":review.getFlowVo().getUserName(),
                            review.getFlowVo()==null?"":review.getFlowVo().getAccountName(),
                            review.getModelVo() == null ? 0L : review.getModelVo().getCategoryId().longValue(),
                            review.getModelVo() == null ? "" : review.getModelVo().getCategoryName()
                    );
                }
            });
        }
    }

    /**
     * Turns each template section into a titled card of field views built by TemplateFormBuilder.
     */
    private class ReviewDetailAdapter extends BaseAdapter
    {
        private TemplateFormBuilder templateParser= TemplateFormBuilder.instance(ReviewDetailActivity.this);
        private Context context;
        private JSONArray sections;
        public ReviewDetailAdapter(Context context,JSONArray sections)
        {
            this.context=context;
            this.sections=sections;
        }

        @Override
        public int getCount() {
            // No template means an empty list; otherwise there is one row per section, whatever
            // fromType is.
            if (sections==null)
                return 0;
            if (fromType==2)
                return sections.length();
            else
                return sections.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (position<sections.length()) {
                JSONObject section = sections.optJSONObject(position);
                String sectionType = section.optString("type");
                // convertView is never reused: each call inflates a fresh section cell and
                // rebuilds its fields, so a row never shows fields left over from another section.
                v = LayoutInflater.from(context).inflate(R.layout.template_section_cell, parent, false);
                TextView sectionName = v.findViewById(R.id.template_section_cell_name);
                sectionName.setText(section.optString("name"));
                LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.template_section_field_layout);
                JSONArray fields = section.optJSONArray("sectionVos");
                // A section without "sectionVos" shows no fields. A single field
                // that fails to build is skipped, and the other fields still show.
                for (int i = 0; fields != null && i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    try {
                        View itemView=templateParser.createCell(field);
                        if (itemView!=null)
                            fieldLayout.addView(itemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                v=LayoutInflater.from(context).inflate(R.layout.report_opinion_layout,parent,false);
                EditText editText=(EditText)v.findViewById(R.id.report_opinion_edittext);
                editText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ReviewDetailActivity.this.opinion=s.toString();
                    }
                });
            }
            return v;
        }
    }
}

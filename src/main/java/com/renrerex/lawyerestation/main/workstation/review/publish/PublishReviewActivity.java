/*
 * Shows a review form built from a raw JSON resource as rows of a LinearListView, followed by one
 * extra submit-button row. It asks for the review flows when it opens, so a tap on the flow row
 * can open a pick dialog straight away. The chosen flow and the typed text are kept in activity
 * fields and sent together by submitReview. Flow loading and submission both report back through
 * this activity's own requestSuccess and requestFail, which branch on the request type. The HUD
 * shown for a tap or a submit is dismissed in either callback.
 */
package com.renrerex.lawyerestation.main.workstation.review.publish;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ReviewFlowVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.afollestad.materialdialogs.MaterialDialog;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishReviewActivity extends TitleLayoutActivity implements ResponseListener {

    /**
     * Each object's "type" chooses the row layout, and its "id" marks a role: 10 is the flow
     * picker and 30 is the content text row.
     */
    private JSONArray formItems;
    private LinearListView listView;
    /**
     * Null means the flows are not loaded yet; the click handler and showFlowDialog both test for
     * it. The elements are cast to ReviewFlowVo.Flow where they are used.
     */
    private List flowList = null;
    //选择的流程
    private ReviewFlowVo.Flow selectedFlow = null;

    //流程请求进行中
    private boolean flowRequested = false;
    //流程加载完成后弹出选择dialog
    private boolean pendingFlowPick = false;
    //表单上填写的内容
    private String reviewContent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_review);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitleText(null, "日常");
        showBackButton(null);

        //read publish review form items from raw resources
        try {
            // If reading or parsing fails, formItems stays null and the adapter reports zero rows.
            String json = DensityUtil.readRawText(this, R.raw.register_form_lsxx);
            formItems = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //init list view
        listView = (LinearListView) findViewById(R.id.ListView);
        PublishReviewFormAdapter adapter = new PublishReviewFormAdapter(this, formItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // Positions at or past the form length belong to the submit row, which handles its
                // own clicks.
                if (formItems.length() <= position) return;
                int itemID = formItems.optJSONObject(position).optInt("id");
                switch (itemID) {
                    case 10: //点击审批流程选择
                        // With no flows yet, pendingFlowPick makes requestSuccess open the dialog.
                        // If the startup request is still running, requestReviewFlow returns at
                        // once and that request's response serves this tap.
                        if(flowList == null) {
                            LXProgressHUD.show(getSupportFragmentManager());
                            pendingFlowPick = true;
                            requestReviewFlow();
                            break;
                        }
                        showFlowDialog();
                        break;
                }
            }
        });

        //preload review flows
        requestReviewFlow();
    }

    //Send flow request
    private void requestReviewFlow() {
        // Allows one flow request in flight; both callbacks clear the flag so a later tap can try
        // again.
        if(flowRequested) return;
        flowRequested = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadReviewFlows();
    }

    //弹出选择流程dialog
    private void showFlowDialog() {
        if(flowList == null) return;
        // Names keep flowList order, so a dialog position indexes straight back into flowList in
        // onFlowItemSelected.
        String arrs[] = new String[flowList.size()];
        int index = 0;
        for(Object o: flowList) {
            ReviewFlowVo.Flow flow = (ReviewFlowVo.Flow) o;
            arrs[index++] = flow.getModelName();
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title("选择审批流程")
                .items(arrs)
                .itemsCallback((materialDialog, itemView, position, text) -> onFlowItemSelected(materialDialog, itemView, position, text))
                .show();
    }

    ///选择流程
    private void onFlowItemSelected(MaterialDialog dialog, View view, int position, CharSequence text) {
        this.selectedFlow = (ReviewFlowVo.Flow) flowList.get(position);

        //刷新列表
        BaseAdapter adapterx = (BaseAdapter) listView.getAdapter();
        // The redraw makes getView put the chosen flow's model name in place of the placeholder in
        // the id-10 row.
        adapterx.notifyDataSetChanged();
    }

    //提交表单
    private void submitReview() {
        // The flow is checked before the content, so with both missing only the flow prompt
        // appears.
        if(selectedFlow == null) {
            ToastUtils.showToast(this, "请选择审批流程");
            return;
        }
        if(StringUtils.isBlank(reviewContent)) {
            ToastUtils.showToast(this, "请填写内容");
            return;
        }
        // The HUD stays up until requestSuccess or requestFail dismisses it.
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.startReviewFlow(selectedFlow, reviewContent);
    }

    @Override
    public void requestFail(BaseRequest request, String msg, int code) {
        // A failed flow load shows no toast. Clearing both flags drops the pending pick and lets
        // the next tap start a fresh request.
        if(request.requestType == RequestType.Request_Review_Flow) {
            flowRequested = false;
            pendingFlowPick = false;
        } else {
            ToastUtils.showToast(this, msg);
        }
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String msg) {
        RequestType rqType = request.requestType;
        if(rqType == RequestType.Request_Review_Flow) {
            // Gson maps the whole response into ReviewFlowVo, and only its flow process list is
            // kept.
            flowList = GsonUtil.fromJson(msg, ReviewFlowVo.class).getFlowProcessList();
            if(pendingFlowPick) {
                showFlowDialog();
            }
            pendingFlowPick = false;
            // flowList is now non-null, so later taps go straight to showFlowDialog without a
            // request.
            flowRequested = false;
        } else if(rqType == RequestType.Request_Submit_Review) {
            // A successful submit closes the screen; a failed one shows the server message through
            // requestFail.
            ToastUtils.showToast(this, "提交成功");
            finish();
        }
        // Runs for every request type, including the startup load, where no HUD is shown unless a
        // tap opened one.
        LXProgressHUD.dismiss(); //dismiss
    }

    //Form adapter
    private class PublishReviewFormAdapter extends BaseAdapter {
        private Context context;
        private JSONArray items;
        /**
         * Holds the same JSONArray as formItems, so row positions match the ones onItemClick
         * reads.
         */
        public PublishReviewFormAdapter(Context context, JSONArray items) {
            this.context = context;
            this.items = items;
        }

        private void onSubmitClick(View v) {
            submitReview();
        }

        @Override
        public int getCount() {
            // Adds one row for the submit button. For example, 3 form items give a count of 4,
            // with position 3 as the button; a null array gives 0 and no button.
            return items == null ? 0 : items.length() + 1;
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
            // convertView is never reused and every row is inflated anew, so row state lives in
            // selectedFlow and reviewContent, not in the views.
            if(items.length() <= position) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_submit_button, parent, false);
                view.findViewById(R.id.Button).setOnClickListener(x -> onSubmitClick(x));
                return view;
            }

            JSONObject item = items.optJSONObject(position);
            String type = item.optString("type");
            final int id = item.optInt("id");

            if("cell_selector".equals(type)) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_form_cell_selector, parent, false);
                TextView title = view.findViewById(R.id.Title);
                TextView placehorder = view.findViewById(R.id.Placeholder);
                title.setText(item.optString("title"));
                placehorder.setText(item.optString("placeholder"));

                //选择流程
                if(id == 10 && selectedFlow != null) {
                    placehorder.setText(selectedFlow.getModelName());
                }

                return view;

            } else if("cell_text".equals(type)) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_form_cell_text, parent, false);
                TextView title = view.findViewById(R.id.Title);
                EditText editText = view.findViewById(R.id.EditText);
                title.setText(item.optString("title"));
                //填写内容
                if(id == 30) {
                    // Restores the typed text when the row is rebuilt, for example after a flow
                    // pick calls notifyDataSetChanged. It is set before the watcher is attached,
                    // so the restore does not pass through it.
                    editText.setText(reviewContent);
                }
                editText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only the id-30 row writes reviewContent; text typed into any other text
                        // row is not kept.
                        if(id == 30) {
                            reviewContent = s.toString();
                        }
                    }
                });
                return view;
            }
            return null;
        }
    }
}

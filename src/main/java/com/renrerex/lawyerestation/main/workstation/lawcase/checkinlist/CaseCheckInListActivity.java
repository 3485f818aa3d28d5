/*
 * Lists the current user's case check-ins, page by page, and routes a tapped case to the next
 * check-in step. Scroll and pull-to-refresh hooks from the base activity call loadCheckInList,
 * which asks the API for the page after current_page, and requestSuccess appends the reply to
 * caseList before refreshing the adapter. Tapping a draft asks the server for its level info, and
 * that reply decides which of three check-in screens to open. Any other status opens a detail
 * dialog, and rejected cases also get delete and edit actions. Every screen started here uses one
 * request code, and an OK result from it closes this list with OK too.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkinlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCheckInTypeVo;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.enums.CaseType;
import com.renrerex.lawyerestation.logic.templateparser.ActionItem;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInPreSelectActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInSubmitActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInTrialLevelActivity;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.ViewFinder;

/**
 * 案件收案列表
 */
public class CaseCheckInListActivity extends PullRequestMoreActivity implements ResponseListener {

    //ui
    private ListView listView;
    //data
    private List caseList = new ArrayList();
    /**
     * Shared by all three check-in screens started below, so onActivityResult cannot tell them
     * apart and reacts the same way to each.
     */
    private int requestCode = 9090;

    /**
     * Reads the paging fields and the empty flag of the enclosing activity directly, so it must be
     * notified after requestSuccess changes them.
     */
    private class CaseListAdapter extends BaseAdapter {
        private List items;
        private Context context;

        public CaseListAdapter(Context context,List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // When the flag is set, a single placeholder row is shown in place of the items.
            if (empty) {
                return 1;
            } else {
                // Adds one trailing loading row while more pages remain. For example, with 20
                // items, total_page 3 and current_page 1 there are 21 rows, and the last one is
                // the loader. Before any reply total_page is checked against -1, so no loader row
                // is added.
                if ((total_page != -1) && (current_page < total_page)) {
                    return items.size() + 1; //添加一个加载中的view
                } else {
                    return items.size();
                }
            }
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
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end of items can only be the trailing loader row added by
            // getCount.
            if (empty) {
                return -1; //空列表
            } else {
                if (position < items.size()) {
                    return 1;
                } else {
                    return 0; //加载更多的view
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = this.getItemViewType(position);
            // A new placeholder is built on every call, and convertView is ignored.
            if (viewType == -1) { //empty
                EmptyView emptyView = new EmptyView(LawyerStationApplication.getInstance(), R.drawable.ic_empty, "暂时没有内容");
                return emptyView;
            } else if (viewType == 1) { //默认
                // Case rows reuse a recycled row if one is passed in. Otherwise they inflate a
                // fresh one without a parent.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listitem_case_checkin, null);
                }
                //收案日期
                final TextView processingTimeTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_process_time_tv);
                //收案状态
                final TextView caseStatusTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_case_status_tv);
                //案号
                final TextView infoCodeTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_info_code_tv);
                //案名
                final TextView infoNameTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_info_name_tv);
                //经办人
                final TextView lawyerTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_lawyer_name_tv);
                //委托人
                final TextView bailorTv = (TextView) ViewFinder.find(convertView, R.id.case_checkin_bailor_name_tv);

                // The list holds CaseVo objects parsed by requestSuccess, so the cast relies on
                // only that code filling it.
                CaseVo caseVo = (CaseVo) items.get(position);
                if (caseVo != null) {
                    //收案日期
                    processingTimeTv.setText("收案日期：" + new DateFormatter().formatDate(caseVo.getProcessingTime()));
                    //收案状态
                    if(caseVo.getStatusId() == CaseType.HANDLE_ING.getType() ||
                            caseVo.getStatusId() == CaseType.WITHDRAW_ING.getType() ||
                            caseVo.getStatusId() == CaseType.CLOSE_ING.getType() ||
                            caseVo.getStatusId() == CaseType.CHANGE_ING.getType() ||
                            caseVo.getStatusId() == CaseType.REVIEW_ING.getType() ||
                            caseVo.getStatusId() == CaseType.CANCEL_WITHDRAW_CLOSE_ING.getType()){
                        // Badge colour groups the statuses: in-progress states use the processing
                        // colour, withdrawn and closed use the disabled colour, and every other
                        // status uses the default.
                        caseStatusTv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_case_status_badge_status_processing));
                    }else if(caseVo.getStatusId() == CaseType.WITHDRAW_ED.getType() ||
                            caseVo.getStatusId() == CaseType.CLOSE_ED.getType()){
                        caseStatusTv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_case_status_badge_status_disable));
                    }else {
                        caseStatusTv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_case_status_badge_status_default));
                    }
                    caseStatusTv.setText(caseVo.getStatusName());
                    //案号
                    String infoCode = StringUtils.isBlank(caseVo.getInfoNo()) ? "无" : caseVo.getInfoNo();
                    // A blank case number is shown as "无" rather than left empty.
                    infoCodeTv.setText("案件编号:" + infoCode);
                    //案名
                    infoNameTv.setText(caseVo.getInfoName());
                    //经办人
                    lawyerTv.setText(caseVo.getLawyerName());
                    //委托人
                    bailorTv.setText(caseVo.getBailorName());
                }
                return convertView;
            } else { //加载更多
                // The loader row is inflated anew each time, so its recycled view is never reused.
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_loadmore_view, null);
                return convertView;
            }
        }
    }

    /**
     * The isLoading flag stops a second page request while one is still pending. Both response
     * handlers for the list clear it again.
     */
    private void loadCheckInList(){
        if(!isLoading){
            isLoading = true;
            // The progress overlay is shown only on a first load or when the page counter is zero,
            // so loading further pages happens without it.
            if(caseList.isEmpty() && total_page == -1 ){
                LXProgressHUD.show(getSupportFragmentManager());
            }
            if(current_page == 0){
                LXProgressHUD.show(getSupportFragmentManager());
            }
            //载入案件列表
            LawyerApi lawyerApi = new LawyerApi(CaseCheckInListActivity.this);
            lawyerApi.setListener(CaseCheckInListActivity.this);
            // Asks for the next page. current_page itself only moves forward in requestSuccess.
            lawyerApi.loadCaseCheckInList(current_page+1);
        }
    }

    /**
     * The case is attached to the request so the level-info reply can get it back from
     * request.data.
     */
    private void openCheckIn(final CaseVo caseVo){
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi lawyerApi = new LawyerApi(CaseCheckInListActivity.this);
        lawyerApi.setListener(CaseCheckInListActivity.this);
        lawyerApi.setData(caseVo);
        lawyerApi.loadCaseLevelInfo("" + caseVo.getId(), "" + caseVo.getCategoryId());
    }

    @Override
    public void loadMoreData() {
        loadCheckInList();
    }

    @Override
    public void reloadData() {
        // resetPage comes from the base activity and runs before the load, so the next request
        // starts from its reset page state.
        resetPage();
        loadCheckInList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from one of the check-in screens closes this list, passing OK on to
        // its own caller.
        if(requestCode == this.requestCode && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_case_check_in_list);
        this.setTitleText(null, "我的收案");
        this.showBackButton(null);

        listView = (ListView) this.findViewById(R.id.case_checkin_listview);
        CaseListAdapter caseListAdapter = new CaseListAdapter(CaseCheckInListActivity.this, caseList);
        listView.setAdapter(caseListAdapter);
        // The base activity's scroll listener drives loadMoreData as the list nears its end.
        listView.setOnScrollListener(pullToLoadMoreDataListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Skips the loader row and the empty placeholder, since neither lies within
                // caseList. With an empty list every position fails this check.
                if(position < caseList.size()){
                    final CaseVo caseVo = (CaseVo) caseList.get(position);
                    // Drafts go straight back into the check-in flow. All other statuses open the
                    // read-only detail dialog.
                    if(caseVo.getStatusId() == CaseType.DRAFT.getType()){
                        //草稿
                        openCheckIn(caseVo);
                    }else{
                        //非草稿
                        final LSBJCommonTemplateDialogFragment dialog = new LSBJCommonTemplateDialogFragment();
                        List<ActionItem> actionItemList = null;
                        // Only rejected cases get actions. For other statuses the list stays null,
                        // and the dialog is shown without actions.
                        if(caseVo.getStatusId() == CaseType.REVIEW_UNPASS.getType()){
                            //未通过的案件
                            actionItemList = new ArrayList<>();
                            Map<String, Object> params = new HashMap<>();
                            params.put("caseId", caseVo.getId());
                            // The delete action carries the case ID to its endpoint. Its callbacks
                            // below handle confirmation and the result.
                            ActionItem deleteAction = new ActionItem("删除", "casehanding/casedelete", params);
                            deleteAction.setIconRes(R.drawable.ic_delete);
                            deleteAction.setFormCallback(new ActionItem.FormCallback() {
                                @Override
                                public void submitComplate(String data) {
                                    // After the server confirms the delete, the row at the tapped
                                    // position is removed from the local list, so the list updates
                                    // without a reload.
                                    dialog.dismiss();
                                    ToastUtils.showToast(CaseCheckInListActivity.this, "删除成功");
                                    //移除该案件
                                    caseList.remove(position);
                                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                                }
                            });
                            // The delete runs only after the user confirms. The choice goes back
                            // through confirmCallback as true or false.
                            deleteAction.setDeleteCallback(new ActionItem.DeleteCallback() {
                                @Override
                                public void onDeleteClick(final ActionItem.ConfirmCallback confirmCallback) {
                                    //询问是否删除
                                    new MaterialDialog.Builder(CaseCheckInListActivity.this)
                                            .title("提示")
                                            .content("确定要删除吗？")
                                            .positiveText("删除")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    confirmCallback.onConfirmResult(true);
                                                }
                                            })
                                            .negativeText("取消")
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    confirmCallback.onConfirmResult(false);
                                                }
                                            })
                                            .show();
                                }
                            });
                            actionItemList.add(deleteAction);
                            // Edit reopens the same check-in flow used for drafts.
                            ActionItem editAction = new ActionItem("编辑", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openCheckIn(caseVo);
                                }
                            });
                            actionItemList.add(editAction);
                        }

                        // Here the case ID is sent as a string, while the delete action above
                        // passes the raw ID value.
                        Map<String, Object> params = new HashMap<>();
                        params.put("caseId", "" + caseVo.getId()); //案件ID
                        // The detail dialog loads its content from the case-info template, using
                        // the JSON-encoded ID and the optional action list.
                        dialog.showTemplate(getSupportFragmentManager(), "案件详情", "casehandling/caseinfo", GsonUtil.toJson(params), "caseTemplate", actionItemList);
                    }
                }
            }
        });

        //下拉刷新
        initRefreshLayout();
        //加载列表
        loadCheckInList();
    }

    @Override
    public void requestFail(BaseRequest request, String errMsg, int errCode) {
        // Clears the loading state for both request types, so a failed page can be asked for again
        // through loadCheckInList.
        isLoading = false;
        LXProgressHUD.dismiss();
        ToastUtils.showToast(CaseCheckInListActivity.this, errMsg);
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String jsonString) {
        // Both requests report to this one listener, so the request type selects the branch.
        if(request.requestType == RequestType.Request_Case_CheckInList){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                Type targetType = new TypeToken<List<CaseVo>>(){}.getType();
                // The "data" array is read as a list of CaseVo. If the field is missing or does
                // not parse, the catch below shows a toast and leaves the page counter unchanged.
                List tmpList = GsonUtil.fromJson(jsonObject.optString("data"), targetType);
                // The page counter is advanced here, once the reply is read, so a failed request
                // can be retried for the same page.
                current_page += 1;
                // When the reply just read is page 1, the old rows are cleared first, so a reload
                // replaces the list instead of adding to it.
                if(current_page == 1){
                    caseList.clear();
                }
                if (current_page == 0) {
                    caseList.clear();
                }
                // An empty or null page adds nothing but still moves the counter forward.
                if (tmpList != null && tmpList.size() > 0) {
                    caseList.addAll(tmpList);
                }
                // Missing fields read as 0, which stops the loader row from appearing in getCount.
                total_page = jsonObject.optInt("totalPage");
                total_count = jsonObject.optInt("totalCount");
                // Set from the whole list, not just this page, so the placeholder appears only
                // when no cases are loaded at all.
                empty = caseList.size() == 0;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(CaseCheckInListActivity.this, "暂无案件信息");
                e.printStackTrace();
            }
            // Runs whether parsing worked or failed, so the overlay and the refresh spinner are
            // always cleared.
            isLoading = false;
            LXProgressHUD.dismiss();
            stopRefreshing();
        }else if(request.requestType == RequestType.Request_Case_LevelInfo){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The same object that openCheckIn attached with setData.
                CaseVo caseVo = (CaseVo) request.data;
                String levels = jsonObject.optString("levels");
                // The pre-selection step comes first. The trial-level and submit screens are
                // reached only when it is absent or already filled in.
                if(jsonObject.optInt("hasPreSelect") == 1 && jsonObject.optInt("preSelectWrited") == 0){
                    //有预选案件选项，并且未填写
                    Intent preSelectIntent = new Intent(CaseCheckInListActivity.this, CaseCheckInPreSelectActivity.class);
                    preSelectIntent.putExtra("case", caseVo);
                    preSelectIntent.putExtra("filledData", jsonObject.toString());
                    startActivityForResult(preSelectIntent, requestCode);
                }else {
                    // Trial levels are configured, so the "levels" JSON is parsed into a list of
                    // level params for the selection screen. The level already written is passed
                    // along as a raw string.
                    if(jsonObject.optInt("hasLevel") == 1){
                        //配置了审级信息，需要填写审级
                        Intent selectTrialLevelIntent = new Intent(CaseCheckInListActivity.this, CaseCheckInTrialLevelActivity.class);
                        selectTrialLevelIntent.putExtra("case", caseVo);
                        String selectedLevel = jsonObject.optString("writerLevel");
                        selectTrialLevelIntent.putExtra("trialLevels", (ArrayList<CaseCheckInTypeVo.LevelParam>) GsonUtil.fromJson(levels, new TypeToken<ArrayList<CaseCheckInTypeVo.LevelParam>>(){}.getType()));
                        selectTrialLevelIntent.putExtra("selectedLevels", selectedLevel);
                        startActivityForResult(selectTrialLevelIntent, requestCode);
                    }else {
                        //未配置审级信息，进入提交页面
                        Intent feeIntent = new Intent(CaseCheckInListActivity.this, CaseCheckInSubmitActivity.class);
                        // Without levels, the submit screen gets the IDs as strings and the raw
                        // levels JSON as it is.
                        feeIntent.putExtra("caseId", "" + caseVo.getId());
                        feeIntent.putExtra("caseTypeId", "" + caseVo.getCategoryId());
                        feeIntent.putExtra("levelParam", levels);
                        startActivityForResult(feeIntent, requestCode);
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
            // Only the overlay is dismissed here. isLoading is left alone, because openCheckIn
            // never sets it.
            LXProgressHUD.dismiss();
        }
    }
}

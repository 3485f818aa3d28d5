/*
 * Shows a paged list of cases that match filter criteria passed in by the launching intent, and
 * opens a case's detail screen when a row is tapped. onCreate reads the menu type and a JSON
 * string of filter fields, wires the adapter and scroll listener, then calls loadCases, which
 * sends the fields as a map plus the next page number to LawyerApi with this activity as the
 * listener. requestSuccess reads the "pmsList" object, appends its "data" array to the shared
 * cases list, updates the page counters and empty flag inherited from PullRequestMoreActivity, and
 * refreshes the adapter. Both callbacks clear isLoading so the next load can start, and reloadData
 * resets the page first so the next response replaces the list.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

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

import com.renrerex.lawyerestation.util.ViewFinder;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.enums.CaseType;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.JsonArrayUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class CaseFiltrateListActivity extends PullRequestMoreActivity implements ResponseListener {

    /**
     * Read from the "type" extra (default 1); sent with every page request and passed on to the
     * detail screen.
     */
    private int menuType;
    /**
     * JSON object text holding the filter fields; it is parsed again on every load.
     */
    private String params;

    private ListView listView;

    /**
     * The same list object is handed to CaseAdapter, so rows added here appear once
     * notifyDataSetChanged runs.
     */
    private List cases = new ArrayList();

    private void loadCases(){
        // Scroll events can fire repeatedly while a request is in flight; isLoading stops a second
        // request for the same page and is cleared only in requestSuccess or requestFail.
        if(isLoading){
            return;
        }

        isLoading = true;
        // An empty list with total_page still at -1 means no page count has been recorded yet, so
        // the spinner covers the first load.
        if( cases.isEmpty() && total_page == -1) {
            LXProgressHUD.show(getSupportFragmentManager());
        }
        if(current_page == 0){
            LXProgressHUD.show(getSupportFragmentManager());
        }

        try {
            LawyerApi api = new LawyerApi(this );
            api.setListener( this );
            JSONObject jo = new JSONObject(params);
            // current_page counts pages already received, so the request asks for the next one:
            // with 0 received, page 1 is requested.
            api.loadCaseListInto(JsonArrayUtil.toMap(jo), menuType, current_page + 1);
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreData() {
        loadCases();
    }

    @Override
    public void reloadData() {
        resetPage();
        loadCases();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuType = getIntent().getIntExtra("type", 1);
        params = getIntent().getStringExtra("params");
        setContentView(R.layout.activity_case_list);

        setTitleText(null, "案件列表");
        showBackButton(null);
        initRefreshLayout();

        // The scroll listener from the base class drives loadMoreData when the list nears its end.
        listView = (ListView) findViewById(R.id.lv_cases);
        CaseAdapter adapter = new CaseAdapter(CaseFiltrateListActivity.this, cases);
        listView.setAdapter( adapter );
        listView.setOnScrollListener(pullToLoadMoreDataListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int row, long id){
                // Taps on the empty placeholder or the load-more footer land at or past
                // cases.size() and are ignored.
                if(row < cases.size()) {
                    CaseVo entity = (CaseVo) cases.get(row);
                    Intent intent = new Intent(CaseFiltrateListActivity.this, CaseDetailActivity.class);
                    intent.putExtra("case", entity);
                    intent.putExtra("row", row);
                    intent.putExtra("menuType", menuType);
                    // Request code 9090 is matched in onActivityResult to refresh the list on
                    // return.
                    startActivityForResult(intent, 9090);
                }
            }
        });

        loadCases();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return carrying a data intent, whatever the result code, reloads the list from the
        // first page.
        if(requestCode == 9090 && data != null){
            reloadData();
        }
    }

    /**
     * Serves three kinds of row from the shared list: an empty placeholder, a case row and a
     * load-more footer.
     */
    private class CaseAdapter extends BaseAdapter {
        private Context context;
        private List cases;

        public CaseAdapter(Context context, List cases){
            this.context = context;
            this.cases = cases;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // Example: 20 cases held, current_page 1, total_page 3 gives 21 rows, the last being
            // the footer; on page 3 of 3 it gives 20.
            if(empty){
                return 1;
            }else if(total_page != -1 && current_page < total_page){
                return cases.size() + 1;
            }else{
                return cases.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Empty state maps to -1, positions inside the list to 1 (case row), and the position
            // past the list to 0 (footer).
            if(empty){
                return -1;
            }else if(position < cases.size()){
                return 1;
            }else{
                return 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // The placeholder and footer are built fresh on each call; only case rows reuse
            // convertView.
            if(viewType == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.ic_empty_box, "暂时没有内容");
            } else if(viewType == 0) {
                return LayoutInflater.from(context).inflate(R.layout.view_pull_to_load_more, null);
            }else{
                if(convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_case_list_item, null);
                }

                TextView tvProcessingTime = (TextView) ViewFinder.find(convertView, R.id.tv_case_list_type);
                TextView tvCaseStatus = (TextView) ViewFinder.find(convertView, R.id.tv_case_status);
                TextView tvCaseNb = (TextView) ViewFinder.find(convertView, R.id.tv_case_no);
                TextView tvCaseTitle = (TextView) ViewFinder.find(convertView, R.id.tv_case_title);
                TextView tvLawyer = (TextView) ViewFinder.find(convertView, R.id.tv_lawyer_name);
                TextView tvClient = (TextView) ViewFinder.find(convertView, R.id.tv_case_client_name);

                CaseVo entity = (CaseVo) cases.get(position);
                if(entity != null){
                    tvProcessingTime.setText("收案日期：" + new DateFormatter().formatDate(entity.getProcessingTime()) );

                    // In-progress statuses get one background, withdrawn, closed or archived cases
                    // another, and every other status the default colour.
                    if( entity.getStatusId().longValue() == CaseType.HANDLE_ING.getType() ||
                            entity.getStatusId().longValue() == CaseType.WITHDRAW_ING.getType() ||
                            entity.getStatusId().longValue() == CaseType.CLOSE_ING.getType() ||
                            entity.getStatusId().longValue() == CaseType.CHANGE_ING.getType() ||
                            entity.getStatusId().longValue() == CaseType.REVIEW_ING.getType() ||
                            entity.getStatusId().longValue() == CaseType.CANCEL_WITHDRAW_CLOSE_ING.getType()){
                        tvCaseStatus.setBackgroundColor( ContextCompat.getColor(context, R.color.colorCaseDetailTg));
                    }else if(entity.getStatusId().longValue() == CaseType.WITHDRAW_ED.getType() || entity.getStatusId().longValue() == CaseType.CLOSE_ED.getType() || entity.getStatusId().longValue() == CaseType.PIGEONHOLE.getType()){
                        tvCaseStatus.setBackgroundColor( ContextCompat.getColor(context, R.color.colorCaseDetailPigeonhole));
                    }else {
                        tvCaseStatus.setBackgroundColor( ContextCompat.getColor(context, R.color.colorCaseDetailHandle));
                    }
                    tvCaseStatus.setText(entity.getStatusName());
                    // A blank case number is shown as "无".
                    tvCaseNb.setText("案件编号:" + (StringUtils.isBlank(entity.getInfoNo()) ? "无" : entity.getInfoNo()));
                    tvCaseTitle.setText(entity.getInfoName());
                    tvLawyer.setText(entity.getLawyerName());
                    tvClient.setText(entity.getBailorName());
                }
            }

            return convertView;
        }
    }

    @Override
    public void requestFail(BaseRequest request, String message, int errorCode) {
        // Clears the guard so scrolling or refreshing can retry, hides the spinner and shows the
        // server's message.
        isLoading = false;
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, message);
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Only case-list responses change the data; the loading flag, spinner and refresh state
        // below are reset for every response.
        if(request.requestType == RequestType.Request_Case_List){
            LogUtil.log(response);
            try {
                JSONObject pmsList = new JSONObject(response).optJSONObject("pmsList");
                Type listType = new TypeToken<List<CaseVo>>(){}.getType();
                List<CaseVo> caseList = (List<CaseVo>) GsonUtil.fromJson(pmsList.optString("data"), listType);
                // current_page is advanced once the page is read, so reaching 1 means this
                // response is the first page and replaces whatever the list held, e.g. after a
                // pull-to-refresh.
                if(++current_page == 1) {
                    cases.clear();
                }
                if(current_page == 0){
                    cases.clear();
                }
                if(caseList != null && caseList.size() > 0){
                    cases.addAll(caseList);
                }
                // optInt yields 0 when a count is missing; with totalPage 0, current_page <
                // total_page is false, so no footer row is added.
                total_page = pmsList.optInt("totalPage");
                total_count = pmsList.optInt("totalCount");
                // When no cases remain, the adapter switches to the single placeholder row.
                empty = cases.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                ToastUtils.showToast(this, "暂无案件信息");
                e.printStackTrace();
            }
        }

        // Runs after parse failures too, so the spinner and pull-to-refresh indicator always stop.
        isLoading = false;
        LXProgressHUD.dismiss();
        stopRefreshing();
    }
}

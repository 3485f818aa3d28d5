/*
 * Shows one page-by-page list of cases for a menu entry and opens a case's detail screen when it
 * is tapped. instance or onCreate sets the context and the menuConfig whose "type" is sent with
 * every list request. loadCases asks the API for the next page, and requestSuccess advances
 * current_page, stores total_page and total_count, and appends rows. The inner adapter reads these
 * inherited paging fields to choose between case rows, a loading footer and an empty placeholder.
 * updateStatusName lets the host change one row's status text after the detail screen returns.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.fragment;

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

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.enums.CaseType;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseDetailActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.fragment.parent.LawCaseCellFragment;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.ViewFinder;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LawCaseListFragment extends LawCaseCellFragment implements ResponseListener {

    private View rootView;
    private ListView listView;
    private CaseType caseType = CaseType.ALL;
    /**
     * Shared by reference with CaseAdapter, so changes made here show after notifyDataSetChanged.
     */
    private List cases = new ArrayList();

    /**
     * context and menuConfig are set on the new instance here; menuConfig is also kept in the
     * fragment arguments so that a fragment recreated by the system restores both in onCreate.
     */
    public static synchronized LawCaseListFragment instance(Context context, JSONObject menuConfig){
        LawCaseListFragment lawyerCaseListFragment = new LawCaseListFragment();
        lawyerCaseListFragment.context = context;
        lawyerCaseListFragment.menuConfig = menuConfig;
        if (menuConfig != null) {
            Bundle args = new Bundle();
            args.putString("menuConfig", menuConfig.toString());
            lawyerCaseListFragment.setArguments(args);
        }
        return lawyerCaseListFragment;
    }

    @Override
    public void initData() {
        // The first load and any later load go through the same isLoading guard in loadCases.
        loadCases();
    }

    @Override
    public void loadMoreData() {
        loadCases();
    }

    private void loadCases(){
        // isLoading blocks overlapping requests until requestSuccess or requestFail clears it.
        if(!isLoading) {
            isLoading = true;
            // Both checks can hold on the very first load (no cases yet, total_page -1,
            // current_page 0), so the HUD may be shown through both fragment managers.
            if(cases.isEmpty() && total_page == -1){
                LXProgressHUD.show(getFragmentManager());
            }
            if(current_page == 0){
                LXProgressHUD.show(getChildFragmentManager());
            }
            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            // Pages are 1-based for the API: with current_page 0, page 1 is asked for. menuConfig
            // must already be set, from instance or from onCreate.
            api.loadCaseList(caseType, menuConfig.optInt("type"), current_page + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores what instance set when the system recreates the fragment without calling
        // instance; both fields are filled before super.onCreate runs.
        if (context == null) {
            context = getActivity();
        }
        if (menuConfig == null) {
            menuConfig = jsonArgument("menuConfig");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and reused on later calls, so the list, its adapter and
        // the loaded cases survive view recreation.
        if (this.rootView == null) {
            LogUtil.log("LawyerDocumentFragment  onCreateView");

            this.rootView = inflater.inflate(R.layout.fragment_case_list, null);
            this.initRefreshLayout(this.rootView);
            listView = rootView.findViewById(R.id.case_list);
            CaseAdapter caseAdapter = new CaseAdapter(context, cases);
            listView.setAdapter(caseAdapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions at or past cases.size() are the footer or placeholder and open
                    // nothing.
                    if(i < cases.size()) {
                        CaseVo caseVo = (CaseVo) cases.get(i);
                        Intent _intent = new Intent(getActivity(), CaseDetailActivity.class);
                        _intent.putExtra("case", caseVo);
                        // The row index lets a later updateStatusName call find this entry.
                        _intent.putExtra("row", i);
                        _intent.putExtra("menuType", menuConfig != null?menuConfig.optInt("type"):0);
                        // The hosting activity, not this fragment, receives the result for request
                        // code 9090.
                        getActivity().startActivityForResult(_intent, 9090);
                    }

                }
            });
        }
        return this.rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing has been loaded yet and no page count has arrived, so returning
        // to the fragment does not reload a filled list.
        if(cases.isEmpty() && total_page == -1){
            initData();
        }
    }

    @Override
    public void reloadData() {
        resetPage();
        loadCases();
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String result, int flag) {
        isLoading = false;
        LXProgressHUD.dismiss();
        ToastUtils.showToast(context, result);
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String result) {

        if(baseRequest.requestType == RequestType.Request_Case_List){
            LogUtil.log(result);
            try{
                JSONObject jsonObject = new JSONObject(result);
                // optJSONObject returns null when pmsList is missing; the next line then throws
                // inside the try, which ends in the toast below.
                JSONObject pmsList = jsonObject.optJSONObject("pmsList");

                java.lang.reflect.Type type = new TypeToken<List<CaseVo>>() {
                }.getType();
                List pms = (List) GsonUtil.fromJson(pmsList.optString("data"), type);
                // The page is counted as loaded once the reply is read, so a response that fails
                // to parse leaves current_page and the list as they were.
                current_page = current_page + 1;
                // Page 1 replaces the list, so a refresh after resetPage drops old rows. Later
                // pages append: after pages 1 and 2 of 20 rows each, cases holds 40.
                if(current_page == 1){
                    cases.clear();
                }
                if(current_page == 0){
                    cases.clear();
                }
                if(pms != null){
                    if(pms.size() > 0){
                        cases.addAll(pms);
                    }
                }

                // With totalPage 3 and current_page 1, the adapter adds a footer row; once
                // current_page reaches 3 the footer goes away.
                total_page = pmsList.optInt("totalPage");
                total_count = pmsList.optInt("totalCount");

                empty = cases.size() == 0;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

            }catch (Exception e){
                ToastUtils.showToast(context,"暂无案件信息");
                e.printStackTrace();
            }
        }
        // Runs for every reply type and after a parse failure, so the list never stays locked in
        // the loading state.
        isLoading = false;
        LXProgressHUD.dismiss();
        stopRefreshing();
    }

    public void updateStatusName(int row, String statusName){
        // Ignores out-of-range rows and blank names; an unchanged list is not redrawn.
        if(row >= 0 && row < cases.size() && StringUtils.isNotBlank(statusName)) {
            ((CaseVo) cases.get(row)).setStatusName(statusName);
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private class CaseAdapter extends BaseAdapter {
        private List cases;
        private Context context;

        public CaseAdapter(Context context, List cases) {
            this.context = context;
            this.cases = cases;
        }

        @Override
        public int getCount() {
            // One placeholder row when empty; otherwise cases plus one loading footer while pages
            // remain, e.g. 20 cases with current_page 1 of 2 gives 21 rows.
            if (empty) {
                return 1;
            }
            if (total_page != -1 && current_page < total_page) {
                return cases.size() + 1;
            } else {
                return cases.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                // -1 marks a view the ListView does not recycle, so the placeholder is built fresh
                // each time.
                return -1;
            }
            if (position < cases.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.ic_account_balance_wallet_white, "暂时没有内容");
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_case, null);
                }
                TextView case_receive_date = (TextView) ViewFinder.find(convertView, R.id.case_receive_date);
                TextView case_status = (TextView) ViewFinder.find(convertView, R.id.case_status);
                TextView case_no = (TextView) ViewFinder.find(convertView, R.id.case_no);
                TextView case_info_name = (TextView) ViewFinder.find(convertView, R.id.case_info_name);
                TextView case_lawyer_name = (TextView) ViewFinder.find(convertView, R.id.case_lawyer_name);
                TextView case_bailor_name = (TextView) ViewFinder.find(convertView, R.id.case_bailor_name);

                CaseVo caseVo = (CaseVo) cases.get(i);
                if (caseVo != null) {
                    case_receive_date.setText("收案日期：" + (new DateFormatter().formatDate(caseVo.getProcessingTime())));

                    // In-progress statuses share one color, finished or archived ones a second,
                    // and every other status a third.
                    if (caseVo.getStatusId().longValue() == CaseType.HANDLE_ING.getType()
                            || caseVo.getStatusId().longValue() == CaseType.WITHDRAW_ING.getType()
                            || caseVo.getStatusId().longValue() == CaseType.CLOSE_ING.getType()
                            || caseVo.getStatusId().longValue() == CaseType.CHANGE_ING.getType()
                            || caseVo.getStatusId().longValue() == CaseType.REVIEW_ING.getType()
                            || caseVo.getStatusId().longValue() == CaseType.CANCEL_WITHDRAW_CLOSE_ING.getType()
                            ) {
                        case_status.setBackgroundColor(ContextCompat.getColor(context,R.color.colorDoing));
                    } else if (caseVo.getStatusId().longValue() == CaseType.WITHDRAW_ED.getType()
                            || caseVo.getStatusId().longValue() == CaseType.CLOSE_ED.getType()
                            || caseVo.getStatusId().longValue() == CaseType.PIGEONHOLE.getType()
                            ) {
                        case_status.setBackgroundColor(ContextCompat.getColor(context,R.color.colorDanDed));
                    } else {
                        case_status.setBackgroundColor(ContextCompat.getColor(context,R.color.colorOthered));
                    }
                    case_status.setText(caseVo.getStatusName());
                    // A blank case number shows a fixed placeholder after the label instead of an
                    // empty value.
                    case_no.setText("案件编号:" + (StringUtils.isBlank(caseVo.getInfoNo()) ? "无" : caseVo.getInfoNo()));
                    case_info_name.setText(caseVo.getInfoName());
                    case_lawyer_name.setText(caseVo.getLawyerName());
                    case_bailor_name.setText(caseVo.getBailorName());
                }

                return convertView;
            } else {
                // The loading footer is inflated anew on each call and never reused.
                return LayoutInflater.from(context).inflate(R.layout.adapter_loading, null);
            }
        }
    }

}

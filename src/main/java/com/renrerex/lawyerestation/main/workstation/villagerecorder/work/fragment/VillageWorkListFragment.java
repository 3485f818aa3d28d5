/*
 * Shows a list of village work records for one tab, loaded page by page through LawyerApi using
 * the tab's menuInfo "type". An inner adapter adds either an empty placeholder row or a load-more
 * footer. initData, loadMoreData and reloadData all go through loadFileList, and its reply comes
 * back to requestSuccess or requestFail on this fragment. The isLoading flag, the page counters
 * and the empty flag are inherited state shared by the fetch, the callbacks and the adapter.
 * Tapping a record opens a detail dialog whose Edit action starts the form screen for a result,
 * and an OK result reloads the list.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder.work.fragment;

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

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageSignContentVo;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderFormActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.fragment.parent.VillageWorkCellFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.ViewFinder;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VillageWorkListFragment extends VillageWorkCellFragment implements ResponseListener {

    /**
     * Inflated once and kept, so later onCreateView calls return the same tree with the same
     * adapter and listeners.
     */
    private View rootView;

    private ListView listView;

    /**
     * Holds VillageSignContentVo rows; the adapter is handed this same list object, so changes
     * made here show up after notifyDataSetChanged.
     */
    private List dataList = new ArrayList();

    /**
     * Sent with the edit screen's startActivityForResult and matched again in onActivityResult.
     */
    private int requestCode = 9090;

    /**
     * Factory method; context and menuInfo are set directly on the instance, and menuInfo is also
     * kept in the fragment arguments.
     */
    public static synchronized VillageWorkListFragment instance(Context context, JSONObject menuInfo) {

        VillageWorkListFragment fragment = new VillageWorkListFragment();
        fragment.context = context;
        fragment.menuInfo = menuInfo;
        Bundle args = new Bundle();
        // menuInfo must not be null, since its toString is called; the parent's onCreate reads
        // this "menuInfo" argument back when the fields are empty on a rebuilt fragment.
        args.putString("menuInfo", menuInfo.toString());
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Asks for page current_page + 1; isLoading blocks a second request until requestSuccess or
     * requestFail clears it, so repeated scrolls or refreshes cannot send overlapping page
     * requests.
     */
    private void loadFileList() {
        if (!isLoading) {
            isLoading = true;
            // 首次加载时显示进度框
            if (dataList.isEmpty() && total_page == -1) {
                LXProgressHUD.show(getFragmentManager());
            }
            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            JSONObject info = menuInfo;
            // With no menuInfo the type "2" is sent; otherwise the tab's "type" value is used,
            // which optString turns into "" when the key is absent.
            api.loadVillageSignOrLogs(info == null ? "2" : info.optString("type"), current_page + 1);
        }
    }

    @Override
    public void initData() {
        loadFileList();
    }

    @Override
    public void loadMoreData() {
        loadFileList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only an OK result from the edit screen triggers a reload.
        if (requestCode == this.requestCode && resultCode == -1) {
            LogUtil.log("VillageWorkListFragment onactivityresult");
            reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            LogUtil.log("LawyerDocumentFragment  onCreateView");

            rootView = inflater.inflate(R.layout.common_listview, null);
            initRefreshLayout(rootView);

            listView = (ListView) rootView.findViewById(R.id.common_listview);

            BaseAdapter adapter = new WorkListAdapter(context, dataList);

            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // Rows at or past dataList.size() are the empty placeholder or the load-more
                    // footer, with no record behind them, so taps on them are ignored.
                    if (position < dataList.size()) {

                        LSBJCommonTemplateDialogFragment fragment = new LSBJCommonTemplateDialogFragment();

                        List<ActionItem> actionList = new ArrayList<>();
                        actionList.add(new ActionItem("编辑", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getContext(), VillageRecorderFormActivity.class);

                                // The record is looked up by position when Edit is pressed, and it
                                // must be Serializable to go into the Intent.
                                intent.putExtra("signContent", (Serializable) dataList.get(position));

                                intent.putExtra("redirectType", "forActivityResult");

                                startActivityForResult(intent, requestCode);

                            }
                        }));

                        Map params = new HashMap();

                        // The record id goes in as a string, e.g. {"id":"12"} as JSON, and the
                        // dialog loads it with the "village/villagereportview" template.
                        params.put("id", ((VillageSignContentVo) dataList.get(position)).getId() + "");

                        fragment.showWithItems(getChildFragmentManager(), "工作日志详情", "village/villagereportview", GsonUtil.toJson(params), actionList);
                    }


                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while nothing has been fetched yet (empty list and total_page still -1), so
        // returning to the tab keeps the rows already shown; the parent also calls onResume once
        // the tab is visible and its activity is created.
        if (dataList.isEmpty() && total_page == -1) {
            initData();
        }

    }

    @Override
    public void reloadData() {
        // resetPage must run first: the fetch asks for current_page + 1, and requestSuccess
        // replaces the list only when the counter it advances lands on 1.
        resetPage();
        loadFileList();
    }

    @Override
    public void requestFail(BaseRequest request, String failString, int errorCode) {

        // Clearing isLoading and stopping the refresh lets the user scroll or pull to try again;
        // the rows already shown stay.
        ToastUtils.showToast(context, failString);

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();

    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Replies of any other request type skip parsing but still dismiss the progress box and
        // clear isLoading below.
        if (request.requestType == RequestType.Request_Village_WorkList) {
            LogUtil.log(response);

            try {
                JSONObject result = new JSONObject(response);

                JSONObject pageInfo = result.optJSONObject("pageInfo");


                // The "data" string inside pageInfo is read as a list of VillageSignContentVo; a
                // missing pageInfo throws here into the catch, so the page counter does not
                // advance.
                List contents = (List) GsonUtil.fromJson(pageInfo.optString("data"), new TypeToken<List<VillageSignContentVo>>() {
                }.getType());

                // The page counter advances once the reply is read, so a failed parse leaves the
                // page to be asked for again.
                current_page = current_page + 1;

                // Page 1 means a fresh list, so old rows go before new ones are added, and later
                // pages append; e.g. with 30 rows shown and current_page at 0, a reply of 10
                // records leaves 10 rows.
                if (current_page == 1) {
                    dataList.clear();
                }

                if (contents != null)
                    dataList.addAll(contents);

                // optInt gives 0 for a missing key, which hides the footer because current_page is
                // then at least total_page.
                total_page = pageInfo.optInt("totalPage");
                total_count = pageInfo.optInt("totalCount");

                // When set, the adapter shows one placeholder row instead of records.
                empty = dataList.size() == 0;

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {

                // Even on a failed parse the empty flag and the list view are refreshed, so an
                // empty list still shows its placeholder.
                ToastUtils.showToast(context, "暂无日志信息");
                e.printStackTrace();

                empty = dataList.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            }


        }

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    /**
     * Reads the fragment's empty flag and page counters directly, so its row count follows each
     * update that requestSuccess makes before calling notifyDataSetChanged.
     */
    private class WorkListAdapter extends BaseAdapter {

        private List items;

        private Context context;

        public WorkListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // 1 row when empty; otherwise the records, plus one footer while pages remain, e.g. 20
            // records with current_page 1 and total_page 3 give 21 rows, and at current_page 3
            // they give 20.
            if (empty) {
                return 1;
            } else {
                if (total_page == -1 || current_page >= total_page)
                    return items.size();
                else
                    return items.size() + 1;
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

            // -1 marks the placeholder, 1 a record row, and 0 the footer that sits just past the
            // last record.
            if (empty) {

                return -1;

            } else {
                if (position < items.size()) {

                    return 1;

                } else {

                    return 0;

                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);

            if (viewType == -1) {
                // The placeholder and footer are built fresh on every call; only record rows reuse
                // convertView.
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.ic_launcher, "暂时没有内容");
            } else if (viewType == 1) {
                if (convertView == null) {

                    LayoutInflater inflater = LayoutInflater.from(context);

                    convertView = inflater.inflate(R.layout.village_work_item, null);
                }

                VillageSignContentVo vo = (VillageSignContentVo) items.get(position);

                TextView timeTextView = (TextView) ViewFinder.find(convertView, R.id.village_work_time);
                TextView methodTextView = (TextView) ViewFinder.find(convertView, R.id.village_work_method);
                TextView objTypeTextView = (TextView) ViewFinder.find(convertView, R.id.village_work_object_type);
                TextView objTextView = (TextView) ViewFinder.find(convertView, R.id.village_work_object);
                TextView phoneTextView = (TextView) ViewFinder.find(convertView, R.id.village_work_object_phone);

                // Shows the record's start and end times as given, joined by " - ".
                timeTextView.setText(vo.getServiceStartTime() + " - " + vo.getServiceEndTime());
                methodTextView.setText("服务方式：" + vo.getServiceModeName());
                objTypeTextView.setText("服务对象类型：" + vo.getServiceObjectTypeName());
                objTextView.setText("服务对象：" + vo.getServiceObjectName());
                phoneTextView.setText("服务对象联系方式：" + vo.getServiceObjectPhone());

            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.common_list_more_view, null);
            }
            return convertView;
        }
    }
}

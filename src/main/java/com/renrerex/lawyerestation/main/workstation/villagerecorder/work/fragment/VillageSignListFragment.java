/*
 * Lists village sign-in records page by page from the server. From each row the user opens either
 * the work record list, for a reported sign-in, or the record form, for an unreported one. Paging
 * state (current_page, total_page, total_count, isLoading, empty) is used here but not declared in
 * this class. loadFileList asks for the next page, and requestSuccess merges it into signList and
 * refreshes the adapter. While more pages remain, the adapter shows an empty view, the rows and a
 * trailing load-more footer. The form is opened for a result, and an OK result resets paging and
 * reloads.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder.work.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.ViewFinder;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageSignVo;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderFormActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.VillageWorkRecordListActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.fragment.parent.VillageWorkCellFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VillageSignListFragment extends VillageWorkCellFragment implements ResponseListener {
    /**
     * The adapter is given this same list, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows.
     */
    private List signList;
    private View rootView;
    private ListView listView;
    /**
     * Used both for the row click and for the report button; onActivityResult reloads only for
     * this code with RESULT_OK.
     */
    private int requestCode = 9090; //for onActivityResult reload the list data

    public VillageSignListFragment() {
        signList = new ArrayList();
    }

    /**
     * Fields are set directly; menuInfo is also kept in the arguments, from which a fragment
     * recreated by the system restores it.
     */
    public synchronized static VillageSignListFragment instance(Context context, JSONObject menuInfo) {
        VillageSignListFragment signListFragment = new VillageSignListFragment();
        // context and menuInfo are not declared in this class; loadFileList reads menuInfo to pick
        // the tab type.
        signListFragment.context = context;
        signListFragment.menuInfo = menuInfo;
        Bundle args = new Bundle();
        args.putString("menuInfo", menuInfo.toString());
        signListFragment.setArguments(args);
        return signListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so later calls return the same view with its adapter and
        // listeners instead of rebuilding them.
        if (rootView == null) {
            LogUtil.log("LawyerDocumentFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_list_village_workrecord_common, null);

            initRefreshLayout(rootView);

            listView = (ListView) rootView.findViewById(R.id.listView);
            VillageSignAdapter fileAdapter = new VillageSignAdapter(context, signList);
            listView.setAdapter(fileAdapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions past signList are the footer or the empty view and are ignored.
                    if(i < signList.size()) {
                        VillageSignVo sign = (VillageSignVo) signList.get(i);
                        // A reported sign-in opens its record list; an unreported one opens the
                        // form for a result so the list can refresh afterwards.
                        if (sign.isReportedOrNot()) {
                            Intent intent = new Intent(context, VillageWorkRecordListActivity.class);
                            intent.putExtra("sign", sign);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, VillageRecorderFormActivity.class);
                            intent.putExtra("sign", sign);
                            intent.putExtra("redirectType", "forActivityResult");
                            startActivityForResult(intent, requestCode);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            LogUtil.log("VillageSignListFragment onactivityresult");
            reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing has loaded yet (empty list and total_page still -1), so resuming
        // keeps the rows already shown.
        if (signList.isEmpty() && total_page == -1) {
            initData();
        }
    }

    @Override
    public void initData() {
        loadFileList();
    }

    @Override
    public void reloadData() {
        resetPage();

        loadFileList();
    }

    @Override
    public void loadMoreData() {
        loadFileList();
    }

    private void loadFileList() {
        // The flag blocks overlapping requests, such as a scroll-triggered load during a reload;
        // both callbacks clear it.
        if (!isLoading) {
            isLoading = true;

            // The blocking overlay appears only on the first load; reloads and load-more rely on
            // the refresh indicator or the footer row.
            if (signList.isEmpty() && total_page == -1) {
                LXProgressHUD.show(getFragmentManager());
            }

            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            // The tab type comes from the menu entry, or "1" when there is none, and the page
            // asked for is one past the last one received.
            String tabtype = this.menuInfo == null ? "1" : this.menuInfo.optString("type");
            api.loadVillageSignOrLogs(tabtype, current_page + 1);
        }
    }

    @Override
    public void requestSuccess(BaseRequest request, String value) {
        // Only work list responses are parsed, but the overlay, loading flag and refresh state
        // below are cleared for any response.
        if (request.requestType == RequestType.Request_Village_WorkList) {
            LogUtil.log(value);
            try {
                JSONObject pageInfo = new JSONObject(value).optJSONObject("pageInfo");
                // The rows are a JSON string under pageInfo.data, read by Gson as a VillageSignVo
                // list; a missing pageInfo throws and ends in the toast below.
                List dataList = (List<VillageSignVo>) GsonUtil.fromJson(pageInfo.optString("data"), new TypeToken<List<VillageSignVo>>() {}.getType());
                // Once the reply is read: increments first, then compares. Page 1 replaces the
                // list, as after reloadData resets paging, and later pages append. For example, a
                // reset to 0 makes this response page 1 and clears the old rows.
                if ((++current_page) == 1) {
                    signList.clear();
                }
                if (dataList != null)
                    signList.addAll(dataList);
                total_page = pageInfo.optInt("totalPage");
                total_count = pageInfo.optInt("totalCount");
                // When no rows are present, the adapter shows one empty view instead of rows or a
                // footer.
                empty = signList.size() == 0 ? true : false;

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                // Shows the message "暂无签到信息" (no sign-in information) when the reply cannot be
                // read.
                ToastUtils.showToast(context, "暂无签到信息");
                e.printStackTrace();
            }
        }

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestFail(BaseRequest request, String value, int errorCode) {
        ToastUtils.showToast(context, value);

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    private class VillageSignAdapter extends BaseAdapter {
        private Context context;
        private List items;

        public VillageSignAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Three kinds of rows: -1 for the empty view, 1 for a sign-in row, 0 for the load-more
         * footer; -1 equals AdapterView's ignore type, so the empty view is never recycled.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                return -1;
            } else if (position < items.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getCount() {
            // For example, 10 rows with current_page 1 and total_page 3 give 11 rows, the last
            // being the footer; at page 3 the count drops to 10.
            if (empty) {
                return 1;
            } else if (total_page != -1 && current_page < total_page) {
                return items.size() + 1;
            } else {
                return items.size();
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
            int itemViewType = getItemViewType(position);
            if (itemViewType == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.empty, "暂时没有内容");
            } else if (itemViewType == 1) {
                // Only row views are reused; the empty view and the footer are created anew each
                // time.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.village_sign_list_item, null);
                }

                final VillageSignVo vo = (VillageSignVo) items.get(position);

                TextView tvStatus = (TextView) ViewFinder.find(convertView, R.id.tv_status);
                TextView tvSignTime = (TextView) ViewFinder.find(convertView, R.id.tv_sign_time);
                TextView tvVillageName = (TextView) ViewFinder.find(convertView, R.id.tv_village_name);
                TextView tvSignPlace = (TextView) ViewFinder.find(convertView, R.id.tv_sign_place);
                Button btnViewDetail = (Button) ViewFinder.find(convertView, R.id.btn_view_detail);
                Button btnReport = (Button) ViewFinder.find(convertView, R.id.btn_report);

                // The status label and the detail button's enabled state and color follow the
                // reported flag.
                if (vo.isReportedOrNot()) {
                    tvStatus.setText("已填报");
                    tvStatus.setBackgroundColor(ContextCompat.getColor(VillageSignListFragment.this.context, R.color.yellow));
                    btnViewDetail.setEnabled(true);
                    btnViewDetail.setTextColor(ContextCompat.getColor(VillageSignListFragment.this.context, R.color.main_theme));
                } else {
                    tvStatus.setText("未填报");
                    tvStatus.setBackgroundColor(ContextCompat.getColor(VillageSignListFragment.this.context, R.color.orange));
                    btnViewDetail.setEnabled(false);
                    btnViewDetail.setTextColor(ContextCompat.getColor(VillageSignListFragment.this.context, R.color.text_969696));
                }

                tvSignTime.setText(vo.getSignTime());
                tvVillageName.setText("村(社区)：" + vo.getVillageName());
                tvSignPlace.setText("地址：" + vo.getSignPlace());
                btnViewDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click re-checks the flag, so an unreported row's detail button does
                        // nothing even if it is clicked.
                        if (vo.isReportedOrNot()) {
                            Intent intent = new Intent(VillageSignListFragment.this.context, VillageWorkRecordListActivity.class);
                            intent.putExtra("sign", vo);
                            startActivity(intent);
                        }
                    }
                });
                // The report button opens the form for a result whatever the row's status, unlike
                // the row click, which does so only for unreported sign-ins.
                btnReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(VillageSignListFragment.this.context, VillageRecorderFormActivity.class);
                        intent.putExtra("sign", vo);
                        intent.putExtra("redirectType", "forActivityResult");
                        startActivityForResult(intent, requestCode);
                    }
                });

                return convertView;
            } else {
                // The footer has no logic of its own; loading the next page is started by the
                // scroll listener set in onCreateView.
                View convertView2 = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_footer, null);
                return convertView2;
            }
        }
    }
}

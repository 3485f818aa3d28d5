/*
 * Lists the work-log entries recorded under one village sign-in, passed in as the "sign" extra,
 * with pull-to-refresh and page-by-page loading. requestWorkList asks LawyerApi for page
 * current_page + 1. requestSuccess reads pageInfo.data, totalPage and totalCount, appends the
 * entries to records and refreshes WorkRecordListAdapter, which reads records by reference.
 * Tapping a record opens a detail dialog whose edit action starts the form screen for a result,
 * and any returned result triggers reloadData. isLoading must be cleared by a callback before
 * another request can go out.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder.work;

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

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.util.ViewFinder;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageSignContentVo;
import com.renrerex.lawyerestation.dto.VillageSignVo;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderFormActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.main.base.PullToRefresh;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;


import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;


public class VillageWorkRecordListActivity extends PullRequestMoreActivity implements ResponseListener {
    @Override
    public void loadMoreData() {
        requestWorkList();
    }

    @Override
    public void reloadData() {
        // With the page at 0 the request asks for page 1, and its response clears records before
        // adding the new entries.
        current_page = 0;
        requestWorkList();
    }


    private void requestWorkList() {
        if (!isLoading) {
            isLoading = true;
            // The spinner shows only before any response has set total_page from -1 and while
            // records is empty; later reloads rely on the pull-to-refresh indicator.
            if (records.isEmpty() && total_page == -1) {
                LXProgressHUD.show(getSupportFragmentManager());
            }
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            // A missing sign sends an empty id. The page sent is one past the last loaded page:
            // after two pages, current_page is 2 and loadMoreData asks for page 3.
            api.loadWorkListBySign(sign != null ? sign.getId() : "", current_page + 1);
        }
    }

    private List records = new ArrayList();
    private ListView listView;

    /**
     * Read from the intent in onCreate; it may be null when the extra is absent.
     */
    private VillageSignVo sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_record_list1);
        sign = (VillageSignVo) getIntent().getSerializableExtra("sign");
        setTitleText(null, "工作日志");
        showBackButton(null);
        listView = (ListView) findViewById(R.id.record_list_view);
        WorkRecordListAdapter recordListAdapter = new WorkRecordListAdapter(this, records);
        listView.setAdapter(recordListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions past records are the footer or the empty placeholder and open nothing.
                if (position < records.size()) {/** 点击了记录项（非底部加载项），显示详情*/
                    final LSBJCommonTemplateDialogFragment dialog = new LSBJCommonTemplateDialogFragment();
                    List actionItems = new ArrayList();
                    actionItems.add(new ActionItem("编辑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VillageWorkRecordListActivity.this, VillageRecorderFormActivity.class);
                            // The record is looked up from the list position when edit is tapped
                            // and handed to the form screen, which is told to return a result.
                            intent.putExtra("signContent", (Serializable) records.get(position));
                            intent.putExtra("redirectType", "forActivityResult");
                            startActivityForResult(intent, requestCode);
                            dialog.dismiss();
                        }
                    }));

                    HashMap values = new HashMap();
                    // The record id is sent as a JSON string to the dialog, together with the
                    // template path and the edit action.
                    values.put("id", ((VillageSignContentVo) records.get(position)).getId() + "");
                    dialog.showWithItems(getSupportFragmentManager(), "工作日志详情", "village/villagereportview", GsonUtil.toJson(values), actionItems);
                }
            }
        });
        // The refresh handler is built from the isLoading check and reloadData; the first page is
        // then requested directly.
        initRefreshLayoutWithHandler(PullToRefresh.reloadUnlessLoading(() -> isLoading, this::reloadData));
        requestWorkList();
    }

    /**
     * Passed to startActivityForResult; onActivityResult does not check it.
     */
    private int requestCode = 9090;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 on any result, including a cancelled edit.
        reloadData();
    }

    @Override
    public void requestFail(BaseRequest request, String response, int requestId) {
        stopRefreshing();
        // The raw response text is shown to the user as the error message.
        ToastUtils.showToast(this, response);
        LXProgressHUD.dismiss();
        isLoading = false;
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        if (request.requestType == RequestType.Request_Village_WorkList) {
            try {
                // If pageInfo is absent this is null, and the next call throws. The catch block
                // then leaves current_page and records untouched, while loading and the spinners
                // are still cleared below.
                JSONObject pageInfo = new JSONObject(response).optJSONObject("pageInfo");

                Type type = new TypeToken<List<VillageSignContentVo>>() {
                }.getType();
                List temp = (List) GsonUtil.fromJson(pageInfo.optString("data"), type);
                current_page++;
                if (current_page == 1) {
                    records.clear();
                }
                if (temp != null) {
                    records.addAll(temp);

                }
                // optInt yields 0 when the field is missing, so current_page >= total_page holds
                // and no footer row is shown.
                total_page = pageInfo.optInt("totalPage");
                total_count = pageInfo.optInt("totalCount");

                if (records.size() == 0) {/** 没内容显示空状态*/
                    empty = true;
                } else {
                    empty = false;
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            stopRefreshing();
            LXProgressHUD.dismiss();
            isLoading = false;
        }
    }




    private class WorkRecordListAdapter extends BaseAdapter {
        private List items;
        private Context context;

        public WorkRecordListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (empty) {
                return 1;
            }
            // Example: totalPage 4, current_page 2 and 20 records give 21 rows, the last one a
            // footer; on page 4 the count drops to 20.
            return (total_page == -1 || current_page >= total_page) ? items.size() : items.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                return -1;
            }
            if (position < items.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; records carry their own ids, which the click
            // handler reads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == -1) {
                // The placeholder is built with the application context rather than the adapter's
                // context.
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.bg_empty, "暂时没有内容");
            }
            if (type == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_work_record_list, null);
                }
                VillageSignContentVo village = (VillageSignContentVo) items.get(position);
                TextView tvTime = (TextView) ViewFinder.find(convertView, R.id.tvTime);
                TextView tvMode = (TextView) ViewFinder.find(convertView, R.id.tvMode);
                TextView tvObjectType = (TextView) ViewFinder.find(convertView, R.id.tvObjectType);
                TextView tvObject = (TextView) ViewFinder.find(convertView, R.id.tvObject);
                TextView tvPhone = (TextView) ViewFinder.find(convertView, R.id.tvPhone);
                // Start and end times are joined with " - ".
                tvTime.setText(village.getServiceStartTime() + " - " + village.getServiceEndTime());
                tvMode.setText("服务方式：" + village.getServiceModeName());
                tvObjectType.setText("服务对象类型：" + village.getServiceObjectTypeName());
                tvObject.setText("服务对象：" + village.getServiceObjectName());
                tvPhone.setText("服务对象联系方式：" + village.getServiceObjectPhone());
                return convertView;
            } else {
                // The footer row is inflated fresh on each call and is not recycled.
                return LayoutInflater.from(context).inflate(R.layout.footer_empty_others, null);
            }
        }

    }

}

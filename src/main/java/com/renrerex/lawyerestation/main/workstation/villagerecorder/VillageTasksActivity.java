/*
 * Shows the village sign-in task list, reloads it on every resume, and opens a task's detail
 * screen when a row is tapped. Requests go out through LawyerApi with this activity as the
 * listener. requestSuccess parses the signWorkList array into the tasks list, which
 * TaskListAdapter holds by reference, then notifies the adapter. The inherited fields
 * current_page, total_page, isLoading and empty are shared by the callbacks and the adapter, so
 * row count and row types follow whatever the last callback left there.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder;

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

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.ViewFinder;
import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageWorkVo;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VillageTasksActivity extends PullRequestMoreActivity implements ResponseListener {
    @Override
    public void loadMoreData() {
        requestTaskList();
    }

    @Override
    public void reloadData() {
        // Zeroing the page makes the next successful response count as page 1, which clears the
        // old tasks before the new ones are added.
        current_page = 0;
        requestTaskList();
    }


    private void requestTaskList() {
        // The isLoading guard drops a call while a request is in flight; requestSuccess and
        // requestFail both clear it.
        if (!isLoading) {
            isLoading = true;

            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            // No page number is passed, so loadMoreData and reloadData send the same request;
            // current_page only decides whether the list is cleared.
            api.loadVillageWorkList();
        }
    }

    /**
     * Raw list shared with TaskListAdapter by reference; requestSuccess refills it in place, and
     * the adapter sees the change after notifyDataSetChanged.
     */
    private List tasks = new ArrayList();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list);
        setTitleText(null, "工作任务");
        showBackButton(null);

        initRefreshLayout();
        listView = (ListView) findViewById(R.id.task_list_view);
        TaskListAdapter taskListAdapter = new TaskListAdapter(this, tasks);
        listView.setAdapter(taskListAdapter);
        // Only the position is used; handleItemClick forwards it to openTaskDetail.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            handleItemClick(parent, view, position, id);
        });
    }

    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        openTaskDetail(position);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("villagetaskactivity onresume");
        // Reloading on every resume also refreshes the list when coming back from the detail
        // screen opened by openTaskDetail.
        reloadData();
    }

    @Override
    public void requestFail(BaseRequest request, String response, int requestId) {
        // Clearing isLoading lets the next resume or pull send a new request; without it
        // requestTaskList would stay blocked.
        isLoading = false;
        stopRefreshing();
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Only the task-list response is handled; any other request type leaves every field
        // unchanged.
        if (request.requestType == RequestType.Request_Village_Task_List) {
            try {
                JSONObject pageInfo = new JSONObject(response);

                Type type = new TypeToken<List<VillageWorkVo>>() {
                }.getType();
                List temp = (List) GsonUtil.fromJson(pageInfo.optString("signWorkList"), type);
                // Incremented before the clear check: after reloadData set it to 0, this makes it
                // 1 and stale tasks are dropped, while later responses append.
                current_page++;
                if (current_page == 1) {
                    tasks.clear();
                }
                // A null parse result leaves the list as it was, apart from the clear above.
                if (temp != null) {
                    tasks.addAll(temp);

                }
                // The empty flag switches the adapter to a single placeholder row.
                if (tasks.size() == 0) {/** 没内容显示空状态*/
                    empty = true;
                } else {
                    empty = false;
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // These run after the try block, so a parse exception still clears loading and
            // dismisses both spinners.
            isLoading = false;
            super.stopRefreshing();
            LXProgressHUD.dismiss();
        }
    }


    private void openTaskDetail(int position) {
        // Positions at or past the end of tasks are ignored: the footer row, or position 0 when
        // the empty placeholder is showing.
        if (tasks.size() > position) {
            VillageWorkVo workVo = (VillageWorkVo) tasks.get(position);
            Intent intent = new Intent(this, VillageRecorderContentActivity.class);
            intent.putExtra("work", workVo);
            startActivity(intent);
        }
    }



    private class TaskListAdapter extends BaseAdapter {
        private List items;
        private Context context;

        public TaskListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // With tasks present, a footer row is added while more pages remain. For example,
            // total_page 3, current_page 1 and 10 tasks give 11 rows.
            if (empty) {
                return 1;
            }
            return (total_page == -1 || current_page >= total_page) ? items.size() : items.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types: -1 is the empty placeholder, 1 is a task row, 0 is the footer after the
            // last task.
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
            // Returns null; click handling reads tasks directly by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == -1) {
                return new EmptyView(context, R.drawable.bg_empty, "还没有签到任务");
            }
            if (type == 1) {
                if (convertView == null) {
                    // A recycled view is reused, and every field below is rewritten on each call,
                    // so no values carry over from the previous task.
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_village_record_task_list, null);
                }
                // Counters start at 0 for each row; an unfinished task therefore shows 0 items and
                // 0 times.
                int itemCount = 0;
                int times = 0;
                VillageWorkVo workVo = (VillageWorkVo) items.get(position);
                List<VillageWorkVo.WorkType> types = workVo.getWorkTypeList();
                TextView tvStatus = (TextView) ViewFinder.find(convertView, R.id.tvStatus);
                TextView tvTime = (TextView) ViewFinder.find(convertView, R.id.tvTime);
                TextView tvVillage = (TextView) ViewFinder.find(convertView, R.id.tvVillage);
                TextView tvPlace = (TextView) ViewFinder.find(convertView, R.id.tvPlace);
                TextView tvItems = (TextView) ViewFinder.find(convertView, R.id.tvItems);
                TextView tvTimes = (TextView) ViewFinder.find(convertView, R.id.tvTimes);
                // A task counts as not done only when it has no work types and its work-matters
                // text is blank.
                if (types.size() == 0 && StringUtils.isBlank(workVo.getWorkMatters())) {
                    /** 如果没有填报过 */
                    tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.lx_red));
                    tvStatus.setText("未完成");
                } else {
                    tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.lx_cyan));
                    tvStatus.setText("已完成");
                    // Example: work types with times 2, 0 and 3 give times 5 and itemCount 2,
                    // since only positive counts add an item.
                    for (VillageWorkVo.WorkType type1 : types) {
                        times += type1.getTimes();
                        if (type1.getTimes() > 0) {
                            itemCount++;
                        }
                    }

                }
                tvTime.setText(workVo.getSignTime());
                tvVillage.setText("村居：" + workVo.getVillageName());
                tvPlace.setText("地点：" + workVo.getSignPlace());
                tvItems.setText("" + itemCount);
                tvTimes.setText("" + times);
                return convertView;
            } else {
                // The footer row is inflated fresh each time and is not recycled.
                return LayoutInflater.from(context).inflate(R.layout.footer_empty_others, null);
            }
        }

    }

}

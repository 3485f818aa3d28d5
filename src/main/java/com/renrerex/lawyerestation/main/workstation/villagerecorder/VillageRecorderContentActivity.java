/*
 * Records how many times each work type was done for one sign-in record and submits the counts
 * with a remark. The VillageWorkVo comes in through the "work" extra; its saved types and matters
 * decide whether the screen reads as a first entry or a re-entry. When the server returns the full
 * type list, saved counts are copied onto types with matching codes and the remark is prefilled.
 * Plus and minus buttons change counts on the shared `workTypes` objects. Submit sends every
 * non-zero count, and a successful save returns to VillageTasksActivity.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.ViewFinder;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageWorkTypeVo;
import com.renrerex.lawyerestation.dto.VillageWorkVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VillageRecorderContentActivity extends TitleLayoutActivity implements ResponseListener {

    private LinearListView listView;

    private EditText remarkEdit;

    /**
     * Set from the "work" extra in onCreate and dereferenced there at once, so the extra must be
     * present.
     */
    private VillageWorkVo work;

    /**
     * The adapter holds this same list. `empty` is recomputed after each load attempt, and when
     * the list is empty the screen shows a tap-to-retry row.
     */
    private List workTypes = new ArrayList();
    private boolean empty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_recorder_content);
        work = (VillageWorkVo) getIntent().getSerializableExtra("work");

        Button saveButton = (Button) findViewById(R.id.save_button);

        // Counts as a first entry only when there are no saved work types and the matters text is
        // blank; otherwise the title and button read as re-entry.
        if (work.getWorkTypeList().size() == 0 && StringUtils.isBlank(work.getWorkMatters())) {
            setTitleText(null, "填报内容");
            saveButton.setText("提交");
        } else {
            setTitleText(null, "重新填报");
            saveButton.setText("重新填报");
        }
        showBackButton(null);

        listView = (LinearListView) findViewById(R.id.linear_listview);
        remarkEdit = (EditText) findViewById(R.id.remark_edit_text);

        saveButton.setOnClickListener(v -> onSaveClick(v));

        WorkTypeAdapter workTypeAdapter = new WorkTypeAdapter(this, workTypes);
        listView.setAdapter(workTypeAdapter);

        requestWorkTypes();

    }

    private void onSaveClick(View view) {
        submitRecord();
    }

    /**
     * Called from onCreate and from the retry row. The HUD is closed in requestSuccess or
     * requestFail, and successful results are appended to `workTypes`.
     */
    private void requestWorkTypes() {
        LXProgressHUD.show(getSupportFragmentManager(), "");

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadVillageWorkTypes();
    }

    /**
     * Builds one map for each type with a non-zero count and sums the counts. For example, counts
     * 2, 0 and 1 give two maps and a total of 3. A total of 0 stops the submit with a toast. The
     * maps are sent as one JSON string, and each count goes as text.
     */
    private void submitRecord() {
        if (work == null) {
            ToastUtils.showToast(this, "暂时无法保存签到数据，请稍后重试");
            return;
        }

        List workList = new ArrayList();
        int count = 0;

        for (Object o : workTypes) {
            VillageWorkTypeVo workTypeVo = (VillageWorkTypeVo) o;

            int workTime = workTypeVo.getTimes();
            if (workTime == 0) {
                continue;
            }

            Map map = new HashMap();
            // "villageId" holds the work record's own ID, while "realVillageId" holds the
            // village's ID.
            map.put("villageId", work.getID());
            map.put("realVillageId", work.getVillageID());
            map.put("lawyerId", work.getLawyerID());
            map.put("workType", workTypeVo.getCode());
            map.put("count", workTime + "");

            workList.add(map);
            count += workTime;
        }

        if (count == 0) {
            ToastUtils.showToast(this, "请至少选择一个工作任务项！");
            return;
        }
        String remark = remarkEdit.getText().toString();

        LXProgressHUD.show(getSupportFragmentManager(), "");
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.saveVillageWork(work.getID(), GsonUtil.toJson(workList), remark);
    }

    private class WorkTypeAdapter extends BaseAdapter {

        private Context context;

        private List workTypes;

        public WorkTypeAdapter(Context context, List workTypes) {
            this.context = context;
            this.workTypes = workTypes;
        }

        @Override
        public int getCount() {
            if (empty) {
                return 1;
            }
            return workTypes.size();
        }

        @Override
        public Object getItem(int position) {
            if (empty) {
                return null;
            }
            return workTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder row retries the type request when tapped.
            if (empty) {
                EmptyView emptyView = new EmptyView(context, R.mipmap.empty_notice, "点击重新获取");
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestWorkTypes();
                    }
                });

                return emptyView;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_work_type, parent, false);
            }

            VillageWorkTypeVo workTypeVo = (VillageWorkTypeVo) workTypes.get(position);

            TextView textView = (TextView) ViewFinder.find(convertView, R.id.text_view);
            textView.setText(workTypeVo.getName() == null ? "" : workTypeVo.getName());

            TextView countTextView = (TextView) ViewFinder.find(convertView, R.id.math_text_view);
            countTextView.setText(workTypeVo.getTimes() + "");

            ImageButton reduceButton = (ImageButton) ViewFinder.find(convertView, R.id.reduce_button);
            // Listeners are set again on every bind, so a recycled row acts on its current
            // position. Each one updates only this row's count text, with no full adapter refresh.
            reduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VillageWorkTypeVo) workTypes.get(position)).reduce();
                    countTextView.setText(((VillageWorkTypeVo) workTypes.get(position)).getTimes() + "");
                }
            });

            ImageButton plusButton = (ImageButton) ViewFinder.find(convertView, R.id.plus_button);
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VillageWorkTypeVo) workTypes.get(position)).plus();
                    countTextView.setText(((VillageWorkTypeVo) workTypes.get(position)).getTimes() + "");
                }
            });

            return convertView;
        }
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String error, int code) {
        ToastUtils.showToast(this, error);
        // After a failed type load, the retry row appears only if no types were loaded earlier.
        if (baseRequest.requestType == RequestType.Request_Village_Task_Type_List) {
            empty = workTypes.size() == 0;
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String data) {
        if (baseRequest.requestType == RequestType.Request_Village_Task_Type_List) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                List dataWorkTypes = (List) GsonUtil.fromJson(jsonObject.optString("workTypeList"), new TypeToken<List<VillageWorkTypeVo>>() {
                }.getType());

                // Maps each saved work-type code to its saved times, so the saved counts can be
                // copied onto the fresh list below.
                Map existMap = new HashMap();

                if (work != null) {
                    List<VillageWorkVo.WorkType> existWorkTypes = work.getWorkTypeList();
                    String existMatters = work.getWorkMatters();

                    for (VillageWorkVo.WorkType existType : existWorkTypes) {
                        existMap.put(existType.getWorkType(), existType.getTimes());
                    }

                    remarkEdit.setText(existMatters);
                }

                if (dataWorkTypes != null && dataWorkTypes.size() > 0) {
                    workTypes.addAll(dataWorkTypes);

                    for (int i = 0; i < workTypes.size(); i++) {
                        VillageWorkTypeVo workTypeVo = (VillageWorkTypeVo) workTypes.get(i);
                        // Types are matched by code, and the saved times are cast to Integer
                        // before being set.
                        if (existMap.containsKey(workTypeVo.getCode())) {
                            ((VillageWorkTypeVo) workTypes.get(i)).setTimes((Integer) existMap.get(workTypeVo.getCode()));
                        }
                    }

                }

                // Set even after an empty response, so a failed or empty load falls back to the
                // retry row.
                empty = workTypes.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseRequest.requestType == RequestType.Request_Village_Record_Content) {
            LogUtil.log(data);

            // 提交完成后,返回村居任务列表页面
            ToastUtils.showToast(this, "签到填报成功！");
            Intent intent = new Intent(this, VillageTasksActivity.class);
            // CLEAR_TOP finishes every activity above an existing VillageTasksActivity, so back
            // does not return to this form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        }

        // Runs for both response types, including after finish().
        LXProgressHUD.dismiss();
    }
}

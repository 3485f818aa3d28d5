/*
 * Lists the case types available for a new case intake and routes the chosen type to its next
 * step. loadCaseTypes fetches the types on create and on pull-to-refresh. The response refills
 * caseTypes in place, and the adapter shares that list, so notifying the adapter redraws the rows.
 * A tap opens the pre-selection screen, the trial-level screen or the intake form, depending on
 * the type. Every child screen is started with the same request code, and RESULT_OK from any of
 * them closes this screen with RESULT_OK as well.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCheckInTypeVo;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkinlist.CaseCheckInListActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class CaseCheckInActivity extends PullRequestMoreActivity implements ResponseListener {

    /**
     * This same list instance is handed to CaseTypeAdapter, so it is cleared and refilled rather
     * than reassigned; a new list would not reach the adapter.
     */
    private List caseTypes = new ArrayList<CaseCheckInTypeVo>();
    private ListView listView;
    /**
     * Shared request code for every child activity; onActivityResult matches on it.
     */
    private int requestCode = 9090;

    private void loadCaseTypes() {
        // isLoading is cleared in both requestSuccess and requestFail, so a refresh started while
        // a load is pending is ignored.
        if (this.isLoading)
            return;
        this.isLoading = true;

        LXProgressHUD.show(this.getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseTypes();
    }

    @Override
    public void reloadData() {
        this.loadCaseTypes();
    }

    /**
     * Left empty because the case types come back in a single response, with no paging.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a matching request code with RESULT_OK is passed up; a cancelled child leaves this
        // list open.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_case_checkin);

        this.setTitleText(null, "选择案件类型");
        this.showBackButton(null);
        // The "my intakes" list is opened with the same request code, so a RESULT_OK from it also
        // closes this screen.
        this.showRightText(null, "我的收案", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaseCheckInActivity.this, CaseCheckInListActivity.class);
                CaseCheckInActivity.this.startActivityForResult(intent, requestCode);
            }
        });

        this.listView = (ListView) this.findViewById(R.id.mListView);

        CaseTypeAdapter adapter = new CaseTypeAdapter(this, this.caseTypes);
        this.listView.setAdapter(adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past the list size are ignored.
                if (position < CaseCheckInActivity.this.caseTypes.size()) {
                    CaseCheckInTypeVo caseType = (CaseCheckInTypeVo) CaseCheckInActivity.this.caseTypes.get(position);

                    // A non-null preSelect takes priority even when isHasLevel is true; the level
                    // check applies only when preSelect is null.
                    if (caseType.getPreSelect() != null) {
                        //进入预选页面
                        Intent intent = new Intent(CaseCheckInActivity.this, CaseCheckInPreSelectActivity.class);
                        intent.putExtra("caseType", caseType);
                        CaseCheckInActivity.this.startActivityForResult(intent, requestCode);
                    } else {
                        if (caseType.isHasLevel()) {
                            //进入审级选择
                            Intent intent = new Intent(CaseCheckInActivity.this, CaseCheckInTrialLevelActivity.class);
                            intent.putExtra("caseType", caseType);
                            CaseCheckInActivity.this.startActivityForResult(intent, requestCode);
                        } else {
                            //进入填写表单
                            Intent intent = new Intent(CaseCheckInActivity.this, CaseCheckInSubmitActivity.class);
                            // The type id is passed as a string, and levelParam is an empty JSON
                            // array because no trial level was chosen.
                            intent.putExtra("caseTypeId", caseType.getId() + "");
                            intent.putExtra("levelParam", "[]");
                            CaseCheckInActivity.this.startActivityForResult(intent, requestCode);
                        }
                    }
                }
            }

        });

        // The refresh layout is set up before the first load, so stopRefreshing in the callbacks
        // has a layout to act on.
        this.initRefreshLayout();
        this.loadCaseTypes();
    }

    @Override
    public void requestFail(BaseRequest request, String errMsg, int totalNum) {
        this.isLoading = false;
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, errMsg);
        this.stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String result) {
        if (request.requestType == RequestType.Request_Case_Types) {
            try {
                // The list is cleared first; a null parse result leaves it empty.
                this.caseTypes.clear();
                List temList = (List) GsonUtil.fromJson(result,
                        new TypeToken<List<CaseCheckInTypeVo>>() {
                        }.getType());
                if (temList != null)
                    this.caseTypes.addAll(temList);

                BaseAdapter adapter = (BaseAdapter) this.listView.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every request type, so the loading flag, HUD and refresh spinner are always
        // reset after a response.
        this.isLoading = false;
        LXProgressHUD.dismiss();
        this.stopRefreshing();
    }

    private class CaseTypeAdapter extends BaseAdapter {

        private Context context;
        private List items;

        public CaseTypeAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public CaseCheckInTypeVo getItem(int position) {
            return (CaseCheckInTypeVo) this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new full-width row holding one black 16sp TextView with 20dp
            // padding on all four sides.
            LinearLayout layout = new LinearLayout(this.context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);

            TextView textView = new TextView(this.context);

            CaseCheckInTypeVo item = this.getItem(position);

            textView.setText(item.getName());
            textView.setTextSize(16);
            textView.setPadding(
                    DensityUtil.dp2px(CaseCheckInActivity.this, 20.0),
                    DensityUtil.dp2px(CaseCheckInActivity.this, 20.0),
                    DensityUtil.dp2px(CaseCheckInActivity.this, 20.0),
                    DensityUtil.dp2px(CaseCheckInActivity.this, 20.0)
            );
            textView.setTextColor(this.context.getResources().getColor(R.color.color_black));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(textView, layoutParams);

            return layout;
        }

    }

}

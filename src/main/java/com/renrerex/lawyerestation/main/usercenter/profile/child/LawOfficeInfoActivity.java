/*
 * Shows the user's law office records in a pull-to-refresh list. onCreate binds a LawOfficeAdapter
 * to the shared offices list and calls reloadOffices. That call, like reloadData, goes to
 * requestOffices, which checks the inherited isLoading flag, shows a progress overlay and asks
 * LawyerApi for the data with this activity as listener. requestSuccess parses the JSON into
 * OfficeVo objects, refills the list, sets the inherited empty flag and notifies the adapter. Both
 * callbacks clear isLoading, dismiss the overlay and stop the refresh spinner. The adapter reads
 * the same list object and shows one placeholder row while empty is set.
 */
package com.renrerex.lawyerestation.main.usercenter.profile.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.OfficeVo;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class LawOfficeInfoActivity extends PullRequestMoreActivity implements ResponseListener {

    private ListView listView;

    /**
     * 律所信息列表数据
     */
    private List offices = new ArrayList();

    /**
     * 刷新
     */
    @Override
    public void reloadData() {
        requestOffices();
    }

    /**
     * 加载更多,此处不做处理
     */
    @Override
    public void loadMoreData() {

    }

    /**
     * 重新加载律所信息
     */
    public void reloadOffices() {
        requestOffices();
    }

    /**
     * 请求律所信息
     */
    private void requestOffices() {
        // Repeated pulls while a request is in flight return here without a second overlay or
        // call. The flag is cleared only in requestFail and requestSuccess, so every request must
        // end in one of them before another can start.
        if (isLoading) return;
        isLoading = true;
        LXProgressHUD.show(this.getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadLawOfficeInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawofficeinfo);
        setTitleText(null, getIntent().getStringExtra("title"));
        showBackButton(null);
        initRefreshLayout();
        listView = this.findViewById(R.id.lv_lawoffice);
        // The adapter gets a reference to offices, not a copy, which is why requestSuccess only
        // needs notifyDataSetChanged.
        LawOfficeAdapter adapter = new LawOfficeAdapter(this, this.offices);
        listView.setAdapter(adapter);

        // 重新加载律所信息
        this.reloadOffices();
    }

    @Override
    public void requestFail(BaseRequest request, String message, int errorCode) {
        // Clearing the flag before the toast lets the user retry straight away with another pull.
        isLoading = false;
        LXProgressHUD.dismiss();
        stopRefreshing();
        ToastUtils.showToast(this, message);
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        // Only the office response touches the list; the cleanup after this block runs for any
        // request type.
        if (request.requestType == RequestType.Request_UserCenter_LawOffice) {
            LogUtil.log(message);
            List list = GsonUtil.fromJson(message, new TypeToken<List<OfficeVo>>() {
            }.getType());
            // An empty response keeps whatever rows are already shown. For example, a first load
            // returning [] leaves offices empty and shows the placeholder, while a later [] after
            // two offices keeps those two rows and leaves empty false.
            if(list.size() > 0) {
                offices.clear();
                offices.addAll(list);
            }
            // This must be set before the notify call, because getCount and getView both read it.
            empty = offices.isEmpty();
            ((BaseAdapter)(listView.getAdapter())).notifyDataSetChanged();
        }
        isLoading = false;
        LXProgressHUD.dismiss();
        stopRefreshing();
    }

    /**
     * 律所信息列表
     */
    private class LawOfficeAdapter extends BaseAdapter {

        private Context context;
        private List offices;

        public LawOfficeAdapter(Context context, List offices) {
            this.context = context;
            this.offices = offices;
        }

        @Override
        public int getCount() {
            // Returning 1 makes room for exactly one placeholder row; getView returns before
            // getItem is reached, so the empty list is never indexed.
            if (empty) {
                return 1;
            }
            return offices.size();
        }

        @Override
        public Object getItem(int position) {
            return offices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (empty) {
                // The placeholder is built fresh each time. The empty flag switches to false only
                // after a load, so a convertView passed in later may still be this EmptyView, and
                // a data row then inflates its own view.
                return new EmptyView(context, R.drawable.ic_app_logo_grey, "暂无律所");
            } else {
                if (convertView == null || convertView instanceof EmptyView) {
                    // Inflating with a null parent drops the root layout params from the row XML,
                    // and a recycled EmptyView cannot be reused for the row fields.
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_profileinfo_lawoffice, null);
                }

                TextView officeName = (TextView) ViewFinder.find(convertView, R.id.office_name);
                TextView officeStatus = (TextView) ViewFinder.find(convertView, R.id.office_status);
                TextView date = (TextView) ViewFinder.find(convertView, R.id.date);
                OfficeVo office = (OfficeVo) this.getItem(position);

                officeName.setText(office.getOfficeName());
                // A status of 0 shows the leaving text and color; any other value shows the
                // in-office text and color.
                officeStatus.setText(office.getStatus() == 0 ?
                        LawOfficeInfoActivity.this.getString(R.string.profile_officestatus_leaving) :
                        LawOfficeInfoActivity.this.getString(R.string.profile_officestatus_in));
                officeStatus.setTextColor(ContextCompat.getColor(
                        context, office.getStatus() == 0 ? R.color.cde5226 : R.color.c4bd916));
                // The row shows the office's end date through a DateFormatter built for each bind.
                date.setText(new DateFormatter().formatDate(office.getEndDate()));
            }

            return convertView;
        }
    }
}

/*
 * Shows a lawyer's license details as a fixed list of title/value rows. onCreate builds the rows
 * in initItems, binds them through LicenseInfoAdapter to a LinearListView and calls
 * requestLicenseInfo. That shows a progress overlay and asks LawyerApi for the license data, with
 * this activity as listener. requestSuccess looks up each row's key in the JSON response, stores
 * the text as the row value and refreshes the adapter; a save-license response only shows a toast.
 * Both callbacks dismiss the overlay.
 */
package com.renrerex.lawyerestation.main.usercenter.profile.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class LawyerLicenseInfoActivity extends TitleLayoutActivity implements ResponseListener {

    private LinearListView listView;
    /**
     * The adapter shares this list, so row values set in requestSuccess show up after
     * notifyDataSetChanged with no re-binding.
     */
    private List items = new ArrayList();

    private class LicenseInfoAdapter extends BaseAdapter {

        private Context context;
        private List items;

        public LicenseInfoAdapter(Context context, List list) {
            this.context = context;
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // A recycled row view is reused as is; every field and visibility below is reset on
            // each bind, so stale text from another row cannot stay.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_profileinfo_item, viewgroup, false);
            }
            TextView titleView = (TextView)ViewFinder.find(view, R.id.title);
            TextView contentView = (TextView)ViewFinder.find(view, R.id.content);
            TextView contentHintView = (TextView)ViewFinder.find(view, R.id.content_hint);
            ProfileItem item = (ProfileItem)items.get(i);
            titleView.setText(item.getTitle());
            // A blank value shows the hint text and hides the content. After a successful load,
            // empty values are replaced by "无", so the hint normally shows only until the response
            // arrives.
            if (StringUtils.isBlank(item.getValue())) {
                contentHintView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                contentHintView.setText(item.getHint());
            } else {
                contentHintView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.getValue());
            }
            return view;
        }
    }

    private void initItems() {
        // There is a single row; requestSuccess fills it from the response by the row's key.
        items.add(new ProfileItem("10", "执业证号", "input", "licenseNo", "", "去填写"));
    }

    private static void onItemClick(LinearListView linearlistview, View view, int i, long l) {
    }

    private void requestLicenseInfo() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi lawyerapi = new LawyerApi(this);
        lawyerapi.setListener(this);
        lawyerapi.loadLicenseInfo();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lawyerlicenseinfo);
        setTitleText(null, getIntent().getStringExtra("title"));
        showBackButton(null);
        initItems();
        listView = (LinearListView)findViewById(R.id.listview);
        LicenseInfoAdapter licenseinfoadapter = new LicenseInfoAdapter(this, items);
        listView.setAdapter(licenseinfoadapter);
        listView.setOnItemClickListener((linearlistview, view, i, l) -> LawyerLicenseInfoActivity.onItemClick(linearlistview, view, i, l));
        requestLicenseInfo();
    }

    @Override
    public void requestFail(BaseRequest baserequest, String message, int i) {
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, message);
    }

    @Override
    public void requestSuccess(BaseRequest baserequest, String message) {
        RequestType requesttype = baserequest.requestType;
        if (requesttype == RequestType.Request_UserCenter_License) {
            try {
                JSONObject jsonobject = new JSONObject(message);
                // Each row is filled by its own key. For a key that is absent, optString gives "";
                // for a JSON null it gives the text "null". Both cases are shown as "无" instead of
                // a blank or literal null.
                for (int j = 0; j < items.size(); j++) {
                    // The message parameter is reused here for each field value; the full response
                    // text is no longer needed once parsed.
                    message = jsonobject.optString(((ProfileItem)items.get(j)).getKey());
                    ProfileItem profileitem = (ProfileItem)items.get(j);
                    if ("null".equals(message) || "".equals(message)) {
                        message = "无";
                    }
                    profileitem.setValue(message);
                }

                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (requesttype == RequestType.Request_UserCenter_SaveLicense) {
            ToastUtils.showToast(this, "保存成功");
        }
        // The overlay is dismissed for every request type, including ones not handled above.
        LXProgressHUD.dismiss();
    }
}

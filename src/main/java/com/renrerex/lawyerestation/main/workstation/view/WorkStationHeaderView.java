/*
 * Shows the registered case count in the workstation header and forwards header taps to a
 * listener. The constructor builds the views and then refreshes the count. For a logged-in user, a
 * refresh first shows any value cached by CacheManager, then asks LawyerApi for a fresh one. A
 * successful response is cached and shown, and it sets countLoaded so later refreshes do nothing.
 * The requesting flag keeps at most one count request in flight.
 */
package com.renrerex.lawyerestation.main.workstation.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import app.shared.UserSession;

import com.renrerex.lawyerestation.util.CacheManager;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.ToastUtils;

import org.json.JSONObject;

public class WorkStationHeaderView extends RelativeLayout implements ResponseListener {
    private TextView countView;
    /**
     * Set only after a response parses; a failure leaves it false so the next refreshCaseCount
     * tries again.
     */
    private boolean countLoaded = false; //是否读取网络资料
    private boolean requesting = false;
    private Context context;
    private FragmentActivity activity;

    private OnWorkStationHeaderListener headerListener;

    public WorkStationHeaderView(Context context) {
        super(context);
        this.context = context;
        // initViews must run before refreshCaseCount, because the refresh writes to countView.
        initViews();
        refreshCaseCount(); //工作台立案数据
    }

    //Init UI
    private void initViews() {
        // Inflated without a parent, then added to this layout at the end with full-width,
        // wrap-height params.
        View view = View.inflate(getContext(), R.layout.layout_header_workstation, null);
        countView = view.findViewById(R.id.Count);
        view.findViewById(R.id.Title_Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnWorkStationHeaderListener has been called.
                if(headerListener != null) {
                    headerListener.onHeaderClick();
                }
            }
        });
        view.findViewById(R.id.Case_Count_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaseCountClick();
            }
        });

        View shortcut1View = view.findViewById(R.id.Shortcut1);
        // findViewById returns null when the layout has no such id, so each shortcut is wired only
        // if present.
        if(shortcut1View != null) {
            shortcut1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFirstShortcutClick();
                }
            });
        }

        View shortcut2View = view.findViewById(R.id.Shortcut2);
        if(shortcut2View != null) {
            shortcut2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSecondShortcutClick();
                }
            });
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    private void onFirstShortcutClick() {

    }

    private void onSecondShortcutClick() {

    }

    //向网络请求案件数据
    private void requestCaseCount() {
        // Drops repeat calls while a request is running; both callbacks reset the flag.
        if(requesting) return;
        requesting = true;
        LawyerApi api = new LawyerApi(context);
        api.setListener(this);
        api.loadCaseCount();
    }

    //案件数点击
    private void onCaseCountClick() {
    }

    //刷新立案数据
    public void refreshCaseCount() {
        //if logged in
        if(UserSession.instance(context).isLoggedIn() && !countLoaded) {
            //read caches
            JSONObject jsonObject = CacheManager.get(context)
                    .getJsonObject("workstation_case_count");
            // The cached count shows at once, and the network result overwrites it when it
            // arrives.
            if(jsonObject != null) {
                countView.setText(jsonObject.optString("registerCount"));
            }
            // The request is sent even after a cache hit, because only a fresh response sets
            // countLoaded.
            requestCaseCount();
        }
    }


    @Override
    public void requestFail(BaseRequest request, String msg, int code) {
        ToastUtils.showToast(context, msg);
        // countLoaded stays false here, so a later refresh sends the request again.
        requesting = false;
    }

    @Override
    public void requestSuccess(BaseRequest request, String msg) {
        //request case count success
        if(request.requestType == RequestType.Request_Case_Count) {
            LogUtil.log(msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // The cache is written before the count is shown, so the next header shows this
                // value at once from its first refresh.
                CacheManager.get(context).putJsonObject("workstation_case_count", jsonObject);
                //显示总数
                countView.setText(jsonObject.optString("registerCount"));
                countLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when parsing failed; countLoaded then stays false and the count can be
            // requested again.
            requesting = false;
        }
    }

    public interface OnWorkStationHeaderListener {
        public void onHeaderClick();
    }

    public void setOnWorkStationHeaderListener(OnWorkStationHeaderListener listener) {
        this.headerListener = listener;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}

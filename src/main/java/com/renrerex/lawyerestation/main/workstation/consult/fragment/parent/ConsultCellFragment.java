package com.renrerex.lawyerestation.main.workstation.consult.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

import com.renrerex.lawyerestation.main.base.fragment.TabFragment;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.ResponseListener;

/**
 * 仅在页面可见且已创建时刷新数据
 */
public  abstract class ConsultCellFragment extends PullRequestMoreFragment implements TabFragment {
    /**
     * Null until a subclass assigns it, and getTitle dereferences it without a check.
     */
    protected JSONObject cellInfo;  //当前Cell所有信息
    protected Context context;

    protected boolean userVisible;
    protected boolean activityCreated;

    /** Counts the list requests sent, so that only the newest one's reply is handed on. */
    private int requestSeq = 0;

    private void initVariable() {
        activityCreated = false;
    }

    /**
     * A page rebuilt by the system gets its activity as context, and its cellInfo back from the
     * arguments that instance() gave it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (cellInfo == null) {
            cellInfo = jsonArgument("cellInfo");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return cellInfo.optString("title");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        prepareFetchData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the flag on every view creation, so a recreated view waits for onActivityCreated
        // again before fetching.
        initVariable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void prepareFetchData() {
        // All three must hold: visible tab, created activity, and a non-null context. Whichever of
        // setUserVisibleHint or onActivityCreated arrives last triggers the fetch.
        if (userVisible && activityCreated && context != null) {
            // Reuses onResume as the refresh hook, so subclasses load their data there.
            onResume();
        }
    }

    /**
     * The listener for a new list request: a reply that arrives after a later request was sent,
     * as when another tab was tapped meanwhile, is dropped.
     */
    protected ResponseListener newestOnly(final ResponseListener listener) {
        final int seq = ++requestSeq;
        return new ResponseListener() {
            @Override
            public void requestSuccess(BaseRequest baseRequest, String data) {
                if (seq == requestSeq) {
                    listener.requestSuccess(baseRequest, data);
                }
            }

            @Override
            public void requestFail(BaseRequest baseRequest, String reason, int errCode) {
                if (seq == requestSeq) {
                    listener.requestFail(baseRequest, reason, errCode);
                }
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        prepareFetchData();
    }
}

/*
 * Base class for the village work tabs. It holds the context and menuInfo that each tab uses, and
 * takes the tab title from menuInfo's "menuName". A tab's first load is delayed until the tab is
 * both visible and attached. setUserVisibleHint and onActivityCreated each record their half of
 * that condition and then call prepareFetchData, so whichever comes second calls onResume, where
 * subclasses start loading.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder.work.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

import com.renrerex.lawyerestation.main.base.fragment.TabFragment;

public abstract class VillageWorkCellFragment extends PullRequestMoreFragment implements TabFragment {

    protected boolean activityCreated;

    protected Context context;

    protected boolean userVisible;

    protected JSONObject menuInfo;

    private void initVariable() {
        activityCreated = false;
    }

    /**
     * A page rebuilt by the system gets its activity as context, and its menuInfo back from the
     * arguments that instance() gave it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (menuInfo == null) {
            menuInfo = jsonArgument("menuInfo");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        // menuInfo must be set by now, either by the factory or from the arguments in onCreate.
        return menuInfo.optString("menuName");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        prepareFetchData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears activityCreated each time the view is rebuilt, so loading waits for the next
        // onActivityCreated.
        initVariable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void prepareFetchData() {
        if (userVisible && activityCreated) {
            onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        prepareFetchData();
    }
}

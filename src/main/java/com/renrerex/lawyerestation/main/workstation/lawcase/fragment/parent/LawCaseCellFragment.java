/*
 * Defers a tab fragment's data load until it is both visible to the user and its activity exists,
 * then runs the load through onResume(). onActivityCreated and setUserVisibleHint each record
 * their half of the state and call prepareFetchData, so whichever arrives last triggers the fetch.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

import com.renrerex.lawyerestation.main.base.fragment.TabFragment;

public abstract class LawCaseCellFragment extends PullRequestMoreFragment implements TabFragment {

    protected JSONObject menuConfig;
    protected Context context;

    protected boolean userVisible;
    protected boolean activityCreated;


    /**
     * Runs from onCreateView, so a recreated view starts as not-created again until
     * onActivityCreated sets the flag.
     */
    private void initVariable()
    {
        activityCreated=false;
    }


    @Override
    public String getTitle() {
        // optString yields an empty title when the config has no menuName key.
        return menuConfig.optString("menuName");
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated=true;
        prepareFetchData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initVariable();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void prepareFetchData()
    {
        // All three conditions must hold at the same moment; a visibility hint that arrives before
        // the activity exists is only remembered.
        if(userVisible && activityCreated && context!=null)
        {
            onResume();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible=isVisibleToUser;
        prepareFetchData();
    }
}

/*
 * Base class for message-center pages that each carry one JSON item. onCreate fills the context
 * and the item if they are unset, and getTitle reads the title from that item. prepareFetchData
 * calls onResume only once three things hold: the activity is created, the page is visible and a
 * context exists. Either setUserVisibleHint or onActivityCreated can arrive last, so both of them
 * call prepareFetchData.
 */
package com.renrerex.lawyerestation.main.messagecenter.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

public abstract class MessageCellFragment extends PullRequestMoreFragment implements IMessageFragmentCell {

    protected Context context;
    protected boolean isVisibleToUser;
    protected boolean isViewInitiated;
    /**
     * getTitle reads the "title" field of this item, so the item must be set before getTitle is
     * called, either directly or from the "item" argument in onCreate.
     */
    protected JSONObject item;

    private void initVariable() {
        isViewInitiated = false;
    }

    /**
     * A page rebuilt by the system gets its activity as context, and its item back from the
     * arguments that instance() gave it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (item == null) {
            item = jsonArgument("item");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle(){
        return item.optString("title");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag is reset for each new view, so a recreated view waits for onActivityCreated
        // again before any fetch is triggered.
        initVariable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void prepareFetchData(){
        if (isVisibleToUser && isViewInitiated && context != null)
            onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }
}

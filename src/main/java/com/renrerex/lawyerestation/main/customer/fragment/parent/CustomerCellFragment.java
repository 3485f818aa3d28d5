/*
 * Abstract base page that delays initData until the page is both visible to the user and has
 * finished creating its view. onCreateView clears the view flag and onActivityCreated sets it;
 * setUserVisibleHint records visibility. Both of those last two then call prepareFetchData, so
 * whichever of them arrives last triggers the load.
 */
package com.renrerex.lawyerestation.main.customer.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

public abstract class CustomerCellFragment extends PullRequestMoreFragment implements ICustomerFragmentCell {
    /**
     * Reset in onCreateView and set again in onActivityCreated, so a rebuilt view must finish
     * creation before data loads.
     */
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected JSONObject item;
    protected Context context;

    private void initVariable() {
        isViewInitiated = false;
    }

    /**
     * The title is the menuName field of the menu item; optString yields an empty string when that
     * field is absent.
     */
    public String getTitle() {
        return item.optString("menuName");
    }
    /**
     * A page rebuilt by the system gets its activity as context, and its menu item back from the
     * arguments that instance() gave it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (item == null) {
            item = jsonArgument("item");
        }
        super.onCreate(savedInstanceState);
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
        initVariable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }

    /**
     * Runs again each time the page becomes visible after its view exists, so returning to a page
     * loads it again.
     */
    public void prepareFetchData(){
        if (isVisibleToUser && isViewInitiated && context != null)
            initData();
    }
}

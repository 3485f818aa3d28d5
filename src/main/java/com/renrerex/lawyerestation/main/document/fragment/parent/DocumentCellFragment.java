/*
 * Base tab fragment for documents that runs onResume() as its load step only once three conditions
 * hold: the user can see it, its view is built, and context is set. The visibility hint and
 * activity creation both call prepareFetchData, so whichever comes last starts the load. The tab
 * title is the "menuName" value of the item JSON.
 */
package com.renrerex.lawyerestation.main.document.fragment.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

public abstract class DocumentCellFragment extends PullRequestMoreFragment implements IDocumentFragmentCell {

    protected Context context;
    protected boolean isVisibleToUser;
    protected JSONObject item;
    protected boolean isViewInitiated;

    /**
     * Called from onCreateView, so a rebuilt view waits for onActivityCreated again before
     * loading.
     */
    private void initVariable() {
        this.isViewInitiated = false;
    }

    @Override
    public String getTitle() {
        return this.item.optString("menuName");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        this.isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initVariable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void prepareFetchData() {
        // If any condition fails, nothing happens and a later call must retry.
        if (this.isVisibleToUser && this.isViewInitiated && this.context != null) {
            onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.isVisibleToUser = visible;
        prepareFetchData();
    }
}

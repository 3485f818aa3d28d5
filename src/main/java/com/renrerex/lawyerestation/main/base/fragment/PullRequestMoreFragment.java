package com.renrerex.lawyerestation.main.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrerex.lawyerestation.main.base.PullToRefresh;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List tab with pull-to-refresh (the PtrFrameLayout with id ptr_frame in the root given to
 * initRefreshLayout) and load-more paging. Subclasses own the requests: they set isLoading while one is
 * in flight, advance current_page and read total_page/total_count when a page arrives, and call
 * stopRefreshing() after every response.
 */
public abstract class PullRequestMoreFragment extends Fragment {
    /** Pages received so far; the next request asks for current_page + 1. */
    protected int current_page = 0;
    /** Page count from the last reply; -1 = nothing loaded yet. */
    protected int total_page = -1;
    protected long total_count = 0;
    protected int page_size = 20;
    /** Set while a page request is in flight. */
    protected boolean isLoading = false;
    /** True when the last reply left the list empty; adapters then show one placeholder row. */
    protected boolean empty = false;

    private PtrFrameLayout ptrFrame;

    /**
     * Attach to the list: asks for the next page once the last row shows and more pages remain.
     */
    protected AbsListView.OnScrollListener pullToLoadMoreDataListener = PullToRefresh.loadMoreAtEnd(
            () -> !isLoading && current_page < total_page, this::loadMoreData);

    /**
     * Subclasses build their own view; called through super it adds nothing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * Pull-to-refresh on root's ptr_frame (root itself may be it), calling reloadData().
     */
    public void initRefreshLayout(View root) {
        ptrFrame = PullToRefresh.attach(root, PullToRefresh.reloadUnlessLoading(() -> isLoading, this::reloadData));
    }

    /**
     * Ends the pull-to-refresh animation, if one is running.
     */
    public void stopRefreshing() {
        PullToRefresh.stop(ptrFrame);
    }

    /**
     * The next reply counts as page 1 again.
     */
    public void resetPage() {
        current_page = 0;
        total_page = -1;
    }

    /**
     * The JSON object that instance() kept under key in the arguments, for a page the system
     * rebuilt; null when there is none.
     */
    protected JSONObject jsonArgument(String key) {
        String json = getArguments() == null ? null : getArguments().getString(key);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** First load when the tab becomes ready. */
    public abstract void initData();

    public abstract void loadMoreData();

    public abstract void reloadData();
}

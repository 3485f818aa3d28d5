package com.renrerex.lawyerestation.main.base.activity;

import android.view.View;
import android.widget.AbsListView;

import com.renrerex.lawyerestation.main.base.PullToRefresh;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * List screen with pull-to-refresh (the PtrFrameLayout with id ptr_frame in the content view) and
 * load-more paging. Subclasses own the requests: they set isLoading while one is in flight, advance
 * current_page and read total_page/total_count when a page arrives, and call stopRefreshing() after
 * every response.
 */
public abstract class PullRequestMoreActivity extends TitleLayoutActivity {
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
     * Pull-to-refresh on the content view's ptr_frame, calling reloadData().
     */
    public void initRefreshLayout() {
        initRefreshLayoutWithHandler(PullToRefresh.reloadUnlessLoading(() -> isLoading, this::reloadData));
    }

    /**
     * Pull-to-refresh on the content view's ptr_frame with the caller's handler.
     */
    public void initRefreshLayoutWithHandler(PtrDefaultHandler handler) {
        ptrFrame = PullToRefresh.attach(getWindow().getDecorView(), handler);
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

    public abstract void loadMoreData();

    public abstract void reloadData();
}

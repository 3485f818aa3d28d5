package com.renrerex.lawyerestation.main.base;

import android.view.View;
import android.widget.AbsListView;

import com.renrerex.lawyerestation.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.function.BooleanSupplier;

/**
 * Pull-to-refresh of the list screens: the PtrFrameLayout with id ptr_frame in their layouts.
 */
public final class PullToRefresh {

    private PullToRefresh() {
    }

    /**
     * Gives root's ptr_frame (root itself may be it) the classic header, once, and the handler.
     * Returns the frame, or null when root has none.
     */
    public static PtrFrameLayout attach(View root, PtrDefaultHandler handler) {
        View view = root == null ? null : root.findViewById(R.id.ptr_frame);
        if (!(view instanceof PtrFrameLayout)) {
            return null;
        }
        PtrFrameLayout frame = (PtrFrameLayout) view;
        if (!(frame.getHeaderView() instanceof PtrClassicDefaultHeader)) {
            PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(root.getContext());
            header.setLastUpdateTimeRelateObject(handler);
            frame.setHeaderView(header);
            frame.addPtrUIHandler(header);
        }
        frame.setPtrHandler(handler);
        return frame;
    }

    /**
     * A handler that calls reload on a pull. A pull can't start while loading holds: the reload
     * would be dropped and that page's reply taken for the first page.
     */
    public static PtrDefaultHandler reloadUnlessLoading(BooleanSupplier loading, Runnable reload) {
        return new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !loading.getAsBoolean() && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reload.run();
            }
        };
    }

    /** Ends the frame's refresh animation, if one is running. */
    public static void stop(PtrFrameLayout frame) {
        if (frame != null && frame.isRefreshing()) {
            frame.refreshComplete();
        }
    }

    /**
     * A list's scroll listener that loads more once the last row shows, when more may be loaded.
     */
    public static AbsListView.OnScrollListener loadMoreAtEnd(BooleanSupplier canLoadMore, Runnable loadMore) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && canLoadMore.getAsBoolean()) {
                    loadMore.run();
                }
            }
        };
    }
}

// Replacement for LinearListView (com.linearlistview; not servable here: no registry here serves it):
// a LinearLayout showing one child per adapter item.
package com.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout whose children are the adapter's item views (built again whenever the adapter
 * reports a change), for lists inside a ScrollView. Each enabled item is clickable and reported to
 * the OnItemClickListener.
 */
public class LinearListView extends LinearLayout {

    /** Called when an item view is clicked. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        setupChildren();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            if (adapter.areAllItemsEnabled() || adapter.isEnabled(i)) {
                final int position = i;
                child.setOnClickListener(v -> {
                    if (onItemClickListener != null && adapter != null) {
                        onItemClickListener.onItemClick(this, v, position, adapter.getItemId(position));
                    }
                });
            }
            addView(child);
        }
    }
}

/*
 * Finds a child view by id and caches each found view in a SparseArray kept as the parent's tag,
 * so later lookups skip findViewById.
 */
package com.renrerex.lawyerestation.util;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;

/**
 * ViewHolder 式的子 View 查找：找到的子 View 缓存在父 View 的 tag（SparseArray）里，
 * 复用的列表行不必重复 findViewById。父 View 的 tag 已被占用时直接查找、不缓存。
 */
public class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, @IdRes int id) {
        // There are three cases: an existing SparseArray tag is reused, an empty tag gets a new
        // cache, and any other tag leaves the cache null.
        Object tag = parent.getTag();
        SparseArray<View> cache = null;
        if (tag instanceof SparseArray) {
            cache = (SparseArray<View>) tag;
        } else if (tag == null) {
            cache = new SparseArray<>();
            parent.setTag(cache);
        }
        if (cache == null) {
            return parent.findViewById(id);
        }
        View child = cache.get(id);
        // Misses are not cached, so an id missing from the layout is searched again on every call.
        if (child == null) {
            child = parent.findViewById(id);
            if (child != null) {
                cache.put(id, child);
            }
        }
        // The cast is unchecked, so choosing the wrong T fails with ClassCastException at the
        // caller's assignment.
        return (T) child;
    }
}

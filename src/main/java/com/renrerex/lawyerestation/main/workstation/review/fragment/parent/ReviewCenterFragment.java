package com.renrerex.lawyerestation.main.workstation.review.fragment.parent;

import android.content.Context;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

public abstract class ReviewCenterFragment extends PullRequestMoreFragment implements IReviewCenterFragment {
    protected Context context;
    protected JSONObject item;

    /**
     * Reads "title" from item; optString gives an empty string when the key is absent.
     */
    public String getTitle() {
        return item.optString("title");
    }

    /**
     * No-op by default; subclasses override it to apply a filter.
     */
    @Override
    public void configFilterObject(Object filter) {

    }
}

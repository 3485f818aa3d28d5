package com.renrerex.lawyerestation.main.workstation.review.fragment.parent;

import android.content.Context;
import android.os.Bundle;

import com.renrerex.lawyerestation.main.base.fragment.PullRequestMoreFragment;

import org.json.JSONObject;

public abstract class ReviewCenterFragment extends PullRequestMoreFragment implements IReviewCenterFragment {
    protected Context context;
    protected JSONObject item;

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

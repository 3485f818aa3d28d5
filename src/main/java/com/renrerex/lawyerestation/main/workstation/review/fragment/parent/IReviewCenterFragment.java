/*
 * Declares the title and filter hooks that each review center page supplies.
 */
package com.renrerex.lawyerestation.main.workstation.review.fragment.parent;

public interface IReviewCenterFragment {
    String getTitle();

    void configFilterObject(Object object);
}

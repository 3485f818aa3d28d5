/*
 * Requires a customer page to supply a title through getTitle.
 */
package com.renrerex.lawyerestation.main.customer.fragment.parent;

public interface ICustomerFragmentCell {
    String getTitle();
}

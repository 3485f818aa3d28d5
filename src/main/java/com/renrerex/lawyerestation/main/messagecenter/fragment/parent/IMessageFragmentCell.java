/*
 * Contract for a message-center page that supplies a title and can reload its own data.
 */
package com.renrerex.lawyerestation.main.messagecenter.fragment.parent;

public interface IMessageFragmentCell {
    String getTitle();
    void reloadData();
}

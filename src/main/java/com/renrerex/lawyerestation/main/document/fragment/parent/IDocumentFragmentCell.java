/*
 * Contract for a document tab to give the text shown as its title.
 */
package com.renrerex.lawyerestation.main.document.fragment.parent;

public interface IDocumentFragmentCell {

    String getTitle();
}

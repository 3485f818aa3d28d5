/*
 * Subclasses LSBJTemplateCell without adding behaviour; its three constructors forward unchanged
 * to the matching super constructors, for creation in code or from XML.
 */
package com.renrerex.lawyerestation.logic.templateparser.cells;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateCell;

public class LSBJTemplateTextCell extends LSBJTemplateCell {
    public LSBJTemplateTextCell(Context context) {
        super(context);
    }

    public LSBJTemplateTextCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LSBJTemplateTextCell(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

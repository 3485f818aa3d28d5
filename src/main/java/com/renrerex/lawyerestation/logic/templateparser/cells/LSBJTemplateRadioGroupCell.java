/*
 * Template cell type with no logic of its own; the three constructors simply forward their
 * arguments to the LSBJTemplateCell constructors with identical signatures.
 */
package com.renrerex.lawyerestation.logic.templateparser.cells;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateCell;

public class LSBJTemplateRadioGroupCell extends LSBJTemplateCell {
    public LSBJTemplateRadioGroupCell(Context context) {
        super(context);
    }

    public LSBJTemplateRadioGroupCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LSBJTemplateRadioGroupCell(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * A row view of a template form that passes new values to one registered listener.
 * `LSBJTemplateActivity.updateCell` writes values into the cell's JSON tag and then calls
 * `notifyValues` with that object, so the row can refresh from it.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 模板表单一行View
 */
public class LSBJTemplateCell extends LinearLayout {

    private OnTemplateCellListener listener;

    public LSBJTemplateCell(Context context) {
        super(context);
    }

    public LSBJTemplateCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LSBJTemplateCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when no listener is set, so values pushed before registration are not replayed.
     */
    public void notifyValues(JSONObject values) {
        if (listener != null) {
            listener.onValueChanged(values);
        }
    }

    /**
     * 单元格数据变化
     */
    public interface OnTemplateCellListener {
        void onValueChanged(JSONObject values);
    }

    /**
     * Holds a single listener; setting another replaces it. As a protected method, it is reachable
     * from subclasses and from this package.
     */
    protected void setOnTemplateCellListener(OnTemplateCellListener listener) {
        this.listener = listener;
    }
}

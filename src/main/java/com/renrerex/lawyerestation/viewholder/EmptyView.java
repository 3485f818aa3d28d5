/*
 * Shows a placeholder layout with a message inside this horizontal-by-default LinearLayout,
 * optionally replacing the inflated view's background; paddingTop is accepted but not applied by
 * the shown code.
 */
package com.renrerex.lawyerestation.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.renrerex.lawyerestation.R;

public class EmptyView extends LinearLayout {
    public EmptyView(Context context, int paddingTop, String text) {
        super(context);
        this.setupView(paddingTop, text);
    }

    private void setupView(int paddingTop, String text) {
        // A background of 0 means keep the layout's own background.
        this.bindView(paddingTop, text, 0);
    }
    public void bindView(int paddingTop, String text, @DrawableRes int backgroundRes){
        // Inflates with attachToRoot true, so the returned view is this EmptyView itself and each
        // call adds another copy of the layout.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_empty, this, true);
        TextView textView = view.findViewById(R.id.tvText);
        textView.setText(text);
        if(backgroundRes!=0){
            view.setBackgroundResource(backgroundRes);
        }
    }
}

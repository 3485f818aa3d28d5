package com.renrerex.lawyerestation.main.base.dialogfragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renrerex.lawyerestation.R;

/**
 * Base of the full-screen dialogs whose layouts include the shared title bar
 * (layout/include_title_bar.xml). Every helper takes the inflated root that holds the bar; null means
 * this fragment's view. A root without the bar makes the helpers do nothing.
 */
public class TitleLayoutDialogFragment extends DialogFragment {

    private View find(View root, int id) {
        if (root == null) {
            root = getView();
        }
        return root == null ? null : root.findViewById(id);
    }

    /**
     * 设置标题文字
     */
    public void setTitleLayoutTitle(View root, String title) {
        TextView titleView = (TextView) find(root, R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 显示返回按钮，点击时交给 listener 处理
     */
    public void setBackButton(View root, View.OnClickListener listener) {
        ImageButton back = (ImageButton) find(root, R.id.back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
        }
    }

    /**
     * 显示返回按钮，点击关闭对话框
     */
    public void showBackButton(View root) {
        setBackButton(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 显示标题栏右侧文字按钮
     */
    public void showRightText(View root, String text, View.OnClickListener listener) {
        TextView right = (TextView) find(root, R.id.title_bar_right_text);
        if (right != null) {
            right.setText(text);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(listener);
        }
    }
}

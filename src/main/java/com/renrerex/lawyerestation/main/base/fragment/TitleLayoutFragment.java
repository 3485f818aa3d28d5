package com.renrerex.lawyerestation.main.base.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.renrerex.lawyerestation.R;

/**
 * Base of the main tabs whose layouts include the shared title bar (layout/include_title_bar.xml).
 * Every helper takes the inflated root that holds the bar; null means this fragment's view. A root
 * without the bar makes the helpers do nothing.
 */
public class TitleLayoutFragment extends Fragment {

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

    /**
     * 显示标题栏左侧文字按钮
     */
    public void showLeftText(View root, String text, View.OnClickListener listener) {
        TextView left = (TextView) find(root, R.id.title_bar_left_text);
        if (left != null) {
            left.setText(text);
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(listener);
        }
    }

    /**
     * 隐藏标题栏左侧文字按钮
     */
    public void hideLeftText(View root) {
        TextView left = (TextView) find(root, R.id.title_bar_left_text);
        if (left != null) {
            left.setVisibility(View.GONE);
            left.setOnClickListener(null);
        }
    }

    /**
     * 显示标题栏右侧图标按钮
     */
    public void showRightButton(View root, @DrawableRes int icon, View.OnClickListener listener) {
        ImageButton button = (ImageButton) find(root, R.id.title_bar_right_button);
        if (button != null) {
            button.setImageResource(icon);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }
}

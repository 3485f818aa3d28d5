package com.renrerex.lawyerestation.main.base.fragment;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.TitleBar;

/**
 * Base of the main tabs whose layouts include the shared title bar (see TitleBar). Every helper takes
 * the inflated root that holds the bar; null means this fragment's view.
 */
public class TitleLayoutFragment extends Fragment {

    private View bar(View root) {
        // A null root means getView(), which is null until onCreateView returns; the helpers then
        // do nothing.
        return root == null ? getView() : root;
    }

    /**
     * 设置标题文字
     */
    public void setTitleLayoutTitle(View root, String title) {
        TitleBar.setText(bar(root), R.id.title, title);
    }

    /**
     * 显示标题栏右侧文字按钮
     */
    public void showRightText(View root, String text, View.OnClickListener listener) {
        TitleBar.showText(bar(root), R.id.title_bar_right_text, text, listener);
    }

    /**
     * 显示标题栏左侧文字按钮
     */
    public void showLeftText(View root, String text, View.OnClickListener listener) {
        TitleBar.showText(bar(root), R.id.title_bar_left_text, text, listener);
    }

    /**
     * 隐藏标题栏左侧文字按钮
     */
    public void hideLeftText(View root) {
        // Hiding also clears the listener, so showLeftText must supply it again.
        TitleBar.hide(bar(root), R.id.title_bar_left_text);
    }

    /**
     * 显示标题栏右侧图标按钮
     */
    public void showRightButton(View root, @DrawableRes int icon, View.OnClickListener listener) {
        // The icon is applied only if the view is an ImageButton.
        TitleBar.showIcon(bar(root), R.id.title_bar_right_button, icon, listener);
    }
}

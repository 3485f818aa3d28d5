package com.renrerex.lawyerestation.main.base.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.TitleBar;

/**
 * Base of the screens that carry the shared title bar (see TitleBar). Every helper takes the view that
 * holds the bar; null means this activity's own content.
 */
public class TitleLayoutActivity extends FragmentActivity {

    private View bar(View root) {
        // Null falls back to the whole window, so the bar must be in the content view.
        return root == null ? getWindow().getDecorView() : root;
    }

    /**
     * 设置标题文字
     */
    public void setTitleText(View root, String title) {
        TitleBar.setText(bar(root), R.id.title, title);
    }

    /**
     * 显示返回按钮，点击关闭当前界面
     */
    public void showBackButton(View root) {
        // Back just finishes this activity; setBackButton gives other handling.
        setBackButton(root, v -> finish());
    }

    /**
     * 显示返回按钮，点击时交给 listener 处理
     */
    public void setBackButton(View root, View.OnClickListener listener) {
        TitleBar.show(bar(root), R.id.back, listener);
    }

    /**
     * 显示标题栏右侧文字按钮
     */
    public void showRightText(View root, String text, View.OnClickListener listener) {
        TitleBar.showText(bar(root), R.id.title_bar_right_text, text, listener);
    }

    /**
     * 隐藏标题栏右侧文字按钮
     */
    public void hideRightText() {
        // Always acts on this activity's window; there is no root parameter.
        TitleBar.hide(bar(null), R.id.title_bar_right_text);
    }
}

package com.renrerex.lawyerestation.main.base.dialogfragment;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.TitleBar;

/**
 * Base of the full-screen dialogs whose layouts include the shared title bar (see TitleBar). Every
 * helper takes the inflated root that holds the bar; null means this fragment's view.
 */
public class TitleLayoutDialogFragment extends DialogFragment {

    private View bar(View root) {
        // getView() is null until onCreateView returns. Calls made from there must pass the root,
        // or every helper does nothing.
        return root == null ? getView() : root;
    }

    /**
     * 设置标题文字
     */
    public void setTitleLayoutTitle(View root, String title) {
        TitleBar.setText(bar(root), R.id.title, title);
    }

    /**
     * 显示返回按钮，点击时交给 listener 处理
     */
    public void setBackButton(View root, View.OnClickListener listener) {
        TitleBar.show(bar(root), R.id.back, listener);
    }

    /**
     * 显示返回按钮，点击关闭对话框
     */
    public void showBackButton(View root) {
        // Dismisses only this dialog, not its host activity.
        setBackButton(root, v -> dismiss());
    }

    /**
     * 显示标题栏右侧文字按钮
     */
    public void showRightText(View root, String text, View.OnClickListener listener) {
        TitleBar.showText(bar(root), R.id.title_bar_right_text, text, listener);
    }
}

package com.renrerex.lawyerestation.main.base.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.R;

/**
 * Base of the screens that carry the shared title bar (layout/include_title_bar.xml: ids title, back,
 * title_bar_right_text...). Every helper takes the view that holds the bar; null means this activity's own
 * content. A layout without the bar makes the helpers do nothing.
 */
public class TitleLayoutActivity extends FragmentActivity {

    private View find(View root, int id) {
        return root == null ? findViewById(id) : root.findViewById(id);
    }

    /**
     * 设置标题文字
     */
    public void setTitleText(View root, String title) {
        TextView titleView = (TextView) find(root, R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 显示返回按钮，点击关闭当前界面
     */
    public void showBackButton(View root) {
        setBackButton(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
     * 隐藏标题栏右侧文字按钮
     */
    public void hideRightText() {
        TextView right = (TextView) findViewById(R.id.title_bar_right_text);
        if (right != null) {
            right.setVisibility(View.GONE);
            right.setOnClickListener(null);
        }
    }
}

package com.renrerex.lawyerestation.main.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The shared title bar (layout/include_title_bar.xml: ids title, back, title_bar_left_text,
 * title_bar_right_text, title_bar_right_button) as the title-bar base screens use it. A root without the
 * bar makes every helper do nothing.
 */
public final class TitleBar {

    private TitleBar() {
    }

    /** Sets the text of the bar's text view with that id. */
    public static void setText(View root, int id, String text) {
        View view = root == null ? null : root.findViewById(id);
        // instanceof also rejects null, so an id that is not found is ignored.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** Shows the bar's view with that id, text or icon set by the caller, and gives it the listener. */
    public static void show(View root, int id, View.OnClickListener listener) {
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // This replaces any earlier listener; a null listener clears it but leaves the view
            // visible.
            view.setOnClickListener(listener);
        }
    }

    /** Shows the bar's text button with that id. */
    public static void showText(View root, int id, String text, View.OnClickListener listener) {
        setText(root, id, text);
        show(root, id, listener);
    }

    /** Shows the bar's icon button with that id. */
    public static void showIcon(View root, int id, int icon, View.OnClickListener listener) {
        View view = root == null ? null : root.findViewById(id);
        // Other view types are still shown, keeping their current image.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageResource(icon);
        }
        show(root, id, listener);
    }

    /** Hides the bar's view with that id. */
    public static void hide(View root, int id) {
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
            // The listener is cleared too, so a later show must pass it again.
            view.setOnClickListener(null);
        }
    }
}

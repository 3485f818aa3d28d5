package com.renrerex.lawyerestation.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Global modal loading overlay: one at a time, shown on the fragment manager of whoever asks.
 * show() while it is up only updates the text (or moves it to the new manager); dismiss() may be called
 * at any time and does nothing when nothing is showing. A tap outside does not close it.
 */
public final class LXProgressHUD {
    private static final String TAG = "LXProgressHUD";
    private static final String ARG_MESSAGE = "message";

    /** The overlay currently shown (or scheduled to show) and the manager it was added to. */
    private static HudFragment current;
    private static FragmentManager currentManager;

    private LXProgressHUD() {
    }

    public static void show(FragmentManager manager) {
        show(manager, null);
    }

    public static void show(FragmentManager manager, String msg) {
        // A destroyed manager or one that has saved its state gets no overlay at all. The request
        // is dropped, not queued, so a later dismiss() has nothing to undo.
        if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        if (current != null) {
            // The same manager with an overlay not on its way out keeps that overlay and only
            // swaps the text. One already being removed cannot be reused, so a fresh one replaces
            // it.
            if (currentManager == manager && !current.isRemoving()) {
                current.setMessage(msg);
                return;
            }
            dismiss();
        }
        HudFragment hud = new HudFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, msg);
        hud.setArguments(args);
        // These are set before the add runs, so the old overlay's onDismiss/onDestroy, arriving
        // later, see another instance and leave the fields alone.
        current = hud;
        currentManager = manager;
        // The add is asynchronous, so current can exist before its dialog does. setMessage covers
        // that through the arguments.
        manager.beginTransaction().add(hud, TAG).commitAllowingStateLoss();
    }

    public static void dismiss() {
        HudFragment hud = current;
        FragmentManager manager = currentManager;
        // The fields are cleared first, so a second dismiss() finds nothing and returns.
        current = null;
        currentManager = null;
        // On a destroyed manager the fragment goes with it; there is nothing to commit.
        if (hud == null || manager == null || manager.isDestroyed()) {
            return;
        }
        // Removed through the same manager, so this also works while the add is still pending.
        manager.beginTransaction().remove(hud).commitAllowingStateLoss();
    }

    /**
     * The overlay itself; public with a no-arg constructor so the fragment manager can recreate it.
     */
    public static class HudFragment extends DialogFragment {
        private TextView messageView;

        private void setMessage(String msg) {
            Bundle args = getArguments();
            // The arguments are kept current so a dialog built later, while the add is still
            // pending, shows the latest text. They are left untouched once state is saved.
            if (args != null && !isStateSaved()) {
                args.putString(ARG_MESSAGE, msg);
            }
            // messageView stays null until onCreateDialog runs.
            if (messageView != null) {
                bindMessage(msg);
            }
        }

        private void bindMessage(String msg) {
            messageView.setText(msg == null ? "" : msg);
            // A null or empty message hides the line, leaving only the spinner.
            messageView.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated overlay belongs to a request that no longer exists.
            if (savedInstanceState != null && current != this) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = requireContext();
            int pad = dp(context, 20);

            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth(dp(context, 100));
            GradientDrawable bg = new GradientDrawable();
            // ARGB black with alpha 0xCC (204 of 255, about 80% opaque).
            bg.setColor(0xCC000000);
            bg.setCornerRadius(dp(context, 8));
            box.setBackground(bg);

            ProgressBar progress = new ProgressBar(context);
            box.addView(progress, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 10);
            box.addView(messageView, lp);
            bindMessage(getArguments() == null ? null : getArguments().getString(ARG_MESSAGE));

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            // This blocks only outside taps; the back key still cancels, which onDismiss handles.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent window leaves only the rounded box visible. The 0.2 dim only
                // lightly shades the screen behind.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setDimAmount(0.2f);
            }
            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Closed with the back key: forget it so the next show() starts afresh.
            if (current == this) {
                current = null;
                currentManager = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The statics are cleared only if they still point here. messageView is dropped so a
            // late setMessage touches no dead view.
            if (current == this) {
                current = null;
                currentManager = null;
            }
            messageView = null;
        }
    }

    /**
     * Density scaling truncated to whole pixels, e.g. 10dp at density 2.625 is 26.25, giving 26.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}

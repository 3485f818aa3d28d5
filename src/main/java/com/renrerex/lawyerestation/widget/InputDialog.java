/*
 * Builds a text-entry dialog in code. show packs the title, value, hint, phrases and confirm label
 * into the fragment arguments and keeps the callback in a field. onCreateDialog reads the
 * arguments back and lays out an EditText plus an optional horizontally scrolling row of phrase
 * chips. Tapping a chip replaces the field's text, confirm passes the current text to the
 * callback, and cancelling passes nothing. Of the values show receives, only the callback is kept
 * outside the arguments, so onCreate closes an instance that was recreated without it.
 */
package com.renrerex.lawyerestation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Text input dialog: a title, one text field (prefilled value, hint), optional preset phrases that fill
 * the field when tapped, and cancel / confirm buttons. Confirm hands the text to the callback and closes.
 */
public class InputDialog extends DialogFragment {
    /**
     * The argument keys let the texts survive fragment recreation, which the callback does not.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_VALUE = "value";
    private static final String ARG_HINT = "hint";
    private static final String ARG_PHRASES = "phrases";
    private static final String ARG_CONFIRM = "confirm";

    /**
     * Receives the confirmed text.
     */
    public interface InputCallback {
        void onInput(String text);
    }

    /**
     * Set by show before the dialog is created, and null in a recreated fragment.
     */
    private InputCallback callback;
    /**
     * Rebuilt in every onCreateDialog; the chip listeners and the confirm button read the current
     * instance.
     */
    private EditText editText;

    public void show(FragmentManager manager, String title, String value, String hint,
                     String[] presetPhrases, String confirmText, InputCallback callback) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_HINT, hint);
        args.putStringArray(ARG_PHRASES, presetPhrases);
        args.putString(ARG_CONFIRM, confirmText);
        setArguments(args);
        // Set before show commits the fragment, so onCreate finds it when it runs later.
        this.callback = callback;
        show(manager, "InputDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback does not survive recreation; without it the dialog has no purpose.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Missing arguments act as an empty bundle: every text is null and the defaults apply.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Converts dp to pixels; at density 3.0, 20 dp gives 60 px.
        int pad = dp(context, 20);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, dp(context, 8), pad, 0);

        editText = new EditText(context);
        editText.setHint(args.getString(ARG_HINT));
        editText.setMinLines(2);
        String value = args.getString(ARG_VALUE);
        // The caret goes to the end of the prefilled text, so typing appends to it.
        if (value != null) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
        content.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        String[] phrases = args.getStringArray(ARG_PHRASES);
        // No phrase row is added when phrases is null or empty.
        if (phrases != null && phrases.length > 0) {
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setHorizontalScrollBarEnabled(false);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Each click listener captures its own final phrase from this iteration.
            for (final String phrase : phrases) {
                TextView chip = new TextView(context);
                chip.setText(phrase);
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Colours are ARGB ints with full alpha (0xFF).
                chip.setTextColor(0xFF333333);
                chip.setPadding(dp(context, 10), dp(context, 5), dp(context, 10), dp(context, 5));
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xFFF0F0F0);
                bg.setCornerRadius(dp(context, 12));
                chip.setBackground(bg);
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the whole text instead of inserting at the caret, then moves
                        // the caret to the end.
                        editText.setText(phrase);
                        editText.setSelection(phrase.length());
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = dp(context, 8);
                row.addView(chip, lp);
            }
            scroll.addView(row);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 8);
            content.addView(scroll, lp);
        }

        String confirmText = args.getString(ARG_CONFIRM);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(args.getString(ARG_TITLE))
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton(confirmText == null || confirmText.isEmpty() ? "确定" : confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The check skips a dialog whose callback is missing; AlertDialog
                                // dismisses itself after a button's listener runs.
                                if (callback != null) {
                                    callback.onInput(editText.getText().toString());
                                }
                            }
                        })
                .create();
        // A tap outside leaves the dialog open, while the cancel button and the back key still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // Requests the soft keyboard when the dialog window gains focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    private static int dp(Context context, float value) {
        // applyDimension returns a float, and the cast truncates; at density 2.625, 20 dp gives
        // 52.5, which becomes 52.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}

// Replacement for material-dialogs' MaterialDialog (not servable here: the served 0.9.6.0 needs the old
// support library): only the members this app calls, on android.app.AlertDialog. The multi-choice
// callback takes a fourth argument, the clicked index, as the app's (patched) library did.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message or a list (plain or multi-choice) and up to three buttons.
 * Buttons and plain list items dismiss the dialog; checking a multi-choice item does not.
 */
public class MaterialDialog {

    /** Called for a button press. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called when a plain list item is tapped. */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * Called when a multi-choice item is toggled (with {@link Builder#alwaysCallMultiChoiceCallback()}):
     * the selection after the toggle, in ascending order, their texts and the clicked index.
     * Returning false rejects the toggle.
     */
    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text, int clickedIndex);
    }

    private final Builder builder;
    private final AlertDialog dialog;
    /** Checked state of each item in multi-choice mode; shared with the AlertDialog's list. */
    private final boolean[] checked;

    private MaterialDialog(Builder b) {
        builder = b;
        AlertDialog.Builder ab = new AlertDialog.Builder(b.context);
        if (b.title != null) {
            CharSequence title = b.title;
            if (b.titleColor != null) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new ForegroundColorSpan(b.titleColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = s;
            }
            ab.setTitle(title);
        }
        if (b.content != null) {
            ab.setMessage(b.content);
        }
        if (b.items != null && b.multiChoiceCallback != null) {
            checked = new boolean[b.items.length];
            if (b.preselected != null) {
                for (Integer i : b.preselected) {
                    if (i != null && i >= 0 && i < checked.length) checked[i] = true;
                }
            }
            ab.setMultiChoiceItems(b.items, checked, (d, which, isChecked) -> onToggle(which, isChecked));
        } else {
            checked = null;
            if (b.items != null) {
                ab.setItems(b.items, (d, which) -> onItem(which));
            }
        }
        if (b.positiveText != null) ab.setPositiveButton(b.positiveText, (d, w) -> onButton(DialogAction.POSITIVE));
        if (b.negativeText != null) ab.setNegativeButton(b.negativeText, (d, w) -> onButton(DialogAction.NEGATIVE));
        if (b.neutralText != null) ab.setNeutralButton(b.neutralText, (d, w) -> onButton(DialogAction.NEUTRAL));
        ab.setCancelable(b.cancelable);
        dialog = ab.create();
    }

    private void onButton(DialogAction which) {
        SingleButtonCallback cb = which == DialogAction.POSITIVE ? builder.onPositive
                : which == DialogAction.NEGATIVE ? builder.onNegative : builder.onNeutral;
        if (cb != null) cb.onClick(this, which);
        if (builder.onAny != null) builder.onAny.onClick(this, which);
    }

    private void onItem(int which) {
        // AlertDialog dismisses the dialog itself after a plain item tap.
        if (builder.itemsCallback != null) {
            builder.itemsCallback.onSelection(this, itemView(which), which, builder.items[which]);
        }
    }

    private void onToggle(int which, boolean isChecked) {
        // The list has already toggled the item (and checked[which]); undo it when rejected.
        if (!builder.alwaysCallMultiChoice) return;
        boolean ok = builder.multiChoiceCallback.onSelection(this, getSelectedIndices(), selectedTexts(), which);
        if (!ok) {
            checked[which] = !isChecked;
            ListView list = dialog.getListView();
            if (list != null) list.setItemChecked(which, !isChecked);
        }
    }

    private View itemView(int position) {
        ListView list = dialog.getListView();
        return list == null ? null : list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private CharSequence[] selectedTexts() {
        Integer[] sel = getSelectedIndices();
        CharSequence[] texts = new CharSequence[sel.length];
        for (int i = 0; i < sel.length; i++) texts[i] = builder.items[sel[i]];
        return texts;
    }

    /** Indices of the checked items in ascending order; empty unless the dialog is multi-choice. */
    public Integer[] getSelectedIndices() {
        List<Integer> sel = new ArrayList<>();
        if (checked != null) {
            for (int i = 0; i < checked.length; i++) if (checked[i]) sel.add(i);
        }
        return sel.toArray(new Integer[0]);
    }

    /** Replaces the multi-choice selection and updates the checked items shown. */
    public void setSelectedIndices(Integer[] indices) {
        if (checked == null) return;
        boolean[] next = new boolean[checked.length];
        if (indices != null) {
            for (Integer i : indices) if (i != null && i >= 0 && i < next.length) next[i] = true;
        }
        ListView list = dialog.getListView();
        for (int i = 0; i < checked.length; i++) {
            checked[i] = next[i];
            if (list != null) list.setItemChecked(i, next[i]);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Collects the dialog's settings; {@link #show()} builds and shows it. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private Integer titleColor;
        private CharSequence content;
        private CharSequence[] items;
        private ListCallback itemsCallback;
        private boolean alwaysCallMultiChoice;
        private Integer[] preselected;
        private ListCallbackMultiChoice multiChoiceCallback;
        private CharSequence positiveText, negativeText, neutralText;
        private SingleButtonCallback onPositive, onNegative, onNeutral, onAny;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        /** The multi-choice callback runs on every toggle rather than on the positive button. */
        public Builder alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoice = true;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.preselected = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        /** Called for every button, after that button's own callback. */
        public Builder onAny(SingleButtonCallback callback) {
            this.onAny = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog d = new MaterialDialog(this);
            d.show();
            return d;
        }
    }
}

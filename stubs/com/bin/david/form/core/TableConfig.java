// Replacement for SmartTable (com.bin.david.form; not servable here: no registry here serves it): the table's settings this app changes.
package com.bin.david.form.core;

/**
 * Settings of a SmartTable: whether the column letters (X sequence) and row numbers (Y sequence)
 * are shown.
 */
public class TableConfig {
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private Runnable onChange;

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public TableConfig setShowXSequence(boolean showXSequence) {
        this.showXSequence = showXSequence;
        changed();
        return this;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    public TableConfig setShowYSequence(boolean showYSequence) {
        this.showYSequence = showYSequence;
        changed();
        return this;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}

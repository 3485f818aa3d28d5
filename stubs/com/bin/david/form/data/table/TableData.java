// Replacement for SmartTable (com.bin.david.form; not servable here: no registry here serves it): a table's name, column titles and rows.
package com.bin.david.form.data.table;

import java.util.List;

/**
 * The data a SmartTable shows: a name, column titles and one object per row.
 */
public abstract class TableData<T> {
    private final String tableName;
    private final List<String> columnNames;
    private final List<T> t;

    protected TableData(String tableName, List<String> columnNames, List<T> t) {
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.t = t;
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<T> getT() {
        return t;
    }

    /** Text of one cell; empty when the row has no value there. */
    public abstract String getCellText(T row, int column);
}

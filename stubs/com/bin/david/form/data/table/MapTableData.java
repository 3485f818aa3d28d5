// Replacement for SmartTable (com.bin.david.form; not servable here: no registry here serves it): a table built from a list of maps.
package com.bin.david.form.data.table;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are maps; the columns are their keys, in the order they are first met across the rows.
 */
public class MapTableData extends TableData<Object> {

    private MapTableData(String tableName, List<String> columnNames, List<Object> rows) {
        super(tableName, columnNames, rows);
    }

    public static MapTableData create(String tableName, List<Object> mapList) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object row : mapList) {
            if (row instanceof Map) {
                for (Object key : ((Map<?, ?>) row).keySet()) keys.add(String.valueOf(key));
            }
        }
        return new MapTableData(tableName, new ArrayList<>(keys), mapList);
    }

    @Override
    public String getCellText(Object row, int column) {
        if (!(row instanceof Map)) return "";
        Map<?, ?> map = (Map<?, ?>) row;
        String key = getColumnNames().get(column);
        Object value = map.containsKey(key) ? map.get(key) : null;
        return value == null ? "" : String.valueOf(value);
    }
}

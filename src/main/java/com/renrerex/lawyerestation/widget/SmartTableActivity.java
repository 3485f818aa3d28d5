/*
 * Shows a table from intent extras. "keys" is a JSON array of column objects with title and key,
 * and "values" is a JSON array of row objects. Each row becomes a map from column title to value,
 * in column order, and the maps go to SmartTable as map data named by the title.
 */
package com.renrerex.lawyerestation.widget;

import android.os.Bundle;

import com.bin.david.form.core.SmartTable;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bin.david.form.data.table.MapTableData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartTableActivity extends TitleLayoutActivity {

    private String title;
    private JSONArray columns;
    private JSONArray rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_table);

        // A parse error is only logged. title is read first, so it is set even if a later extra
        // fails.
        try {
            title = getIntent().getStringExtra("title");
            String keysJson = getIntent().getStringExtra("keys");
            columns = new JSONArray(keysJson);

            String valuesJson = getIntent().getStringExtra("values");
            rows = new JSONArray(valuesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitleText(null, title);
        showBackButton(null);

        SmartTable smartTable = findViewById(R.id.smartTableActivity_table);
        // Row and column index headers are hidden, so only the column titles show.
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);

        List dataList = new ArrayList();

        for (int i = 0; i < rows.length(); i++) {
            // LinkedHashMap keeps the entries in the order of the columns in keys.
            Map dataMap = new LinkedHashMap();

            JSONObject rowObj = rows.optJSONObject(i);

            // each row maps column titles to the row's values under the column keys
            for (int j = 0; j < columns.length(); j++) {
                String key = columns.optJSONObject(j).optString("title");
                String attr = columns.optJSONObject(j).optString("key");

                // A row missing a column's key gets no entry for that column. With a column {title
                // "Name", key "n"}, the row {"n": "A"} becomes {"Name": "A"}.
                if (rowObj.has(attr)) {
                    dataMap.put(key, rowObj.optString(attr));
                }
            }

            dataList.add(dataMap);
        }

        smartTable.setTableData(MapTableData.create(title, dataList));
    }
}

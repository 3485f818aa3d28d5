/*
 * Shows a list of pre-select options and turns the user's choice into a one-entry map keyed by the
 * pre-select key. The options come from the case type in the intent, or from a "preSelect" object
 * inside the filledData JSON extra when one is there. With single choice a tap goes on at once.
 * With multiple choice, taps tick rows in checkedPositions and the confirm button goes on. goOn
 * then starts either the trial-level screen or the submit form under requestCode; when that screen
 * returns RESULT_OK, this one passes RESULT_OK back and closes too.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCheckInTypeVo;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;

import com.renrerex.lawyerestation.util.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Lets the user pick one pre-select option (a tap) or several (ticks, then 确定) before check-in,
 * then opens either the trial-level screen or the submit form, both under the same request code.
 */
public class CaseCheckInPreSelectActivity extends TitleLayoutActivity
{
    /**
     * Parsed from the filledData string extra. It stays null when that extra is missing or parsing
     * throws, and that sends goOn to its case-type branch.
     */
    private JSONObject filledData;
    private CaseCheckInTypeVo caseType;
    private CaseVo caseVo;
    /**
     * Starts as the case type's pre-select and is replaced when filledData carries its own
     * "preSelect" object.
     */
    private CaseCheckInTypeVo.PreSelect preSelect;
    private ListView listView;
    /**
     * Both screens started from goOn share this code, so onActivityResult treats their results
     * alike.
     */
    private int requestCode = 9090;
    /** Positions ticked in a multiple-choice pre-select, in list order. */
    private TreeSet<Integer> checkedPositions = new TreeSet<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from a screen started here closes this one. A cancelled child leaves the
        // list open so the user can choose again.
        if (requestCode == this.requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_casecheckinpreonly);

        // The case type extra is optional; without it, caseType and, for now, preSelect stay null.
        Serializable caseTypeObject = getIntent().getSerializableExtra("caseType");
        if (caseTypeObject != null)
        {
            caseType = (CaseCheckInTypeVo) caseTypeObject;
            preSelect = caseType.getPreSelect();
        }

        Serializable o = getIntent().getSerializableExtra("case");
        if (o != null)
            caseVo = (CaseVo) o;

        // Runs after the case type is read, so a preSelect object inside filledData wins over the
        // case type's.
        try {
            filledData = new JSONObject(getIntent().getStringExtra("filledData"));
            JSONObject specPreSelectObj = filledData.optJSONObject("preSelect");
            if(specPreSelectObj != null) {
                preSelect = GsonUtil.fromJson(specPreSelectObj.toString(), CaseCheckInTypeVo.PreSelect.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback title for when no pre-select was found at all.
        String title = "选择";
        if (preSelect != null)
            title = preSelect.getTitle();
        setTitleText(null, title);

        showBackButton(null);

        // The confirm button is hidden only for single choice. With no preSelect it stays visible,
        // and tapping it only shows the prompt because checkedPositions is empty.
        if ((preSelect != null) && (preSelect.getMultiple() == 0)) {
            findViewById(R.id.confirm).setVisibility(View.GONE); // 隐藏【确定】按钮
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMultiple();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // A null option array gives zero rows through getCount.
        PreSelectAdapter adapter = new PreSelectAdapter(this, preSelect != null ? preSelect.getArray() : null);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Rows show a radio button for single choice and a check box, ticked as chosen, for multiple
     * choice.
     */
    private class PreSelectAdapter extends BaseAdapter
    {
        private Context context;
        private List items;

        public PreSelectAdapter(Context context, List items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Rows are read straight from items and preSelect by position, so getItem and getItemId
         * are not used for lookup.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused, so both buttons' visibility is set again on every call rather than
            // only when a row is inflated.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_casecheck_preselect, null);
            }

            if (preSelect.getMultiple() == 0) // 单选：隐藏多选按钮，显示单选按钮
            {
                TextView textView = ViewFinder.find(convertView, R.id.name);
                ViewFinder.find(convertView, R.id.rbtn_multiple).setVisibility(View.GONE);
                ViewFinder.find(convertView, R.id.rbtn_single).setVisibility(View.VISIBLE);
                textView.setText(((CaseCheckInTypeVo.PreSelectItem)items.get(position)).getName());
            }
            else // 多选：隐藏单选按钮，显示多选按钮
            {
                TextView textView = ViewFinder.find(convertView, R.id.name);
                ViewFinder.find(convertView, R.id.rbtn_single).setVisibility(View.GONE);
                CheckBox checkBox = ViewFinder.find(convertView, R.id.rbtn_multiple);
                checkBox.setVisibility(View.VISIBLE);
                // The tick comes from checkedPositions, not from the reused view, so a recycled
                // row never shows another row's state.
                checkBox.setChecked(checkedPositions.contains(position));
                textView.setText(((CaseCheckInTypeVo.PreSelectItem)items.get(position)).getName());
            }

            return convertView;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id)
        {
            // Ignores any position past the last option.
            if (position >= preSelect.getArray().size())
                return;

            if (preSelect.getMultiple() == 0) // 单选
            {
                // For example, key "k" and a tapped option with value "1" give {"k":"1"}, and that
                // option's hasLevel decides the next screen.
                Map selectMap = new HashMap();
                selectMap.put(preSelect.getKey(), preSelect.getArray().get(position).getValue());
                goOn(selectMap, preSelect.getArray().get(position).isHasLevel());
            }
            else // 多选：勾选或取消，由【确定】继续
            {
                // remove returns false when the row was not ticked, so one call toggles it:
                // tapping row 2 twice adds it and then removes it. The adapter refresh then
                // redraws every check box from the set.
                if (!checkedPositions.remove(position))
                    checkedPositions.add(position);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * Multiple choice goes on as a single choice does, with the ticked values comma-joined in list
     * order (e.g. "1,2"); it has trial levels when any ticked option has them.
     */
    private void confirmMultiple()
    {
        // Nothing goes on until at least one row is ticked.
        if (checkedPositions.isEmpty()) {
            ToastUtils.showToast(this, "请先选择");
            return;
        }
        StringBuilder values = new StringBuilder();
        boolean hasLevel = false;
        // TreeSet iterates in ascending order. Ticking row 2 (value "c") and then row 0 (value
        // "a") still gives "a,c".
        for (int position : checkedPositions) {
            CaseCheckInTypeVo.PreSelectItem item = preSelect.getArray().get(position);
            values.append(values.length() > 0 ? "," : "").append(item.getValue());
            // Any single ticked option with levels sends the whole choice to the trial-level
            // screen.
            hasLevel |= item.isHasLevel();
        }
        Map selectMap = new HashMap();
        selectMap.put(preSelect.getKey(), values.toString());
        goOn(selectMap, hasLevel);
    }

    /**
     * Opens the trial-level screen or the submit form for the chosen pre-select value(s);
     * itemHasLevel tells whether the chosen option has trial levels.
     */
    private void goOn(Map selectMap, boolean itemHasLevel)
    {
        // This branch needs both a case and filledData. When neither these nor a case type came
        // in, goOn starts nothing.
        if (caseVo != null && filledData != null) {
            // optString gives "" when filledData has no "levels" key, and that string is passed on
            // unchanged.
            String levelParamStr = filledData.optString("levels");

            // 预选项无审级、案件无审级，或“有审级且已录入”时，直接进入填写案情页面
            if (!itemHasLevel ||
                    (filledData.optInt("hasLevel") == 0) ||
                    ((filledData.optInt("hasLevel") == 1) && (filledData.optInt("levelWrited") == 1))
                    ) {
                Intent intent = new Intent(CaseCheckInPreSelectActivity.this, CaseCheckInSubmitActivity.class);
                // Ids go out as strings; concatenation turns a null id into "null".
                intent.putExtra("caseId", caseVo.getId() + "");
                intent.putExtra("caseTypeId", caseVo.getCategoryId() + "");
                intent.putExtra("levelParam", levelParamStr);
                intent.putExtra("preSelectData", GsonUtil.toJson(selectMap));
                startActivityForResult(intent, requestCode);
            } else {
                Intent intent = new Intent(CaseCheckInPreSelectActivity.this, CaseCheckInTrialLevelActivity.class);
                intent.putExtra("case", caseVo);
                // The trial-level screen gets the levels as a parsed LevelParam list, not as the
                // raw string.
                intent.putExtra("trialLevels", (ArrayList) GsonUtil.fromJson(levelParamStr, new TypeToken<ArrayList<CaseCheckInTypeVo.LevelParam>>(){}.getType()));
                intent.putExtra("preSelectData", GsonUtil.toJson(selectMap));
                startActivityForResult(intent, requestCode);
            }
        } else if (caseType != null) {
            // 如果
            //    1、对应于Id的预选项，存在审级选择
            //    2、有审级信息（有些案件类型不用录入审级）
            // 则弹出审级填写窗口
            if (itemHasLevel && caseType.isHasLevel()) {
                Intent intent = new Intent(CaseCheckInPreSelectActivity.this, CaseCheckInTrialLevelActivity.class);
                intent.putExtra("caseType", caseType);
                intent.putExtra("preSelectData", GsonUtil.toJson(selectMap));
                startActivityForResult(intent, requestCode);
            } else {
                // With no trial-level step, the submit form gets an empty level list.
                String levelParamStr = "[]";

                Intent intent = new Intent(CaseCheckInPreSelectActivity.this, CaseCheckInSubmitActivity.class);
                intent.putExtra("caseTypeId", caseType.getId() + "");
                intent.putExtra("levelParam", levelParamStr);
                intent.putExtra("preSelectData", GsonUtil.toJson(selectMap));
                startActivityForResult(intent, requestCode);
            }
        }
    }
}

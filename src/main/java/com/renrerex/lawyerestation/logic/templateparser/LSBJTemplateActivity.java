/*
 * Abstract base activity that renders a form described by JSON. `setData` stores the `sections`
 * array and an optional button list, then binds an adapter. The adapter inflates one view per
 * section, builds that section's cells through `templateHelper.createCell`, and adds a trailing
 * button row when `buttonList` is non-null. Subclasses can later append or remove sections, push
 * replacement values into cells by key, and merge every section's values through the builder.
 * Beyond rendering, picker results arriving in `onActivityResult` are routed to whichever
 * `AttachmentCallback` was last registered.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.JsonArrayUtil;
import com.renrerex.lawyerestation.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于模板表单页面的基础布局，自动将json中配置的模板动态加载到所需的层级上
 */
public abstract class LSBJTemplateActivity extends TitleLayoutActivity implements CaseCloseListener {

    /**
     * linearListView
     */
    protected LinearListView listView;
    /**
     * Each element is also set as the tag of its section view, and `appendSections` and
     * `removeSectionsWithKey` find views by that tag. They therefore need the very object stored
     * here.
     */
    protected JSONArray sections;
    /**
     * Raw list of `ActionItem`. Null means the adapter shows no button row.
     */
    protected List buttonList;

    /**
     * One builder per activity, created during field initialization. Its `cells`, `childrenByKey`
     * and `extras` maps are the shared state that `getCellTag`, `applyReplace` and `updateCell`
     * read and write.
     */
    protected TemplateFormBuilder templateHelper = TemplateFormBuilder.instance(this);

    /**
     * Only forwards `type` to the builder's `registerType`.
     */
    protected void removeCell(String type) {
        templateHelper.registerType(type);
    }


    /**
     * Inserts each new section view right after the view of the current last entry in `sections`,
     * then appends the entry. The next new section therefore lands after it, and input order is
     * kept. Example: if the last section's view is child 2, the new one goes to index 3, ahead of
     * a button row at 3. If `sections` is empty, `optJSONObject(-1)` is null and
     * `findViewWithTag(null)` returns null. `indexOfChild` then gives -1, so the insert goes to
     * index 0. `sections` itself must be non-null.
     */
    protected void appendSections(JSONArray mSections) {
        for (int i = 0; i < mSections.length(); i++) {
            JSONObject sectionVo = mSections.optJSONObject(i);

            // Recomputed on every pass because the previous pass appended to `sections`.
            int index = listView.indexOfChild(
                    listView.findViewWithTag(sections.optJSONObject(sections.length() - 1))) + 1;

            // Inflated without a parent, so the layout root's own layout params are dropped and
            // `addView` applies defaults.
            View section = LayoutInflater.from(this).inflate(R.layout.item_linearlistview_v2, null);
            section.setTag(sectionVo);
            ((TextView) section.findViewById(R.id.tv_sectionname)).setText(sectionVo.optString("name"));
            ViewGroup sectionContainer = (LinearLayout) section.findViewById(R.id.ll_container);

            // A section with no "sectionVos" array makes optJSONArray return null, and the loop
            // below then adds no cells.
            JSONArray cellVos = sectionVo.optJSONArray("sectionVos");
            for (int j = 0; cellVos != null && j < cellVos.length(); j++) {
                JSONObject item_cell = cellVos.optJSONObject(j);
                // A cell that throws is logged and skipped, and the remaining cells of the section
                // are still built.
                try {
                    View cell = templateHelper.createCell(item_cell);
                    if (cell != null) {
                        sectionContainer.addView(cell, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listView.addView(section, index);
            // The tag is the same `sectionVo` object, so later tag lookups on `sections` find this
            // view.
            sections.put(section.getTag());
        }
    }


    /**
     * Returns the JSON tag of the cell view registered under key `s`, or null when no cell has
     * that key.
     */
    protected JSONObject getCellTag(String s) {
        JSONObject cellInfoVo = null;
        if (templateHelper.cells.containsKey(s)) {
            View cellView = (View) templateHelper.cells.get(s);
            cellInfoVo = (JSONObject) cellView.getTag();
        }
        return cellInfoVo;
    }

    /**
     * 更新cell的内容
     *
     * @param data
     */
    protected void applyReplace(String replaceValue, JSONObject data) {
        JSONArray keys = (JSONArray) templateHelper.childrenByKey.get(replaceValue);
        if (keys != null && keys.length() > 0) {
            for (int i = 0; i < keys.length(); i++) {
                JSONObject replaceObj = keys.optJSONObject(i);
                // 条件或者默认条件

                if (replaceObj.optString("value") != null
                        && ((replaceObj.optString("value").equals(data.optString("value")))
                        || (data.optString("value")).contains("=" + replaceObj.optString("value")))
                        && StringUtils.isNotEmpty(replaceObj.optString("parentKey"))
                        && replaceObj.optJSONObject("replace") != null) {

                    // 获取cell的选中值
                    String key = replaceObj.optString("parentKey");

                    JSONObject currentValue = getCellTag(key);

                    if (currentValue != null) {

                        JSONObject errorReplace = replaceObj.optJSONObject("replace");

                        // New values to write into the target cell, keyed by field name.
                        HashMap updateValue = new HashMap();

                        // Values the target cell had before this replacement, so they can be
                        // restored when the condition stops matching.
                        Map cloneReplace = new HashMap<>();

                        Iterator<String> iterator = errorReplace.keys();
                        while (iterator.hasNext()) {
                            String replaceKey = iterator.next();
                            try {
                                if (StringUtils.isNotEmpty(replaceKey)) {
                                    String originVal = currentValue.optString(replaceKey);
                                    cloneReplace.put(replaceKey, originVal);
                                    updateValue.put(replaceKey, errorReplace.optString(replaceKey));
                                }
                            } catch (Exception e) {

                            }
                        }

                        // Only the first saved value per field is kept. A second replacement of
                        // the same field does not overwrite the value from before the first
                        // replacement, so a restore returns to the original.
                        if(cloneReplace.size()>0) {
                            Map existMap = (Map) templateHelper.extras.get(key);
                            if (existMap == null) {
                                templateHelper.extras.put(key, cloneReplace);
                            } else {
                                for (String k : (Set<String>) cloneReplace.keySet()) {
                                    if (!existMap.containsKey(k)) {
                                        existMap.put(k, (String) cloneReplace.get(k));
                                    }
                                }
                            }
                        }
                        updateCell(replaceObj.optString("parentKey"), updateValue);
                    }
                } else {
                    // 检查是否有替换值需要返回原值
                    if (StringUtils.isNotEmpty(replaceObj.optString("parentKey"))
                            && (templateHelper.extras.get(replaceObj.optString("parentKey"))) != null) {
                        // 恢复原值后清除缓存
                        updateCell(replaceObj.optString("parentKey"),
                                (Map) templateHelper.extras.get(replaceObj.optString("parentKey")));
                        // Cleared after restoring, so a later non-matching rule does not restore
                        // the same values again.
                        templateHelper.extras.remove(replaceObj.optString("parentKey"));
                    }

                }
            }
        }
    }

    /**
     * 更新 模板单位
     */
    protected void updateCell(String key, Map values) {
        if (!templateHelper.cells.containsKey(key)) {
            return;
        }
        LSBJTemplateCell cell = (LSBJTemplateCell) templateHelper.cells.get(key);
        if (cell != null) {
            JSONObject data = (JSONObject) cell.getTag();
            if (values != null) {
                Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    try {
                        // `putOpt` does nothing when the key or value is null, so a null entry
                        // leaves the field unchanged.
                        data.putOpt(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            cell.notifyValues(data);
        }
    }

    /**
     * 删除
     *
     * @param removeType
     */
    protected void removeSectionsWithKey(String removeType) {
        int index;
        List<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject sectionVo = sections.optJSONObject(i);
            if (sectionVo.has(removeType)) {
                index = i;
                indexs.add(index);
                View section = listView.findViewWithTag(sectionVo);
                if (section != null) {
                    listView.removeView(section);
                }
            }
        }

        Collections.reverse(indexs);

        for (Integer idx : indexs) {
            try {
                JsonArrayUtil.remove(sections, idx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Both setters only hand the listener to the builder, which decides when to call it.
     */
    protected void setCheckRule(TemplateValueListener c) {
        templateHelper.setValueListener(c);
    }

    protected void setCellChangeListener(TemplateFormBuilder.FieldChangeListener l) {
        templateHelper.setFieldChangeListener(l);
    }


    /**
     * `listView` must already be assigned; otherwise the data is stored but no adapter is bound
     * and nothing is rendered. The adapter keeps this same `JSONArray` reference.
     */
    protected void setData(JSONArray sections, List list) {
        this.sections = sections;
        this.buttonList = list;
        if (listView != null) {
            SectionAdapter sectionAdapter = new SectionAdapter(this, sections);
            listView.setAdapter(sectionAdapter);
        }
    }

    protected HashMap getValues() {
        return collectValues(true);
    }

    /**
     * Asks the builder for each section's values and merges them into one map. On a duplicate key,
     * a later section overwrites an earlier one. The result is null when `sections` is null, or as
     * soon as any section yields null; no partial map is returned.
     */
    protected HashMap collectValues(boolean showToast) {
        if (sections == null) {
            return null;
        }
        JSONObject mData = null;
        HashMap map = new HashMap();
        for (int i = 0; i < sections.length(); i++) {
            mData = sections.optJSONObject(i);
            Map m = templateHelper.collectValuesInternal(mData, showToast);
            if (m == null) {
                return null;
            }
            map.putAll(m);
        }

        return map;
    }

    /**
     * Positions 0 to n-1 are sections, and position n is the button row when `buttonList` is
     * non-null. For example, 3 sections plus buttons give a count of 4, and position 3 is the
     * buttons. `convertView` is not reused; each call builds a new view.
     */
    private class SectionAdapter extends BaseAdapter {

        private JSONArray sections;
        private Context context;

        public SectionAdapter(Context context, JSONArray sections) {
            this.context = context;
            this.sections = sections;
        }

        @Override
        public int getCount() {
            if (sections == null) {
                return 0;
            }
            return sections.length() + (buttonList != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < sections.length()) {
                JSONObject sectionVo = sections.optJSONObject(position);
                String sectionType = sectionVo.optString("type");
                View section = LayoutInflater.from(context).inflate(R.layout.item_linearlistview_v2, parent, false);
                // Tagged with its JSON so that tag lookups in `appendSections` and
                // `removeSectionsWithKey` can find it.
                section.setTag(sectionVo);
                ((TextView) section.findViewById(R.id.tv_sectionname)).setText(sectionVo.optString("name"));
                ViewGroup sectionContainer = (LinearLayout) section.findViewById(R.id.ll_container);
                JSONArray cellVos = sectionVo.optJSONArray("sectionVos");

                for (int j = 0; cellVos != null && j < cellVos.length(); j++) {
                    JSONObject item_cell = cellVos.optJSONObject(j);
                    try {
                        View cell = templateHelper.createCell(item_cell);
                        if (cell != null) {
                            sectionContainer.addView(cell, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return section;
            }
            else {
                // A horizontal row in which every button has weight 1, so the buttons share the
                // width equally. Each button has a 20dp left margin, and the row has 20dp padding
                // on the top, right and bottom with none on the left. That spacing puts 20dp
                // around every button.
                LinearLayout buttonArea = new LinearLayout(context);
                buttonArea.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                int pad = DensityUtil.dp2px(LSBJTemplateActivity.this, 20.0);
                buttonArea.setPadding(0, pad, pad, pad);
                for (ActionItem actionItem : (List<ActionItem>) buttonList) {
                    Button button = new Button(context);
                    button.setText(actionItem.getTitle());
                    button.setTextSize(16);
                    button.setTextColor(context.getResources().getColor(R.color.white));
                    button.setOnClickListener(actionItem.getOnClickListener());
                    button.setBackgroundResource(actionItem.getBackgroundResId());
                    button.setTag(actionItem);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.leftMargin = DensityUtil.dp2px(LSBJTemplateActivity.this, 20.0);
                    buttonArea.addView(button, lp);
                }
                return buttonArea;
            }
        }
    }

    /**
     * Request codes 3001 and 3002 carry photo results, 3003 a list of chosen documents, and 3004 a
     * single URI. For the first three, a result code of -1 (`RESULT_OK`) is required; 3004 does
     * not check the result code. A null `data` intent, as on most cancels, returns before any
     * dispatch. Results arriving while no callback is set are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
        if (requestCode == 3001 || requestCode == 3002) {
            if (resultCode == -1) {

                ArrayList resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);

                // An empty or missing photo list is not forwarded.
                if (resultPhotos != null && resultPhotos.size() > 0) {

                    AttachmentCallback pickerCallback = this.pickerCallback;
                    if (pickerCallback != null) {
                        pickerCallback.onPhotosSelected(resultPhotos);
                    }
                }
            }
        } else if (requestCode == 3003) {
            if (resultCode == -1) {

                // Passed on as read, which may be null if the extra is absent.
                ArrayList<String> selectedItems = (ArrayList<String>) data.getStringArrayListExtra("SELECTED_DOCS");


                AttachmentCallback pickerCallback = this.pickerCallback;
                if (pickerCallback != null) {
                    pickerCallback.onFilesSelected(selectedItems);
                }
            }
        } else if (requestCode == 3004) {

            Uri fileListRet = data.getData();
            if (fileListRet != null) {

                AttachmentCallback pickerCallback = this.pickerCallback;
                if (pickerCallback != null) {
                    pickerCallback.onUriSelected(fileListRet);
                }
            }
        }
    }

    /**
     * Only one callback is kept; each `setAttachmentCallback` call replaces the previous one.
     */
    private AttachmentCallback pickerCallback;

    @Override
    public void setAttachmentCallback(AttachmentCallback caseCloseListener) {
        pickerCallback = caseCloseListener;
    }


}

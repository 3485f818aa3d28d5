/*
 * Dialog form built from the same JSON section layout as the activity form. `setData` stores the
 * sections and an optional button list, creates a `TemplateFormBuilder` from the host activity and
 * binds an adapter. The adapter makes one view per section plus a trailing button row when buttons
 * are given. `getValues` merges each section's values through `templateHelper.collectValues`.
 * Unlike the activity, section views are not tagged, and the builder exists only after `setData`.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONObject;

public class LSBJTemplateDialogFragment extends TitleLayoutDialogFragment {

    /**
     * Null until `setData` runs. `sections` is set in the same call, so `getValues` returns null
     * before then rather than reaching a null builder.
     */
    private TemplateFormBuilder templateHelper;
    protected LinearListView listView;
    protected JSONArray sections;
    protected List buttonList;

    /**
     * Shows the sections without a button row.
     */
    protected void setSections(JSONArray mMdata)
    {
        setData(mMdata,null);
    }

    /**
     * Uses `getActivity()` both for the builder and for the adapter's context, so call it while
     * the fragment is attached. If `listView` is not yet assigned, the data is stored but nothing
     * is rendered.
     */
    protected void setData(JSONArray mMdata,List btlist)
    {
        sections = mMdata;
        this.buttonList = btlist;
        templateHelper = TemplateFormBuilder.instance(getActivity());
        if (listView != null) {
            DialogSectionAdapter mSectionAdapter = new DialogSectionAdapter(getActivity(), sections);
            listView.setAdapter(mSectionAdapter);
        }
    }

    /**
     * Merges every section's values. A later section overwrites an earlier one on a duplicate key.
     * The result is null if `sections` is null or any section returns null.
     */
    protected HashMap getValues() {
        if (sections == null) {
            return null;
        }
        JSONObject mData = null;
        HashMap map = new HashMap();
        for (int i = 0; i < sections.length(); i++) {
            mData = sections.optJSONObject(i);
            Map m = templateHelper.collectValues(mData);
            if (m == null) {
                return null;
            }
            map.putAll(m);
        }
        return map;
    }

    /**
     * Holds its own reference to the same sections array. Its count adds one position for the
     * button row when `buttonList` is non-null; for example, 2 sections plus buttons give
     * positions 0–2.
     */
    private class DialogSectionAdapter extends BaseAdapter {

        private Context context;

        private JSONArray sections;

        public DialogSectionAdapter(Context c, JSONArray mSection) {
            this.context = c;
            this.sections = mSection;
        }

        @Override
        public int getCount() {
            if (sections == null) {
                return 0;
            }
            return sections.length() + (buttonList != null ? 1 : 0);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i < sections.length()) {
                JSONObject sectionVo = sections.optJSONObject(i);
                String type = sectionVo.optString("type");
                // Unlike the activity adapter, this view gets no tag, so nothing can find a
                // section here by its JSON.
                View section = LayoutInflater.from(context).inflate(R.layout.item_linearlistview_v2, viewGroup, false);
                ((TextView) section.findViewById(R.id.tv_sectionname)).setText(sectionVo.optString("name"));
                ViewGroup sectionContainer = (LinearLayout) section.findViewById(R.id.ll_container);
                // A section without "sectionVos" makes cellVos null, and the loop then adds no cells.
                JSONArray cellVos = sectionVo.optJSONArray("sectionVos");

                for (int j = 0; cellVos != null && j < cellVos.length(); j++) {
                    JSONObject cellVo = cellVos.optJSONObject(j);
                    // A cell that throws is logged and skipped, and the other cells still render.
                    try {
                        View cell = templateHelper.createCell(cellVo);
                        if (cell != null) {
                            sectionContainer.addView(cell, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return section;

            }
            // 底部按钮布局
            else {
                // Each button has weight 1 and a 20dp left margin, and the row has 20dp padding on
                // the top, right and bottom. The buttons split the width equally, with 20dp
                // spacing around each.
                LinearLayout buttonArea = new LinearLayout(context);
                buttonArea.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                int pad = DensityUtil.dp2px(getActivity(), 20.0);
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
                    lp.leftMargin = DensityUtil.dp2px(getActivity(), 20.0);
                    buttonArea.addView(button, lp);
                }
                return buttonArea;
            }

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

}

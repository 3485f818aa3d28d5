/*
 * Renders a JSON array of menu entries as icon, title and subtitle views inside one row container,
 * and reports taps to a listener. Each view carries its entry as a tag, so one shared click
 * listener can pass the right JSON back.
 */
package com.renrerex.lawyerestation.main.workstation.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.ImageResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台菜单列表
 */

public class WorkStationMenuView extends LinearLayout {
    /**
     * With no listener set, taps on menu items are ignored.
     */
    private OnMenuSelectListener listener;
    private Context context;
    public WorkStationMenuView(Context context) {
        super(context);
        this.context = context;
    }


    public void showMenuItems(JSONArray items) {
        // Clearing first lets a repeat call replace the old menu instead of adding to it.
        removeAllViews();

        //layout for row, contains children
        ViewGroup rowLayout = (ViewGroup) View.inflate(getContext(), R.layout.layout_linear_horizontal, null);
        // Every entry goes into this single row; an empty array leaves just the empty row.
        this.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int index = 0;
        try {
            // If getJSONObject throws, the loop stops and the entries already added stay visible.
            while (index < items.length()) {
                JSONObject item = items.getJSONObject(index);
                View itemView = View.inflate(getContext(), R.layout.layout_workstation_menu_child, null);

                ImageView iconView = itemView.findViewById(R.id.Icon);
                TextView titleView = itemView.findViewById(R.id.Title);
                TextView subTitleView = itemView.findViewById(R.id.Sub_Title);

                // The icon is looked up by the resource name in "icon", through
                // ImageResourceHelper.
                iconView.setImageResource(ImageResourceHelper.instance(context).getMipmapResId(item.optString("icon")));
                titleView.setText(item.optString("title"));
                subTitleView.setText(item.optString("subTitle"));

                LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLayout.addView(itemView, childParams);

                // The tag lets the shared itemClickListener recover this entry's JSON on a tap.
                itemView.setTag(item);
                itemView.setOnClickListener(itemClickListener);

                //next child
                index ++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag always holds the JSONObject set in showMenuItems.
            JSONObject item = (JSONObject) v.getTag();
            if(listener != null) {
                listener.onMenuSelect(item);
            }
        }
    };

    public interface OnMenuSelectListener {
        public void onMenuSelect(JSONObject item);
    }
    public void setOnWorkStationMenuSelectListener(OnMenuSelectListener lis) {
        this.listener = lis;
    }
}

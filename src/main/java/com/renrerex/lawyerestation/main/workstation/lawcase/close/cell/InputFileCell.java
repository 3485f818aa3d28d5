/*
 * A form cell that shows a grid of attachment thumbnails, each with a delete overlay, plus an add
 * button. It keeps its JSONObject in step by writing the "value" field as JSON. The constructor
 * loads stored entries from "value" and "display", and refreshItems draws the grid from
 * displayItems. The add button hands a FilePickCallback to the activity. The upload listeners and
 * DeleteClickListener change both package-visible lists and call refreshItems again.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.BitmapUtils;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.widget.FileSelectGuideDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renrerex.lawyerestation.logic.templateparser.CaseCloseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputFileCell extends LinearLayout {
    /**
     * Supplies the fragment manager for dialogs and, when it implements CaseCloseListener,
     * receives the attachment callback.
     */
    FragmentActivity activity;

    JSONObject data;

    /**
     * Reassigned on every redraw that shows an add button, so it always refers to the latest one;
     * FilePickCallback changes its icon when an upload starts.
     */
    ImageButton addButton;

    private RelativeLayout container;

    private boolean singleFile = false;

    /**
     * Each entry has a "type" of "img" (local file in "path"), "imgurl" (stored url in "url") or
     * "file"; refreshItems skips any other type.
     */
    List<Map<String, Object>> displayItems = new ArrayList<>();  //界面显示的结果数据

    /**
     * Each entry holds "attr", the uploaded url, and "name"; GsonUtil serialises this list into
     * "value".
     */
    List<Map<String, Object>> valueItems = new ArrayList<>();    //写回 value 字段的结果数据


    public InputFileCell(FragmentActivity context, String title, JSONObject data) {
        super(context);
        this.activity = context;
        this.data = data;
        this.valueItems.clear();

        int isRequire = data.optInt("isRequired");    //是否必填
        int isSingle = data.optInt("single");                //是否是单选

        this.singleFile = (isSingle == 1);


        // Stays false when "value" is empty, isn't a JSON array, or is an empty array; in those
        // cases valueItems is rebuilt from "display".
        boolean hasValueObj = false;
        String valueStr = data.optString("value");
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                JSONArray valueArr = new JSONArray(valueStr);
                if (valueArr.length() > 0) {
                    for (int i = 0; i < valueArr.length(); i++) {
                        JSONObject val = valueArr.optJSONObject(i);
                        // An entry is kept only when its "url" is non-empty. Every stored key is
                        // copied as a string, and then "name" and "attr" are set, so "attr"
                        // mirrors "url".
                        if (val.has("url") && !TextUtils.isEmpty(val.optString("url"))) {
                            Map<String, Object> valueItem = new HashMap<>();
                            val.keys().forEachRemaining(k -> valueItem.put(k, val.optString(k)));
                            valueItem.put("name", val.optString("name"));
                            valueItem.put("attr", val.optString("url"));
                            valueItems.add(valueItem);
                        }
                    }
                    // If any entry lacked a url, the list is emptied so it is rebuilt from
                    // "display" below and stays in step with the thumbnails.
                    if (valueItems.size() < valueArr.length())
                        valueItems.clear();
                    // Rewrites "value" in the uniform shape even when nothing was kept.
                    data.putOpt("value", GsonUtil.toJson(valueItems));
                    // For example, 3 stored entries with one missing a url keep 2, which is less
                    // than 3, so the list is cleared and hasValueObj stays false.
                    hasValueObj = (valueItems.size() == valueArr.length());
                }
            } catch (Exception e) {
            }
        }


        String displayStr = data.optString("display");
        if (!TextUtils.isEmpty(displayStr)) {
            try {
                JSONArray displayArr = new JSONArray(displayStr);
                if (displayArr.length() > 0) {
                    for (int i = 0; i < displayArr.length(); i++) {
                        JSONObject displayItem = displayArr.optJSONObject(i);
                        if (displayItem.has("url") && !TextUtils.isEmpty(displayItem.optString("url"))) {
                            if (!hasValueObj) {
                                Map<String, Object> v = new HashMap<>();  //当ValueStr没有值的时候  从这里重构一个
                                v.put("attr", displayItem.optString("url"));
                                v.put("name", displayItem.optString("name"));
                                valueItems.add(v);
                                data.putOpt("value", GsonUtil.toJson(valueItems));
                            }
                            Map<String, Object> dis = new HashMap<>();
                            // Urls that match the jpg, jpeg, png or gif extensions are shown as
                            // "imgurl" and loaded with Glide; every other url gets the generic
                            // file icon.
                            if (FileUtils.containsAnyExtension(new String[]{"jpg", "jpeg", "png", "gif"}, displayItem.optString("url")))
                                dis.put("type", "imgurl");
                            else
                                dis.put("type", "file");

                            dis.put("url", displayItem.optString("url"));
                            displayItems.add(dis);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        initView(title, isRequire);
    }

    private void initView(String title, int isRequire) {
        // Inflating with attachToRoot set to true makes the layout's views children of this cell,
        // which lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.workstation_lawcase_close_cell_inputfile, this, true);

        TextView titleView = findViewById(R.id.label_title);
        titleView.setText(title);
        if (isRequire == 1) {
            String text = titleView.getText().toString();
            // A required title gets " *" appended, and only those two characters are coloured;
            // "Judgment" (8 chars) is coloured from index 8 to 10.
            SpannableString ss = new SpannableString(text + " *");
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), text.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
        }

        container = findViewById(R.id.layout_container);
        this.refreshItems(displayItems);
    }

    final void refreshItems(List<Map<String, Object>> items) {
        container.removeAllViews();

        int width = DensityUtil.dp2px(activity, 60.0);
        int height = DensityUtil.dp2px(activity, 60.0);
        int margin = DensityUtil.dp2px(activity, 10.0);

        int cIndex = 0;
        int rIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = items.get(i);
            ImageView imgView = new ImageView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // Views are placed by absolute margins in three columns of 60dp squares with 10dp
            // gaps. The fourth item (cIndex 0, rIndex 1) sits 70dp from the top at the left edge.
            params.setMargins(cIndex * (width + margin), rIndex * (height + margin), 0, 0);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if ("img".equals(item.get("type"))) {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(item.get("path").toString(), 80, 80);
                imgView.setImageBitmap(bitmap);
            } else if ("imgurl".equals(item.get("type"))) {
                String imgUrl = item.get("url").toString();
                if (!imgUrl.startsWith("http"))  //相对路径时补全存储域名
                    imgUrl = (DebugUtils.isDebug() ? DebugUtils.getOssHost() : "https://storage.example") + imgUrl;
                Glide.with(activity).load(imgUrl).into(imgView);
            } else if ("file".equals(item.get("type"))) {
                imgView.setImageResource(R.mipmap.icon_input_file);
            } else continue;
            container.addView(imgView);

            ImageButton deleteBtn = new ImageButton(activity);
            // The delete button reuses the thumbnail's layout params, so it covers the whole
            // thumbnail as a tinted overlay.
            deleteBtn.setLayoutParams(imgView.getLayoutParams());
            deleteBtn.setBackgroundColor(Color.parseColor("#50000000"));
            deleteBtn.setImageResource(R.mipmap.icon_close);
            // onDeleteClick reads this tag back as the position to remove.
            deleteBtn.setTag(i);
            deleteBtn.setOnClickListener(deleteClickListener);
            container.addView(deleteBtn);

            cIndex++;
            if (cIndex == 3) {  //每行放3个
                rIndex++;
                cIndex = 0;
            }
        }

        // The add button shows while fewer than 50 items exist, or in a single-file cell only
        // while there are none; it takes the next free grid slot.
        boolean add = false;  //最多能添加50个
        if (singleFile)  //如果是单文件 只能添加一个
            add = (items.size() == 0);
        else add = (items.size() < 50);

        if (add) {
            addButton = new ImageButton(activity);
            addButton.setImageResource(R.mipmap.icon_add_file);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(cIndex * (width + margin), rIndex * (height + margin), 0, 0);
            addButton.setLayoutParams(params);
            addButton.setOnClickListener(addClickListener);
            container.addView(addButton);
        }
    }

    private View.OnClickListener addClickListener = v -> onAddClick(v);

    private void onAddClick(View v) {
        // A new FilePickCallback is registered on each tap; if the activity isn't a
        // CaseCloseListener, no callback is set from here.
        new FileSelectGuideDialog().show(activity.getSupportFragmentManager(), activity);
        if (activity instanceof CaseCloseListener) {
            CaseCloseListener listener = (CaseCloseListener) activity;
            listener.setAttachmentCallback(new FilePickCallback(this));
        }
    }

    private View.OnClickListener deleteClickListener = v -> this.onDeleteClick(v);

    private void onDeleteClick(View v) {
        // The position is fixed when the dialog opens, and the entry is removed only if the user
        // taps the positive button.
        final int deletePosition = (int) v.getTag();
        new MaterialDialog.Builder(activity)
                .title("提示")
                .content("是否删除该内容？")
                .positiveText("删除")
                .onPositive(new DeleteClickListener(this, deletePosition))
                .negativeText("取消")
                .show();
    }
}

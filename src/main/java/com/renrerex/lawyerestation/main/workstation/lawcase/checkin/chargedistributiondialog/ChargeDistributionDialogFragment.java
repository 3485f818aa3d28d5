/*
 * Full-screen dialog for splitting a total amount across rows described by a JSON config: "keys"
 * gives the columns (type, key, title, unit, min/max, enable, hide) and "list" gives each row's
 * values. show() stores the data and the total, and onCreateView then builds a LinearListView
 * whose adapter draws one view per row plus a final summary row. Editing a row's amount recomputes
 * its percent and editing its percent recomputes its amount, checked against totalAmount through
 * the per-row maps amountByIndex and percentByIndex, which also feed the summary. The row JSON
 * objects are edited in place, so submit (from the right-hand button or the back key) turns them
 * into a list of maps through buildRows, tells the callback whether any row takes part, and
 * dismisses.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.util.LogUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.ToastUtils;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeDistributionDialogFragment extends TitleLayoutDialogFragment {

    private LinearListView listView;
    private JSONArray keys;
    private JSONArray rows;
    private SubmitCallback callback;
    private JSONObject dialogData;
    /**
     * The sum being divided; percentages are computed against it and the amounts may not add up to
     * more than it.
     */
    private float totalAmount;
    /**
     * Row position to current amount; seeded when a row is bound and updated by the watchers, its
     * sum is checked against totalAmount and shown in the summary.
     */
    private Map amountByIndex = new HashMap<Integer,Double>();
    /**
     * Row position to current percent, rounded to two decimals when derived from an amount; its
     * sum may not exceed 100.
     */
    private Map percentByIndex = new HashMap<Integer,Double>();


    /**
     * Turns each row into a map with one entry per key, hidden keys included: isParticipate
     * becomes a boolean (false when missing) and every other key a string ("" when missing).
     * Example: keys amount and isParticipate with row {"amount":120} give {amount="120",
     * isParticipate=false}.
     */
    public static ArrayList buildRows(JSONArray keys, JSONArray rows) {

        ArrayList rowsHashMap = new ArrayList();

        for (int i = 0; i < rows.length(); i++) {

            HashMap rowHashMap = new HashMap();
            JSONObject row = rows.optJSONObject(i);

            for (int j = 0; j < keys.length(); j++) {
                JSONObject key = keys.optJSONObject(j);
                String keyStr = key.optString("key");

                if ("isParticipate".equals(keyStr)) {
                    boolean hasParticipant = row.optBoolean(keyStr);
                    rowHashMap.put(keyStr, hasParticipant);
                } else {
                    rowHashMap.put(keyStr, row.optString(keyStr));
                }
            }

            rowsHashMap.add(rowHashMap);
        }

        return rowsHashMap;
    }

    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen_Transparent);
    }

    /**
     * 返回键提交事件、控制dialog全屏
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key submits instead of just closing, so edits made so far still reach the
        // callback.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent
                    keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ChargeDistributionDialogFragment.this.submit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_charge_distribution, null);
        // Title comes from the dialog data's "name", or is empty when show() supplied no data.
        setTitleLayoutTitle(v, dialogData != null ? dialogData.optString("name") : "");
        showBackButton(v);
        showRightText(v, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        listView = (LinearListView) v.findViewById(R.id.lv);
        ChargeRowAdapter adapter = new ChargeRowAdapter(getContext(), keys, rows);
        listView.setAdapter(adapter);

        return v;
    }


    /**
     * 收起软键盘
     * 提交
     * callback
     * 关闭Fragment
     */
    public void submit() {
        // Hiding the keyboard is best effort; with no focused view the failure is caught and
        // submission goes on.
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The watchers and checkbox listeners wrote their edits into the rows JSON, so buildRows
        // here picks up the edited values.
        if (callback != null) {
            //返回修改后的值
            ArrayList rowsHashMap = ChargeDistributionDialogFragment.buildRows(keys, rows);

            boolean hasParticipant = false;

            // buildRows stored isParticipate as a Boolean, so its string form is "true" or
            // "false"; one participating row is enough.
            for (Object obj : rowsHashMap) {
                HashMap rowHashMap = (HashMap) obj;
                boolean value = rowHashMap.containsKey("isParticipate") && Boolean.valueOf(rowHashMap.get("isParticipate").toString()).booleanValue();
                if (value) {
                    hasParticipant = true;
                    break;
                }
            }
            callback.onResult(rowsHashMap,hasParticipant);
        }

        // The dialog closes whether or not a callback was set.
        dismiss();
    }

    public void show(FragmentManager fragmentManager, JSONObject dialogData,float totalAmount) {
        // The fields below are set after show(); onCreateView reads keys and rows, so they are
        // expected to be in place by the time the view is created.
        super.show(fragmentManager, "");
        this.dialogData = dialogData;
        this.totalAmount = totalAmount;
        if (this.dialogData != null) {
            // Column definitions and row values both sit under the "value" object; without dialog
            // data they stay null and the list shows nothing.
            this.keys = this.dialogData.optJSONObject("value").optJSONArray("keys");
            this.rows = this.dialogData.optJSONObject("value").optJSONArray("list");
        }
    }

    private class ChargeRowAdapter extends BaseAdapter {


        private JSONArray keys;
        private JSONArray rows;
        private Context context;

        public ChargeRowAdapter(Context context, JSONArray keys, JSONArray rows) {
            this.context = context;
            this.keys = keys;
            this.rows = rows;
        }

        @Override
        public int getCount() {

            // One extra position is reserved for the summary row after the last data row.
            return rows != null ? rows.length() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Raised by bindValue while it writes a computed value into the other field, so that
         * field's watcher skips recalculating and does not bounce the change back.
         */
        private volatile boolean suppressWatcher = false;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(position < rows.length()){
                // A fresh view is inflated on every call instead of reusing convertView, because
                // labels and inputs are appended to it below and a reused view would already hold
                // them.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_charge_distribution_dialog,parent,false);
                final View rowView = convertView;

                TextView numberTv = (TextView) convertView.findViewById(R.id.tv_number);
                LinearLayout labelLayout = (LinearLayout) convertView.findViewById(R.id.ll_label);
                LinearLayout checkBoxContainer = (LinearLayout) convertView.findViewById(R.id.ll_checkbox_container);

                final JSONObject rowObject = rows.optJSONObject(position);
                // Seeds the maps from the row JSON each time the row is bound; a missing or empty
                // value counts as 0, so "" written for zero is read back as 0.
                amountByIndex.put(position,rowObject.optDouble("amount",0.0D));
                percentByIndex.put(position,rowObject.optDouble("percent",0.0D));

                // Row numbers shown to the user start at 1.
                numberTv.setText(position + 1 + "");

                //遍历keys，rows第position个对象中不存在该key时跳过
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject key = keys.optJSONObject(i);

                    if(key.optInt("hide") == 1){
                        //不显示此key
                        continue;
                    }
                    final String type = key.optString("type");
                    final String keyStr = key.optString("key");
                    final String title = key.optString("title");

                    // A column is skipped for a row that lacks the key or holds null for it, so
                    // bindValue later finds no view for it.
                    if(rowObject.isNull(keyStr)){
                        continue;
                    }
//                  //*****************************label*******************************

                    if("label".equals(type)){
                        TextView tv = new TextView(context);
                        tv.setText(rows.optJSONObject(position).optString(keyStr));

                        // The tag lets bindValue find this view by key.
                        tv.setTag(keyStr);
                        if("fileName".equals(keyStr)){
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                            tv.setTextColor(ContextCompat.getColor(context,R.color.colorf66));

                        }else{
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                            tv.setTextColor(ContextCompat.getColor(context,R.color.color666));
                        }
                        labelLayout.addView(tv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

//          /**********************************input_label、input_label_unit*******************************************
                    }else if ("input_label".equals(type) || "input_label_unit".equals(type)) {
                        final String bindKey = keyStr;
                        View inflate = LayoutInflater.from(context).inflate(R.layout.item_include_input_label_unit_margin,null);
                        // Tagged with the key so bindValue can locate this input's EditText when
                        // the paired value changes.
                        inflate.setTag(keyStr);
                        TextView labelTv = (TextView) inflate.findViewById(R.id.tv_label);
                        final EditText editText = (EditText) inflate.findViewById(R.id.et_input);
                        TextView unitTv = (TextView) inflate.findViewById(R.id.tv_unit);
                        labelTv.setText(title + ":");
                        if(!key.has("unit") || TextUtils.isEmpty(key.optString("unit"))){
                            unitTv.setVisibility(View.GONE);
                        }else{
                            unitTv.setVisibility(View.VISIBLE);
                            unitTv.setText(key.optString("unit"));
                        }
                        // input_label_unit默认启用可编辑，不以enable配置为准
                        if("input_label_unit".equals(type)){
                            editText.setEnabled(true);
                        }else{
                            // An enable value of 0 locks the field and greys its background; any
                            // other value or no value leaves it editable.
                            if(key.has("enable") && key.optInt("enable") == 0){
                                editText.setEnabled(false);
                                editText.setBackgroundColor(ContextCompat.getColor(context,R.color.colorf0));
                            }else{
                                editText.setEnabled(true);
                            }
                        }
                        // 默认单行输入
                        String textType = key.optString("textType");
                        // input_label_unit always gets a decimal keypad whatever textType says;
                        // "number_int" uses the phone keypad.
                        if("input_label_unit".equals(type)){
                            // 金额限制输入小数点，固定格式
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        }else if("number".equals(textType)){
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if ("number_int".equals(textType)){
                            editText.setInputType(InputType.TYPE_CLASS_PHONE );
                        }else {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        // 金额
                        if(key.has("min") && key.has("max")){
                            editText.setFilters(new InputFilter[] { com.renrerex.lawyerestation.util.InputFilters.noSpaceFilter(), com.renrerex.lawyerestation.util.InputFilters.rangeFilter(key.optDouble("min", 0), key.optDouble("max", 0))});
                        }else if(key.has("min")){
                            editText.setFilters(new InputFilter[] { com.renrerex.lawyerestation.util.InputFilters.noSpaceFilter(), com.renrerex.lawyerestation.util.InputFilters.minValueFilter(key.optDouble("min", 0))});
                        }else if(key.has("max")){
                            editText.setFilters(new InputFilter[] { com.renrerex.lawyerestation.util.InputFilters.noSpaceFilter(), com.renrerex.lawyerestation.util.InputFilters.maxValueFilter(key.optDouble("max", 0))});
                        }

                        // The initial text is set before the watcher is attached, so loading a
                        // value triggers no recalculation.
                        editText.setText(rows.optJSONObject(position).optString(bindKey));
                        final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                super.beforeTextChanged(s, start, count, after);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                super.afterTextChanged(s);
                                //去除多余的前导0
                                if(s.toString().contains(".")){
                                    if(s.toString().startsWith(".0")){
                                        s.insert(0,"0");
                                        return;
                                    }
                                    if(s.toString().startsWith("00")){
                                        s.delete(0,1);//这里是为了避免出现000.00这样的情况,当字符串包含.且以00开始时,就去掉第一个0.
                                        return;
                                    }
                                }else {
                                    if(s.toString().startsWith("0") && s.length()>1){
                                        s.delete(0, 1);
                                        return;
                                    }
                                }

                                try {
                                    // The check comes after the zero trimming, so text written by
                                    // bindValue is still trimmed but not recalculated.
                                    if(suppressWatcher){
                                        // 当前Watcher不处理
                                        return;
                                    }
                                    LogUtil.log("afterTextChanged:"+s.toString());
                                    if ("amount".equals(keyStr)) {
                                        // Empty text counts as 0; text that does not parse, such
                                        // as ".", throws and is caught below, leaving the maps
                                        // unchanged.
                                        double amount = "".equals(s.toString()) ? 0.0D : Double.valueOf(s.toString()).doubleValue();
                                        double allocatedAmount = 0;
                                        // Adds the other rows' stored amounts to the new amount
                                        // for this row. Example: total 1000 with rows 0 and 1 at
                                        // 300 and 500; typing 300 in row 2 gives 1100, which is
                                        // over the total.
                                        Iterator iterator = amountByIndex.keySet().iterator();
                                        while (iterator.hasNext()){
                                            Integer key = (Integer)iterator.next();
                                            if(key == position){
                                                allocatedAmount += amount;//修改金额合计
                                            }else {
                                                allocatedAmount += (double)amountByIndex.get(key);//金额合计+之前录入位置的金额
                                            }
                                        }
                                        if(!amountByIndex.containsKey(position)){
                                            allocatedAmount += amount;//记录当前录入位置的金额
                                        }

                                        if(amount < 0){
                                            //不允许负数
                                            s.delete(s.length() - 1, s.length());
                                            return;
                                        }

                                        // Over-allocation removes the last typed character and
                                        // shows a toast; the deletion re-enters the watcher, which
                                        // checks the shorter value again.
                                        if(totalAmount < allocatedAmount){
                                            //金额不足
                                            ToastUtils.showToast(getContext(), "金额不足以分配");
                                            s.delete(s.length() - 1, s.length());
                                            return;
                                        }

                                        //更新当前列的值
                                        double percent = 100.0D * amount / totalAmount;

                                        amountByIndex.put(position, amount);
                                        // Locale.US keeps "." as the decimal separator so
                                        // Double.valueOf can parse the formatted text.
                                        percentByIndex.put(position,Double.valueOf(String.format(Locale.US, "%.2f", percent)));

                                        double finalAmount = amount;
                                        // A zero amount is stored as "" so the field shows empty,
                                        // and participation follows whether the amount is
                                        // non-zero.
                                        rowObject.putOpt(keyStr, finalAmount == 0.0D ? "" : Double.valueOf(finalAmount));
                                        double finalPercent = percent;
                                        rowObject.put("isParticipate", Boolean.valueOf(finalAmount != 0.0D));
                                        rowObject.put("percent", finalPercent == 0.0 ? "" : String.format("%.2f", Double.valueOf(finalPercent)));

                                        /*修改阅读者是否参与赋值*/
                                        bindValue(rowView, "isParticipate", rowObject);
                                        /*修改囘展示金额所占分配百分比*/
                                        bindValue(rowView, "percent", rowObject);
                                    } else if ("percent".equals(keyStr)) {
                                        //百分比
                                        double percent = "".equals(s.toString()) ? 0.0D : Double.valueOf(s.toString()).doubleValue();
                                        // Same sum as for amounts: the other rows' percents plus
                                        // the new one. Example: other rows at 40 and 50 with 20
                                        // typed here gives 110, which is rejected.
                                        double totalPercent = 0;
                                        Iterator iterator = percentByIndex.keySet().iterator();
                                        while (iterator.hasNext()){
                                            Integer key = (Integer)iterator.next();
                                            if(key == position){
                                                totalPercent += percent;
                                            }else {
                                                totalPercent += (double) percentByIndex.get(key);
                                            }
                                        }
                                        if(!percentByIndex.containsKey(position)){
                                            totalPercent += percent;
                                        }
                                        if(totalPercent < 0){
                                            // 不允许负数
                                            s.delete(s.length() - 1, s.length());
                                            return;
                                        }else if(totalPercent > 100){
                                            ToastUtils.showToast(getContext(), "分配比例超出100%");
                                            s.delete(s.length() - 1, s.length());
                                            return;
                                        }

                                        //更新当前列的值
                                        double amount = totalAmount * percent / 100.0D;
                                        amountByIndex.put(position,Double.valueOf(String.format(Locale.US, "%.2f", Double.valueOf(amount))));
                                        percentByIndex.put(position, percent);

                                        double finalAmount = amount;
                                        rowObject.putOpt(keyStr, percent == 0.0D ? "" : Double.valueOf(percent));
                                        rowObject.put("isParticipate", Boolean.valueOf(percent > 0.0D));
                                        rowObject.put("amount", finalAmount == 0.0D ? "" : String.format("%.2f", Double.valueOf(finalAmount)));

                                        // Setting the checkbox fires its listener, so a row that
                                        // drops to zero percent also has its amount and percent
                                        // cleared by that listener.
                                        bindValue(rowView, "isParticipate",rowObject);
                                        bindValue(rowView, "amount",rowObject);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        };
                        editText.addTextChangedListener(textWatcher);
                        checkBoxContainer.addView(inflate,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
//          *****************************input_checkbox*******************************
                    }else if("input_checkbox".equals(type)){
                        final String bindKey = keyStr;
                        final View childConvertView = LayoutInflater.from(context).inflate(R.layout.include_checkbox_margin,null);
                        childConvertView.setTag(keyStr);
                        CheckBox checkBox = (CheckBox) childConvertView.findViewById(R.id.checkBox);
                        checkBox.setText(title);
                        checkBox.setChecked(rows.optJSONObject(position).optBoolean(keyStr));
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                try{
                                    // Writes the ticked state into the row JSON so buildRows and
                                    // submit see it.
                                    rows.optJSONObject(position).putOpt(bindKey,isChecked);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Unchecking clears amount and percent, and zeroes this row in the
                                // maps so the summary and later limit checks no longer count it.
                                if(!isChecked){
                                    amountByIndex.put(position, 0.0D);
                                    percentByIndex.put(position, 0.0D);
                                    try{
                                        rows.optJSONObject(position).putOpt("amount","");
                                        rows.optJSONObject(position).putOpt("percent","");
                                        // bindValue writes the emptied values into the fields with
                                        // the watchers suppressed and refreshes the summary.
                                        bindValue(rowView, "amount", rows.optJSONObject(position));
                                        bindValue(rowView, "percent", rows.optJSONObject(position));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        checkBoxContainer.addView(childConvertView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
//          *****************************input_checkbox END*******************************
                    }
                }

                return convertView;
            }else {

                // The summary row shows amountByIndex against totalAmount; its tag and reload
                // listener let bindValue refresh it after any edit.
                final ChargeDistributionSummaryView summaryView = (ChargeDistributionSummaryView) LayoutInflater.from(context)
                        .inflate(R.layout.item_charge_distribution_dialog_summary,parent,false);
                summaryView.updateSummary(amountByIndex,totalAmount);
                summaryView.setTag("ChargeDistributionSummaryView");
                summaryView.setChargeDistributionCellListener(new ChargeDistributionSummaryView.CellListener() {
                    @Override
                    public void reload() {
                        summaryView.updateSummary(amountByIndex,totalAmount);
                    }
                });

                return summaryView;
            }
        }

        /**
         * Finds the child tagged with keyStr inside one row view. Amount and percent fields are
         * rewritten with the watcher suppressed and the summary is then reloaded; isParticipate
         * sets the checkbox. When the row has no view for that key, nothing happens.
         */
        private void bindValue(View view, String keyStr, JSONObject object) {
            final View childView = view.findViewWithTag(keyStr);
            if (childView != null) {
                if ("amount".equals(keyStr) || "percent".equals(keyStr)) {

                    EditText editText1 = (EditText) childView.findViewById(R.id.et_input);
                    suppressWatcher = true;
                    editText1.setText(object.optString(keyStr));
                    suppressWatcher = false;

                    //刷新小计
                    View summaryView = ChargeDistributionDialogFragment.this.listView.findViewWithTag("ChargeDistributionSummaryView");
                    if(summaryView != null && summaryView instanceof ChargeDistributionSummaryView){
                        ((ChargeDistributionSummaryView)summaryView).cellListener.reload();
                    }
                } else if ("isParticipate".equals(keyStr)) {

                    ((CheckBox) childView.findViewById(R.id.checkBox)).setChecked(object.optBoolean(keyStr));
                }
            }
        }


    }

    /**
     * obj is the list of row maps built by buildRows; isChoose is true when at least one row has
     * isParticipate set.
     */
    public interface SubmitCallback {
        void onResult(Object obj,boolean isChoose);
    }
}

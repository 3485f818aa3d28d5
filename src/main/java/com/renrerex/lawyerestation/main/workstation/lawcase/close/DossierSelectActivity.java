/*
 * Shows a dossier for editing. The "dossier" extra is a JSON object whose name becomes the title
 * and whose value holds a keys array describing the columns and a list array of rows.
 * DossierItemAdapter renders each row, and text and checkbox edits are written straight into the
 * row JSONObjects of the shared values array. The back button, the submit text and the back key
 * all call finish, which packs the edited rows into the result Intent that ApplyCaseCloseActivity
 * reads under request 20001.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.LogUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 档案选择与录入
 */
public class DossierSelectActivity extends TitleLayoutActivity {
    private LinearListView dossierList;
    private JSONArray keys;
    private JSONArray values;


    /**
     * Implemented by the activity that starts this screen, so a form control can register where
     * the dossier result should go.
     */
    public interface DossierCallbackReceiver {
        void setDossierCallback(DossierResultCallback callback);
    }

    /**
     * Receives the rows as a list of maps and as JSON text.
     */
    public interface DossierResultCallback {
        void onDossierSelected(List dossier, String values);
    }


    /**
     * Every exit path goes through here, including back, the submit text and the back key. Each
     * one returns the current edits as RESULT_OK when the dossier was parsed, so leaving the screen
     * never discards changes.
     */
    @Override
    public void finish() {
        try {
            // getCurrentFocus() can be null when no view has focus; the resulting exception is
            // caught, so finishing still goes ahead.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // keys or values stay null if onCreate failed to parse them, and then no result is set.
        if (keys != null && values != null) {
            Intent intent = new Intent(this, ApplyCaseCloseActivity.class);
            // Sends the rows as a list of maps and also sends keys and values as JSON text.
            intent.putExtra("dossier", buildDossierList(keys, values));
            intent.putExtra("keys", keys.toString());
            intent.putExtra("values", values.toString());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Builds one HashMap per row, keyed by each column key. isHave becomes a boolean through
     * optBoolean and every other key becomes a string through optString, so a missing field gives
     * false or an empty string. For example, with keys fileName and isHave and a row
     * {fileName:"a.pdf", isHave:true}, the result is one map holding those two entries.
     */
    public static ArrayList buildDossierList(JSONArray keys, JSONArray values) {
        ArrayList dossier = new ArrayList();
        for (int i = 0; i < values.length(); i++) {
            HashMap row = new HashMap();
            JSONObject vObj = values.optJSONObject(i);
            for (int k = 0; k < keys.length(); k++) {
                JSONObject kobj = keys.optJSONObject(k);
                String key = kobj.optString("key");
                if ("isHave".equals(key)) {
                    row.put(key, vObj.optBoolean(key));
                } else {
                    row.put(key, vObj.optString(key));
                }
            }
            dossier.add(row);
        }
        return dossier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dossierselect);

        // A missing or malformed extra, or a missing value object, throws in this block and is
        // caught, leaving keys or values null so that finish sets no result.
        String dossierStr = getIntent().getStringExtra("dossier");
        try {
            JSONObject jo = new JSONObject(dossierStr);
            setTitleText(null, jo.optString("name"));

            setBackButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            showRightText(null, "提交", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // keys describes the columns (type, key, title, textType) and list holds one JSON
            // object per row; the adapter gets these same arrays, so its edits are what finish
            // sends back.
            keys = jo.optJSONObject("value").optJSONArray("keys");
            values = jo.optJSONObject("value").optJSONArray("list");
            // 渲染档案列表
            dossierList = (LinearListView) findViewById(R.id.dossierList);
            DossierSelectActivity.DossierItemAdapter itemAdapter = new DossierSelectActivity.DossierItemAdapter(this, keys, values);
            dossierList.setAdapter(itemAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 档案项适配器
     */
    private class DossierItemAdapter extends BaseAdapter {

        /**
         * Holds the same array references the activity passes in, so writes made by row listeners
         * change the data that finish returns.
         */
        private JSONArray keys;
        private JSONArray values;
        private Context context;

        public DossierItemAdapter(Context context, JSONArray keys, JSONArray values) {
            this.context = context;
            this.keys = keys;
            this.values = values;
        }

        @Override
        public int getCount() {
            // Shows one row per entry in the list array.
            return values.length();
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
            // Each call builds a fresh row view without reusing view, and numberView shows the
            // 1-based position.
            View rowView = LayoutInflater.from(context).inflate(R.layout.control_dossierselect_item, viewGroup, false);
            TextView numberView = rowView.findViewById(R.id.numberView);
            LinearLayout labelList = rowView.findViewById(R.id.labelList);
            LinearLayout editList = rowView.findViewById(R.id.editList);

            JSONObject value = values.optJSONObject(i);
            numberView.setText("" + (i + 1));

            for (int kIndex = 0; kIndex < keys.length(); kIndex++) {
                JSONObject kobj = keys.optJSONObject(kIndex);
                String type = kobj.optString("type");
                String key = kobj.optString("key");
                String title = kobj.optString("title");
                // Label columns add a line of text, larger and in the essential colour for
                // fileName; a key that is absent or JSON null skips the column, whatever its type.
                if ("label".equals(type)) {
                    if (value.isNull(key)) {
                        continue;
                    }
                    TextView lblView = new TextView(context);
                    lblView.setText(value.optString(key));
                    if ("fileName".equals(key)) {
                        lblView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        lblView.setTextColor(ContextCompat.getColor(context, R.color.text_essentialcolor));

                    } else {
                        lblView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        lblView.setTextColor(ContextCompat.getColor(context, R.color.text_normalcolor));
                    }
                    labelList.addView(lblView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    if (value.isNull(key)) {
                        continue;
                    }
                }
                // Text inputs pick a keyboard from textType: number allows decimals, number_int
                // uses the phone keypad, and anything else uses plain text.
                if ("input_label".equals(type)) {
                    View inputView = LayoutInflater.from(context).inflate(R.layout.control_dossierselect_inputlabel, null);
                    TextView titleView = inputView.findViewById(R.id.titleView);
                    EditText contentView = (EditText) inputView.findViewById(R.id.contentView);
                    titleView.setText(title + ":");
                    String inputType = kobj.optString("textType");
                    if ("number".equals(inputType)) {
                        contentView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    } else if ("number_int".equals(inputType)) {
                        contentView.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else {
                        contentView.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    // The text is set before the watcher is added, so the initial value is not
                    // written back as an edit.
                    contentView.setText(value.optString(key));
                    contentView.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                // Each change stores the current text in the row object under this
                                // column key.
                                value.putOpt(key, charSequence);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    editList.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if ("input_checkbox".equals(type)) {
                    View inputView = LayoutInflater.from(context).inflate(R.layout.control_dossierselect_inputcombox, null);
                    CheckBox checkbox = (CheckBox) inputView.findViewById(R.id.checkbox);
                    checkbox.setText(title);

                    // optBoolean reads false for a missing or non-boolean value; the listener is
                    // attached after this call, so only user toggles write the new state back into
                    // the row.
                    checkbox.setChecked(value.optBoolean(key));
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            try {
                                value.putOpt(key, b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    editList.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            return rowView;
        }


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.log("DossierSelectActivity onKeyUp");
        // The back key goes through finish so the result is set; returning true consumes it, and
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
}

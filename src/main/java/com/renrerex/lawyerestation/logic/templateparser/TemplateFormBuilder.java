/*
 * Builds Android views from a JSON form template and reads the user's entries back out of the same
 * JSON objects. buildCell dispatches on each field's "type" to inflate a cell, wire its dialogs
 * and pickers, and register keyed cells in cells, and the dialog listeners write picks back into
 * the field as "value" and "display". collectValues walks the form's "sectionVos", nesting through
 * input_list and radio_group frames, and turns each field into map entries, returning null at the
 * first missing required value. Request-backed selects share three maps keyed by request method,
 * and date fields share dateValues for related bounds.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;


import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;


import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateFileCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateInputLabelCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateInputListCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateLabelCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateLabelListCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateRadioGroupCell;
import com.renrerex.lawyerestation.logic.templateparser.cells.LSBJTemplateTextCell;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog.ChargeDistributionDialogFragment;
import com.renrerex.lawyerestation.main.workstation.lawcase.close.DossierSelectActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.close.cell.InputFileCell;
import com.renrerex.lawyerestation.util.DateUtil;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.JsonArrayUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.SmartTableActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.shared.DocumentOpener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builders are created only through instance(), because the constructor is private.
 */
public class TemplateFormBuilder {

    /**
     *  cells是LSBJTemplateCell的容器，以字段key为键
     */
    public Map cells = new HashMap();

    /**
     *  relate中的关联项，按其key分组
     */
    public Map childrenByKey = new HashMap();

    public Map extras = new HashMap();
    /**
     * Gets onValueChanged for each edit and onValueCommitted when an edit is finished. It may be
     * null, and callers check for null before use.
     */
    TemplateValueListener valueListener;
    /**
     * Set only in instance(), to the same activity as the activity field. It is used for inflating
     * layouts, dialogs and toasts.
     */
    Context context;

    /**
     * Holds the response array of each request-backed select, keyed by request_method.
     * showSelectDialog and onSingleChoiceSelected index into it by the position the user picked.
     */
    private Map loadedArrays = new HashMap();

    /**
     * Marks, per request_method, whether a request is in flight. loadRequestData skips a method
     * whose flag is true, and both response callbacks reset it to false.
     */
    private Map requestStarted = new HashMap();

    /**
     * Holds, per method, the cell view and field whose select dialog was asked for before data
     * arrived; the success callback opens the dialog for that field and clears the entry.
     */
    private Map pendingRequests = new HashMap();

    /**
     * Hosts the dialogs and starts the child activities. showRequestDialog does nothing while it
     * is null.
     */
    FragmentActivity activity;
    /**
     * Holds the last picked Calendar per date field key. DatePickedListener and TimePickedListener
     * write it, and the date and time pickers of related fields read it as a bound.
     */
    Map dateValues = new HashMap();

    /**
     * Lists the types whose fields are reported to fieldListener during collection. registerType
     * keeps the list free of duplicates.
     */
    private List registeredTypes = new ArrayList();
    private FieldChangeListener fieldListener;

    /**
     * 收集已注册类型的字段值时回调
     */
    public interface FieldChangeListener {
        /**
         * Called after a field of a registered type has been collected without error, with the
         * live field JSON.
         */
        void onFieldChanged(String type, JSONObject field);
    }

    private TemplateFormBuilder() {
    }

    /**
     * Applies a single-choice pick to the field. For a static "array", the option's "value" is
     * stored in a map under the field key, and its "string" becomes the display. For a "request"
     * field, the row is taken from loadedArrays, and "response_key_value" is a comma list of
     * key=column pairs. For example, key "caseId,caseName" with "caseId=id,caseName=name" maps
     * both columns, while pairs whose left side is not one of the field's comma-separated keys are
     * dropped. If the array has not loaded yet, nothing is written.
     */
    private void onSingleChoiceSelected(final JSONObject field, final TextView textView, MaterialDialog dialog, View itemView, int selectedIndex, CharSequence text) {
        try {
            if (field.has("array")) {
                JSONArray array = field.optJSONArray("array");
                String key = field.optString("key");
                Map valueMap = new HashMap();
                // The value is a Map rather than a JSONObject. collectFormFieldValues accepts
                // either form for input_select.
                valueMap.put(key, array.optJSONObject(selectedIndex).optString("value"));
                field.put("value", valueMap);
                field.put("display", array.optJSONObject(selectedIndex).optString("string"));
                textView.setText(array.optJSONObject(selectedIndex).optString("string"));
                textView.getPaint().setFlags(0);
            }else if(field.has("request")){
                JSONObject request = field.optJSONObject("request");
                String requestMethod = request.optString("request_method");
                String requestParams = request.optString("request_params");
                String responseKeyDisplay = request.optString("response_key_display");
                String responseKeyValue = request.optString("response_key_value");
                String keys = field.optString("key");
                List keyList = new ArrayList();
                StringTokenizer tokenizer = new StringTokenizer(keys,",");
                while(tokenizer.hasMoreTokens()){
                    keyList.add(tokenizer.nextToken());
                }

                if(loadedArrays.containsKey(requestMethod)){
                    JSONArray array = (JSONArray) loadedArrays.get(requestMethod);
                    if(StringUtils.isNotBlank(responseKeyDisplay)){
                        String display = array.optJSONObject(selectedIndex).optString(responseKeyDisplay);
                        field.put("display", display);
                        textView.setText(display);
                        textView.getPaint().setFlags(0);
                    }
                    if(StringUtils.isNotBlank(responseKeyValue)){
                        String[] responseKeyValueGroup = responseKeyValue.split(",");
                        Map valueMap = new HashMap();
                        for(String responseKeyValueItem:responseKeyValueGroup){
                            String[] responseKeyValueItems = responseKeyValueItem.split("=");
                            // Each pair is split on "=", and the right side names the column read
                            // from the picked row.
                            if(keyList.contains(responseKeyValueItems[0])) {
                                valueMap.put(responseKeyValueItems[0], array.optJSONObject(selectedIndex).optString(responseKeyValueItems[1]));
                            }
                        }
                        field.put("value", valueMap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listeners are called even when nothing was written, for example after an exception
        // or while the request array is still missing.
        if (valueListener != null) {
            valueListener.onValueChanged(field.optString("type"), field.optString("key"), field);
            valueListener.onValueCommitted(field.optString("type"), field.optString("key"), field);
        }
    }

    /**
     * Posts one request per method at a time. If the method is already flagged in requestStarted,
     * the call returns at once, so several cells sharing a method trigger a single request.
     * setData carries the method name, and the callbacks in buildCell read baseRequest.data as
     * that name. Blank params send null instead of a map.
     */
    private void loadRequestData(final String requestMethod, String requestParams, final ResponseListener listener) {
        if (requestStarted.containsKey(requestMethod) && ((Boolean) requestStarted.get(requestMethod)).booleanValue()) {
            return;
        }
        // The flag is set before posting. If postCustom throws, the exception is only printed and
        // the flag stays true until a callback resets it.
        requestStarted.put(requestMethod, Boolean.valueOf(true));
        LawyerApi lawyerApi = new LawyerApi(context);
        lawyerApi.setListener(listener);
        lawyerApi.setData(requestMethod);
        try {
            lawyerApi.postCustom(requestMethod, StringUtils.isNotBlank(requestParams) ? GsonUtil.toMap(requestParams) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens LSBJCommonTemplateDialogFragment for a field that has a "request" object, passing
     * request_title, request_method and request_params along with a single action item built from
     * submit_title and submit_method. On submit, submitComplate receives a JSON string with
     * "display" and "responseData". A single-choice field is overwritten. A multiple field appends
     * responseData to the JSON list in "value" and joins the displays with commas, so "A" followed
     * by "B" becomes "A,B". Fields without "request" are ignored.
     */
    void showRequestDialog(final JSONObject field, final TextView textView) {
        if (activity == null) {
            return;
        }
        if(field.has("request")){
            JSONObject request = field.optJSONObject("request");
            String requestMethod = request.optString("request_method");
            String requestParams = request.optString("request_params");
            String requestTitle = request.optString("request_title");
            String submitTitle = request.optString("submit_title");
            String submitMethod = request.optString("submit_method");

            LSBJCommonTemplateDialogFragment dialogFragment = new LSBJCommonTemplateDialogFragment();
            List list = new ArrayList();
            ActionItem item = new ActionItem(submitTitle, submitMethod, null);
            item.setFormCallback(new ActionItem.FormCallback(){

                @Override
                public void submitComplate(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String display = jsonObject.optString("display");
                        JSONObject responseData = jsonObject.optJSONObject("responseData");
                        if(responseData!=null){
                            if (field.optInt("multiple") == 1) {
                                String value = field.optString("value");
                                String currentDisplay = field.optString("display");
                                List valueList = new ArrayList();
                                if (StringUtils.isNotBlank(value)) {
                                    // An existing value must be a JSON list string, because
                                    // GsonUtil.toList parses it before the new entry is added.
                                    valueList = GsonUtil.toList(value);
                                }
                                // For multiple fields, responseData is converted with
                                // JsonArrayUtil.toMap, and value stays a JSON array of such maps.
                                Map addValueMap = JsonArrayUtil.toMap(responseData);
                                valueList.add(addValueMap);
                                if(StringUtils.isNotBlank(currentDisplay)) {
                                    field.putOpt("display", String.format("%s,%s", currentDisplay, display));
                                }else{
                                    field.putOpt("display", display);
                                }
                                field.put("value", GsonUtil.toJson(valueList));
                            }else{
                                field.put("display", display==null?"已选择":display);
                                field.put("value", GsonUtil.toJson(responseData));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The label is refreshed even when responseData was missing or parsing failed.
                    // In that case it shows whatever display the field already had.
                    textView.setText(field.optString("display"));
                    textView.getPaint().setFlags(0);
                }
            });
            list.add(item);
            dialogFragment.showWithItems(activity.getSupportFragmentManager(),requestTitle,requestMethod,requestParams,list);
        }
    }

    /**
     * Puts the field's "select_value" under its key, then descends into the frame of each option
     * whose value matches. A match is equal text or JSON objects with equal keys and values. Each
     * frame is collected by its own type, as an input list, a nested radio group or a single
     * field, so nesting can go to any depth. Returns the same map, or null once a required value
     * here or in a matched frame is missing.
     */
    private Map collectRadioGroupValues(JSONObject field, Map map, boolean checkRequired) {
        int isRequired = field.optInt("isRequired");
        String name = field.optString("name");
        String selectValue = field.optString("select_value");
        String key = field.optString("key");
        // A required group with nothing chosen stops collection with a toast naming the field.
        if (checkRequired && isRequired == 1 && StringUtils.isBlank(selectValue)) {
            ToastUtils.showToast(this.context, "请先选择" + name);
            return null;
        }
        if (map != null) {
            map.put(key, selectValue);
        }
        JSONArray options = field.optJSONArray("value");
        // The loop does not stop at the first match. Every option with a frame and a matching
        // value is collected, so two options with the same value contribute both frames.
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            if (option.has("frame") && (selectValue.equals(option.optString("value")) || jsonEquals(selectValue, option.optString("value")))) {
                JSONObject frame = option.optJSONObject("frame");
                if (frame != null) {
                    String frameType = frame.optString("type");
                    if ("input_list".equals(frameType)) {
                        if (collectInputListValues(frame, map, checkRequired) == null) {
                            return null;
                        }
                    } else if ("radio_group".equals(frameType)) {
                        if (collectRadioGroupValues(frame, map, checkRequired) == null) {
                            return null;
                        }
                    } else {
                        Map fieldValues = collectFormFieldValues(frame, checkRequired);
                        if (fieldValues == null) {
                            return null;
                        }
                        if (map != null) {
                            map.putAll(fieldValues);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * This is the submission entry point, with required checks on. A null result means a toast has
     * already told the user which field is missing.
     */
    public Map collectValues(JSONObject form) {
        return collectValuesInternal(form, true);
    }

    /**
     * When checkRequired is false the required checks are skipped, so partial values can be read without
     * toasts. For "form_params" each section goes into its own map, and the list is stored as JSON
     * under the form's key, e.g. {key: "[{..},{..}]"}. Other types yield an empty map.
     */
    public Map collectValuesInternal(JSONObject form, boolean checkRequired) {
        HashMap result = new HashMap();
        String type = form.optString("type");
        if ("form".equals(type) || "form_params".equals(type)) {
            // The form must carry "sectionVos" as an array, because the loop reads its length
            // directly.
            JSONArray sections = form.optJSONArray("sectionVos");
            //form_params表单按section分别收集，最后作为列表存入表单key
            List sectionValuesList = "form_params".equals(type) ? new ArrayList() : null;
            for (int i = 0; i < sections.length(); i++) {
                // Only form_params gets a separate map per section. For a plain "form", all
                // sections write into result, so a later section with the same key overwrites an
                // earlier one.
                HashMap sectionValues = sectionValuesList==null?null:new HashMap();
                JSONObject section = sections.optJSONObject(i);
                String sectionType = section.optString("type");
                if ("input_list".equals(sectionType)) {
                    if (collectInputListValues(section, sectionValues != null ? sectionValues : result, checkRequired) == null) {
                        // Any failing section aborts the whole collection, and the values gathered
                        // so far are discarded.
                        return null;
                    }
                } else if ("radio_group".equals(sectionType)) {
                    if (collectRadioGroupValues(section, sectionValues != null ? sectionValues : result, checkRequired) == null) {
                        return null;
                    }
                } else {
                    Map fieldValues = collectFormFieldValues(section, checkRequired);
                    if (fieldValues == null) {
                        return null;
                    }
                    if (sectionValues != null) {
                        sectionValues.putAll(fieldValues);
                    } else {
                        result.putAll(fieldValues);
                    }
                }
                if (sectionValuesList != null) {
                    sectionValuesList.add(sectionValues);
                }
            }
            if (sectionValuesList != null) {
                result.put(form.optString("key"), GsonUtil.toJson(sectionValuesList));
            }
        }
        return result;
    }

    /**
     * Seeds the map with the entries of the list's "param" JSON string, then adds each child's
     * values in order. Radio-group children are handled recursively. A later child overwrites an
     * earlier key, including a key that came from param. Returns the map, or null at the first
     * missing required child.
     */
    private Map collectInputListValues(JSONObject field, Map map, boolean checkRequired) {
        String paramJson = field.optString("param");
        // A blank param is skipped. Otherwise it must parse as a JSON object, because
        // GsonUtil.toMap reads it.
        if (!(paramJson == null || "".equals(paramJson))) {
            Map params = GsonUtil.toMap(paramJson);
            if (map != null) {
                map.putAll(params);
            }
        }
        // Children are built from the same "value" array that buildCell used for the list's
        // container, so the collected fields are the ones the user edited.
        JSONArray children = field.optJSONArray("value");
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if ("radio_group".equals(child.optString("type"))) {
                if (collectRadioGroupValues(child, map, checkRequired) == null) {
                    return null;
                }
            } else {
                Map fieldValues = collectFormFieldValues(child, checkRequired);
                if (fieldValues == null) {
                    return null;
                }
                if (map != null) {
                    map.putAll(fieldValues);
                }
            }
        }
        return map;
    }

    /**
     * Returns this field's contribution to the submitted map, or null after a toast when checkRequired is set
     * and a required value is missing. Registered types are reported to fieldListener only on
     * success.
     */
    private Map collectFormFieldValues(JSONObject field, boolean checkRequired) {
        int isRequired;
        String name;
        String value;
        String type = field.optString("type");
        HashMap result = new HashMap();
        // Text inputs submit their raw string under the field key. A required but blank value
        // shows a "please fill in" toast with the field name.
        if ("input_text".equals(type) || "input_label".equals(type) || "input_label_unit".equals(type)) {
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            value = field.optString("value");
            if (checkRequired && isRequired == 1 && StringUtils.isBlank(value)) {
                ToastUtils.showToast(this.context, "请先填写" + name);
                return null;
            }
            result.put(field.optString("key"), field.optString("value"));
        } else if ("input_file".equals(type)) {
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            value = field.optString("value");
            if (checkRequired && isRequired == 1 && StringUtils.isBlank(value)) {
                ToastUtils.showToast(this.context, "请先选择" + name);
                return null;
            }
            result.put(field.optString("key"), field.optString("value"));
        } else if ("input_select".equals(type)) {
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            Object selected = field.opt("value");
            // For input_select, a value still held as a String counts as unchosen, and so does an
            // empty JSONObject or Map. Picks made through showSelectDialog put a Map. When the
            // check is off, a String value adds nothing.
            if (checkRequired && isRequired == 1 && ((selected instanceof String)
                    || (selected instanceof JSONObject && ((JSONObject) selected).length() == 0)
                    || (selected instanceof Map && ((Map) selected).isEmpty()))) {
                ToastUtils.showToast(this.context, "请先选择" + name);
                return null;
            }
            // Each entry of the chosen object becomes its own entry, with its value converted to a
            // string. For example, {caseId: 5, caseName: "x"} adds caseId "5" and caseName "x",
            // not an entry under the field key.
            if (selected instanceof JSONObject) {
                JSONObject selectedJson = (JSONObject) selected;
                Iterator keys = selectedJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    result.put(key, selectedJson.optString(key));
                }
            } else if (selected instanceof Map) {
                result.putAll((Map) selected);
            }
        } else if ("input_select_casetype".equals(type)) {
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            Object selected = field.opt("value");
            // For input_select_casetype, only an exactly empty string counts as missing. When the
            // check is off, an empty value falls through and adds nothing.
            if (checkRequired && isRequired == 1 && "".equals(selected)) {
                ToastUtils.showToast(this.context, "请先选择" + name);
                return null;
            } else if (selected instanceof JSONObject) {
                JSONObject selectedJson = (JSONObject) selected;
                Iterator keys = selectedJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    result.put(key, selectedJson.optString(key));
                }
            } else if (selected instanceof Map) {
                result.putAll((Map) selected);
            }
        } else if ("input_select_customer".equals(type) || "input_select_lawyer".equals(type)) {
            // Customer and lawyer picks submit the stored string as is. For lawyers, that string
            // is the JSON list written by LawyerPickedListener.
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            value = field.optString("value");
            if (checkRequired && isRequired == 1 && StringUtils.isBlank(value)) {
                ToastUtils.showToast(this.context, "请先选择" + name);
                return null;
            }
            result.put(field.optString("key"), field.optString("value"));
        } else if (!"select_case_result".equals(type) && !"select_case_result2".equals(type)) {
            if ("input_section_charge_rate".equals(type)) {
                // Charge sections are never checked as required. Without a "chargeDistribution"
                // entry they add nothing, and the dossier section below works the same way.
                Object chargeDistribution = field.opt("chargeDistribution");
                if (chargeDistribution != null) {
                    result.put(field.optString("key"), GsonUtil.toJson(chargeDistribution));
                }
            } else if ("input_section_dossier".equals(type)) {
                Object dossier = field.opt("dossier");
                if (dossier != null) {
                    result.put(field.optString("key"), GsonUtil.toJson(dossier));
                }
            } else {
                // This covers input_date, input_select_page, select_resultProcess and any type not
                // listed, including display-only types such as label, which then submit their text
                // under their key.
                isRequired = field.optInt("isRequired");
                name = field.optString("name");
                value = field.optString("value");
                if (checkRequired && isRequired == 1 && StringUtils.isBlank(value)) {
                    ToastUtils.showToast(this.context, "请先填写" + name);
                    return null;
                }
                result.put(field.optString("key"), field.optString("value"));
            }
        } else {
            // The two case-result types hold a JSON object string written by
            // CaseResultSelectedListener. Its entries are merged flat into the result, for example
            // resultId and mediationTypeId, rather than stored under the field key.
            isRequired = field.optInt("isRequired");
            name = field.optString("name");
            value = field.optString("value");
            if (checkRequired && isRequired == 1 && StringUtils.isBlank(value)) {
                ToastUtils.showToast(this.context, "请先选择" + name);
                return null;
            }
            if (StringUtils.isNotBlank(value)) {
                result.putAll(GsonUtil.toMap(value));
            }
        }
        if (isRegisteredType(type) && this.fieldListener != null) {
            this.fieldListener.onFieldChanged(type, field);
        }
        return result;
    }

    public void setValueListener(TemplateValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setFieldChangeListener(FieldChangeListener listener) {
        this.fieldListener = listener;
    }

    /**
     * Types must be registered before collection, because collectFormFieldValues checks the list
     * on each field it reads.
     */
    public void registerType(String type) {
        if (!registeredTypes.contains(type)) {
            registeredTypes.add(type);
        }
    }

    /**
     * 检查类型是否已注册
     */
    public boolean isRegisteredType(String type) {
        return registeredTypes.contains(type);
    }

    /**
     * Compares two option values first as text, then as JSON objects with the same key count and
     * each value equal by equals, so key order does not matter. For example, "{"a":1,"b":2}"
     * matches "{"b":2,"a":1}". Strings that do not parse as JSON objects compare false unless the
     * text is identical. The method is used to match select_value against option values in radio
     * groups.
     */
    private static boolean jsonEquals(String first, String second) {
        if (first == null || second == null) {
            return first == null && second == null;
        }
        if (first.equals(second)) {
            return true;
        }
        try {
            JSONObject firstJson = new JSONObject(first);
            JSONObject secondJson = new JSONObject(second);
            if (firstJson.length() != secondJson.length()) {
                return false;
            }
            Iterator<String> keys = firstJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!secondJson.has(key)) {
                    return false;
                }
                if (!firstJson.get(key).equals(secondJson.get(key))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses filesJson as an array of objects with name, url and optional oos. A single file opens
     * at once. A non-empty "oos" opens as an in-app web page. Otherwise an image URL goes to
     * openWebPage with the URL unchanged, and any other URL goes to openDocumentFromLink. Several
     * files produce a name list, and picks from it go to FilePreviewItemClickListener. JSON that
     * cannot be parsed shows a "cannot preview" toast instead.
     */
    private void openFilePreview(String filesJson, View view) {
        try {
            JSONArray files = new JSONArray(filesJson);
            if (files.length() == 1) {
                String url = files.optJSONObject(0).optString("url");
                String oos = files.optJSONObject(0).optString("oos");
                DocumentOpener documentOpener = new DocumentOpener(this.activity);
                if (oos == null || "".equals(oos)) {
                    if ("png|jpg|jpeg|gif".indexOf(FileUtils.getExtensionFromUrl(url).toLowerCase()) != -1) {
                        documentOpener.openWebPage(files.optJSONObject(0).optString("name"), url);
                    } else {
                        documentOpener.openDocumentFromLink(url);
                    }
                } else {
                    documentOpener.openWebPageInApp(files.optJSONObject(0).optString("name"), oos);
                }
            } else {
                String[] names = new String[files.length()];
                for (int i = 0; i < files.length(); i++) {
                    names[i] = files.optJSONObject(i).optString("name");
                }
                new MaterialDialog.Builder(this.context).title("文件列表").items(names).itemsCallback(new FilePreviewItemClickListener(this, files)).show();
            }
        } catch (JSONException e) {
            ToastUtils.showToast(this.context, "抱歉，该文件暂时无法预览");
        }
    }

    /**
     * A read-only list dialog. The items get no click callback.
     */
    private void showFileList(String title, String[] items, View view) {
        new MaterialDialog.Builder(this.context).title(title).items(items).show();
    }

    /**
     * Builds the option labels for an "input_select" cell, taken from the static "array" strings
     * or from the rows loaded for its request, then shows a single- or multi-choice dialog. If the
     * request has not answered yet, the view and field are parked in pendingRequests and the
     * method returns, and the success callback in buildCell calls it again with them. If neither
     * key is present there are no labels and nothing is shown.
     */
    private void showSelectDialog(View itemView, final JSONObject field) {
        String[] items = null;
        // The value TextView is looked up inside itemView, so itemView must be the inflated file
        // cell.
        final TextView textView = itemView.findViewById(R.id.field_value);
        final String name = field.optString("name");
        final int multiple = field.optInt("multiple");
        if(field.has("array")) {
            JSONArray array = field.optJSONArray("array");
            items = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = array.optJSONObject(i).optString("string");
            }
        }else if(field.has("request")){
            JSONObject request = field.optJSONObject("request");
            String requestMethod = request.optString("request_method");
            String requestParams = request.optString("request_params");
            String responseKeyDisplay = request.optString("response_key_display");
            if(!loadedArrays.containsKey(requestMethod)){
                // A second click before the data arrives replaces the parked entry, so only the
                // latest click is replayed.
                pendingRequests.put(requestMethod, new Object[]{itemView, field});
                return;
            }else {
                JSONArray array = (JSONArray) loadedArrays.get(requestMethod);
                items = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Without response_key_display, each row is shown by optString, which gives
                    // its JSON text when the row is an object.
                    if(StringUtils.isBlank(responseKeyDisplay)) {
                        items[i] = array.optString(i);
                    }else{
                        items[i] = array.optJSONObject(i).optString(responseKeyDisplay);
                    }
                }
            }
        }
        if (items == null) {
            return;
        }
        if (multiple == 1) {
            // alwaysCallMultiChoiceCallback makes the dialog run the callback on every tick, which
            // lets the callback enforce single options while the dialog is open.
            new MaterialDialog.Builder(this.context).title("选择" + name).items(items).alwaysCallMultiChoiceCallback().itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, Integer[] selectedIndice, CharSequence[] selectedTexts, int selectIndex) {
                    if(field.has("array")) {
                        JSONArray array = field.optJSONArray("array");
                        JSONObject singleJsonObject = array.optJSONObject(selectIndex);
                        // An option with "singleOption" 1 excludes all others. Ticking it keeps
                        // only that option, and when exactly two are ticked and the other one is a
                        // single option, only the new tick is kept. For example, with options A
                        // and B, where B is single and already ticked, ticking A leaves just A.
                        int selectIsSingleOption = singleJsonObject == null ? 0 : singleJsonObject.optInt("singleOption");
                        int unSelectIndex = -1;
                        int unSelectSingleOption = 0;
                        //取消选择的项
                        if (selectedIndice.length == 2) {
                            for (Integer i : selectedIndice) {
                                if (i != selectIndex) {
                                    unSelectIndex = i;
                                    break;
                                }
                            }
                        }
                        if (unSelectIndex != -1) {
                            JSONObject unSelectJsonObject = array.optJSONObject(unSelectIndex);
                            if (unSelectJsonObject.optInt("singleOption") == 1) {
                                unSelectSingleOption = 1;
                            }
                        }

                        if (selectIsSingleOption == 1 || unSelectSingleOption != 0) {
                            materialDialog.setSelectedIndices(new Integer[]{selectIndex});
                            return true;
                        }
                    }
                    return true;
                }
            }).positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    try {
                        Integer[] selectIndice = dialog.getSelectedIndices();
                        // Confirming with nothing ticked keeps the previous value and skips the
                        // listeners.
                        if(selectIndice.length==0){
                            return;
                        }
                        if(field.has("array")) {
                            JSONArray array = field.optJSONArray("array");
                            String keys = field.optString("key");
                            StringBuffer name = new StringBuffer();
                            StringBuffer value = new StringBuffer();
                            // Static options join labels and values with commas, in the order
                            // getSelectedIndices returns. Picking values 1 and 3 stores {key:
                            // "1,3"} and shows the two labels joined by a comma.
                            for (int j = 0; j < selectIndice.length; j++) {
                                int i = selectIndice[j];
                                name.append(array.optJSONObject(i).optString("string"));
                                if (j != selectIndice.length - 1) {
                                    name.append(",");
                                }
                                value.append(array.optJSONObject(i).optString("value"));
                                if (j != selectIndice.length - 1) {
                                    value.append(",");
                                }
                            }
                            Map valueMap = new HashMap();
                            valueMap.put(keys, value.toString());
                            field.put("value", valueMap);
                            field.put("display", name.toString());
                            textView.setText(name.toString());
                            textView.getPaint().setFlags(0);
                        }else if(field.has("request")){
                            JSONObject request = field.optJSONObject("request");
                            String requestMethod = request.optString("request_method");
                            String requestParams = request.optString("request_params");
                            String responseKeyDisplay = request.optString("response_key_display");
                            String responseKeyValue = request.optString("response_key_value");
                            String keys = field.optString("key");
                            List keyList = new ArrayList();
                            StringTokenizer tokenizer = new StringTokenizer(keys,",");
                            while(tokenizer.hasMoreTokens()){
                                keyList.add(tokenizer.nextToken());
                            }

                            if(loadedArrays.containsKey(requestMethod)){
                                JSONArray array = (JSONArray) loadedArrays.get(requestMethod);
                                    // Request options are written only when response_key_value is
                                    // set. Without it, the field is left unchanged but the
                                    // listeners still fire.
                                    if(StringUtils.isNotBlank(responseKeyValue)){
                                    Map valueMap = new HashMap();
                                    StringBuffer displayBuffer = new StringBuffer();
                                    // Each picked row appends its display text and a trailing
                                    // comma, and each mapped key gets the column value plus a
                                    // comma. For example, rows with id 5 and 7 under "caseId=id"
                                    // give {caseId: "5,7,"}, and the display also ends in a comma.
                                    for (int i : selectIndice) {
                                        JSONObject object = array.optJSONObject(i);
                                        if(StringUtils.isNotBlank(responseKeyDisplay)) {
                                            displayBuffer.append(object.optString(responseKeyDisplay));
                                        }else{
                                            displayBuffer.append(object);
                                        }
                                        displayBuffer.append(",");
                                        String[] responseKeyValueGroup = responseKeyValue.split(",");
                                        for(int j=0;j<responseKeyValueGroup.length;j++){
                                            String[] keyValue = responseKeyValueGroup[j].split("=");
                                            if(keyList.contains(keyValue[0])) {
                                                String valueStr = valueMap.containsKey(keyValue[0])?valueMap.get(keyValue[0]).toString():"";
                                                valueStr += object.optString(keyValue[1]) + ",";
                                                valueMap.put(keyValue[0], valueStr);
                                            }
                                        }
                                    }
                                    field.put("value", valueMap);
                                    field.put("display", displayBuffer.toString());
                                    textView.setText(displayBuffer.toString());
                                    textView.getPaint().setFlags(0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is reached whenever at least one item is ticked, even if no value could
                    // be written.
                    if (valueListener != null) {
                        valueListener.onValueChanged(field.optString("type"), field.optString("key"), field);
                        valueListener.onValueCommitted(field.optString("type"), field.optString("key"), field);
                    }
                }
            }).show();
        } else {
            // Single choice passes the picked position to onSingleChoiceSelected, which indexes
            // the same array or loaded rows that produced these labels.
            new MaterialDialog.Builder(this.context).title("选择" + name).titleColor(ContextCompat.getColor(this.context, R.color.bg_main)).items(items).itemsCallback((materialDialog, view, position, text) -> onSingleChoiceSelected(field, textView, materialDialog, view, position, text)).show();
        }
    }

    /**
     * A static bridge, so code outside this class can reach the private showDatePicker for a given
     * builder.
     */
    public static void openDatePicker(TemplateFormBuilder templateFormBuilder, String type, String format, final TextView textView, final JSONObject field, final String name, String dependField, String dependMode, long before, long after, View view) {
        templateFormBuilder.showDatePicker(type, format, textView, field, name, dependField, dependMode, before, after, view);
    }

    /**
     * Creates a new builder on each call, bound to the given activity as both context and
     * activity. Per-form state such as cells, loaded arrays and date values is therefore never
     * shared between builders.
     */
    public static synchronized TemplateFormBuilder instance(FragmentActivity fragmentActivity) {
        TemplateFormBuilder templateFormBuilder;
        synchronized (TemplateFormBuilder.class) {
            templateFormBuilder = new TemplateFormBuilder();
            templateFormBuilder.context = fragmentActivity;
            templateFormBuilder.activity = fragmentActivity;
        }
        return templateFormBuilder;
    }

    /**
     * Limits the date range from a related date field ("before" sets max, "after" sets min), then
     * tightens with fixed epoch-millis bounds. The bound before only lowers max and after only raises min;
     * zero means no bound.
     */
    private void showDatePicker(final String type, final String format, final TextView textView, final JSONObject field, final String name, final String dependField, String dependMode, final long before, final long after, View view) {
        // The picker opens on today's date, not on the field's previous value.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickedListener(this, type, format, textView, field, name, dependField, dependMode, before, after),
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE));
        dialog.setVersion(DatePickerDialog.Version.VERSION_2);
        dialog.vibrate(false);
        dialog.setAccentColor(ContextCompat.getColor(this.context, R.color.bg_main));
        dialog.setTitle("选择" + name);
        // A related field that has not been picked yet adds no bound.
        if (this.dateValues.containsKey(dependField)) {
            Calendar calendar = (Calendar) this.dateValues.get(dependField);
            if (calendar != null) {
                if ("before".equals(dependMode)) {
                    dialog.setMaxDate(calendar);
                } else if ("after".equals(dependMode)) {
                    dialog.setMinDate(calendar);
                }
            }
        }
        // The current bounds are read back so the fixed bounds can only narrow the range. With a
        // related maximum on day 10, a before on day 12 leaves the maximum at day 10, while a
        // before on day 8 moves it to day 8.
        Calendar maxDate = dialog.getMaxDate();
        // A missing bound is treated as Long.MAX_VALUE or Long.MIN_VALUE, so any positive fixed
        // bound replaces it.
        long maxMillis = maxDate != null ? maxDate.getTimeInMillis() : Long.MAX_VALUE;
        Calendar minDate = dialog.getMinDate();
        long minMillis = minDate != null ? minDate.getTimeInMillis() : Long.MIN_VALUE;
        if (before > 0L && maxMillis > before) {
            dialog.setMaxDate(DateUtil.toCalendar(before));
        }
        if (after > 0L && minMillis < after) {
            dialog.setMinDate(DateUtil.toCalendar(after));
        }
        dialog.show(this.activity.getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * The click handler for the three case-result cells. It reports the field to the value
     * listener as changed and committed. Then, if the activity implements CaseCloseCallbackHolder,
     * it hands over a CaseResultSelectedListener, through which the chosen result is later written
     * into this field and label. The field itself is not changed here.
     */
    private void notifyFieldChanged(String type, JSONObject field, TextView textView, View view) {
        if (this.valueListener != null) {
            this.valueListener.onValueChanged(type, field.optString("key"), field);
            this.valueListener.onValueCommitted(type, field.optString("key"), field);
        }
        if(this.activity instanceof CaseCloseCallbackHolder){
            ((CaseCloseCallbackHolder) activity).setCloseCallback(new CaseResultSelectedListener(this,type,field,textView));
        }
    }

    /**
     * Builds a cell with isRefresh false, so request data that has already loaded is reused.
     */
    public View createCell(JSONObject field) {
        return buildCell(field, false);
    }

    /**
     * Turns one field JSON into a view according to its "type". Fields with "hide" 1 and unknown
     * types return null. Each "relate" entry is first tagged with this field's key as "parentKey"
     * and added to childrenByKey under its own key. Container types build their children through
     * createCell, so nested fields also land in cells. Keyed cells are stored in cells and tagged
     * with their field, but input_file returns its InputFileCell early and is neither stored nor
     * tagged. isRefresh matters only for input_select, where it clears the cached request state.
     */
    public View buildCell(final JSONObject field, boolean isRefresh) {
        LSBJTemplateCell cell;
        String type = field.optString("type");
        if (field.optInt("hide") == 1) {
            return null;
        }
        try {
            // For input_date, "relate" is a "key.mode" string, for which optJSONArray returns
            // null. Only array-valued relate entries are indexed here.
            JSONArray relates = field.optJSONArray("relate");
            if (relates != null && relates.length() > 0) {
                for (int i = 0; i < relates.length(); i++) {
                    JSONObject relate = relates.optJSONObject(i);
                    if (relate != null && StringUtils.isNotEmpty(relate.optString("key")) && StringUtils.isNotEmpty(field.optString("key"))) {
                        relate.put("parentKey", field.optString("key"));
                        JSONArray related;
                        // Entries for the same related key accumulate. Building the same field
                        // again appends its relate entries a second time.
                        if (this.childrenByKey.get(relate.optString("key")) != null) {
                            related = (JSONArray) this.childrenByKey.get(relate.optString("key"));
                        } else {
                            related = new JSONArray();
                        }
                        related.put(relate);
                        this.childrenByKey.put(relate.optString("key"), related);
                    }
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
            throw e;
        }


        if ("label".equals(type)) {
            cell = (LSBJTemplateLabelCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_label, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_text);
            nameView.setText(field.optString("name"));
            String value = field.optString("value");
            // Empty values and the text "null" show as 无 ("none"), and "true" and "false" show as
            // 是 and 否 (yes and no). Any other value is shown as is.
            valueView.setText(value == null || "".equals(value) || "null".equals(value) ? "无" : "true".equals(value) ? "是" : "false".equals(value) ? "否" : value);
            String color = field.optString("color");
            if (!"".equals(color)) {
                // color must be a string that Color.parseColor accepts, such as "#RRGGBB". Any
                // other value makes it throw.
                valueView.setTextColor(Color.parseColor(color));
            }
        } else if ("file".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            nameView.setText(field.optString("name"));
            String value = field.optString("value");
            // Only a non-blank value gets the underline and the click handler. The value is the
            // JSON array text that openFilePreview parses.
            if (StringUtils.isBlank(value)) {
                valueView.setText("无");
                valueView.getPaint().setFlags(0);
            } else {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                cell.setOnClickListener(view -> openFilePreview(value, view));
            }
        } else if ("text".equals(type)) {
            cell = (LSBJTemplateTextCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_text, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_text);
            nameView.setText(field.optString("name"));
            valueView.setText(field.optString("value"));
        } else if ("dialog_label_list".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            nameView.setText(field.optString("name"));
            valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String name = field.optString("name");
            JSONArray entries = field.optJSONArray("value");
            String[] items = new String[entries.length()];
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Each entry is shown as "name: value" in the read-only list from showFileList.
                items[i] = entry.optString("name") + ": " + entry.optString("value");
            }
            cell.setOnClickListener(view -> showFileList(name, items, view));
        } else if ("section_label_list".equals(type)) {
            LSBJTemplateFileCell fileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            ((TextView) fileCell.findViewById(R.id.field_name)).setText(field.optString("name"));
            ((TextView) fileCell.findViewById(R.id.field_value)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            fileCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // keys and list are read at click time, so later changes to the field are
                    // shown. If either array is missing, nothing opens.
                    String name = field.optString("name");
                    JSONArray keys = field.optJSONObject("value").optJSONArray("keys");
                    JSONArray list = field.optJSONObject("value").optJSONArray("list");
                    if (keys != null && list != null) {
                        Intent intent = new Intent(activity, SmartTableActivity.class);
                        intent.putExtra("title", name);
                        intent.putExtra("keys", keys.toString());
                        intent.putExtra("values", list.toString());
                        activity.startActivity(intent);
                    }
                }
            });
            cell = fileCell;
        } else if ("label_list".equals(type)) {
            LSBJTemplateLabelListCell labelListCell = (LSBJTemplateLabelListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_label_list, null);
            TextView titleView = (TextView) labelListCell.findViewById(R.id.template_title);
            LinearLayout listLayout = (LinearLayout) labelListCell.findViewById(R.id.template_list);
            String name = field.optString("name");
            if (StringUtils.isBlank(name)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(name);
            }
            JSONArray children = field.optJSONArray("value");
            for (int i = 0; i < children.length(); i++) {
                View childView = createCell(children.optJSONObject(i));
                if (childView != null) {
                    // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so each child
                    // fills the width and wraps its height.
                    listLayout.addView(childView, new LinearLayout.LayoutParams(-1, -2));
                }
            }
            cell = labelListCell;
        } else if ("radio_group".equals(type)) {
            LSBJTemplateRadioGroupCell radioGroupCell = (LSBJTemplateRadioGroupCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_radio_group, null);
            TextView nameView = (TextView) radioGroupCell.findViewById(R.id.field_name);
            final TextView valueView = (TextView) radioGroupCell.findViewById(R.id.field_value);
            String name = field.optString("name");
            nameView.setText(name);
            // Required fields get a red " *" span over just the suffix. For the name "Date", the
            // span runs from index 4 to 6.
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            String selectValue = field.optString("select_value");
            if (StringUtils.isBlank(selectValue)) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            final LinearLayout container = (LinearLayout) radioGroupCell.findViewById(R.id.template_container);
            final JSONArray options = field.optJSONArray("value");
            String currentSelectValue = field.optString("select_value");
            String[] optionNames = new String[options.length()];
            for (int j = 0; j < options.length(); j++) {
                JSONObject option = options.optJSONObject(j);
                optionNames[j] = option.optString("name");
                // Only the frame of the option that matches the current select_value is built up
                // front.
                if (currentSelectValue.equals(option.optString("value")) || jsonEquals(currentSelectValue, option.optString("value"))) {
                    JSONObject frame = option.optJSONObject("frame");
                    if (frame != null) {
                        View childView = createCell(frame);
                        if (childView != null) {
                            container.addView(childView, new LinearLayout.LayoutParams(-1, -2));
                        }
                    }
                }
            }
            final String fieldType = type;
            radioGroupCell.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(context).title("选择" + name).items(optionNames).itemsCallback((materialDialog, itemView, position, text) -> {
                        try {
                            // This guards against a position beyond the end of the options array.
                            if (options.length() <= position) {
                                return;
                            }
                            JSONObject option = options.optJSONObject(position);
                            if (option != null) {
                                valueView.setText(option.optString("name"));
                                valueView.getPaint().setFlags(0);
                                // A pick stores the option's value as select_value and rebuilds
                                // the container with that option's frame. Cells of the previous
                                // frame leave the view but remain in cells.
                                field.putOpt("select_value", option.optString("value"));
                                field.putOpt("display", option.optString("name"));
                                container.removeAllViews();
                                JSONObject frame = option.optJSONObject("frame");
                                View childView = frame == null ? null : createCell(frame);
                                if (childView != null) {
                                    container.addView(childView, new LinearLayout.LayoutParams(-1, -2));
                                }
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The early returns above skip this call. A pick that threw while writing
                        // still notifies.
                        if (valueListener != null) {
                            valueListener.onValueChanged(fieldType, field.optString("key"), field);
                            valueListener.onValueCommitted(fieldType, field.optString("key"), field);
                        }
                    }).show();
                }
            });
            // Lets outside code push a new field state. The label and frame are redrawn from the
            // pushed JSON, and only the frame of an option matching by jsonEquals is rebuilt. If
            // no option matches, the old frame stays, and the original field object is not
            // updated.
            radioGroupCell.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    JSONArray newOptions = value.optJSONArray("value");
                    String newSelectValue = value.optString("select_value");
                    valueView.setText(value.optString("display"));
                    valueView.getPaint().setFlags(0);
                    for (int i = 0; i < newOptions.length(); i++) {
                        JSONObject newOption = newOptions.optJSONObject(i);
                        if (jsonEquals(newSelectValue, newOption.optString("value"))) {
                            try {
                                container.removeAllViews();
                                JSONObject frame = newOption.optJSONObject("frame");
                                if (frame != null) {
                                    View childView = createCell(frame);
                                    if (childView != null) {
                                        container.addView(childView, new LinearLayout.LayoutParams(-1, -2));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            cell = radioGroupCell;
        } else if ("input_date".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            final String name = field.optString("name");
            nameView.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            final String dateStyle = field.optString("dateStyle");
            String dateFormatter = field.optString("dateFormatter");
            // yyyy-MM-dd HH:mm is widened to include seconds. Any other pattern, including an
            // empty one, is passed on unchanged.
            if("yyyy-MM-dd HH:mm".equals(dateFormatter)) {
                dateFormatter = "yyyy-MM-dd HH:mm:ss";
            }
            final String format = dateFormatter;
            // before and after are epoch-millis bounds. optLong returns 0 when a key is absent,
            // which leaves that bound off.
            final long before = field.optLong("before");
            final long after = field.optLong("after");
            String relate = field.optString("relate");
            String relateKey = "";
            String relateMode = "";
            if (StringUtils.isNotBlank(relate)) {
                // relate has the form "key.mode". For example, "startDate.after" keeps this picker
                // from going earlier than the startDate field's pick. A non-blank string without a
                // dot throws ArrayIndexOutOfBoundsException here.
                String[] split = relate.split("\\.");
                relateKey = split[0];
                relateMode = split[1];
            }
            final String dependField = relateKey;
            final String dependMode = relateMode;
            cell.setOnClickListener(new TemplateClickListener(this, dateStyle, format, valueView, field, name, dependField, dependMode, before, after));
        } else if ("input_select".equals(type)) {
            final LSBJTemplateFileCell fileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) fileCell.findViewById(R.id.field_name);
            TextView valueView = (TextView) fileCell.findViewById(R.id.field_value);
            String name = field.optString("name");
            nameView.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }

            // Request-backed selects fetch their options while the cell is built, not when it is
            // clicked.
            if(field.has("request")) {
                JSONObject request = field.optJSONObject("request");
                final String requestMethod = request.optString("request_method");
                final String requestParams = request.optString("request_params");
                // A refresh drops the cached array, the in-flight flag and any parked click for
                // this method, so loadRequestData sends a new request.
                if (isRefresh) {
                    requestStarted.remove(requestMethod);
                    loadedArrays.remove(requestMethod);
                    pendingRequests.remove(requestMethod);
                }
                loadRequestData(requestMethod, requestParams, new ResponseListener() {
                    @Override
                    public void requestFail(BaseRequest baseRequest, String message, int code) {
                        // A failure only clears the in-flight flag. A click parked in
                        // pendingRequests stays until a later success.
                        requestStarted.put(baseRequest.data.toString(), Boolean.valueOf(false));
                    }

                    @Override
                    public void requestSuccess(BaseRequest baseRequest, String response) {
                        try {
                            String requestMethod = baseRequest.data.toString();
                            requestStarted.put(requestMethod, Boolean.valueOf(false));
                            // The response must be a JSON array. Otherwise the exception is
                            // printed and nothing is cached, but the in-flight flag has already
                            // been cleared.
                            JSONArray array = new JSONArray(response);
                            loadedArrays.put(requestMethod, array);
                            // A click made before the data arrived is replayed now that
                            // loadedArrays holds the rows.
                            if (pendingRequests.get(requestMethod) instanceof Object[]) {
                                Object[] pending = (Object[]) pendingRequests.remove(requestMethod);
                                showSelectDialog((View) pending[0], (JSONObject) pending[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            fileCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDialog(fileCell, field);
                }
            });
            cell = fileCell;
        } else if ("input_select_page".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            final TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            String name = field.optString("name");
            nameView.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            cell.setOnClickListener(new SelectFieldClickListener(this, field, valueView));
        } else if ("input_select_casetype".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            final TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            String name = field.optString("name");
            nameView.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            cell.setOnClickListener(new CaseCauseFieldClickListener(this, field, valueView, type));
        } else if ("input_select_customer".equals(type)) {
            LSBJTemplateFileCell fileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            // This cell wires itself through bind and receives the value listener that is set at
            // build time. A listener set afterwards does not reach it.
            fileCell.bind(activity, type, field, valueListener);
            cell = fileCell;
        } else if ("input_select_lawyer".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            String name = field.optString("name");
            nameView.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            cell.setOnClickListener(new LawyerPickerClickListener(this, field, valueView));
        } else if ("input_list".equals(type)) {
            // noHead selects a layout without the title view.
            if (field.optBoolean("noHead")) {
                cell = (LSBJTemplateInputListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_list_no_head, null);
            } else {
                LSBJTemplateInputListCell inputListCell = (LSBJTemplateInputListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_list, null);
                ((TextView) inputListCell.findViewById(R.id.template_title)).setText(field.optString("name"));
                cell = inputListCell;
            }
            LinearLayout container = (LinearLayout) cell.findViewById(R.id.template_container);
            JSONArray children = field.optJSONArray("value");
            for (int k = 0; k < children.length(); k++) {
                View childView = createCell(children.optJSONObject(k));
                if (childView != null) {
                    container.addView(childView, new LinearLayout.LayoutParams(-1, -2));
                }
            }
        } else if ("input_label".equals(type) || "input_text".equals(type) || "input_label_unit".equals(type)) {
            LSBJTemplateInputLabelCell inputLabelCell = (LSBJTemplateInputLabelCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_label, null);
            TextView label_name = (TextView) inputLabelCell.findViewById(R.id.field_name);
            final EditText field_value = (EditText) inputLabelCell.findViewById(R.id.field_input);
            TextView tvUnit = (TextView) inputLabelCell.findViewById(R.id.field_unit);
            if ("input_label_unit".equals(type)) {
                tvUnit.setVisibility(View.VISIBLE);
                tvUnit.setText(field.optString("unit"));
            } else {
                tvUnit.setVisibility(View.GONE);
            }
            final String name = field.optString("name");
            label_name.setText(name);
            if (field.optInt("isRequired") == 1) {
                SpannableString requiredLabel = new SpannableString(name + " *");
                int len = name.length();
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), len, requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                label_name.setText(requiredLabel);
            }
            field_value.setText(field.optString("value"));
            final String textType = field.optString("textType");
            // "number" allows decimals. "number_int" uses the phone input class, and any other
            // value gives plain text.
            if("number".equals(textType)) {
                field_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }else if("number_int".equals(textType)) {
                field_value.setInputType(InputType.TYPE_CLASS_PHONE);
            }else{
                field_value.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Only an explicit enable of 0 disables the input. A missing key leaves it editable.
            if(field.has("enable") && field.optInt("enable")==0){
                field_value.setEnabled(false);
                field_value.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_gray));
            }else{
                field_value.setEnabled(true);
            }
            // Range filters are combined with a no-space filter. A field with neither min nor max
            // gets no filters at all.
            if(field.has("min") && field.has("max")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.rangeFilter(field.optDouble("min",0),field.optDouble("max",0))});
            }else if(field.has("min")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.minValueFilter(field.optDouble("min",0))});
            }else if(field.has("max")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.maxValueFilter(field.optDouble("max",0))});
            }

            final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if("number".equals(textType)) {
                        try {
                            String value = editable.toString();
                            int pos = value.indexOf(".");
                            // Keeps at most two decimals by deleting the character right after the
                            // second one, so typing "1.234" leaves "1.23". Because the check needs
                            // pos > 0, a value that starts with "." is not trimmed.
                            if (pos > 0 && (value.length() - pos - 1) > 2) {
                                editable.delete(pos + 3, pos + 4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        LogUtil.log("onTextChanged:" + editable.toString());
                        // Every keystroke writes the text into the field and fires onValueChanged.
                        // onValueCommitted waits until the input loses focus.
                        field.putOpt("value", editable.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (valueListener != null) {
                        valueListener.onValueChanged(type, field.optString("key"), field);
                    }
                }
            };
            field_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus && valueListener != null) {
                        valueListener.onValueCommitted(type, field.optString("key"), field);
                    }
                }
            });
            field_value.addTextChangedListener(textWatcher);
            inputLabelCell.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    // The watcher is detached during the programmatic setText, so a pushed value
                    // does not rewrite the field or fire onValueChanged.
                    field_value.removeTextChangedListener(textWatcher);
                    field_value.setText(value.optString("value"));
                    field_value.addTextChangedListener(textWatcher);
                }
            });
            cell = inputLabelCell;
        } else if ("input_file".equals(type)) {
            return new InputFileCell(this.activity, field.optString("name"), field);
        } else if ("select_resultProcess".equals(type) || "select_case_result".equals(type) || "select_case_result2".equals(type)) {
            cell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) cell.findViewById(R.id.field_name);
            final TextView valueView = (TextView) cell.findViewById(R.id.field_value);
            nameView.setText(field.optString("name"));
            if (field.optInt("isRequired") == 1) {
                // The name is read back from the view, and the " *" suffix is appended to the
                // shown name.
                String name = nameView.getText().toString();
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }

            if (StringUtils.isBlank(field.optString("value"))) {
                valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                valueView.setText("请选择");
            } else {
                valueView.setText(field.optString("display"));
            }
            // The click only notifies and hands the activity a callback. The chosen result arrives
            // later through CaseResultSelectedListener.onSelected.
            cell.setOnClickListener(view -> notifyFieldChanged(type, field, valueView,view));
        } else if ("input_section_charge_rate".equals(type)) {
            LSBJTemplateFileCell fileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) fileCell.findViewById(R.id.field_name);
            TextView valueView = (TextView) fileCell.findViewById(R.id.field_value);
            nameView.setText(field.optString("name"));
            if (field.optInt("isRequired") == 1) {
                String name = nameView.getText().toString();
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            valueView.setText("点击填写");
            try {
                // The rows are prebuilt from value.keys and value.list at build time, so
                // collection finds a "chargeDistribution" entry even if the dialog is never
                // opened. If the value object is missing, the call throws into the catch and the
                // entry stays unset.
                field.putOpt("chargeDistribution", ChargeDistributionDialogFragment.buildRows(field.optJSONObject("value").optJSONArray("keys"), field.optJSONObject("value").optJSONArray("list")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileCell.setOnClickListener(view -> showChargeDistributionDialog(type, field, valueView, view));
            fileCell.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    try {
                        JSONArray list = value.optJSONObject("value").optJSONArray("list");
                        int i = 0;
                        while (i < list.length()) {
                            list.optJSONObject(i).put("amount", 0);
                            list.optJSONObject(i).put("percent", 0);
                            list.optJSONObject(i).put("isParticipate", Boolean.valueOf(false));
                            i++;
                        }
                        value.putOpt("chargeDistribution", ChargeDistributionDialogFragment.buildRows(value.optJSONObject("value").optJSONArray("keys"), value.optJSONObject("value").optJSONArray("list")));
                        value.remove("display");
                        valueView.setText("点击填写");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cell = fileCell;
        } else if ("input_section_dossier".equals(type)) {
            LSBJTemplateFileCell fileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView nameView = (TextView) fileCell.findViewById(R.id.field_name);
            TextView valueView = (TextView) fileCell.findViewById(R.id.field_value);
            nameView.setText(field.optString("name"));
            if (field.optInt("isRequired") == 1) {
                String name = nameView.getText().toString();
                SpannableString requiredLabel = new SpannableString(name + " *");
                requiredLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), name.length(), requiredLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(requiredLabel);
            }
            valueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            valueView.setText("点击填写");
            try {
                // As with charge sections, the dossier list is prebuilt at build time so
                // collection has a "dossier" entry before the picker is used.
                field.putOpt("dossier", DossierSelectActivity.buildDossierList(field.optJSONObject("value").optJSONArray("keys"), field.optJSONObject("value").optJSONArray("list")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileCell.setOnClickListener(view -> showDossierSelectDialog(field, valueView, view));
            cell = fileCell;
        } else {
            cell = null;
        }
        // A field without a key is built but never registered, so it cannot be reached through
        // cells. A repeated key replaces the earlier cell.
        if (!(cell == null || "".equals(field.optString("key")))) {
            this.cells.put(field.optString("key"), cell);
            cell.setTag(field);
        }

        return cell;
    }

    /**
     * 弹出费用分配对话框
     */
    private void showChargeDistributionDialog(String type, final JSONObject field, final TextView textView, View view) {
        // Asks the value listener for the total to distribute through queryValue. Boolean false
        // cancels, a Number becomes the total, and anything else counts as 0. Without a value
        // listener the dialog never opens. Results come back through
        // ChargeDistributionSavedListener.
        TemplateValueListener valueListener = this.valueListener;
        if (valueListener != null) {
            Object value = valueListener.queryValue(type, field.optString("key"), field);
            if ((value instanceof Boolean) && !Boolean.valueOf(((Boolean) value).booleanValue()).booleanValue()) {
                return;
            }
            float total = 0.0f;
            if (value instanceof Number) {
                total = ((Number) value).floatValue();
            }
            ChargeDistributionDialogFragment dialogFragment = new ChargeDistributionDialogFragment();
            dialogFragment.setCallback(new ChargeDistributionSavedListener(this,field,textView));
            // The total is passed as a float, so a queried Integer 10000 arrives as 10000.0f.
            dialogFragment.show(this.activity.getSupportFragmentManager(), field, total);
        }
    }

    /**
     * Starts DossierSelectActivity with the whole field JSON under "dossier" and request code
     * 20001. If the hosting activity implements DossierCallbackReceiver, it also registers a
     * DossierSelectedListener, through which the result is written back into this field and label.
     */
    private void showDossierSelectDialog(JSONObject field, TextView textView, View view) {
        Intent intent = new Intent(this.context, DossierSelectActivity.class);
        intent.putExtra("dossier", field.toString());
        this.activity.startActivityForResult(intent, 20001);
        if(this.activity instanceof DossierSelectActivity.DossierCallbackReceiver){
            ((DossierSelectActivity.DossierCallbackReceiver) this.activity).setDossierCallback(new DossierSelectedListener(this, field, textView));
        }
    }

}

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
 * Builds Android views from JSON template fields and collects their values back; each field
 * JSONObject is mutated in place ("value", "display", etc.), so views and collected results always
 * read the same objects.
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
    TemplateValueListener valueListener;
    Context context;

    /**
     * Response arrays keyed by request method, so later dialogs for the same method reuse them
     * without another request.
     */
    private Map loadedArrays = new HashMap();

    /**
     * True while a request for that method is in flight; loadRequestData skips starting a second
     * one until it is reset to false.
     */
    private Map requestStarted = new HashMap();

    /**
     * Holds, per method, the cell view and field whose select dialog was asked for before data
     * arrived; the success callback opens the dialog for that field and clears the entry.
     */
    private Map pendingRequests = new HashMap();

    FragmentActivity activity;
    Map dateValues = new HashMap();

    private List registeredTypes = new ArrayList();
    private FieldChangeListener fieldListener;

    /**
     * 收集已注册类型的字段值时回调
     */
    public interface FieldChangeListener {
        void onFieldChanged(String type, JSONObject field);
    }

    /**
     * Instances come only from instance(), which sets context and activity.
     */
    private TemplateFormBuilder() {
    }

    /**
     * Stores the chosen item on the field. For "array", value is {key: item.value}. For "request",
     * value maps each field key listed in response_key_value ("k=src,...") to item[src]. Listeners
     * are notified even when parsing threw.
     */
    private void onSingleChoiceSelected(final JSONObject field, final TextView textView, MaterialDialog dialog, View itemView, int selectedIndex, CharSequence text) {
        try {
            if (field.has("array")) {
                JSONArray array = field.optJSONArray("array");
                String key = field.optString("key");
                Map valueMap = new HashMap();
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
                // "key" may hold several comma-separated keys; only those named in
                // response_key_value are written.
                StringTokenizer tokenizer = new StringTokenizer(keys,",");
                while(tokenizer.hasMoreTokens()){
                    keyList.add(tokenizer.nextToken());
                }

                // If the array is not loaded yet, the field is left unchanged, but the listeners
                // below still fire.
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
                            // Each pair is "fieldKey=responseKey", e.g. "id=caseId" puts
                            // item.caseId under "id"; an entry without "=" makes [1] throw, and
                            // the catch below swallows it.
                            String[] responseKeyValueItems = responseKeyValueItem.split("=");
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
        if (valueListener != null) {
            valueListener.onValueChanged(field.optString("type"), field.optString("key"), field);
            valueListener.onValueCommitted(field.optString("type"), field.optString("key"), field);
        }
    }

    /**
     * Starts a POST for the method unless one is already running. The method name is stored as
     * request data so callbacks can find their cache entry. Failures to start are only printed,
     * which leaves the started flag set.
     */
    private void loadRequestData(final String requestMethod, String requestParams, final ResponseListener listener) {
        if (requestStarted.containsKey(requestMethod) && ((Boolean) requestStarted.get(requestMethod)).booleanValue()) {
            return;
        }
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
     * Opens the generic request dialog; its submit result fills the field. With multiple == 1 each
     * result is appended to a JSON list in "value" and to the comma-joined display; otherwise it
     * replaces both.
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
                                String d = field.optString("display");
                                List valueList = new ArrayList();
                                if (StringUtils.isNotBlank(value)) {
                                    // "value" is expected to be the JSON list written by an
                                    // earlier submit; any other content fails to parse and lands
                                    // in the catch.
                                    valueList = GsonUtil.toList(value);
                                }
                                Map addValueMap = JsonArrayUtil.toMap(responseData);
                                valueList.add(addValueMap);
                                if(StringUtils.isNotBlank(d)) {
                                    field.putOpt("display", String.format("%s,%s", d, display));
                                }else{
                                    field.putOpt("display", display);
                                }
                                field.put("value", GsonUtil.toJson(valueList));
                            }else{
                                // optString never returns null, so an empty display is stored as
                                // empty, not as the fallback text.
                                field.put("display", display==null?"已选择":display);
                                field.put("value", GsonUtil.toJson(responseData));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    textView.setText(field.optString("display"));
                    textView.getPaint().setFlags(0);
                }
            });
            list.add(item);
            dialogFragment.showWithItems(activity.getSupportFragmentManager(),requestTitle,requestMethod,requestParams,list);
        }
    }

    /**
     * Puts select_value under the group's key, then collects only the frame of the option whose
     * value matches it, recursing by frame type. Returns null, after a toast, when validation
     * fails at any depth.
     */
    private Map collectRadioGroupValues(JSONObject jSONObject, Map map, boolean z) {
        int optInt = jSONObject.optInt("isRequired");
        String optString = jSONObject.optString("name");
        String optString2 = jSONObject.optString("select_value");
        String optString3 = jSONObject.optString("key");
        if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
            ToastUtils.showToast(this.context, "请先选择" + optString);
            return null;
        }
        if (map != null) {
            map.put(optString3, optString2);
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("value");
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            // Options compare by plain equality first, then by JSON key/value equality, so JSON
            // strings with differing key order still match.
            if (optJSONObject.has("frame") && (optString2.equals(optJSONObject.optString("value")) || jsonEquals(optString2, optJSONObject.optString("value")))) {
                JSONObject optJSONObject2 = optJSONObject.optJSONObject("frame");
                if (optJSONObject2 != null) {
                    String optString4 = optJSONObject2.optString("type");
                    if ("input_list".equals(optString4)) {
                        if (collectInputListValues(optJSONObject2, map, z) == null) {
                            return null;
                        }
                    } else if ("radio_group".equals(optString4)) {
                        if (collectRadioGroupValues(optJSONObject2, map, z) == null) {
                            return null;
                        }
                    } else {
                        Map collectFormFieldValues = collectFormFieldValues(optJSONObject2, z);
                        if (collectFormFieldValues == null) {
                            return null;
                        }
                        if (map != null) {
                            map.putAll(collectFormFieldValues);
                        }
                    }
                }
            }
        }
        return map;
    }

    public Map collectValues(JSONObject jSONObject) {
        return collectValuesInternal(jSONObject, true);
    }

    /**
     * When z is false the required checks are skipped, so partial values can be read without
     * toasts. For "form_params" each section goes into its own map, and the list is stored as JSON
     * under the form's key, e.g. {key: "[{..},{..}]"}. Other types yield an empty map.
     */
    public Map collectValuesInternal(JSONObject jSONObject, boolean z) {
        HashMap hashMap = new HashMap();
        String optString = jSONObject.optString("type");
        if ("form".equals(optString) || "form_params".equals(optString)) {
            JSONArray optJSONArray2 = jSONObject.optJSONArray("sectionVos");
            //form_params表单按section分别收集，最后作为列表存入表单key
            List arrayList = "form_params".equals(optString) ? new ArrayList() : null;
            for (int i = 0; i < optJSONArray2.length(); i++) {
                // Null for plain forms, which routes every section into the shared result map.
                HashMap hashMap2 = arrayList==null?null:new HashMap();
                JSONObject optJSONObject = optJSONArray2.optJSONObject(i);
                String optString2 = optJSONObject.optString("type");
                if ("input_list".equals(optString2)) {
                    if (collectInputListValues(optJSONObject, hashMap2 != null ? hashMap2 : hashMap, z) == null) {
                        return null;
                    }
                } else if ("radio_group".equals(optString2)) {
                    if (collectRadioGroupValues(optJSONObject, hashMap2 != null ? hashMap2 : hashMap, z) == null) {
                        return null;
                    }
                } else {
                    Map collectFormFieldValues = collectFormFieldValues(optJSONObject, z);
                    if (collectFormFieldValues == null) {
                        return null;
                    }
                    if (hashMap2 != null) {
                        hashMap2.putAll(collectFormFieldValues);
                    } else {
                        hashMap.putAll(collectFormFieldValues);
                    }
                }
                if (arrayList != null) {
                    arrayList.add(hashMap2);
                }
            }
            if (arrayList != null) {
                hashMap.put(jSONObject.optString("key"), GsonUtil.toJson(arrayList));
            }
        }
        return hashMap;
    }

    /**
     * Merges the optional "param" JSON object into map first, so child values with the same key
     * overwrite it.
     */
    private Map collectInputListValues(JSONObject jSONObject, Map map, boolean z) {
        String optString = jSONObject.optString("param");
        if (!(optString == null || "".equals(optString))) {
            Map params = GsonUtil.toMap(optString);
            if (map != null) {
                map.putAll(params);
            }
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("value");
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if ("radio_group".equals(optJSONObject.optString("type"))) {
                if (collectRadioGroupValues(optJSONObject, map, z) == null) {
                    return null;
                }
            } else {
                Map collectFormFieldValues = collectFormFieldValues(optJSONObject, z);
                if (collectFormFieldValues == null) {
                    return null;
                }
                if (map != null) {
                    map.putAll(collectFormFieldValues);
                }
            }
        }
        return map;
    }

    /**
     * Returns this field's contribution to the submitted map, or null after a toast when z is set
     * and a required value is missing. Registered types are reported to fieldListener only on
     * success.
     */
    private Map collectFormFieldValues(JSONObject jSONObject, boolean z) {
        int optInt;
        String optString;
        String optString2;
        String optString3 = jSONObject.optString("type");
        HashMap hashMap = new HashMap();
        if ("input_text".equals(optString3) || "input_label".equals(optString3) || "input_label_unit".equals(optString3)) {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            optString2 = jSONObject.optString("value");
            if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
                ToastUtils.showToast(this.context, "请先填写" + optString);
                return null;
            }
            hashMap.put(jSONObject.optString("key"), jSONObject.optString("value"));
        } else if ("input_file".equals(optString3)) {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            optString2 = jSONObject.optString("value");
            if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
                ToastUtils.showToast(this.context, "请先选择" + optString);
                return null;
            }
            hashMap.put(jSONObject.optString("key"), jSONObject.optString("value"));
        } else if ("input_select".equals(optString3)) {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            Object opt = jSONObject.opt("value");
            // Any String value counts as empty here, because a filled selection is stored as a Map
            // or JSONObject.
            if (z && optInt == 1 && ((opt instanceof String)
                    || (opt instanceof JSONObject && ((JSONObject) opt).length() == 0)
                    || (opt instanceof Map && ((Map) opt).isEmpty()))) {
                ToastUtils.showToast(this.context, "请先选择" + optString);
                return null;
            }
            if (opt instanceof JSONObject) {
                JSONObject jSONObject2 = (JSONObject) opt;
                Iterator keys = jSONObject2.keys();
                while (keys.hasNext()) {
                    String next = keys.next().toString();
                    hashMap.put(next, jSONObject2.optString(next));
                }
            } else if (opt instanceof Map) {
                hashMap.putAll((Map) opt);
            }
        } else if ("input_select_casetype".equals(optString3)) {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            Object opt = jSONObject.opt("value");
            // Only an exact empty string fails the check; a missing value (null) passes without
            // contributing keys.
            if (z && optInt == 1 && "".equals(opt)) {
                ToastUtils.showToast(this.context, "请先选择" + optString);
                return null;
            } else if (opt instanceof JSONObject) {
                JSONObject jSONObject3 = (JSONObject) opt;
                Iterator keys = jSONObject3.keys();
                while (keys.hasNext()) {
                    String next = keys.next().toString();
                    hashMap.put(next, jSONObject3.optString(next));
                }
            } else if (opt instanceof Map) {
                hashMap.putAll((Map) opt);
            }
        } else if ("input_select_customer".equals(optString3) || "input_select_lawyer".equals(optString3)) {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            optString2 = jSONObject.optString("value");
            if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
                ToastUtils.showToast(this.context, "请先选择" + optString);
                return null;
            }
            hashMap.put(jSONObject.optString("key"), jSONObject.optString("value"));
        } else if (!"select_case_result".equals(optString3) && !"select_case_result2".equals(optString3)) {
            if ("input_section_charge_rate".equals(optString3)) {
                Object opt = jSONObject.opt("chargeDistribution");
                if (opt != null) {
                    // Charge distribution and dossier are serialized from their side fields, not
                    // from "value", and have no required check.
                    hashMap.put(jSONObject.optString("key"), GsonUtil.toJson(opt));
                }
            } else if ("input_section_dossier".equals(optString3)) {
                Object opt = jSONObject.opt("dossier");
                if (opt != null) {
                    hashMap.put(jSONObject.optString("key"), GsonUtil.toJson(opt));
                }
            } else {
                optInt = jSONObject.optInt("isRequired");
                optString = jSONObject.optString("name");
                optString2 = jSONObject.optString("value");
                if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
                    ToastUtils.showToast(this.context, "请先填写" + optString);
                    return null;
                }
                hashMap.put(jSONObject.optString("key"), jSONObject.optString("value"));
            }
        } else {
            optInt = jSONObject.optInt("isRequired");
            optString = jSONObject.optString("name");
            optString2 = jSONObject.optString("value");
            if (z && optInt == 1 && StringUtils.isBlank(optString2)) {
                ToastUtils.showToast(this.context, "请先选择" + optString);
                return null;
            }
            if (StringUtils.isNotBlank(optString2)) {
                hashMap.putAll(GsonUtil.toMap(optString2));
            }
        }
        if (isRegisteredType(optString3) && this.fieldListener != null) {
            this.fieldListener.onFieldChanged(optString3, jSONObject);
        }
        return hashMap;
    }

    public void setValueListener(TemplateValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setFieldChangeListener(FieldChangeListener listener) {
        this.fieldListener = listener;
    }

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
     * Equal when both are null, textually equal, or both parse as JSON objects with the same keys
     * and equal top-level values. Non-JSON strings that differ give false.
     */
    private static boolean jsonEquals(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return str1 == null && str2 == null;
        }
        if (str1.equals(str2)) {
            return true;
        }
        try {
            JSONObject jSONObject1 = new JSONObject(str1);
            JSONObject jSONObject2 = new JSONObject(str2);
            if (jSONObject1.length() != jSONObject2.length()) {
                return false;
            }
            Iterator<String> keys = jSONObject1.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (!jSONObject2.has(next)) {
                    return false;
                }
                if (!jSONObject1.get(next).equals(jSONObject2.get(next))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One file opens directly; several show a name list. A non-empty "oos" opens in an in-app
     * page; otherwise images open as a web page and other types as a document link.
     */
    private void openFilePreview(String str, View view) {
        try {
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() == 1) {
                String optString = jSONArray.optJSONObject(0).optString("url");
                String optString2 = jSONArray.optJSONObject(0).optString("oos");
                DocumentOpener documentOpener = new DocumentOpener(this.activity);
                if (optString2 == null || "".equals(optString2)) {
                    // Substring test on "png|jpg|jpeg|gif", so an empty or partial extension such
                    // as "jp" also matches.
                    if ("png|jpg|jpeg|gif".indexOf(FileUtils.getExtensionFromUrl(optString).toLowerCase()) != -1) {
                        documentOpener.openWebPage(jSONArray.optJSONObject(0).optString("name"), optString);
                    } else {
                        documentOpener.openDocumentFromLink(optString);
                    }
                } else {
                    documentOpener.openWebPageInApp(jSONArray.optJSONObject(0).optString("name"), optString2);
                }
            } else {
                String[] strArr = new String[jSONArray.length()];
                for (int i = 0; i < jSONArray.length(); i++) {
                    strArr[i] = jSONArray.optJSONObject(i).optString("name");
                }
                new MaterialDialog.Builder(this.context).title("文件列表").items(strArr).itemsCallback(new FilePreviewItemClickListener(this, jSONArray)).show();
            }
        } catch (JSONException e) {
            ToastUtils.showToast(this.context, "抱歉，该文件暂时无法预览");
        }
    }

    private void showFileList(String str, String[] strArr, View view) {
        new MaterialDialog.Builder(this.context).title(str).items(strArr).show();
    }

    /**
     * For request-backed fields whose data has not arrived, marks the method pending and returns;
     * the success callback reopens this dialog. Items show "string", response_key_display, or the
     * raw element.
     */
    private void showSelectDialog(View itemView, final JSONObject field) {
        String[] items = null;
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
                pendingRequests.put(requestMethod, new Object[]{itemView, field});
                return;
            }else {
                JSONArray array = (JSONArray) loadedArrays.get(requestMethod);
                items = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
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
            new MaterialDialog.Builder(this.context).title("选择" + name).items(items).alwaysCallMultiChoiceCallback().itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, Integer[] selectedIndice, CharSequence[] charSequenceArr, int selectIndex) {
                    if(field.has("array")) {
                        JSONArray array = field.optJSONArray("array");
                        JSONObject singleJsonObject = array.optJSONObject(selectIndex);
                        // An item with singleOption == 1 cannot be combined with others. Selecting
                        // it, or having one selected alongside a new pick, resets the selection to
                        // just the clicked index. The check only runs when exactly two are
                        // selected.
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
                        if(selectIndice.length==0){
                            return;
                        }
                        if(field.has("array")) {
                            JSONArray array = field.optJSONArray("array");
                            String keys = field.optString("key");
                            StringBuffer name = new StringBuffer();
                            StringBuffer value = new StringBuffer();
                            // For "array" fields, names and values are comma-joined in selection
                            // order, e.g. "A,B" and "1,2".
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
                                    if(StringUtils.isNotBlank(responseKeyValue)){
                                    Map valueMap = new HashMap();
                                    StringBuffer displayBuffer = new StringBuffer();
                                    // Every item appends a trailing comma to display and to each
                                    // mapped value, e.g. "x,y,".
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
                    if (valueListener != null) {
                        valueListener.onValueChanged(field.optString("type"), field.optString("key"), field);
                        valueListener.onValueCommitted(field.optString("type"), field.optString("key"), field);
                    }
                }
            }).show();
        } else {
            new MaterialDialog.Builder(this.context).title("选择" + name).titleColor(ContextCompat.getColor(this.context, R.color.bg_main)).items(items).itemsCallback((materialDialog, view, i, charSequence) -> onSingleChoiceSelected(field, textView, materialDialog, view, i, charSequence)).show();
        }
    }

    /**
     * Static entry point so helper click listeners can reach the private showDatePicker.
     */
    public static void openDatePicker(TemplateFormBuilder templateFormBuilder, String type, String format, final TextView textView, final JSONObject field, final String name, String dependField, String dependMode, long j, long j2, View view) {
        templateFormBuilder.showDatePicker(type, format, textView, field, name, dependField, dependMode, j, j2, view);
    }

    /**
     * Creates a fresh builder per call; there is no shared instance despite the name and the
     * locking.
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
     * tightens with fixed epoch-millis bounds. The bound j only lowers max and j2 only raises min;
     * zero means no bound.
     */
    private void showDatePicker(final String str, final String str2, final TextView textView, final JSONObject jSONObject, final String str3, final String str4, String str5, final long j, final long j2, View view) {
        Calendar instance = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickedListener(this, str, str2, textView, jSONObject, str3, str4, str5, j, j2),
                instance.get(Calendar.YEAR),
                instance.get(Calendar.MONTH),
                instance.get(Calendar.DATE));
        dialog.setVersion(DatePickerDialog.Version.VERSION_2);
        dialog.vibrate(false);
        dialog.setAccentColor(ContextCompat.getColor(this.context, R.color.bg_main));
        dialog.setTitle("选择" + str3);
        if (this.dateValues.containsKey(str4)) {
            Calendar calendar = (Calendar) this.dateValues.get(str4);
            if (calendar != null) {
                if ("before".equals(str5)) {
                    dialog.setMaxDate(calendar);
                } else if ("after".equals(str5)) {
                    dialog.setMinDate(calendar);
                }
            }
        }
        Calendar maxDate = dialog.getMaxDate();
        long timeInMillis = maxDate != null ? maxDate.getTimeInMillis() : Long.MAX_VALUE;
        Calendar minDate = dialog.getMinDate();
        long timeInMillis2 = minDate != null ? minDate.getTimeInMillis() : Long.MIN_VALUE;
        if (j > 0L && timeInMillis > j) {
            dialog.setMaxDate(DateUtil.toCalendar(j));
        }
        if (j2 > 0L && timeInMillis2 < j2) {
            dialog.setMinDate(DateUtil.toCalendar(j2));
        }
        dialog.show(this.activity.getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Fires the value callbacks first, then hands the case-close activity a callback that will
     * fill the field once a result is chosen there.
     */
    private void notifyFieldChanged(String str, JSONObject jSONObject, TextView textView, View view) {
        if (this.valueListener != null) {
            this.valueListener.onValueChanged(str, jSONObject.optString("key"), jSONObject);
            this.valueListener.onValueCommitted(str, jSONObject.optString("key"), jSONObject);
        }
        if(this.activity instanceof CaseCloseCallbackHolder){
            ((CaseCloseCallbackHolder) activity).setCloseCallback(new CaseResultSelectedListener(this,str,jSONObject,textView));
        }
    }

    public View createCell(JSONObject jSONObject) {
        return buildCell(jSONObject, false);
    }

    /**
     * Inflates the cell for a field's type. Returns null for hidden or unknown types. isRefresh
     * clears cached request state so select data is fetched again.
     */
    public View buildCell(final JSONObject jSONObject, boolean isRefresh) {
        LSBJTemplateCell lSBJTemplateFileCell;
        String optString = jSONObject.optString("type");
        if (jSONObject.optInt("hide") == 1) {
            return null;
        }
        try {
            JSONArray optJSONArray = jSONObject.optJSONArray("relate");
            // Relate entries are appended each time the field is built, so rebuilding adds
            // duplicates to childrenByKey.
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null && StringUtils.isNotEmpty(optJSONObject.optString("key")) && StringUtils.isNotEmpty(jSONObject.optString("key"))) {
                        optJSONObject.put("parentKey", jSONObject.optString("key"));
                        JSONArray jSONArray;
                        if (this.childrenByKey.get(optJSONObject.optString("key")) != null) {
                            jSONArray = (JSONArray) this.childrenByKey.get(optJSONObject.optString("key"));
                        } else {
                            jSONArray = new JSONArray();
                        }
                        jSONArray.put(optJSONObject);
                        this.childrenByKey.put(optJSONObject.optString("key"), jSONArray);
                    }
                }
            }
        } catch (JSONException e) {
        } catch (Exception e2) {
            throw e2;
        }


        if ("label".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateLabelCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_label, null);
            TextView textView = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView2 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_text);
            textView.setText(jSONObject.optString("name"));
            String optString2 = jSONObject.optString("value");
            // Empty or "null" shows "无"; "true" and "false" show yes and no.
            textView2.setText(optString2 == null || "".equals(optString2) || "null".equals(optString2) ? "无" : "true".equals(optString2) ? "是" : "false".equals(optString2) ? "否" : optString2);
            String optString3 = jSONObject.optString("color");
            if (!"".equals(optString3)) {
                textView2.setTextColor(Color.parseColor(optString3));
            }
        } else if ("file".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView3 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView4 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            textView3.setText(jSONObject.optString("name"));
            String optString4 = jSONObject.optString("value");
            if (StringUtils.isBlank(optString4)) {
                textView4.setText("无");
                textView4.getPaint().setFlags(0);
            } else {
                textView4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                lSBJTemplateFileCell.setOnClickListener(view -> openFilePreview(optString4, view));
            }
        } else if ("text".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateTextCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_text, null);
            TextView textView5 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView5Value = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_text);
            textView5.setText(jSONObject.optString("name"));
            textView5Value.setText(jSONObject.optString("value"));
        } else if ("dialog_label_list".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView6 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView7 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            textView6.setText(jSONObject.optString("name"));
            textView7.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String optString5 = jSONObject.optString("name");
            JSONArray optJSONArray2 = jSONObject.optJSONArray("value");
            String[] strArr = new String[optJSONArray2.length()];
            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                strArr[i2] = optJSONObject2.optString("name") + ": " + optJSONObject2.optString("value");
            }
            lSBJTemplateFileCell.setOnClickListener(view -> showFileList(optString5, strArr, view));
        } else if ("section_label_list".equals(optString)) {
            LSBJTemplateFileCell lSBJTemplateFileCell2 = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            ((TextView) lSBJTemplateFileCell2.findViewById(R.id.field_name)).setText(jSONObject.optString("name"));
            ((TextView) lSBJTemplateFileCell2.findViewById(R.id.field_value)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            lSBJTemplateFileCell2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String optString = jSONObject.optString("name");
                    JSONArray optJSONArray = jSONObject.optJSONObject("value").optJSONArray("keys");
                    JSONArray optJSONArray2 = jSONObject.optJSONObject("value").optJSONArray("list");
                    if (optJSONArray != null && optJSONArray2 != null) {
                        Intent intent = new Intent(activity, SmartTableActivity.class);
                        intent.putExtra("title", optString);
                        intent.putExtra("keys", optJSONArray.toString());
                        intent.putExtra("values", optJSONArray2.toString());
                        activity.startActivity(intent);
                    }
                }
            });
            lSBJTemplateFileCell = lSBJTemplateFileCell2;
        } else if ("label_list".equals(optString)) {
            LSBJTemplateLabelListCell lSBJTemplateLabelListCell = (LSBJTemplateLabelListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_label_list, null);
            TextView textView8 = (TextView) lSBJTemplateLabelListCell.findViewById(R.id.template_title);
            LinearLayout linearLayout = (LinearLayout) lSBJTemplateLabelListCell.findViewById(R.id.template_list);
            String optString6 = jSONObject.optString("name");
            if (StringUtils.isBlank(optString6)) {
                textView8.setVisibility(View.GONE);
            } else {
                textView8.setVisibility(View.VISIBLE);
                textView8.setText(optString6);
            }
            JSONArray optJSONArray3 = jSONObject.optJSONArray("value");
            for (int i3 = 0; i3 < optJSONArray3.length(); i3++) {
                View createCell = createCell(optJSONArray3.optJSONObject(i3));
                if (createCell != null) {
                    linearLayout.addView(createCell, new LinearLayout.LayoutParams(-1, -2));
                }
            }
            lSBJTemplateFileCell = lSBJTemplateLabelListCell;
        } else if ("radio_group".equals(optString)) {
            LSBJTemplateRadioGroupCell lSBJTemplateRadioGroupCell = (LSBJTemplateRadioGroupCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_radio_group, null);
            TextView textView9 = (TextView) lSBJTemplateRadioGroupCell.findViewById(R.id.field_name);
            final TextView textView10 = (TextView) lSBJTemplateRadioGroupCell.findViewById(R.id.field_value);
            String optString7 = jSONObject.optString("name");
            textView9.setText(optString7);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString = new SpannableString(optString7 + " *");
                // Required fields get a red " *" appended after the name.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString7.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView9.setText(spannableString);
            }
            String optString8 = jSONObject.optString("select_value");
            if (StringUtils.isBlank(optString8)) {
                textView10.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView10.setText("请选择");
            } else {
                textView10.setText(jSONObject.optString("display"));
            }
            final LinearLayout linearLayout2 = (LinearLayout) lSBJTemplateRadioGroupCell.findViewById(R.id.template_container);
            final JSONArray optJSONArray4 = jSONObject.optJSONArray("value");
            String optString9 = jSONObject.optString("select_value");
            String[] strArr2 = new String[optJSONArray4.length()];
            for (int j = 0; j < optJSONArray4.length(); j++) {
                JSONObject optJSONObject3 = optJSONArray4.optJSONObject(j);
                strArr2[j] = optJSONObject3.optString("name");
                if (optString9.equals(optJSONObject3.optString("value")) || jsonEquals(optString9, optJSONObject3.optString("value"))) {
                    JSONObject optJSONObject4 = optJSONObject3.optJSONObject("frame");
                    if (optJSONObject4 != null) {
                        View createCell2 = createCell(optJSONObject4);
                        if (createCell2 != null) {
                            linearLayout2.addView(createCell2, new LinearLayout.LayoutParams(-1, -2));
                        }
                    }
                }
            }
            final String str = optString;
            lSBJTemplateRadioGroupCell.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(context).title("选择" + optString7).items(strArr2).itemsCallback((materialDialog, view2, i, charSequence) -> {
                        try {
                            // Guards against an index beyond the options array.
                            if (optJSONArray4.length() <= i) {
                                return;
                            }
                            JSONObject optJSONObject = optJSONArray4.optJSONObject(i);
                            if (optJSONObject != null) {
                                textView10.setText(optJSONObject.optString("name"));
                                textView10.getPaint().setFlags(0);
                                jSONObject.putOpt("select_value", optJSONObject.optString("value"));
                                jSONObject.putOpt("display", optJSONObject.optString("name"));
                                // Only the frame of the chosen option stays visible; the old one
                                // is dropped.
                                linearLayout2.removeAllViews();
                                JSONObject optJSONObject2 = optJSONObject.optJSONObject("frame");
                                View createCell = optJSONObject2 == null ? null : createCell(optJSONObject2);
                                if (createCell != null) {
                                    linearLayout2.addView(createCell, new LinearLayout.LayoutParams(-1, -2));
                                }
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (valueListener != null) {
                            valueListener.onValueChanged(str, jSONObject.optString("key"), jSONObject);
                            valueListener.onValueCommitted(str, jSONObject.optString("key"), jSONObject);
                        }
                    }).show();
                }
            });
            lSBJTemplateRadioGroupCell.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    JSONArray optJSONArray1 = value.optJSONArray("value");
                    String optString1 = value.optString("select_value");
                    textView10.setText(value.optString("display"));
                    textView10.getPaint().setFlags(0);
                    for (int i = 0; i < optJSONArray1.length(); i++) {
                        JSONObject optJSONObject1 = optJSONArray1.optJSONObject(i);
                        if (jsonEquals(optString1, optJSONObject1.optString("value"))) {
                            try {
                                linearLayout2.removeAllViews();
                                JSONObject optJSONObject2 = optJSONObject1.optJSONObject("frame");
                                if (optJSONObject2 != null) {
                                    View createCell = createCell(optJSONObject2);
                                    if (createCell != null) {
                                        linearLayout2.addView(createCell, new LinearLayout.LayoutParams(-1, -2));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            lSBJTemplateFileCell = lSBJTemplateRadioGroupCell;
        } else if ("input_date".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView11 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView12 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            final String optString10 = jSONObject.optString("name");
            textView11.setText(optString10);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString2 = new SpannableString(optString10 + " *");
                spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString10.length(), spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView11.setText(spannableString2);
            }
            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView12.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView12.setText("请选择");
            } else {
                textView12.setText(jSONObject.optString("display"));
            }
            final String optString11 = jSONObject.optString("dateStyle");
            String optString12 = jSONObject.optString("dateFormatter");
            // Minute formats are widened to seconds, so stored values include ":ss".
            if("yyyy-MM-dd HH:mm".equals(optString12)) {
                optString12 = "yyyy-MM-dd HH:mm:ss";
            }
            final String str2 = optString12;
            final long optLong = jSONObject.optLong("before");
            final long optLong2 = jSONObject.optLong("after");
            String optString13 = jSONObject.optString("relate");
            String str5 = "";
            String str6 = "";
            if (StringUtils.isNotBlank(optString13)) {
                // "relate" holds "key.mode", e.g. "start.after"; a value without a dot makes
                // split[1] throw.
                String[] split = optString13.split("\\.");
                str5 = split[0];
                str6 = split[1];
            }
            final String str7 = str5;
            final String str8 = str6;
            lSBJTemplateFileCell.setOnClickListener(new TemplateClickListener(this, optString11, str2, textView12, jSONObject, optString10, str7, str8, optLong, optLong2));
        } else if ("input_select".equals(optString)) {
            final LSBJTemplateFileCell lSBJTemplateFileCell3 = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView13 = (TextView) lSBJTemplateFileCell3.findViewById(R.id.field_name);
            TextView textView14 = (TextView) lSBJTemplateFileCell3.findViewById(R.id.field_value);
            String optString14 = jSONObject.optString("name");
            textView13.setText(optString14);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString3 = new SpannableString(optString14 + " *");
                spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString14.length(), spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView13.setText(spannableString3);
            }
            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView14.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView14.setText("请选择");
            } else {
                textView14.setText(jSONObject.optString("display"));
            }

            if(jSONObject.has("request")) {
                JSONObject request = jSONObject.optJSONObject("request");
                final String requestMethod = request.optString("request_method");
                final String requestParams = request.optString("request_params");
                if (isRefresh) {
                    requestStarted.remove(requestMethod);
                    loadedArrays.remove(requestMethod);
                    pendingRequests.remove(requestMethod);
                }
                loadRequestData(requestMethod, requestParams, new ResponseListener() {
                    @Override
                    public void requestFail(BaseRequest baseRequest, String str, int i) {
                        // Clears the in-flight flag so a later build can retry.
                        requestStarted.put(baseRequest.data.toString(), Boolean.valueOf(false));
                    }

                    @Override
                    public void requestSuccess(BaseRequest baseRequest, String str) {
                        try {
                            String requestMethod = baseRequest.data.toString();
                            requestStarted.put(requestMethod, Boolean.valueOf(false));
                            JSONArray array = new JSONArray(str);
                            loadedArrays.put(requestMethod, array);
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

            lSBJTemplateFileCell3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDialog(lSBJTemplateFileCell3, jSONObject);
                }
            });
            lSBJTemplateFileCell = lSBJTemplateFileCell3;
        } else if ("input_select_page".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView15 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            final TextView textView16 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            String optString15 = jSONObject.optString("name");
            textView15.setText(optString15);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString4 = new SpannableString(optString15 + " *");
                spannableString4.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString15.length(), spannableString4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView15.setText(spannableString4);
            }
            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView16.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView16.setText("请选择");
            } else {
                textView16.setText(jSONObject.optString("display"));
            }
            lSBJTemplateFileCell.setOnClickListener(new SelectFieldClickListener(this, jSONObject, textView16));
        } else if ("input_select_casetype".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView17 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            final TextView textView18 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            String optString16 = jSONObject.optString("name");
            textView17.setText(optString16);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString5 = new SpannableString(optString16 + " *");
                spannableString5.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString16.length(), spannableString5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView17.setText(spannableString5);
            }
            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView18.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView18.setText("请选择");
            } else {
                textView18.setText(jSONObject.optString("display"));
            }
            lSBJTemplateFileCell.setOnClickListener(new CaseCauseFieldClickListener(this, jSONObject, textView18, optString));
        } else if ("input_select_customer".equals(optString)) {
            LSBJTemplateFileCell lSBJTemplateFileCell4 = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            lSBJTemplateFileCell4.bind(activity, optString, jSONObject, valueListener);
            lSBJTemplateFileCell = lSBJTemplateFileCell4;
        } else if ("input_select_lawyer".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView19 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            TextView textView20 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            String optString17 = jSONObject.optString("name");
            textView19.setText(optString17);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString6 = new SpannableString(optString17 + " *");
                spannableString6.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), optString17.length(), spannableString6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView19.setText(spannableString6);
            }
            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView20.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView20.setText("请选择");
            } else {
                textView20.setText(jSONObject.optString("display"));
            }
            lSBJTemplateFileCell.setOnClickListener(new LawyerPickerClickListener(this, jSONObject, textView20));
        } else if ("input_list".equals(optString)) {
            if (jSONObject.optBoolean("noHead")) {
                lSBJTemplateFileCell = (LSBJTemplateInputListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_list_no_head, null);
            } else {
                LSBJTemplateInputListCell lSBJTemplateInputListCell = (LSBJTemplateInputListCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_list, null);
                ((TextView) lSBJTemplateInputListCell.findViewById(R.id.template_title)).setText(jSONObject.optString("name"));
                lSBJTemplateFileCell = lSBJTemplateInputListCell;
            }
            LinearLayout linearLayout3 = (LinearLayout) lSBJTemplateFileCell.findViewById(R.id.template_container);
            JSONArray optJSONArray5 = jSONObject.optJSONArray("value");
            for (int k = 0; k < optJSONArray5.length(); k++) {
                View createCell3 = createCell(optJSONArray5.optJSONObject(k));
                if (createCell3 != null) {
                    linearLayout3.addView(createCell3, new LinearLayout.LayoutParams(-1, -2));
                }
            }
        } else if ("input_label".equals(optString) || "input_text".equals(optString) || "input_label_unit".equals(optString)) {
            LSBJTemplateInputLabelCell lSBJTemplateInputLabelCell = (LSBJTemplateInputLabelCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_input_label, null);
            TextView label_name = (TextView) lSBJTemplateInputLabelCell.findViewById(R.id.field_name);
            final EditText field_value = (EditText) lSBJTemplateInputLabelCell.findViewById(R.id.field_input);
            TextView tvUnit = (TextView) lSBJTemplateInputLabelCell.findViewById(R.id.field_unit);
            if ("input_label_unit".equals(optString)) {
                tvUnit.setVisibility(View.VISIBLE);
                tvUnit.setText(jSONObject.optString("unit"));
            } else {
                tvUnit.setVisibility(View.GONE);
            }
            final String optString29 = jSONObject.optString("name");
            label_name.setText(optString29);
            if (jSONObject.optInt("isRequired") == 1) {
                SpannableString spannableString1 = new SpannableString(optString29 + " *");
                int len = optString29.length();
                spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), len, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                label_name.setText(spannableString1);
            }
            field_value.setText(jSONObject.optString("value"));
            final String optString18 = jSONObject.optString("textType");
            if("number".equals(optString18)) {
                // "number" allows decimals; after-text trimming limits them to two places.
                field_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }else if("number_int".equals(optString18)) {
                // Phone input is used for "number_int".
                field_value.setInputType(InputType.TYPE_CLASS_PHONE);
            }else{
                field_value.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            if(jSONObject.has("enable") && jSONObject.optInt("enable")==0){
                field_value.setEnabled(false);
                field_value.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_gray));
            }else{
                field_value.setEnabled(true);
            }
            if(jSONObject.has("min") && jSONObject.has("max")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.rangeFilter(jSONObject.optDouble("min",0),jSONObject.optDouble("max",0))});
            }else if(jSONObject.has("min")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.minValueFilter(jSONObject.optDouble("min",0))});
            }else if(jSONObject.has("max")){
                field_value.setFilters(new InputFilter[]{InputFilters.noSpaceFilter(),InputFilters.maxValueFilter(jSONObject.optDouble("max",0))});
            }

            final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if("number".equals(optString18)) {
                        try {
                            String value = editable.toString();
                            int pos = value.indexOf(".");
                            // Removes the third decimal digit as it is typed, e.g. "1.234" becomes
                            // "1.23".
                            if (pos > 0 && (value.length() - pos - 1) > 2) {
                                editable.delete(pos + 3, pos + 4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        LogUtil.log("onTextChanged:" + editable.toString());
                        jSONObject.putOpt("value", editable.toString());
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    if (valueListener != null) {
                        valueListener.onValueChanged(optString, jSONObject.optString("key"), jSONObject);
                    }
                }
            };
            field_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean z) {
                    // Commit fires on focus loss, while change fires on every edit.
                    if (!z && valueListener != null) {
                        valueListener.onValueCommitted(optString, jSONObject.optString("key"), jSONObject);
                    }
                }
            });
            field_value.addTextChangedListener(textWatcher);
            lSBJTemplateInputLabelCell.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    // The watcher is detached so programmatic updates do not write back or notify
                    // listeners.
                    field_value.removeTextChangedListener(textWatcher);
                    field_value.setText(value.optString("value"));
                    field_value.addTextChangedListener(textWatcher);
                }
            });
            lSBJTemplateFileCell = lSBJTemplateInputLabelCell;
        } else if ("input_file".equals(optString)) {
            // Returned directly, so it is not registered in cells and gets no tag.
            return new InputFileCell(this.activity, jSONObject.optString("name"), jSONObject);
        } else if ("select_resultProcess".equals(optString) || "select_case_result".equals(optString) || "select_case_result2".equals(optString)) {
            lSBJTemplateFileCell = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView21 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_name);
            final TextView textView22 = (TextView) lSBJTemplateFileCell.findViewById(R.id.field_value);
            textView21.setText(jSONObject.optString("name"));
            if (jSONObject.optInt("isRequired") == 1) {
                String obj = textView21.getText().toString();
                SpannableString spannableString7 = new SpannableString(obj + " *");
                spannableString7.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), obj.length(), spannableString7.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView21.setText(spannableString7);
            }

            if (StringUtils.isBlank(jSONObject.optString("value"))) {
                textView22.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView22.setText("请选择");
            } else {
                textView22.setText(jSONObject.optString("display"));
            }
            lSBJTemplateFileCell.setOnClickListener(view -> notifyFieldChanged(optString, jSONObject, textView22,view));
        } else if ("input_section_charge_rate".equals(optString)) {
            LSBJTemplateFileCell lSBJTemplateFileCell5 = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView23 = (TextView) lSBJTemplateFileCell5.findViewById(R.id.field_name);
            TextView textView24 = (TextView) lSBJTemplateFileCell5.findViewById(R.id.field_value);
            textView23.setText(jSONObject.optString("name"));
            if (jSONObject.optInt("isRequired") == 1) {
                String obj2 = textView23.getText().toString();
                SpannableString spannableString8 = new SpannableString(obj2 + " *");
                spannableString8.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), obj2.length(), spannableString8.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView23.setText(spannableString8);
            }
            textView24.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView24.setText("点击填写");
            try {
                jSONObject.putOpt("chargeDistribution", ChargeDistributionDialogFragment.buildRows(jSONObject.optJSONObject("value").optJSONArray("keys"), jSONObject.optJSONObject("value").optJSONArray("list")));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            lSBJTemplateFileCell5.setOnClickListener(view -> showChargeDistributionDialog(optString, jSONObject, textView24, view));
            lSBJTemplateFileCell5.setOnTemplateCellListener(new LSBJTemplateCell.OnTemplateCellListener() {
                @Override
                public void onValueChanged(JSONObject value) {
                    try {
                        JSONArray optJSONArray = value.optJSONObject("value").optJSONArray("list");
                        int i = 0;
                        while (i < optJSONArray.length()) {
                            // A change to the source list resets every row to zero and not
                            // participating before rebuilding the rows.
                            optJSONArray.optJSONObject(i).put("amount", 0);
                            optJSONArray.optJSONObject(i).put("percent", 0);
                            optJSONArray.optJSONObject(i).put("isParticipate", Boolean.valueOf(false));
                            i++;
                        }
                        value.putOpt("chargeDistribution", ChargeDistributionDialogFragment.buildRows(value.optJSONObject("value").optJSONArray("keys"), value.optJSONObject("value").optJSONArray("list")));
                        value.remove("display");
                        textView24.setText("点击填写");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lSBJTemplateFileCell = lSBJTemplateFileCell5;
        } else if ("input_section_dossier".equals(optString)) {
            LSBJTemplateFileCell lSBJTemplateFileCell6 = (LSBJTemplateFileCell) LayoutInflater.from(this.context).inflate(R.layout.item_template_file, null);
            TextView textView25 = (TextView) lSBJTemplateFileCell6.findViewById(R.id.field_name);
            TextView textView26 = (TextView) lSBJTemplateFileCell6.findViewById(R.id.field_value);
            textView25.setText(jSONObject.optString("name"));
            if (jSONObject.optInt("isRequired") == 1) {
                String obj3 = textView25.getText().toString();
                SpannableString spannableString9 = new SpannableString(obj3 + " *");
                spannableString9.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), obj3.length(), spannableString9.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView25.setText(spannableString9);
            }
            textView26.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView26.setText("点击填写");
            try {
                jSONObject.putOpt("dossier", DossierSelectActivity.buildDossierList(jSONObject.optJSONObject("value").optJSONArray("keys"), jSONObject.optJSONObject("value").optJSONArray("list")));
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            lSBJTemplateFileCell6.setOnClickListener(view -> showDossierSelectDialog(jSONObject, textView26, view));
            lSBJTemplateFileCell = lSBJTemplateFileCell6;
        } else {
            lSBJTemplateFileCell = null;
        }
        // The tag holds the field JSON so callers can map a view back to its data.
        if (!(lSBJTemplateFileCell == null || "".equals(jSONObject.optString("key")))) {
            this.cells.put(jSONObject.optString("key"), lSBJTemplateFileCell);
            lSBJTemplateFileCell.setTag(jSONObject);
        }

        return lSBJTemplateFileCell;
    }

    /**
     * 弹出费用分配对话框
     */
    private void showChargeDistributionDialog(String type, final JSONObject field, final TextView textView, View view) {
        TemplateValueListener valueListener = this.valueListener;
        if (valueListener != null) {
            Object value = valueListener.queryValue(type, field.optString("key"), field);
            // A Boolean false from the listener blocks the dialog; a Number becomes the total
            // passed to it. Without a listener nothing opens.
            if ((value instanceof Boolean) && !Boolean.valueOf(((Boolean) value).booleanValue()).booleanValue()) {
                return;
            }
            float f = 0.0f;
            if (value instanceof Number) {
                f = ((Number) value).floatValue();
            }
            ChargeDistributionDialogFragment dialogFragment = new ChargeDistributionDialogFragment();
            dialogFragment.setCallback(new ChargeDistributionSavedListener(this,field,textView));
            dialogFragment.show(this.activity.getSupportFragmentManager(), field, f);
        }
    }

    private void showDossierSelectDialog(JSONObject field, TextView textView, View view) {
        Intent intent = new Intent(this.context, DossierSelectActivity.class);
        intent.putExtra("dossier", field.toString());
        // The result arrives through the callback set next, not through the request code.
        this.activity.startActivityForResult(intent, 20001);
        if(this.activity instanceof DossierSelectActivity.DossierCallbackReceiver){
            ((DossierSelectActivity.DossierCallbackReceiver) this.activity).setDossierCallback(new DossierSelectedListener(this, field, textView));
        }
    }

}

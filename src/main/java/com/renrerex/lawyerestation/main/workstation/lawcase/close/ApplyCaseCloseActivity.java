/*
 * Drives the case-close application screen for the CaseVo passed in the "case" extra. On creation
 * it requests the close template, then the close-flow and deal-result lists. requestSuccess parses
 * the template into TemplateAdapter rows and stores the lists. Form controls built by
 * TemplateFormBuilder report taps through a FormChangeListener, which opens selection dialogs and
 * hands each choice back through the registered CloseSubmitCallback. Picker results arriving in
 * onActivityResult go to the attachment or dossier callbacks those controls registered. Submitting
 * gathers every template's values, sends them with completeCaseClose, and on success finishes with
 * result code 9092.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCloseFlowVo;
import com.renrerex.lawyerestation.dto.CaseDealResultVo;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.renrerex.lawyerestation.logic.templateparser.FormChangeListener;

import com.renrerex.lawyerestation.logic.templateparser.AttachmentCallback;
import com.renrerex.lawyerestation.logic.templateparser.CaseCloseCallbackHolder;
import com.renrerex.lawyerestation.logic.templateparser.CaseCloseListener;
import com.renrerex.lawyerestation.logic.templateparser.CloseSubmitCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener for its own LawyerApi calls and as the holder of callbacks that template
 * controls register; each callback field keeps only the last one set.
 */
public class ApplyCaseCloseActivity extends TitleLayoutActivity implements ResponseListener, CaseCloseListener, CaseCloseCallbackHolder, DossierSelectActivity.DossierCallbackReceiver {
    private CaseVo caseVo;
    private LinearListView sectionList;
    /**
     * Parsed template sections from the template response; stays null until it arrives, and
     * submitCase does nothing while it is null.
     */
    private JSONArray templateArray;
    /**
     * True while a close-flow/deal-result request is in flight, so repeated taps don't issue
     * duplicate requests; it is cleared on both success and failure.
     */
    private boolean requestingFlow = false;
    /**
     * Filled from the closeList, resultList and caseResultList fields of that response; a null
     * list is how the tap handlers know to request first.
     */
    private List closeFlowList;
    private List dealResultList;
    private List caseResultList;
    /**
     * Set when a tap arrives before the lists have loaded, so the response opens the matching
     * dialog; they are checked in this order, so close flow wins if more than one is set.
     */
    private boolean pendingCloseFlow = false;
    private boolean pendingDealResult = false;
    private boolean pendingCaseResult = false;
    /**
     * Registered by template controls through the setters in this class; each setter replaces the
     * previous value, so results go to the control that registered last.
     */
    private AttachmentCallback attachmentCallback;
    private DossierSelectActivity.DossierResultCallback dossierCallback;
    private CloseSubmitCallback closeCallback;
    private Map params=new HashMap();
    private boolean submitting =false;//是否正提交状态

    @Override
    public void setDossierCallback(DossierSelectActivity.DossierResultCallback callback) {
        dossierCallback = callback;
    }

    @Override
    public void setCloseCallback(CloseSubmitCallback callback) {
        closeCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads extras from data, so a picker that returns no Intent is ignored here;
        // request 3004 has no resultCode check and relies on this return.
        if (data == null) {
            return;
        }

//拍照/录像
        if (requestCode == 3001 || requestCode == 3002) {
            if (resultCode == RESULT_OK) {
                ArrayList resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                boolean selectedOriginal = data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                if (resultPhotos != null && resultPhotos.size() > 0) {
                    if (attachmentCallback != null) {
                        attachmentCallback.onPhotosSelected(resultPhotos);
                    }
                }
            }
        }
//选择文档项
        else if (requestCode == 3003) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedFiles = data.getStringArrayListExtra("SELECTED_DOCS");
                if (attachmentCallback != null) {
                    attachmentCallback.onFilesSelected(selectedFiles);
                }
            }
        }
// 系统文件管理器选择文件结果
        else if (requestCode == 3004) {
            Uri uri = data.getData();
            if (uri != null) {
                if (attachmentCallback != null) {
                    attachmentCallback.onUriSelected(uri);
                }
            }
        } else if (requestCode == 20001) {
            if (resultCode == RESULT_OK) {
                // 20001 is the dossier editor's result: dossier is the list of row maps and values
                // is the edited rows as JSON text, both built in DossierSelectActivity.finish.
                List dossier=(List) data.getSerializableExtra("dossier");
                String values = data.getStringExtra("values");
                if(dossierCallback!=null){
                    dossierCallback.onDossierSelected(dossier, values);
                }
            }
        }
    }

    /**
     * 点击事件
     */
    private void onCloseFlowSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // which indexes closeFlowList in the same order the dialog items were built, so the chosen
        // CaseCloseFlowVo reaches the callback under closeFlow.
        Map maps =new HashMap();
        maps.put("closeFlow",closeFlowList.get(which));
        closeCallback.onSelected(maps);
    }

    /**
     * which is the parent index captured by the first dialog and comp1 is the sub-item index; for
     * example, which 1 and comp1 0 send dealResultList[1] as dealResult and its first sub-item as
     * dealResultResolve.
     */
    private void onDealResultSubSelected(final int which, MaterialDialog dialog, View view, int comp1, CharSequence text) {
        Map maps =new HashMap();
        maps.put("dealResult",dealResultList.get(which));
        maps.put("dealResultResolve", ((CaseDealResultVo) dealResultList.get(which)).getSubList().get(comp1));
        closeCallback.onSelected(maps);
    }

    private void onDealResultSelected(MaterialDialog dialog, View view, final int which, CharSequence text) {
        // A result with no sub-items is reported at once; otherwise a second dialog lists the
        // sub-item names and the choice goes through onDealResultSubSelected.
        List<CaseDealResultVo> subList = ((CaseDealResultVo) dealResultList.get(which)).getSubList();
        if (subList == null || subList.isEmpty()) {
            Map maps =new HashMap();
            maps.put("dealResult",dealResultList.get(which));
            closeCallback.onSelected(maps);

            return;
        }
        String[] subArr = new String[subList.size()];
        int index = 0;
        for (CaseDealResultVo resultVo : subList) {
            subArr[index++] = resultVo.getName();
        }
        new MaterialDialog.Builder(this).title("选择" + ((CaseDealResultVo) dealResultList.get(which)).getName() + "类型").items(subArr).itemsCallback((dialog1, view1, which1, text1) -> {
            onDealResultSubSelected(which, dialog1, view1, which1, text1);
        }).show();
    }

    /**
     * Follows the same flow as the deal-result handler but indexes caseResultList; the map still
     * uses the dealResult and dealResultResolve keys.
     */
    private void onCaseResultSubSelected(final int which, MaterialDialog dialog, View view, int comp1, CharSequence text) {
        Map maps =new HashMap();
        maps.put("dealResult",caseResultList.get(which));
        maps.put("dealResultResolve", ((CaseDealResultVo) caseResultList.get(which)).getSubList().get(comp1));
        closeCallback.onSelected(maps);
    }

    private void onCaseResultSelected(MaterialDialog dialog, View view, final int which, CharSequence text) {
        // A null or empty sub-list reports the case result alone; otherwise the outer index is
        // captured for the second dialog's callback.
        List<CaseDealResultVo> subList = ((CaseDealResultVo) caseResultList.get(which)).getSubList();
        if (subList == null || subList.isEmpty()) {
            Map maps =new HashMap();
            maps.put("dealResult",caseResultList.get(which));
            closeCallback.onSelected(maps);
            return;
        }
        String[] subArr = new String[subList.size()];
        int index = 0;
        for (CaseDealResultVo resultVo : subList) {
            subArr[index++] = resultVo.getName();
        }
        new MaterialDialog.Builder(this).title("选择" + ((CaseDealResultVo) caseResultList.get(which)).getName() + "类型").items(subArr).itemsCallback((dialog1, view1, which1, text1) -> {
            onCaseResultSubSelected(which, dialog1, view1, which1, text1);
        }).show();
    }

    /**
     * 请求结案流程结案结果
     */
    private void requestCloseFlowAndDealResult() {
        // A second call while one is pending returns early; the in-flight response still honours
        // any pending flag the caller just set.
        if (requestingFlow) {
            return;
        }
        requestingFlow = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.closeCaseAndDealResult(caseVo.getId());
    }

    /**
     * 请求结案模板
     */
    private void requestCloseTemplate() {
        // The progress HUD shown here is dismissed at the end of requestSuccess or requestFail.
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseCloseView(caseVo.getId());
    }

    private void showCloseFlowDialog() {
        // Null until the lists arrive; callers request first and rely on the pending flag to come
        // back here.
        if (closeFlowList == null) {
            return;
        }
        // Item positions match list indices, which the selection handler depends on.
        String[] closeFlowStrArray = new String[closeFlowList.size()];
        int index = 0;
        for (Iterator iterator = closeFlowList.iterator(); iterator.hasNext();) {
            CaseCloseFlowVo flowVo = (CaseCloseFlowVo) iterator.next();
            closeFlowStrArray[index++] = flowVo.getModelName();
        }
        new MaterialDialog.Builder(this).title("选择结案流程").items(closeFlowStrArray).itemsCallback((dialog, view, which, text) -> {
            onCloseFlowSelected(dialog, view, which, text);
        }).show();
    }

    private void showDealResultDialog() {
        if (dealResultList == null) {
            return;
        }
        String[] dealResultStrArray = new String[dealResultList.size()];
        int index = 0;
        for (Iterator iterator = dealResultList.iterator(); iterator.hasNext();) {
            CaseDealResultVo flowVo = (CaseDealResultVo) iterator.next();
            dealResultStrArray[index++] = flowVo.getName();
        }
        new MaterialDialog.Builder(this).title("选择处理结果").items(dealResultStrArray).itemsCallback((dialog, view, which, text) -> {
            onDealResultSelected(dialog, view, which, text);
        }).show();
    }

    private void showCaseResultDialog() {
        if (caseResultList == null) {
            return;
        }
        String[] caseResultStrArray = new String[caseResultList.size()];
        int index = 0;
        for (Iterator iterator = caseResultList.iterator(); iterator.hasNext();) {
            CaseDealResultVo flowVo = (CaseDealResultVo) iterator.next();
            caseResultStrArray[index++] = flowVo.getName();
        }
        new MaterialDialog.Builder(this).title("选择处理结果").items(caseResultStrArray).itemsCallback((dialog, view, which, text) -> {
            onCaseResultSelected(dialog, view, which, text);
        }).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycaseclose);
        setTitleText(null, "申请结案");
        showBackButton(null);
        // caseVo must be present, because both requests and submitCase read its id.
        caseVo = (CaseVo) getIntent().getSerializableExtra("case");
        sectionList = (LinearListView) findViewById(R.id.sectionList);
        requestCloseTemplate();
        requestCloseFlowAndDealResult();
    }

    /**
     * Renders one row per template section plus a final submit-button row; views are inflated anew
     * on every getView call without reuse.
     */
    private class TemplateAdapter extends BaseAdapter {
        private Context context;
        private JSONArray templates;
        private TemplateFormBuilder templateParser;

        public TemplateAdapter(Context context, JSONArray templates) {
            this.templateParser = TemplateFormBuilder.instance(ApplyCaseCloseActivity.this);
            this.context = context;
            this.templates = templates;
        }

        @Override
        public int getCount() {
            if (templates == null) {
                return 0;
            }
            // Adds one row for the submit button: three sections give a count of 4, and position 3
            // is the button.
            return templates.length() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private void onSubmitClick(View view) {
            submitCase();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int sectionCount = templates.length();
            View sectionView = null;
            if (i < sectionCount) {
                // Each section supplies a name heading and a sectionVos array whose entries become
                // form cells.
                JSONObject template = templates.optJSONObject(i);
                String sectionType = template.optString("type");

                //加载业务模板
                sectionView = LayoutInflater.from(context).inflate(R.layout.control_template_form_section, viewGroup, false);
                TextView nameView = (TextView) sectionView.findViewById(R.id.nameView);
                nameView.setText(template.optString("name"));
                LinearLayout contentView = (LinearLayout) sectionView.findViewById(R.id.contentView);
                JSONArray sectionVos = template.optJSONArray("sectionVos");
                for (int i1 = 0; i1 < sectionVos.length(); i1++) {
                    JSONObject sectionVo = sectionVos.optJSONObject(i1);
                    try {
                        // The listener is set again before each createCell call; it reacts only to
                        // the three picker control ids and ignores other changes.
                        templateParser.setValueListener(new FormChangeListener() {
                            @Override
                            public void onFormChanged(String controlId, String result, JSONObject attr) {
                                // Each picker either opens its dialog at once or, when the lists
                                // haven't loaded, shows the HUD, marks itself pending and requests
                                // them.
                                if ("select_resultProcess".equals(controlId)) {
                                    if (closeFlowList == null) {
                                        LXProgressHUD.show(getSupportFragmentManager());
                                        pendingCloseFlow = true;
                                        requestCloseFlowAndDealResult();
                                    } else {
                                        showCloseFlowDialog();
                                    }
                                }
                                else if("select_case_result".equals(controlId)){
                                    //如果没有请求，则发出请求
                                    if(dealResultList==null){
                                        LXProgressHUD.show(getSupportFragmentManager());
                                        pendingDealResult = true;
                                        requestCloseFlowAndDealResult();
                                    }else{
                                        showDealResultDialog();
                                    }
                                }
                                else if("select_case_result2".equals(controlId)){
                                    //如果没有请求，则发出请求
                                    if(dealResultList==null){
                                        LXProgressHUD.show(getSupportFragmentManager());
                                        pendingCaseResult= true;
                                        requestCloseFlowAndDealResult();
                                    }else{
                                        showCaseResultDialog();
                                    }
                                }
                            }
                        });
                        // createCell may return null, and then nothing is added; an exception from
                        // one cell is logged and the loop moves on to the next.
                        View cellView = templateParser.createCell(sectionVo);
                        if (cellView != null) {
                            contentView.addView(cellView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //加载提交按钮
                sectionView = LayoutInflater.from(context).inflate(R.layout.control_template_form_submit_button, viewGroup, false);

                Button submitBtn = (Button) sectionView.findViewById(R.id.submitBtn);
                submitBtn.setText(getString(R.string.applycasedialog_submit));
                submitBtn.setOnClickListener(v -> onSubmitClick(v));
            }
            return sectionView;
        }
    }

    /**
     * 提交结案申请
     */
    private void submitCase() {
        // Ignored while a submit is pending or before the template has loaded.
        if(submitting){
            return;
        }
        if (templateArray == null) {
            return;
        }

        TemplateFormBuilder parser = TemplateFormBuilder.instance(this);
        //提取值
        Map<String, Object> keyValueMap = new HashMap();
        // Values from all templates are merged into one map, so a later template's key overwrites
        // an earlier one with the same key.
        for (int i = 0; i < this.templateArray.length(); i++) {
            JSONObject template = templateArray.optJSONObject(i);
            Map valueMap = parser.collectValues(template);
            // Returning here happens before submitting is set, so the user can correct the form
            // and submit again.
            if (valueMap == null) {
                // 取消提交
                return;
            }
            keyValueMap.putAll(valueMap);
        }

        LogUtil.log(keyValueMap);

        //发起请求
        submitting =true;
        // submitting was set just before this request, so further taps are ignored until
        // requestFail clears it or success finishes the screen.
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        // The case's id, infoName and infoNo are sent together with the merged form values.
        api.completeCaseClose(caseVo.getId(), caseVo.getInfoName(), caseVo.getInfoNo(), keyValueMap);
    }

    @Override
    public void setAttachmentCallback(AttachmentCallback callback) {
        attachmentCallback = callback;
    }

    @Override
    public void requestFail(BaseRequest request, String error, int errorCode) {

        // A failed list request only clears its guard and shows no toast; the HUD is dismissed for
        // every failure.
        if (request.requestType == RequestType.Request_Case_Close_Flow_And_Deal_Result) {
            requestingFlow = false;
        } else if (request.requestType == RequestType.Request_Case_Close_Submit) {
            submitting=false;
            ToastUtils.showToast(this, error);
        } else {
            ToastUtils.showToast(this, error);
        }
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, final String data) {
        if (request.requestType == RequestType.Request_Case_Close_Template) {
            try {
                // The template response is a JSON array of sections; a parse failure is logged and
                // leaves the list without an adapter.
                templateArray = new JSONArray(data);

                TemplateAdapter adapter = new TemplateAdapter(ApplyCaseCloseActivity.this, templateArray);
                sectionList.setAdapter(adapter);
                LogUtil.logJson(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request.requestType == RequestType.Request_Case_Close_Flow_And_Deal_Result) {
            LogUtil.log(data);
            try {
                JSONObject resultObj = new JSONObject(data);
                Type closeListType = new TypeToken<List<CaseCloseFlowVo>>(){}.getType();
                // Each list arrives as a JSON string field of the response and is converted with
                // Gson; resultList and caseResultList share the CaseDealResultVo element type.
                closeFlowList = GsonUtil.fromJson(resultObj.optString("closeList"), closeListType);

                Type resultListType = new TypeToken<List<CaseDealResultVo>>(){}.getType();
                dealResultList = GsonUtil.fromJson(resultObj.optString("resultList"), resultListType);

                caseResultList = GsonUtil.fromJson(resultObj.optString("caseResultList"), resultListType);

                if (pendingCloseFlow) {
                    showCloseFlowDialog();
                }
else if( pendingDealResult){
                    showDealResultDialog();
                }
else if(pendingCaseResult){
                    showCaseResultDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after parsing, even when parsing threw.
            requestingFlow = false;
        }
        else if (request.requestType == RequestType.Request_Case_Close_Submit) {
            ToastUtils.showToast(this, "提交成功");
            submitting=false;
            // Returns result code 9092 to the starting activity before closing the screen.
            setResult(9092);
            finish();
        }


        // Reached for every response type, so the HUD shown by any request is dismissed here.
        LXProgressHUD.dismiss();
    }
}

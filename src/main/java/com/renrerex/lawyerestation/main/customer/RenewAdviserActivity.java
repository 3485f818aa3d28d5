/*
 * Runs a contract renewal form for one member. onCreate requests the form template for the
 * "memberId" extra, and requestSuccess renders it through the template base class with a single
 * next-step button. That button collects the form values and the chosen lawyers and opens
 * CaseCheckInFeeActivity for a result; an OK result is passed back to this screen's caller and
 * closes it. Leaving through the title-bar back button or the back key first asks for
 * confirmation, because entered content may be lost.
 */
package com.renrerex.lawyerestation.main.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInFeeActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 续约
 */
public class RenewAdviserActivity extends LSBJTemplateActivity implements ResponseListener {
    private String memberId = null;
    /**
     * Tags the fee screen request so onActivityResult can recognise its result; that method's
     * parameter of the same name hides this field, which is why it compares against
     * this.requestCode.
     */
    private int requestCode = 9090;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_adviser);
        Intent intent = getIntent();
        memberId = intent.getStringExtra("memberId");
        setTitleText(null, "续约");
        setBackButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        initViews();
        requestRenewData();
    }

    /**
     * Only the positive button finishes the activity; the negative button leaves the form open.
     */
    private void showCancelDialog() {
        new MaterialDialog.Builder(this)
                .title("取消续签")
                .content("返回后内容可能会丢失，是否返回")
                .positiveText("返回")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .negativeText("取消")
                .show();
    }

    private void requestRenewData() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.renewCustomer(memberId);
    }

    protected void initViews() {
        listView = (LinearListView) findViewById(R.id.list_renew_adviser);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key on key-up sends it to the same confirmation dialog as the
        // title-bar back button instead of leaving at once; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String errorMsg, int errorCode) {
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String successMsg) {
        // Only the renew request is handled here; the progress overlay is dismissed in this branch
        // or in requestFail, and not for other request types.
        if (baseRequest.requestType == RequestType.Request_Customer_Renew) {
            try {
                List<ActionItem> actionItems = new ArrayList<>();
                actionItems.add(new ActionItem(getString(R.string.string_next_step), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToCheckInFee();
                    }
                }));
                // The response body is a JSON array of form cells; if parsing fails, the error is
                // printed and the form stays empty, but the overlay still closes.
                setData(new JSONArray(successMsg), actionItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LXProgressHUD.dismiss();
        }
    }

    private void goToCheckInFee() {
        final Map lawyers = new HashMap();
        removeCell("input_select_lawyer");
        // The lawyers map is filled only by this listener, from cells whose commission is 1. Each
        // selected lawyer is keyed by lawyerId and lawyerRoleId, so lawyer 12 in role 3 becomes
        // "12-3", and a repeat of that pair replaces the earlier entry.
        setCellChangeListener(new TemplateFormBuilder.FieldChangeListener() {
            @Override
            public void onFieldChanged(String key, JSONObject cell) {
                int commission = cell.optInt("commission");
                if (commission == 1) {
                    String values = cell.optString("value");
                    if (StringUtils.isNotEmpty(values)) {
                        List list = GsonUtil.toList(values);
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Map map = (Map) iterator.next();
                            lawyers.put(String.format("%s-%s", map.get("lawyerId"), map.get("lawyerRoleId")), map);
                        }
                    }
                }
            }
        });
        HashMap resultMaps = getValues();
        // A null result from getValues stops here and keeps the user on the form.
        if (resultMaps == null) return;
        LogUtil.log(GsonUtil.toJson(resultMaps));
        Intent intent = new Intent(this, CaseCheckInFeeActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("submitData", resultMaps);
        // The lawyer list is sent as a JSON string of the map's values, alongside the form values,
        // which go as a serializable map.
        data.putString("lawyerList", GsonUtil.toJson(lawyers.values()));
        data.putString("caseTypeId", "135");
        if (resultMaps.containsKey("causeOfActionId")) {
            data.putString("causeOfActionId", resultMaps.get("causeOfActionId").toString());
        }
        intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the fee screen ends the renewal; a cancelled fee screen returns
        // the user to this form.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

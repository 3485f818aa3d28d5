/*
 * Loads a filter form from the server and renders it through the template base class, with a
 * single search action. Pressing search collects the entered values through getValues and opens
 * CaseFiltrateListActivity with the filter type and the values as JSON. The reset button simply
 * repeats the load, which rebuilds the form from a fresh reply.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

/**
 * 案件过滤
 */
public class CaseFiltrateActivity extends LSBJTemplateActivity implements ResponseListener {

    /**
     * Read from the "type" extra, defaulting to 1. It is passed on unchanged to the result list.
     */
    private int filterType;

    private void loadFilters() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseFilters();
    }

    /**
     * Assigns the inherited listView field from this layout, so it must run after setContentView.
     */
    protected void initListView() {
        this.listView = (LinearListView) findViewById(R.id.case_filter_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.filterType = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_case_filtrate);
        setTitleText(null, "案件筛选(可选)");
        showBackButton(null);
        // Reset discards the entered values by reloading the filters.
        showRightText(null, "重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFilters();
            }
        });
        // The list view has to be bound before the filter reply arrives and setData runs.
        this.initListView();
        this.loadFilters();
    }

    @Override
    public void requestFail(BaseRequest request, String errorMsg, int responseCode) {
        ToastUtils.showToast(this, errorMsg);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Only the filter reply is handled, so the HUD is dismissed only for it.
        if (request.requestType == RequestType.Request_Case_Filtrate) {
            try {
                ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
                // getValues is read when the button is pressed, so the search uses whatever the
                // user has entered by then.
                actions.add(new ActionItem(this.getString(R.string.case_filtrate_search), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap params = getValues();
                        Intent intent = new Intent(CaseFiltrateActivity.this, CaseFiltrateListActivity.class);
                        intent.putExtra("type", filterType);
                        intent.putExtra("params", GsonUtil.toJson(params));
                        startActivity(intent);
                    }
                }));
                // An unparsable reply is caught below, which leaves the form empty.
                this.setData(new JSONArray(response), actions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LXProgressHUD.dismiss();
        }
    }
}

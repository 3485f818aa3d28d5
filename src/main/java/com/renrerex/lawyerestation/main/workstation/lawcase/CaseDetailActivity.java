/*
 * Shows one case's detail. onCreate reads the case from the intent and calls loadDetail. The
 * server reply fills a list of template sections, takes the case status, and builds the action
 * buttons. Each button first checks whether the current CaseType allows its action, then opens a
 * follow-up screen under the shared requestCode. "Case change" is the exception: it asks the
 * server for level info first, and requestSuccess picks the next screen from that reply.
 * onActivityResult turns the follow-up's resultCode into a new status and passes it back to the
 * caller when a row index was given.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCheckInTypeVo;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.enums.CaseSubmitType;
import com.renrerex.lawyerestation.enums.CaseType;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.cancelclose.ApplyCaseCancelCloseActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInSubmitActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInTrialLevelActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.close.ApplyCaseCloseActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.document.CaseDocumentActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.withdraw.ApplyCaseWithdrawActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import com.renrerex.lawyerestation.util.EnumResolver;

/**
 * 查看案件详情
 */
public class CaseDetailActivity extends TitleLayoutActivity implements ResponseListener {

    /**
     * Index sent back to the caller as "row". It defaults to -1 when the intent has no "row"
     * extra, and then onActivityResult sets no result.
     */
    private int row;

    private CaseVo caseVo;
    /**
     * Starts from caseVo and is replaced by the server's caseStatusId. Both setupButtons and each
     * action check read this value.
     */
    private int caseStatus;

    private TextView infoNoView;
    private LinearListView templateListView;

    private LinearLayout buttonContainer;
    /**
     * A value of 2 leaves only the document button. The default is 0.
     */
    private int menuType;

    /**
     * Every follow-up screen is started with this one code, so onActivityResult tells the outcomes
     * apart by resultCode alone.
     */
    private int requestCode = 9090;
    private JSONArray caseTemplate;

    /**
     * Rebuilt after every detail reply. The document button is always present. Other buttons are
     * added only when menuType is not 2, and which ones depends on the status.
     */
    private void setupButtons() {
        // Clearing first keeps a repeated detail load from stacking a second set of buttons.
        buttonContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        //添加文档按钮
        View documentView = inflater.inflate(R.layout.item_case_detail_button, null);
        Button documentBtn = (Button) documentView.findViewById(R.id.button);
        documentBtn.setText("文档");
        documentBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.case_letter), null, null);
        documentBtn.setOnClickListener(v -> documentClick(v));
        // The button layout is inflated with a null parent, so its own layout params are not
        // applied. Each button therefore gets explicit params. Weight 1 on every button splits the
        // leftover width of the row evenly.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param1.weight = 1;
        buttonContainer.addView(documentView, param1);

        if (this.menuType != 2) {
            // The result may match neither branch below. In that case no extra buttons are added.
            CaseType caseType = (CaseType) EnumResolver.resolve(CaseType.class, "getType", caseStatus);
            // A case in handling gets three more buttons: change, withdraw and close.
            if (caseType == CaseType.HANDLE_ING) {
                //添加案件变更按钮
                View changeView = inflater.inflate(R.layout.item_case_detail_button, null);
                Button changeBtn = (Button) changeView.findViewById(R.id.button);
                changeBtn.setText("案件变更");
                changeBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.case_change), null, null);
                changeBtn.setOnClickListener(v -> changeClick(v));
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param2.weight = 1;
                buttonContainer.addView(changeView, param2);

                //添加撤销收案按钮
                View collectView = inflater.inflate(R.layout.item_case_detail_button, null);
                Button collectBtn = (Button) collectView.findViewById(R.id.button);
                collectBtn.setText("撤销收案");
                collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.case_withdraw), null, null);
                collectBtn.setOnClickListener(v -> withdrawClick(v));
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param3.weight = 1;
                buttonContainer.addView(collectView, param3);

                //添加案件结案按钮
                View closeView = inflater.inflate(R.layout.item_case_detail_button, null);
                Button closeBtn = (Button) closeView.findViewById(R.id.button);
                closeBtn.setText("结案");
                closeBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.case_close), null, null);
                closeBtn.setOnClickListener(v -> closeClick(v));
                LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param4.weight = 1;
                buttonContainer.addView(closeView, param4);
            } else if (caseType == CaseType.CLOSE_ED) {
                //添加撤销结案按钮
                View cancelView = inflater.inflate(R.layout.item_case_detail_button, null);
                // A closed case gets only the cancel-close button.
                Button cancelBtn = (Button) cancelView.findViewById(R.id.button);
                cancelBtn.setText("撤销结案");
                cancelBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.case_withdraw), null, null);
                cancelBtn.setOnClickListener(v -> cancelCloseClick(v));
                LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param5.weight = 1;
                buttonContainer.addView(cancelView, param5);
            }
        }
        buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * These wrappers forward to the public *Action methods, which take a View and can also be
     * bound elsewhere.
     */
    private void documentClick(View view) {
        this.documentAction(view);
    }

    private void changeClick(View view) {
        this.changeAction(view);
    }

    private void withdrawClick(View view) {
        this.withdrawAction(view);
    }

    private void closeClick(View view) {
        this.closeAction(view);
    }

    private void cancelCloseClick(View view) {
        this.cancelCloseAction(view);
    }

    /**
     * The progress HUD shown here is dismissed in requestSuccess or requestFail. This activity is
     * the listener for the reply.
     */
    private void loadDetail() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseDetail(caseVo.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail);
        // The "case" extra is required, since getId and getCaseStatus are called on it without a
        // check.
        caseVo = (CaseVo) getIntent().getSerializableExtra("case");
        row = getIntent().getIntExtra("row", -1);
        menuType = getIntent().getIntExtra("menuType", 0);
        setTitleText(null, "案件详情");
        showBackButton(null);

        // A null status becomes 0 until the server reply gives the real value.
        caseStatus = caseVo.getCaseStatus() != null ? caseVo.getCaseStatus() : 0;

        infoNoView = findViewById(R.id.infoNoView);
        buttonContainer = findViewById(R.id.buttonscontain);

        infoNoView.setText(caseVo.getInfoNo() == null ? "" : caseVo.getInfoNo());
        templateListView = (LinearListView) findViewById(R.id.listView);

        // The buttons are not built here. setupButtons runs only after the detail reply arrives.
        loadDetail();
    }

    @Override
    public void requestFail(BaseRequest request, String errorMsg, int responseCode) {
        // This one handler serves both the detail and the change-level requests, so either failure
        // shows the message and hides the HUD.
        ToastUtils.showToast(this, errorMsg);
        LXProgressHUD.dismiss();
    }

    private boolean changing = false;

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // This activity listens to two request types, so the branch is chosen by requestType.
        if (request.requestType == RequestType.Request_Case_Detail) {
            try {
                LogUtil.log(response);
                JSONObject resultObject = new JSONObject(response);
                caseTemplate = resultObject.optJSONArray("caseTemplate");
                // The server status replaces the one from the intent before setupButtons reads it.
                // If the key is missing, optInt yields 0.
                caseStatus = resultObject.optInt("caseStatusId");

                CaseSectionAdapter sectionAdapter = new CaseSectionAdapter(this, caseTemplate);
                templateListView.setAdapter(sectionAdapter);
                setupButtons();
            } catch (Exception e) {
                // A parse failure leaves the list and buttons unchanged. The HUD is still
                // dismissed after the branches.
                e.printStackTrace();
            }
        } else if (request.requestType == RequestType.Request_Case_ChangeLevelInfo) {
            // Reply to changeAction. The next screen depends on whether the case has trial levels.
            this.changing = false;
            try {
                JSONObject object = new JSONObject(response);
                String levelStr = object.optString("levels");
                // With hasLevel equal to 1, the level list is parsed into LevelParam objects and
                // opened in the level picker, along with the current writerLevel selection.
                // Otherwise the raw levels string goes straight to the submit screen.
                if (object.optInt("hasLevel") == 1) {
                    String selectedLevels = object.optString("writerLevel");
                    Intent alterCaseIntent = new Intent(this, CaseCheckInTrialLevelActivity.class);
                    alterCaseIntent.putExtra("case", caseVo);
                    alterCaseIntent.putExtra("trialLevels", (ArrayList) GsonUtil.fromJson(levelStr, new TypeToken<ArrayList<CaseCheckInTypeVo.LevelParam>>() {
                    }.getType()));
                    alterCaseIntent.putExtra("selectedLevels", selectedLevels);
                    alterCaseIntent.putExtra("caseSubmitType", CaseSubmitType.SubmitChange);
                    startActivityForResult(alterCaseIntent, requestCode);
                } else {
                    Intent intent = new Intent(this, CaseCheckInSubmitActivity.class);
                    // The ids are passed as strings by concatenating them with an empty string.
                    intent.putExtra("caseId", "" + caseVo.getId());
                    intent.putExtra("caseTypeId", "" + caseVo.getCategoryId());
                    intent.putExtra("levelParam", levelStr);
                    intent.putExtra("caseSubmitType", CaseSubmitType.SubmitChange);
                    startActivityForResult(intent, requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every request type, so both branches end with the HUD hidden.
        LXProgressHUD.dismiss();
    }

    //单元格适配器
    private class CaseSectionAdapter extends BaseAdapter {
        /**
         * One builder is shared by all sections to turn each form entry into a view.
         */
        private TemplateFormBuilder parser;
        private Context context;
        private JSONArray sections;

        public CaseSectionAdapter(Context context, JSONArray sections) {
            this.parser = TemplateFormBuilder.instance(CaseDetailActivity.this);
            this.context = context;
            this.sections = sections;
        }

        @Override
        public int getCount() {
            // optJSONArray gives null when the reply has no caseTemplate. That case shows an empty
            // list instead of throwing.
            if (sections == null) {
                return 0;
            }
            return sections.length();
        }

        @Override
        public Object getItem(int position) {
            // Views are built from the sections array directly, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each section becomes a titled block holding one view per entry in its sectionVos.
            if (position < sections.length()) {
                JSONObject sectionObj = sections.optJSONObject(position);
                sectionObj.optString("type");
                LayoutInflater inflater = LayoutInflater.from(context);
                // A fresh view is inflated every time rather than reusing convertView, so built
                // cells are never appended to an old section's layout.
                convertView = inflater.inflate(R.layout.item_case_detail_section, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.sectionname);
                textView.setText(sectionObj.optString("name"));

                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.sectionlayout);
                JSONArray formArray = sectionObj.optJSONArray("sectionVos");
                for (int i = 0; i < formArray.length(); i++) {
                    JSONObject formData = formArray.optJSONObject(i);
                    try {
                        // A null view from the builder is skipped. An exception drops only that
                        // one cell, and the loop goes on with the rest.
                        View cellView = this.parser.createCell(formData);
                        if (cellView != null) {
                            layout.addView(cellView, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Needs no status check. It passes the case id and its info number as caseCode.
     */
    public void documentAction(View view) {
        Intent intent = new Intent(this, CaseDocumentActivity.class);
        intent.putExtra("caseId", caseVo.getId());
        intent.putExtra("caseCode", caseVo.getInfoNo());
        startActivity(intent);
    }


    /**
     * This check pattern repeats in the next three actions. When the resolved CaseType forbids the
     * action, a toast shows the status text and nothing is opened. A null CaseType lets the action
     * proceed.
     */
    public void withdrawAction(View view) {
        CaseType caseType = (CaseType) EnumResolver.resolve(CaseType.class, "getType", caseStatus);
        if (caseType != null && !caseType.canWithDraw()) {
            ToastUtils.showToast(this, "案件" + caseType.getStatus());
            return;
        }
        Intent intent = new Intent(this, ApplyCaseWithdrawActivity.class);
        intent.putExtra("case", caseVo);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens no screen itself. It requests level info, and requestSuccess starts the picker or the
     * submit screen from that reply.
     */
    public void changeAction(View view) {
        CaseType caseType = (CaseType) EnumResolver.resolve(CaseType.class, "getType", caseStatus);
        if (caseType != null && !caseType.canChange()) {
            ToastUtils.showToast(this, "案件" + caseType.getStatus());
            return;
        }

        LXProgressHUD.show(getSupportFragmentManager());
        this.changing = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadCaseChangeLevel(caseVo.getId());
    }

    /**
     * Same status check, then opens the close application with the case.
     */
    public void closeAction(View view) {
        CaseType caseType = (CaseType) EnumResolver.resolve(CaseType.class, "getType", caseStatus);
        if (caseType != null && !caseType.canClose()) {
            ToastUtils.showToast(this, "案件" + caseType.getStatus());
            return;
        }
        Intent intent = new Intent(this, ApplyCaseCloseActivity.class);
        intent.putExtra("case", caseVo);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same status check, then opens the cancel-close application with the case.
     */
    public void cancelCloseAction(View view) {
        CaseType caseType = (CaseType) EnumResolver.resolve(CaseType.class, "getType", caseStatus);
        if (caseType != null && !caseType.canCancelClose()) {
            ToastUtils.showToast(this, "案件" + caseType.getStatus());
            return;
        }
        Intent intent = new Intent(this, ApplyCaseCancelCloseActivity.class);
        intent.putExtra("case", caseVo);
        startActivityForResult(intent, requestCode);
    }

    /**
     * For example, resultCode 9092 sets caseStatus to the CLOSE_ING type. If row is 3, the caller
     * then receives row 3 and CLOSE_ING's info text. The three numbered codes leave this page
     * open, and the result is delivered when it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            CaseType caseType;
            if (resultCode == 9091) {
                caseType = CaseType.WITHDRAW_ING;
                caseStatus = caseType.getType();
                if (row > -1) {
                    Intent intent = new Intent(this, CaseListActivity.class);
                    intent.putExtra("row", row);
                    intent.putExtra("caseStatusName", caseType.getInfo());
                    setResult(Activity.RESULT_OK, intent);
                }
            } else if (resultCode == 9092) {
                caseType = CaseType.CLOSE_ING;
                caseStatus = caseType.getType();
                if (row > -1) {
                    Intent intent = new Intent(this, CaseListActivity.class);
                    intent.putExtra("row", row);
                    intent.putExtra("caseStatusName", caseType.getInfo());
                    setResult(Activity.RESULT_OK, intent);
                }
            } else if (resultCode == 9093) {
                caseType = CaseType.CANCEL_WITHDRAW_CLOSE_ING;
                caseStatus = caseType.getType();
                if (row > -1) {
                    Intent intent = new Intent(this, CaseListActivity.class);
                    intent.putExtra("row", row);
                    intent.putExtra("caseStatusName", caseType.getInfo());
                    setResult(Activity.RESULT_OK, intent);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (row > -1) {
                    Intent intent = new Intent(this, CaseListActivity.class);
                    intent.putExtra("row", row);
                    intent.putExtra("caseStatusName", CaseType.CHANGE_ING.getInfo());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
}

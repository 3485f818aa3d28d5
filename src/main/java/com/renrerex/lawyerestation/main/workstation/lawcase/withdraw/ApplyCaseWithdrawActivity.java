/*
 * Runs the screen where a user applies to withdraw a case: it picks a withdrawal style, a date and
 * an approval flow, then submits them. The row layout comes from a raw JSON config, plus one
 * trailing submit-button row. Style and flow lists load in the background, and every reply comes
 * back through requestSuccess or requestFail, split by request type. Picker callbacks write the
 * shared selected* fields and call notifyDataSetChanged, so getView redraws from that state. Three
 * boolean flags guard against duplicate flow requests and double submits, and let a flow tap made
 * before the data arrives open the picker later.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.withdraw;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.dto.CaseWithdrawFlowVo;
import com.renrerex.lawyerestation.dto.CaseWithdrawStyleVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ImageResourceHelper;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class ApplyCaseWithdrawActivity extends TitleLayoutActivity implements ResponseListener {

    /**
     * Comes from the "case" intent extra; its info number is shown in the header and its id is
     * sent on submit.
     */
    private CaseVo caseVo;
    private LinearListView listView;
    /**
     * Stays null if the raw config cannot be read or parsed.
     */
    private JSONArray cellConfig;
    /**
     * Raw lists whose elements are cast to the style and flow types; each is null until its
     * response arrives.
     */
    private List styleList = null;
    private List flowList = null;
    private CaseWithdrawStyleVo.WithDrawStyle selectedStyle;
    /**
     * Starts as the current moment, so the date row shows a value before the user picks one.
     */
    private Calendar withdrawDate = Calendar.getInstance();
    private CaseWithdrawFlowVo.WithdrawFlow selectedFlow;
    /**
     * Set while a flow request is in flight and cleared by either callback.
     */
    private boolean flowRequesting = false;
    /**
     * Records that the user tapped the flow row before flows loaded, so the flow response should
     * open the picker.
     */
    private boolean pendingFlowPicker = false;
    /**
     * Blocks a second submit until the current one succeeds or fails.
     */
    private boolean submitting = false;

    private void onFlowSelected(MaterialDialog dialog,View view,int which,CharSequence text){
        // which indexes flowList directly, because showFlowPicker builds its item array in the
        // same order.
        CaseWithdrawFlowVo.WithdrawFlow flow = (CaseWithdrawFlowVo.WithdrawFlow) flowList.get(which);
        selectedFlow = flow;
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    private void requestWithdrawFlow()
    {
        // onCreate already starts a flow request, so a tap on the flow row during it returns here
        // and relies on pendingFlowPicker instead.
        if (flowRequesting) return;
        flowRequesting = true;
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadWithdrawFlows();
    }

    private void requestWithdrawStyles()
    {
        // The progress HUD shown here is dismissed at the end of requestSuccess or requestFail.
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadWithdrawStyles();
    }

    private void showDatePicker()
    {
        // The dialog opens on today's date, not on the previously chosen withdrawDate.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // Only year, month and day are replaced; cal keeps the current time of day, so the
                // HH:mm part shows when the date was picked. monthOfYear is zero-based, which
                // matches Calendar.set.
                cal.set(year,monthOfYear,dayOfMonth);
                withdrawDate = cal;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        datePickerDialog.vibrate(false);
        datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.color_main_color));
        datePickerDialog.setTitle("选择撤案日期");
        datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    private void showFlowPicker()
    {
        // Flows have not loaded yet, so no dialog is shown.
        if (flowList == null) return;
        String[] items = new String[flowList.size()];
        int i = 0;
        for (Object revoke : flowList) {
            CaseWithdrawFlowVo.WithdrawFlow flow = (CaseWithdrawFlowVo.WithdrawFlow) revoke;
            items[i] = flow.getModelName();
            i++;
        }
        new MaterialDialog.Builder(this).title("选择审批流程").items(items).itemsCallback((dialog, view, which, text) -> onFlowSelected(dialog, view, which, text)).show();
    }

    private void submitWithdraw() {
        // The checks run in the order style, date, flow, and only the first missing value is
        // reported.
        if (submitting) return;
        if (selectedStyle == null) {
            ToastUtils.showToast(this, "请先选择撤案方式");
            return;
        }
        if (withdrawDate == null) {
            ToastUtils.showToast(this, "请先选择撤案日期");
            return;
        }
        if (selectedFlow == null) {
            ToastUtils.showToast(this, "请先选择撤案流程");
            return;
        }
        // Cleared in requestFail, or in requestSuccess for the submit type, so a failed submit can
        // be retried.
        submitting = true;
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.submitCaseWithdrawal(caseVo.getId(), selectedStyle, withdrawDate.getTimeInMillis(), selectedFlow, "");
    }

    private class CaseWithdrawAdapter extends BaseAdapter
    {
        private Context context;
        private JSONArray cells;
        public CaseWithdrawAdapter(Context context,JSONArray cells)
        {
            this.context = context;
            this.cells = cells;
        }

        private void onStyleClicked(View view)
        {
            CaseWithdrawStyleVo.WithDrawStyle style = (CaseWithdrawStyleVo.WithDrawStyle) view.getTag();
            selectedStyle = style;
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }

        private void onSubmitClicked(View view)
        {
            submitWithdraw();
        }

        // one extra row after the configured cells holds the submit button
        @Override
        public int getCount() {
            // A null config gives no rows at all, not even the submit button.
            return cells == null ? 0 : cells.length()+1;
        }

        @Override
        public Object getItem(int i) {
            // Rows read their data by position from cells, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Positions 0 to length-1 are config rows, and position length is the button. For
            // example, 3 cells give a count of 4, and i=3 inflates the button. Each row is
            // inflated anew and the recycled view is ignored, so style_layout_board starts empty
            // and addView does not stack duplicates.
            if (cells.length() > i) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_case_withdraw_cell, viewGroup, false);
                ImageView icon = view.findViewById(R.id.cell_image_view);
                TextView title = view.findViewById(R.id.cell_title_label);
                TextView desc = view.findViewById(R.id.cell_desc_label);
                LinearLayout layout = view.findViewById(R.id.style_layout_board);

                JSONObject config = cells.optJSONObject(i);

                icon.setImageResource(ImageResourceHelper.instance(context).getMipmapResId(config.optString("icon")));
                title.setText(config.optString("title"));
                desc.setText(config.optString("placeholder"));

                String type = config.optString("type");
                // Style options are drawn only once styleList has loaded; before that the board
                // keeps its layout-defined visibility.
                if (type.equals("cell_style") && styleList != null) {
                    layout.setVisibility(View.VISIBLE);
                    for (int j = 0; j < styleList.size(); j++) {
                        CaseWithdrawStyleVo.WithDrawStyle style = (CaseWithdrawStyleVo.WithDrawStyle) styleList.get(j);
                        View styleCell = LayoutInflater.from(context).inflate(R.layout.layout_case_withdraw_style_cell, null);
                        // The tag carries the style object to onStyleClicked.
                        styleCell.setTag(style);
                        TextView styleTitle = styleCell.findViewById(R.id.case_style_name_label);
                        styleTitle.setText(style.getName());

                        ImageView checkIcon = styleCell.findViewById(R.id.case_style_icon_iv);
                        // Styles are matched by id rather than by reference.
                        if (selectedStyle != null && style.getId() == selectedStyle.getId()) {
                            checkIcon.setImageResource(R.mipmap.check_selected_icon);
                        }
                        else {
                            checkIcon.setImageResource(R.mipmap.check_normal_icon);
                        }
                        styleCell.setOnClickListener(v -> onStyleClicked(v));
                        layout.addView(styleCell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                }
                else if (type.equals("cell_date")) {
                    if (withdrawDate != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        desc.setText(format.format(withdrawDate.getTimeInMillis()));
                    }
                }
                else if (type.equals("cell_flow")) {
                    if (selectedFlow != null) {
                        desc.setText(selectedFlow.getModelName());
                    }
                }
            }
            else {

                view=LayoutInflater.from(context).inflate(R.layout.layout_case_withdraw_button_cell,viewGroup,false);

                View btn=view.findViewById(R.id.submit_btn);
                btn.setOnClickListener(v -> onSubmitClicked(v));
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_apply_case_withdraw);
        setTitleText(null, "申请撤案");
        showBackButton(null);

        // Later lines dereference caseVo, so the extra must be present.
        caseVo = (CaseVo) getIntent().getSerializableExtra("case");

        try {
            // On any read or parse error the trace is printed and cellConfig stays null.
            String jsonString = DensityUtil.readRawText(this, R.raw.case_withdraw_cell_data);
            cellConfig = new JSONArray(jsonString);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        TextView caseNo = findViewById(R.id.case_number_label);
        caseNo.setText(caseVo.getInfoNo());

        listView =  findViewById(R.id.case_list_view);
        CaseWithdrawAdapter adapter = new CaseWithdrawAdapter(this, cellConfig);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // Taps on the trailing submit row fall outside the config and are handled by its
                // button listener instead.
                if (cellConfig.length() > position) {
                    JSONObject config = cellConfig.optJSONObject(position);
                    int tag = config.optInt("id");
                    // The config's id field picks the action: 20 opens the date picker and 30 the
                    // flow picker; any other row does nothing here, and styles are chosen through
                    // their own sub-cells.
                    if (tag == 20) {
                        showDatePicker();
                    }
                    else if (tag == 30)
                    {
                        if (flowList == null) {
                            // If the flow request from onCreate is still running,
                            // requestWithdrawFlow returns early and the pending flag makes that
                            // response open the picker.
                            LXProgressHUD.show(getSupportFragmentManager());
                            pendingFlowPicker = true;
                            requestWithdrawFlow();
                        }
                        else {
                            showFlowPicker();
                        }
                    }
                }
            }
        });

        // Both requests start together; only the style request shows the HUD up front.
        requestWithdrawStyles();
        requestWithdrawFlow();
    }

    @Override
    public void requestFail(BaseRequest request, String errorMsg, int errorCode) {
        // Both flow flags are reset so the next tap on the flow row issues a fresh request.
        if (request.requestType == RequestType.Request_Case_Withdraw_Flow) {
            flowRequesting = false;
            pendingFlowPicker = false;
        }
        else if (request.requestType == RequestType.Request_Case_Withdraw_Submit) {
            submitting = false;
        }
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Redrawing lets the style row fill its board with the loaded options.
        if (request.requestType == RequestType.Request_Case_Withdraw_Style) {
            CaseWithdrawStyleVo vo = GsonUtil.fromJson(response, CaseWithdrawStyleVo.class);
            styleList = vo.getStyleList();
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
        else if (request.requestType == RequestType.Request_Case_Withdraw_Flow) {
            CaseWithdrawFlowVo vo = GsonUtil.fromJson(response, CaseWithdrawFlowVo.class);
            flowList = vo.getRevokeList();
            // The picker opens only if the user asked for it while the request was running;
            // otherwise flows are just cached.
            if (pendingFlowPicker) {
                showFlowPicker();
            }
            pendingFlowPicker = false;
            flowRequesting = false;
        }
        else if (request.requestType == RequestType.Request_Case_Withdraw_Submit) {
            ToastUtils.showToast(this, "提交成功");
            submitting = false;
            // The result is set before finish so the launching screen receives it.
            setResult(9091);
            finish();
        }
        // Runs for every response type, including a flow reply for which no HUD was shown.
        LXProgressHUD.dismiss();
    }
}

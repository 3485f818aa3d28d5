/*
 * Shows a fee calculator built from a server template. onCreate reads the type and title from the
 * intent and requests the template. The success callback turns the returned JSON array into form
 * rows with a single calculate action. That action sends the form values for evaluation and shows
 * the returned text in a dialog. This activity listens to both requests and tells them apart by
 * request type.
 */
package com.renrerex.lawyerestation.main.usercenter.calc;

import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateActivity;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class CalcActivity extends LSBJTemplateActivity implements ResponseListener{

    private int calcType = 1;
    /**
     * Blocks a second calculation while one is pending; it is set in submitAction and cleared when
     * the result request succeeds or fails.
     */
    private boolean requesting = false;

    protected void initViews() {
        // Assigns the inherited listView from this activity's layout, so this must run after
        // setContentView.
        listView= (LinearListView) this.findViewById(R.id.fragment_list_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);

        calcType = this.getIntent().getIntExtra("type",1);
        String title = this.getIntent().getStringExtra("title");

        this.setTitleText(null,title);
        this.showBackButton(null);

        initViews();

        requestCalcTemplate();
    }

    private void requestCalcTemplate(){
        LXProgressHUD.show(getSupportFragmentManager());

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);

        api.loadCalcTemplate(calcType);
    }

    @Override
    public void requestFail(BaseRequest request, String failedMessage, int code) {
        // A failed template load leaves the flag alone, because only the result request sets it.
        if (request.requestType == RequestType.Request_Calc_Result){
            requesting = false;
        }
        ToastUtils.showToast(this, failedMessage);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String result) {
        RequestType requestType = request.requestType;
        if (requestType == RequestType.Request_Calc_Template){
            try{
                ArrayList<ActionItem> actions = new ArrayList<>();
                // The only action is the calculate button, which calls submitAction with no view.
                ActionItem item = new ActionItem(this.getString(R.string.lblCalc),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalcActivity.this.submitAction(null);
                    }
                });
                actions.add(item);

                JSONArray templateItems = new JSONArray(result);
                this.setData(templateItems,actions);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The overlay is dismissed even when the template parsing throws, so it does not stay
            // on screen.
            LXProgressHUD.dismiss();
        }
        else if (requestType == RequestType.Request_Calc_Result){
            requesting = false;

            String content = result;
            // A fixed disclaimer is appended to the server's text before it is shown.
            content += "\n\n(预估结果仅供参考，实际费用以实际情况为准)";

           new MaterialDialog.Builder(this)
                    .title("计算结果")
                    .content(content)
                    .cancelable(true)
                    .positiveText("关闭")
                    .show();

            LXProgressHUD.dismiss();
        }
    }

    public void submitAction(View view){
        if (requesting)
            return ;

        HashMap<String,Object> values = this.getValues();
        // When getValues returns null, the submit stops before the flag or the overlay is set.
        if (values == null)
            return;

        requesting = true;

        LXProgressHUD.show(getSupportFragmentManager());

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);

        api.calculateEvaluation(values);
    }
}

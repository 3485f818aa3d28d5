/*
 * Screen for creating a message. On create it asks LawyerApi for the template sections. When they
 * arrive, it shows each section's TemplateFormBuilder cells in a LinearListView, with a submit
 * footer at the end. Submit gathers the values of every section and sends them with saveMessage;
 * on success it sets RESULT_OK and finishes, so the caller can reload. Both requests report to
 * this activity's callbacks, which tell them apart by requestType, and the progress HUD shown
 * before each request is dismissed in both callbacks.
 */
package com.renrerex.lawyerestation.main.messagecenter.add;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.LogUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class MessageAddActivity extends TitleLayoutActivity implements ResponseListener {

    private LinearListView listView;
    /**
     * Is true from the moment a save is sent until its callback, so repeated taps cannot send a
     * second save.
     */
    private boolean submitting = false;

    /**
     * Taken from the "msgTemplate" key; stays null until the template response is parsed, and
     * while it is null saving does nothing.
     */
    private JSONArray templates;

    private void requestTemplates() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.addMessageTemplate();
    }

    private void saveMessage() {
        if (this.submitting) {
            return;
        }
        if (this.templates == null) {
            return;
        }
        TemplateFormBuilder parser = TemplateFormBuilder.instance(this);
        Map<String, Object> params = new HashMap<>();
        for (int idx = 0; idx < this.templates.length(); idx++) {
            JSONObject section = this.templates.optJSONObject(idx);
            Map<String, String> sectionParam = parser.collectValues(section);
            LogUtil.log(sectionParam);
            // If collectValues returns null for any section, the save stops without sending
            // anything; submitting is still false, so the user can try again.
            if (sectionParam == null) {
                return;
            }
            // Sections are merged into one map, so a key repeated in a later section overwrites
            // the earlier value.
            params.putAll(sectionParam);
        }
        // Set only after every section has been collected, so a stopped collection never blocks
        // later taps.
        this.submitting = true;
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.saveMessage(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_add);
        setTitleText(null, "新增提醒");
        showBackButton(null);
        this.listView = findViewById(R.id.listView);
        requestTemplates();
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // Only a failed save clears the flag; a failed template request leaves templates null, so
        // the form stays empty.
        if (request.requestType == RequestType.Request_Save_Message) {
            this.submitting = false;
        }
        ToastUtils.showToast(MessageAddActivity.this, message);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        if (request.requestType == RequestType.Request_Add_Message_Template) {
            try {
                LogUtil.log(response);
                JSONObject result = new JSONObject(response);
                this.templates = result.optJSONArray("msgTemplate");
                TemplateAdapter adapter = new TemplateAdapter(this, this.templates);
                this.listView.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (request.requestType == RequestType.Request_Save_Message) {
            ToastUtils.showToast(MessageAddActivity.this, "提交成功");
            this.submitting = false;
            // MessageCenterActivity reacts to RESULT_OK by reloading its current tab.
            this.setResult(RESULT_OK);
            finish();
        }
        // Runs for both request types, closing the HUD shown before either one.
        LXProgressHUD.dismiss();
    }

    private class TemplateAdapter extends BaseAdapter {

        private TemplateFormBuilder templateParser;
        private Context context;
        private JSONArray sections;

        public TemplateAdapter(Context context, JSONArray templates) {
            this.templateParser = TemplateFormBuilder.instance(MessageAddActivity.this);
            this.context = context;
            this.sections = templates;
        }

        @Override
        public int getCount() {
            if (this.sections == null) {
                return 0;
            }
            // The extra row is the submit footer; with null sections the list has no rows and no
            // footer.
            return this.sections.length() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new view and builds its cells
            // again.
            View view = null;
            if (position < this.sections.length()) {
                JSONObject section = this.sections.optJSONObject(position);
                section.optString("type");
                view = LayoutInflater.from(this.context).inflate(R.layout.item_create_template_section, parent, false);
                TextView titleView = view.findViewById(R.id.titleView);
                titleView.setText(section.optString("name"));
                LinearLayout container = view.findViewById(R.id.container);
                JSONArray cellArr = section.optJSONArray("sectionVos");
                // Each cell comes from createCell; a null cell is skipped, and a cell that throws
                // is printed and skipped, so the rest of the section still shows.
                for (int idx = 0; idx < cellArr.length(); idx++) {
                    JSONObject cell = cellArr.optJSONObject(idx);
                    try {
                        View cellView = this.templateParser.createCell(cell);
                        if (cellView == null) {
                            continue;
                        }
                        container.addView(cellView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // The last position, one past the final section, is the footer with the confirm
                // button.
                view = LayoutInflater.from(this.context).inflate(R.layout.item_custom_table_footer, parent, false);
                Button submitButton = view.findViewById(R.id.addButton);
                submitButton.setText(getString(R.string.confirm_button_title));
                submitButton.setOnClickListener(v -> {
                    onSaveClick(v);
                });
            }
            return view;
        }

        private void onSaveClick(View v) {
            saveMessage();
        }
    }
}

/*
 * Shows a record as it was before a change, for the id in the oldCaseId extra. onCreate reads the
 * id and calls loadOldCaseReview, and requestSuccess parses the reply as a JSON array of sections.
 * OldCaseAdapter then builds each section's field views with TemplateFormBuilder. The progress
 * overlay is dismissed on every reply and on failure.
 */
package com.renrerex.lawyerestation.main.workstation.review.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class ReviewOldCaseDetailActivity extends TitleLayoutActivity implements ResponseListener
{
    private Long oldCaseId;
    private LinearListView listView;
    private JSONArray oldCases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_old_case_detail_activity);
        // Falls back to 0 when the extra is missing, and that 0 is still sent to the server.
        oldCaseId=getIntent().getLongExtra("oldCaseId",0L);
        setTitleText(null, "变更前");
        showBackButton(null);
        listView=(LinearListView)findViewById(R.id.review_fields_listview);
        loadOldCaseDetail();
    }

    private void loadOldCaseDetail() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api=new LawyerApi(this);
        api.setListener(this);
        api.loadOldCaseReview(oldCaseId);
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String msg, int status) {
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String response) {
        // Replies of any other request type are ignored but still dismiss the overlay below.
        if (baseRequest.requestType== RequestType.Request_Review_Old_Case_Detail) {
            try {
                oldCases=new JSONArray(response);
                OldCaseAdapter adapter=new OldCaseAdapter(this,oldCases);
                listView.setAdapter(adapter);
            }
            catch (Exception ex)
            {
                // A reply that is not a JSON array leaves the list empty.
                ex.printStackTrace();
            }
        }
        LXProgressHUD.dismiss();
    }

    private class OldCaseAdapter extends BaseAdapter
    {
        private TemplateFormBuilder templateParser= TemplateFormBuilder.instance(ReviewOldCaseDetailActivity.this);
        private Context context;
        private JSONArray sections;
        public OldCaseAdapter(Context context,JSONArray sections)
        {
            this.context=context;
            this.sections=sections;
        }

        @Override
        public int getCount() {
            // One row per section; no data gives an empty list.
            if (sections==null)
                return 0;
            return sections.length();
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
            View v=convertView;
            if (position<sections.length()) {
                JSONObject section = sections.optJSONObject(position);
                String sectionType = section.optString("type");
                // A fresh cell is inflated on every call, replacing the convertView assigned
                // above.
                v = LayoutInflater.from(context).inflate(R.layout.template_section_cell, parent, false);
                TextView sectionName = v.findViewById(R.id.template_section_cell_name);
                sectionName.setText(section.optString("name"));
                LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.template_section_field_layout);
                // Each section must carry a sectionVos array; a field that fails to build is
                // printed and skipped, and the other fields still show.
                JSONArray fields = section.optJSONArray("sectionVos");
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    try {
                        View itemView=templateParser.createCell(field);
                        if (itemView!=null)
                            fieldLayout.addView(itemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            return v;
        }
    }
}

/*
 * Shows the full content of one message, either an announcement or a court notice handed over as
 * an intent extra. onCreate reads whichever extra is present to get the message type and id.
 * requestDetail then asks LawyerApi for the detail, with this activity as the listener.
 * requestSuccess parses the response into a JSONArray of cells, which the inner adapter renders
 * into a LinearListView. When the response has a redirect object, it also adds a title-bar action
 * that routes that object's scheme through DeepLinkRouter. The progress HUD shown by requestDetail
 * is dismissed in both callbacks.
 */
package com.renrerex.lawyerestation.main.messagecenter.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.LogUtil;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.MessageAnnounceVo;
import com.renrerex.lawyerestation.dto.MessageCourtVo;
import com.renrerex.lawyerestation.enums.MessageType;
import com.renrerex.lawyerestation.logic.templateparser.TemplateFormBuilder;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shared.DeepLinkRouter;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class MessageDetailActivity extends TitleLayoutActivity implements ResponseListener
{

    /**
     * Set from the "announce" extra; afterwards only its id is read.
     */
    private MessageAnnounceVo  announceVo;
    private MessageCourtVo     courtVo;

    /**
     * Together with messageId, this picks which detail loadMessageDetail fetches; both stay null
     * if the intent carries neither extra.
     */
    private MessageType        messageType;
    private Long     messageId;
    private LinearListView     listView;
    /**
     * Raw "messageView" array from the last detail response; it is null when the key is absent,
     * which the adapter treats as zero rows.
     */
    private JSONArray          messageViews;

    /**
     * Called once from onCreate after messageType and messageId are set; the answer arrives in
     * requestSuccess or requestFail.
     */
    private void requestDetail()
    {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadMessageDetail(messageType, messageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setTitleText(null, "详情");
        showBackButton(null);
        Serializable serializable = getIntent().getSerializableExtra("announce");
        if (serializable != null) {
            announceVo = (MessageAnnounceVo) serializable;
            messageType = MessageType.NOTICEMESSAGE;
            messageId = announceVo.getId();
        }
        // Read after the announce extra, so if an intent carries both, the court message decides
        // the type and id.
        serializable = getIntent().getSerializableExtra("court");
        if (serializable != null) {
            courtVo = (MessageCourtVo) serializable;
            messageType = MessageType.COURTMESSAGE;
            messageId = courtVo.getId();
        }

        listView = (LinearListView) findViewById(R.id.lv_message_detail);
        requestDetail();
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code)
    {
        // The server's message is shown as a toast and no retry is made, so the list keeps no
        // adapter.
        ToastUtils.showToast(this,message);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response)
    {
        // Responses of other request types skip parsing and only reach the dismiss call below.
        if (request.requestType == RequestType.Request_Message_Detail) {
            try {
                LogUtil.log(response);
                JSONObject object = new JSONObject(response);
                messageViews = object.optJSONArray("messageView");
                MessageDetailAdapter adapter = new MessageDetailAdapter(this, messageViews);
                listView.setAdapter(adapter);

                final JSONObject redirect = object.optJSONObject("redirect");
                // Without a redirect object no title-bar action is added.
                if (redirect != null) {
                    showRightText(null,redirect.optString("title"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            try {
                                String url = redirect.optString("scheme");
                                DeepLinkRouter deepLinkRouter = new DeepLinkRouter(MessageDetailActivity.this);
                                deepLinkRouter.route(url);
                            } catch (Exception e) {
                                // Routing errors are only printed, so a scheme the router cannot
                                // handle leaves the user on this screen.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Outside the try so the HUD closes even when parsing throws.
        LXProgressHUD.dismiss();
    }

    /**
     * Each array entry becomes one cell: a name label above a column of section views that
     * TemplateFormBuilder builds from the entry's "sectionVos".
     */
    private class MessageDetailAdapter extends BaseAdapter
    {

        private JSONArray          items;
        private Context            context;
        /**
         * Built from the outer activity, not from the context passed to the constructor.
         */
        private TemplateFormBuilder templateParser = TemplateFormBuilder.instance(MessageDetailActivity.this);

        public MessageDetailAdapter(Context context, JSONArray items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.length();
        }

        @Override
        public Object getItem(int position)
        {
            // No item object is exposed; rows are read straight from the JSON array.
            return null;
        }

        @Override
        public long getItemId(int id)
        {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // For a position past the array, convertView is returned unchanged.
            if (position < items.length()) {
                JSONObject jsonObject = items.optJSONObject(position);
                String type = jsonObject.optString("type");
                LayoutInflater inflater = LayoutInflater.from(context);
                // A fresh cell is inflated every time instead of reusing convertView, because
                // sections are appended to row_content below and a recycled view would still hold
                // the previous row's sections.
                view = inflater.inflate(R.layout.layout_message_cell, parent, false);
                TextView nameTv = (TextView) view.findViewById(R.id.label_item_message_cell);
                nameTv.setText(jsonObject.optString("name"));
                LinearLayout content = (LinearLayout) view.findViewById(R.id.row_content);
                JSONArray sections = jsonObject.optJSONArray("sectionVos");
                for (int i = 0; i < sections.length(); i++) {
                    JSONObject object = sections.optJSONObject(i);
                    try {
                        // createCell may return null, and that section is then skipped; exceptions
                        // are caught per section, so the remaining sections are still added.
                        View sectionView = templateParser.createCell(object);
                        if (sectionView != null) {
                            content.addView(sectionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return view;
        }
    }
}

/*
 * Shows one consultation as a chat screen where the lawyer reads a user's messages page by page
 * and replies with text or images. Pages are fetched through LawyerApi, reversed to oldest-first
 * and prepended to the shared messages list, which ConsultMessageAdapter renders directly;
 * scrolling to the top requests the next older page. Replies are posted against lastMessageId and
 * echoed into the list at once, and the echo is removed again if the request fails. While resumed,
 * the activity is registered with PushMessageReceiver2 so a push for this consultation triggers a
 * reload. The lawyer can also tag the oldest user message as not a legal question, which ends
 * input.
 */
package com.renrerex.lawyerestation.main.workstation.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ConsultMessageVo;
import com.renrerex.lawyerestation.dto.ConsultVo;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.receiver.PushMessageReceiver2;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.BitmapUtils;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.FileSelectGuideDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.PreviewPhotoDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import com.renrerex.lawyerestation.util.ViewFinder;
import com.renrerex.lawyerestation.util.LogUtil;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;


/**
 * Serves as the ResponseListener for the message list, reply and tag requests and dispatches on
 * request.requestType; the image upload uses its own listener. Paging state such as current_page,
 * page_size, total_count, total_page, isLoading and empty is inherited.
 */
public class ConsultIMActivity extends PullRequestMoreActivity implements ResponseListener, ConsultListener {
    private ListView listView;
    private ConsultVo consult;
    /**
     * The adapter receives this same list instance in onCreate, so each add, remove or clear here
     * followed by notifyDataSetChanged is what the list view shows; index 0 holds the oldest
     * loaded message and the last index the newest.
     */
    private List messages = new ArrayList();
    private EditText inputEdit;
    /**
     * Only used as the running anchor time while showTime flags are recomputed in requestSuccess;
     * zero means no anchor yet.
     */
    private long lastMessageTime = 0;
    /**
     * Every reply is posted against this message id; 0 means no user message has been found yet,
     * in which case both send methods fall back to an index in messages or refuse to send.
     */
    private int lastMessageId = 0;  // 存储用户最新一条消息的id
    /**
     * Set before a reply request and cleared on its success or failure, so a send while one is in
     * flight is ignored and the input text is left in place.
     */
    private boolean replying = false;   // 是否正在发送回复
    /**
     * When true the bottom input bar is hidden and the adapter stops offering the mark-invalid
     * button; it comes from the intent extra or is set after a successful tag.
     */
    private boolean inputForbidden = false; // 输入是否禁用
    private FileSelectGuideDialog fileSelectDialog;

    protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem,
                              int visibleItemCount, int totalItemCount) {

            // Loads an older page once the top row is visible and fewer messages have been
            // requested than exist; e.g. page_size 20, current_page 2 and total_count 45 give 40 <
            // 45, so a third page is fetched. The isLoading check keeps repeated scroll callbacks
            // from stacking requests.
            if (firstVisibleItem == 0 && totalItemCount > 0) {
                long size = current_page * page_size;
                if (size < total_count && !isLoading) {
                    // 第一条可见
                    loadMoreData();
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a finger-driven scroll hides the keyboard; getCurrentFocus can return null, and
            // the resulting exception is caught and printed.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (inputEdit.isFocused()) {
                    // 滑动的时候隐藏输入法
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };


    @Override
    public void loadMoreData() {
        loadMessages();
    }

    @Override
    public void reloadData() {
        // The inherited resetPage is called before fetching; requestSuccess clears messages when
        // the incremented current_page is 1.
        lastMessageTime = 0;
        resetPage();
        loadMessages();
    }
    
    private void loadMessages() {
        // In-flight guard: isLoading is set here and cleared only in the list branches of
        // requestSuccess and requestFail.
        if (isLoading) {
            return;
        }

        isLoading = true;
        // The progress overlay appears only while nothing is shown yet and total_page is still -1;
        // loading into a non-empty list happens without it.
        if (messages.isEmpty() && total_page == -1) {
            LXProgressHUD.show(getSupportFragmentManager());
        }
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        // Asks for the page after the last one received; current_page is only advanced in
        // requestSuccess, so a failed request repeats the same page next time.
        api.loadConsultMessages(consult.getId(), current_page + 1, page_size);
    }

    /**
     * Takes a View so it can act as a click handler; the editor action listener in onCreate calls
     * it too.
     */
    public void sendMessageAction(View sender) {
        final String content = inputEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u53d1\u9001\u5185\u5bb9");
            return;
        }

        int messageId = lastMessageId;  // 最新一条用户消息id
        // Fallback when no user message id is known: with page_size 20 and 45 loaded messages it
        // picks index 45 / 20 * 20 - 1 = 39. Fewer than page_size messages leave messageId at 0
        // and the send is refused.
        if (messageId == 0 && messages.size() >= page_size) {
            // 如果用户最新一条消息不在当前页
            messageId = ((ConsultMessageVo)messages.get(messages.size() / page_size * page_size - 1)).getMessageId();
        }
        if (messageId == 0) {
            ToastUtils.showToast(this, "\u62b1\u6b49\uff0c\u6682\u65e0\u6cd5\u53d1\u9001");
            return;
        }

        // The request goes out first and the local echo follows, so the list shows the reply
        // before the server answers.
        if (!replying) {
            replying = true;
            inputEdit.setText("");
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.replyConsult(messageId, content, 1);

            // 操作额外
            try {

                // If parsing the previous message's createTime throws, the catch skips the echo;
                // the request above has already been sent.
                ConsultMessageVo msg = new ConsultMessageVo();
                msg.setCommenterRole("lawyer");
                msg.setMessageContent(content);
                msg.setType(1);
                Date d = new Date();
                // Same pattern requestSuccess parses, so echoed and loaded messages compare alike.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setCreateTime(df.format(d));
                if (messages.size() > 0) {
                    long lastTime = df.parse(((ConsultMessageVo)messages.get(messages.size() - 1)).getCreateTime()).getTime();
                    // 5 * 60 * 1000 = 300,000 ms; e.g. a last message at 10:00:00 and a send at
                    // 10:06:00 differ by 360,000 ms, so the new row shows its time.
                    if (d.getTime() - lastTime > 5 * 60 * 1000) {
                        msg.setShowTime(true);
                    } else {
                        msg.setShowTime(false);
                    }

                } else {
                    msg.setShowTime(true);
                }
                messages.add(msg);

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                // The echo is the newest message, so it is appended at the end and the list jumps
                // to it.
                int position = listView.getAdapter().getCount() - 1;
                listView.setSelection(position);
            } catch (Exception ignore) {
            }

        }
    }

    /**
     * Same flow as sendMessageAction with type 2 and an image URL as content; it is called from
     * the upload success callback, so it neither checks for empty content nor touches the input
     * field.
     */
    public void sendImageMessage(String content) {

        int messageId = lastMessageId;  // 最新一条用户消息id
        if (messageId == 0 && messages.size() >= page_size) {
            // 如果用户最新一条消息不在当前页
            messageId = ((ConsultMessageVo)messages.get(messages.size() / page_size * page_size - 1)).getMessageId();
        }
        if (messageId == 0) {
            ToastUtils.showToast(this, "\u62b1\u6b49\uff0c\u6682\u65e0\u6cd5\u53d1\u9001");
            return;
        }

        if (!replying) {
            replying = true;
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.replyConsult(messageId, content, 2);

            // 操作额外
            try {

                ConsultMessageVo msg = new ConsultMessageVo();
                msg.setCommenterRole("lawyer");
                msg.setMessageContent(content);
                msg.setType(2); // 2发送的图片
                Date d = new Date();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setCreateTime(df.format(d));
                if (messages.size() > 0) {
                    long lastTime = df.parse(((ConsultMessageVo)messages.get(messages.size() - 1)).getCreateTime()).getTime();
                    if (d.getTime() - lastTime > 5 * 60 * 1000) {
                        msg.setShowTime(true);
                    } else {
                        msg.setShowTime(false);
                    }

                } else {
                    msg.setShowTime(true);
                }
                messages.add(msg);

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                int position = listView.getAdapter().getCount() - 1;
                listView.setSelection(position);
            } catch (Exception ignore) {
            }

        }
    }

    @Override
    public void handleUri(Uri uri) {
        // A missing or non-numeric id makes Integer.valueOf throw; only a push for the
        // consultation that is open reloads, and that refetches from the newest page.
        if (consult.getId() == Integer.valueOf(uri.getQueryParameter("id")).intValue()) {
            // 当前会话收到新消息
            reloadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            // These codes are the ones pickImageAction passes to FileSelectGuideDialog.
            if (requestCode == 3001 || requestCode == 3002) {
                ArrayList<Photo> resultPaths = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPaths == null || resultPaths.size() == 0) {
                    return;
                }
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                try {
                    LXProgressHUD.show(getSupportFragmentManager());
                    // Only the first selected photo is sent.
                    final Photo p = resultPaths.get(0);
                    LawyerApi api = new LawyerApi(this);
                    // A separate listener keeps the upload response out of the requestType
                    // dispatch in requestSuccess; both of its callbacks dismiss the overlay shown
                    // above.
                    api.setListener(new ResponseListener() {
                        @Override
                        public void requestFail(BaseRequest request, String error, int code) {
                            ToastUtils.showToast(ConsultIMActivity.this, error);
                            LXProgressHUD.dismiss();
                        }

                        @Override
                        public void requestSuccess(BaseRequest request, String data) {
                            LogUtil.log(data);
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String domain = jsonObject.optString("domain");
                                String url = jsonObject.optString("url");

                                // The two response fields are joined as-is to form the content of
                                // the image message.
                                String imageUrl = domain + url;
                                ConsultIMActivity.this.sendImageMessage(imageUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LXProgressHUD.dismiss();
                        }
                    });
                    Bitmap b = BitmapUtils.decodeScaledBitmap(p.path);
                    // 对图片大小进行控制 20m
                    long size = BitmapUtils.getAllocatedBytes(b);
                    // The limit applies to the decoded bitmap's pixel memory, not the file size:
                    // 20 * 1024 * 1024 = 20,971,520 bytes. A rejected bitmap is recycled and the
                    // overlay dismissed before returning.
                    if (size > 20 * 1024 * 1024) {
                        b.recycle();
                        LXProgressHUD.dismiss();
                        ToastUtils.showToast(this, "\u60a8\u53d1\u9001\u7684\u7167\u7247\u8fc7\u5927,\u8bf7\u538b\u7f29\u540e\u91cd\u65b0\u53d1\u9001");
                        return;
                    }
                    api.setData(p.path);
                    // The bytes from BitmapUtils.toPngBytes are uploaded with the extension taken
                    // from the original path, and the bitmap is recycled once those bytes exist.
                    api.uploadFile(BitmapUtils.toPngBytes(b), FileUtils.getExtensionFromUrl(p.path));
                    b.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);

        // The title falls back from getRealName to getRealname and then to a label built from
        // getWechatNumber.
        consult = (ConsultVo) getIntent().getSerializableExtra("consult");
        if (consult != null) {
            String title = consult.getRealName();
            if (title == null) {
                title = consult.getRealname();
            }
            if (title == null) {
                title = "用户" + consult.getWechatNumber();
            }
            setTitleText(null, title);
        }
        showBackButton(null);

        // A finished consultation replaces the input bar with a notice; nothing else here blocks
        // sending.
        inputForbidden = getIntent().getBooleanExtra("inputForbidden", false);
        if (inputForbidden) {
            findViewById(R.id.bottomTabContainer).setVisibility(View.GONE);
            TextView tipLab = (TextView)findViewById(R.id.inputEnableLab);
            tipLab.setVisibility(View.VISIBLE);
            tipLab.setText("该对话已结束");
        }

        listView = (ListView)findViewById(R.id.listView);
        // The adapter shares messages, so list updates only need notifyDataSetChanged.
        ConsultMessageAdapter adapter = new ConsultMessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        inputEdit = (EditText)findViewById(R.id.inputEdit);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 4 is EditorInfo.IME_ACTION_SEND and 66 is KeyEvent.KEYCODE_ENTER; event is null
                // for plain IME actions, hence the null check.
                if (actionId == 4 || event != null && event.getKeyCode() == 66) {
                    sendMessageAction(v);
                    return true;
                } else {
                    return false;
                }
            }
        });
        loadMessages();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as reading "pos" after a tag, see the new
        // extras.
        setIntent(intent);
        consult = (ConsultVo) getIntent().getSerializableExtra("consult");
        if (consult != null) {
            setTitleText(null, consult.getRealName() == null ? ("用户" + (consult.getWechatNumber() == null ? "" : consult.getWechatNumber())) : consult.getRealName());
        }
        // The stored user message id belongs to the previous consultation, so it is cleared before
        // reloadData refetches.
        lastMessageId = 0;
        reloadData();
    }

    protected void onPause() {
        super.onPause();
        // Detaching in onPause and attaching in onResume means push messages reach handleUri only
        // between those two calls.
        PushMessageReceiver2.messageReceiveConsumer = null;
    }

    protected void onResume() {
        super.onResume();
        PushMessageReceiver2.messageReceiveConsumer = this;
    }

    public void pickImageAction(View sender) {
        // The request codes given here come back to onActivityResult with the picked photos.
        fileSelectDialog = new FileSelectGuideDialog();
        fileSelectDialog.showGuide(getSupportFragmentManager(), this, new Integer[]{
                3001, 3002
        });
    }

    /**
     * Tagging with value 1 marks the message as not a legal question; the result is handled in the
     * Request_Consult_Message_Tag branch of requestSuccess.
     */
    private void showMarkInvalidDialog(final ConsultMessageVo message) {
        new MaterialDialog.Builder(this)
                .title("说明")
                .content("设置之后用户将无法再发起回复，是否继续标记?")
                .positiveText("非法律问题")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LawyerApi api = new LawyerApi(ConsultIMActivity.this);
                        api.setListener(ConsultIMActivity.this);
                        api.tagConsultMessage(message.getMessageId(), 1);
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                }).show();
    }

    public void requestFail(BaseRequest request, String error, int code) {
        RequestType type = request.requestType;
        // A failed page load keeps current_page unchanged and clears isLoading so scrolling or
        // refreshing can retry.
        if (type == RequestType.Request_Consult_Message_List) {
            ToastUtils.showToast(this, error);
            LXProgressHUD.dismiss();
            isLoading = false;
            stopRefreshing();
        } else if (type == RequestType.Request_Consult_Reply) {
            replying = false;
            ToastUtils.showToast(this, error);
            // 移除最后一个对象
            messages.remove(messages.size() - 1);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            int position = listView.getAdapter().getCount() - 1;
            listView.setSelection(position);
        }
    }

    public void requestSuccess(BaseRequest request, String data) {
        RequestType type = request.requestType;
        if (type == RequestType.Request_Consult_Message_List) {
            LogUtil.log(data);
            try {
                JSONObject json = new JSONObject(data);
                JSONObject pageInfo = json.optJSONObject("pageInfo");
                Type t = (new TypeToken<List<ConsultMessageVo>>() {
                }).getType();
                List<ConsultMessageVo> list = (List<ConsultMessageVo>) GsonUtil.fromJson(pageInfo.optString("data"), t);
                // current_page is advanced before the check, so 1 means this is the first page
                // since the last reset and the old list is dropped.
                current_page++;
                if (current_page == 1) {
                    messages.clear();
                }

                if (list != null && list.size() > 0) {
                    // The page arrives newest first; reversing gives oldest first, matching the
                    // order of messages.
                    Collections.reverse(list);
                    // 获取最新一条用户消息id
                    if (current_page == 1 || lastMessageId == 0) {
                        for (ConsultMessageVo m : list) {
                            if ("user".equals(m.getCommenterRole())) {
                                lastMessageId = m.getMessageId();
                            }
                        }
                    }

                    // 根据时间显示
                    messages.addAll(0, list);
                    lastMessageTime = 0;
                    // The oldest loaded row always shows its time.
                    if (messages.size() > 0) {
                        ((ConsultMessageVo) messages.get(0)).setShowTime(true);
                    }
                    // Walks from newest to oldest with lastMessageTime as the anchor: times 10:00,
                    // 10:02 and 10:10 at rows 0 to 2 give an 8-minute gap at row 1, so row 2 shows
                    // its time and the anchor moves to 10:02. At row 0 the 2-minute gap changes
                    // nothing, because i > 0 is false. A row whose time fails to parse is skipped.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        try {
                            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((ConsultMessageVo) messages.get(i)).getCreateTime()).getTime();
                            if (lastMessageTime == 0) {
                                lastMessageTime = time;
                            } else {
                                if (lastMessageTime - time > 5 * 60 * 1000) {
                                    // 相差五分钟
                                    ((ConsultMessageVo) messages.get(i + 1)).setShowTime(true);
                                    lastMessageTime = time;
                                } else {
                                    if (i > 0) {
                                        ((ConsultMessageVo) messages.get(i + 1)).setShowTime(false);
                                    }
                                }
                            }

                        } catch (Exception ignore) {
                        }
                    }

                }

                // Totals from the server drive the scroll condition and the adapter's mark-invalid
                // check.
                total_page = pageInfo.optInt("totalPage");
                total_count = pageInfo.optInt("totalCount");

                empty = messages.size() == 0;

                BaseAdapter itemAdapter = ((BaseAdapter) listView.getAdapter());
                itemAdapter.notifyDataSetChanged();
                // The first page scrolls to the newest message at the bottom.
                if (current_page == 1) {
                    // 初始化,一次性滚动到底部
                    int position = itemAdapter.getCount() - 1;
                    listView.setSelection(position);
                } else if (list != null) {
                    // 滚动到增加的部分(初始从第0项开始)
                    int s = list.size();
                    // After prepending an older page, row list.size() is the row that was at the
                    // top before, e.g. row 20 when 20 messages were added, so the view stays in
                    // place.
                    listView.setSelection(s);
                }

            } catch (Exception ignore) {
            }
            LXProgressHUD.dismiss();
            isLoading = false;
            stopRefreshing();

        } else if (type == RequestType.Request_Consult_Reply) {
            // The echo is already in the list, so success only releases the in-flight flag.
            replying = false;
        } else if (type == RequestType.Request_Consult_Message_Tag) {
            // 标记非法
            Intent iRet = new Intent();
            iRet.putExtra("pos", getIntent().getIntExtra("pos", -1));
            setResult(RESULT_OK, iRet);

            ToastUtils.showToast(this, "标记成功");
            inputForbidden = true;
            findViewById(R.id.bottomTabContainer).setVisibility(View.GONE);
            findViewById(R.id.inputEnableLab).setVisibility(View.VISIBLE);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Renders each row as either a user bubble or a lawyer bubble, each holding text or an image;
     * it reads consult, paging state and inputForbidden from the enclosing activity.
     */
    private class ConsultMessageAdapter extends BaseAdapter {
        private Context context;
        private List messages;

        //<editor-fold desc="Constructor">
        public ConsultMessageAdapter(Context context, List messages) { this.context = context; this.messages = messages; }
        //</editor-fold>

        //<editor-fold desc="Override">
        public int getCount() { return messages == null ? 0 : messages.size(); }

        /**
         * Past the end of the list it returns null rather than throwing.
         */
        public Object getItem(int position) { return position < messages.size() ? messages.get(position) : null; }

        public long getItemId(int position) { return 0; }

        /**
         * Rows are recycled, so every branch sets the visibility of both bubbles and of their text
         * and image views to clear state left by an earlier message.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_communication_message, null);
            }
            TextView timeLab = (TextView) ViewFinder.find(convertView, R.id.time);
            RelativeLayout CommunicationRl = (RelativeLayout) ViewFinder.find(convertView, R.id.CommunicationRl);
            TextView CommunicationTv = (TextView) ViewFinder.find(convertView, R.id.CommunicationTv);
            CircleImageView CommunicationIv = (CircleImageView) ViewFinder.find(convertView, R.id.CommunicationIv);
            TextView deleteTv = (TextView) ViewFinder.find(convertView, R.id.deleteTv);
            ImageView CommunicationImage = (ImageView) ViewFinder.find(convertView, R.id.CommunicationImage);
            LinearLayout ContactCommunicationLl = (LinearLayout) ViewFinder.find(convertView, R.id.ContactCommunicationLl);
            TextView ContactCommunicationTv = (TextView) ViewFinder.find(convertView, R.id.ContactCommunicationTv);
            CircleImageView ContactCommunicationIv = (CircleImageView) ViewFinder.find(convertView, R.id.ContactCommunicationIv);
            ImageView ContactCommunicationImage = (ImageView) ViewFinder.find(convertView, R.id.ContactCommunicationImage);

            final ConsultMessageVo msg = (ConsultMessageVo) getItem(position);
            if (msg.isShowTime()) {
                timeLab.setVisibility(View.VISIBLE);
                timeLab.setText(msg.getCreateTime());
            } else {
                timeLab.setVisibility(View.GONE);
            }
            // Messages whose role is "user" use the user bubble with the consultation's avatar;
            // every other role uses the other bubble, which gets no avatar here.
            if ("user".equals(msg.getCommenterRole())) {
                CommunicationRl.setVisibility(View.VISIBLE);
                ContactCommunicationLl.setVisibility(View.GONE);

                if (msg.getType() == 2) {
                    // 图片
                    CommunicationImage.setVisibility(View.VISIBLE);
                    CommunicationTv.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(msg.getMessageContent())) {
                        Glide.with(context).load(msg.getMessageContent())
                                .into(CommunicationImage);
                        CommunicationImage.setOnClickListener(v -> previewImage(msg, v));
                    }
                } else {

                    CommunicationImage.setVisibility(View.GONE);
                    CommunicationTv.setVisibility(View.VISIBLE);
                    CommunicationTv.setText(msg.getMessageContent());
                }
                if (consult.getUserHeadPortrait() != null) {
                    Glide.with(ConsultIMActivity.this).load(consult.getUserHeadPortrait()).into(CommunicationIv);
                }
                // 最旧一条用户消息
                if (!inputForbidden && (current_page * page_size) > total_count && position == 0) {
                    deleteTv.setVisibility(View.VISIBLE);
                    deleteTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMarkInvalidDialog(msg);
                        }
                    });
                } else {
                    deleteTv.setVisibility(View.GONE);
                }
            } else {
                // Replies sent from this screen have role "lawyer" and are drawn here.
                CommunicationRl.setVisibility(View.GONE);
                ContactCommunicationLl.setVisibility(View.VISIBLE);

                if (msg.getType() == 2) {
                    // 图片预览
                    ContactCommunicationImage.setVisibility(View.VISIBLE);
                    ContactCommunicationTv.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(msg.getMessageContent())) {
                        Glide.with(context).load(msg.getMessageContent())
                                .into(ContactCommunicationImage);
                        ContactCommunicationImage.setOnClickListener(v -> previewImageFromOther(msg, v));
                    }
                } else {
                    ContactCommunicationImage.setVisibility(View.GONE);
                    ContactCommunicationTv.setVisibility(View.VISIBLE);
                    ContactCommunicationTv.setText(msg.getMessageContent());
                }
            }

            return convertView;
        }
        //</editor-fold>

        private void previewImage(ConsultMessageVo message, View clickedView) {
            // The dialog receives the message content, which holds the image URL for type 2
            // messages.
            PreviewPhotoDialog dialog = new PreviewPhotoDialog();
            dialog.show(getSupportFragmentManager(), message.getMessageContent());
        }

        private void previewImageFromOther(ConsultMessageVo message, View clickedView) {
            // Opens the same preview as previewImage, for images in the non-user bubble.
            PreviewPhotoDialog dialog = new PreviewPhotoDialog();
            dialog.show(getSupportFragmentManager(), message.getMessageContent());
        }
    }

}

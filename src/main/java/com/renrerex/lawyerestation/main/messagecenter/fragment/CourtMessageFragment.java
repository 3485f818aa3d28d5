/*
 * Lists court messages page by page, opens each one in MessageDetailActivity, and lets the user
 * delete a message after confirming in a dialog. Paging runs on the parent's shared state:
 * loadFileList asks for page current_page + 1. requestSuccess then advances current_page, replaces
 * or extends messages and refreshes the adapter, which reads total_page and empty to choose its
 * rows. A deletion starts at a row's delete button and goes through the dialog to deleteMessage.
 * deleteMessage sends the row position along with the request, so the Request_Delete_Message
 * branch of requestSuccess can remove that row.
 */
package com.renrerex.lawyerestation.main.messagecenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.MessageCourtVo;
import com.renrerex.lawyerestation.enums.MessageType;
import com.renrerex.lawyerestation.main.messagecenter.detail.MessageDetailActivity;
import com.renrerex.lawyerestation.main.messagecenter.fragment.parent.MessageCellFragment;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.ViewFinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class CourtMessageFragment extends MessageCellFragment implements ResponseListener {

    private ListView listView;
    private View rootView;
    /**
     * Shared by reference with CourtMessageAdapter; the page and delete responses both change it
     * in place before notifying the adapter.
     */
    private List<MessageCourtVo> messages = new ArrayList<MessageCourtVo>();


    private void deleteMessage(int position) {
        // A position beyond the current list sends nothing.
        if (messages.size() > position) {
            LawyerApi api = new LawyerApi(getContext());
            api.setListener(this);
            // the position comes back in the response to remove the row
            api.setData(position);
            // The message's server id is what gets deleted; the local list changes only when the
            // response arrives.
            api.deleteMessage(messages.get(position).getId());
        }
    }


    /**
     * The context and item go on the new instance, and the item is also stored as a string
     * argument under "item".
     */
    public static synchronized CourtMessageFragment instance(Context context, JSONObject object) {
        CourtMessageFragment instance = new CourtMessageFragment();
        instance.context = context;
        instance.item = object;
        Bundle args = new Bundle();
        args.putString("item", object.toString());
        instance.setArguments(args);
        return instance;
    }

    private void loadFileList() {

        if (!isLoading) {
            // Prevents overlapping page requests; only requestFail and the list branch of
            // requestSuccess clear it.
            isLoading = true;
            if (messages.isEmpty() && total_page == -1) {
                // The HUD is hosted by the child fragment manager and shown only for the first
                // load, when nothing has arrived and total_page is still -1.
                LXProgressHUD.show(getChildFragmentManager());
            }
            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            // current_page 0 gives page 1, and current_page 2 gives page 3.
            api.loadMessageList(MessageType.COURTMESSAGE, (current_page + 1));
        }
    }


    @Override
    public void initData() {
        loadFileList();
    }

    @Override
    public void loadMoreData() {
        loadFileList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once and kept, so a recreated fragment view gets back the existing list and
        // adapter.
        if (rootView == null) {
            LogUtil.log("CourtMessageFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_legal_related_scheduler, null);
            initRefreshLayout(rootView);
            listView = (ListView) rootView.findViewById(R.id.lv_file_list);
            CourtMessageAdapter adapter = new CourtMessageAdapter(context, messages);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on the placeholder or footer rows fall outside messages and are
                    // ignored; no read state is changed for court messages.
                    if (position < messages.size()) {
                        Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                        intent.putExtra("court", messages.get(position));
                        CourtMessageFragment.this.startActivity(intent);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only before any page has arrived, so resuming does not reload a list already
        // shown.
        if (messages.isEmpty() && total_page == -1) {
            initData();
        }
    }

    @Override
    public void reloadData() {
        // The next request is for current_page + 1, so the value resetPage leaves there decides
        // which page loads.
        resetPage();
        loadFileList();
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // Reached for failed list requests and failed delete requests alike; after a failed delete
        // the row stays.
        ToastUtils.showToast(context, message);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        if (request.requestType == RequestType.Request_Message_List) {
            LogUtil.log(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "msgList" makes fileList null, so the next line throws and ends in the
                // catch with the no-message toast.
                JSONObject fileList = jsonObject.optJSONObject("msgList");
                List<MessageCourtVo> list = GsonUtil.fromJson(fileList.optString("data"), new TypeToken<List<MessageCourtVo>>() {
                }.getType());
                // the first page replaces the current list
                if (1 == (++current_page)) {
                    messages.clear();
                }
                if (list != null) {
                    messages.addAll(list);
                }
                // Example: with totalPage 4 after page 2, current_page 2 is below total_page and
                // the adapter keeps a footer row; once page 4 arrives, the footer is gone.
                total_page = fileList.optInt("totalPage");
                total_count = fileList.optInt("totalCount");
                // When true, the adapter shows one placeholder row instead of messages.
                empty = messages.size() == 0;
                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context, "暂无消息信息");
                e.printStackTrace();
            }
            // These resets sit inside the list branch; deleteMessage never sets isLoading or shows
            // the HUD, so a delete response has nothing to reset.
            LXProgressHUD.dismiss();
            isLoading = false;
            stopRefreshing();

        } else if (request.requestType == RequestType.Request_Delete_Message) {
            try {
                // request.data holds the position set through setData in deleteMessage.
                int p = (int) request.data;
                // The position is checked again because the list may have been replaced or
                // shortened since the request was sent.
                if (messages.size() > p) {
                    // Removing by index shifts every later row up by one.
                    messages.remove(p);
                    BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three kinds of row: a placeholder when the list is empty, one row per court message, and a
     * blank footer while more pages remain.
     */
    private class CourtMessageAdapter extends BaseAdapter {
        private Context mContext;
        private List<MessageCourtVo> messages;

        public CourtMessageAdapter(Context context, List<MessageCourtVo> messages) {
            mContext = context;
            this.messages = messages;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // A single placeholder row, whatever the list holds.
            if (empty) {
                return 1;
            } else if (total_page == -1 || current_page >= total_page) {
                // No footer before the first response (total_page -1) or once the last page is
                // loaded (current_page at or past total_page).
                return messages.size();
            } else {
                return messages.size() + 1;
            }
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
        public int getItemViewType(int position) {
            // -1 marks the placeholder, 1 a message row and 0 the footer.
            if (empty) {
                return -1;
            } else if (position < messages.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * position is final so that the delete dialog callback acts on the row this view was bound
         * to.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.default_view, "暂时没有内容");
            } else if (type == 1) {
                // Recycled views are refilled below and get a new delete listener, which replaces
                // the old one, so a reused row never deletes its earlier position.
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view = inflater.inflate(R.layout.item_court_message, null);
                }
                TextView readStateTV = ((TextView) ViewFinder.find(view, R.id.tv_background_type));
                TextView dateTV = ((TextView) ViewFinder.find(view, R.id.tv_integral_date));
                TextView startDateTV = ((TextView) ViewFinder.find(view, R.id.tv_start_date));
                TextView addressTV = ((TextView) ViewFinder.find(view, R.id.tv_address));
                MessageCourtVo messageCourtVo = messages.get(position);
                // The status label shows the category name rather than a read state.
                readStateTV.setText(messageCourtVo.getCategoryName());
                // dateTV is given the start time and startDateTV the end time.
                dateTV.setText(new DateFormatter().formatDate(messageCourtVo.getStartTime()));
                startDateTV.setText(new DateFormatter().formatDate(messageCourtVo.getEndTime()));
                // Address and detail are joined with nothing between them; a blank result shows
                // "无".
                String address = messageCourtVo.getAddress() + messageCourtVo.getAddressDetail();
                addressTV.setText(StringUtils.isBlank(address) ? "无" : address);
                ViewFinder.find(view, R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built on the fragment's context; onAny fires for every
                        // button, and only the positive one leads to deleteMessage.
                        new MaterialDialog.Builder(CourtMessageFragment.this.context)
                                .title("是否删除")
                                .content("是否确定删除?")
                                .positiveText("删除")
                                .negativeText("取消")
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (which == DialogAction.POSITIVE) {
                                            deleteMessage(position);
                                        }
                                    }
                                })
                                .show();
                    }
                });
                return view;
            } else {
                // The footer is a blank layout, inflated again on every call.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_blank, null);
                return view;
            }
        }
    }
}

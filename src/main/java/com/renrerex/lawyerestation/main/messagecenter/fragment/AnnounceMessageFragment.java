/*
 * Lists announcement messages page by page and opens each one in MessageDetailActivity. The paging
 * state (isLoading, current_page, total_page, total_count, empty) lives in the MessageCellFragment
 * parent. The inner adapter reads that state to decide how many rows to show and of which kind.
 * loadFileList asks LawyerApi for page current_page + 1. requestSuccess then advances
 * current_page, replaces the list on page 1 or appends to it otherwise, stores the totals and
 * refreshes the adapter. onResume triggers the first load, the scroll listener and loadMoreData
 * fetch further pages, and reloadData starts over after resetPage.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.MessageAnnounceVo;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class AnnounceMessageFragment extends MessageCellFragment implements ResponseListener
{
    private ListView                   listView;
    private View                       rootView;
    /**
     * Shared by reference with the adapter, so changes made here show after notifyDataSetChanged
     * without passing a new list.
     */
    private List<MessageAnnounceVo>    messages    = new ArrayList<MessageAnnounceVo>();

    /**
     * The context and JSON item are set on the new instance; the item is also kept in the
     * arguments, from which a fragment recreated by the system restores it.
     */
    public static synchronized AnnounceMessageFragment instance(Context context, JSONObject object)
    {
        AnnounceMessageFragment instance = new AnnounceMessageFragment();
        instance.context = context;
        instance.item = object;
        Bundle args = new Bundle();
        args.putString("item", object.toString());
        instance.setArguments(args);
        return instance;
    }

    private void loadFileList()
    {

        // isLoading blocks a second request while one is in flight, for example when the scroll
        // listener fires again before the page arrives; both callbacks clear it.
        if (!isLoading) {
            isLoading = true;
            // The HUD appears only for the very first load, when there are no messages and
            // total_page is still -1; later pages and reloads of a non-empty list do not show it.
            if (messages.isEmpty() && total_page == -1) {
                LXProgressHUD.show(getFragmentManager());
            }
            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            // With current_page 0 this asks for page 1; once page 2 has arrived it asks for page
            // 3.
            api.loadMessageList(MessageType.NOTICEMESSAGE, (current_page + 1));
        }
    }

    @Override
    public void initData()
    {
        loadFileList();
    }

    @Override
    public void loadMoreData()
    {
        loadFileList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // The root view is built once and kept, so a recreated fragment view gets back the same
        // list, adapter and listeners, and no second adapter is made.
        if (rootView == null) {
            LogUtil.log("AnnounceMessageFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_legal_related_scheduler, null);
            initRefreshLayout(rootView);
            listView = (ListView) rootView.findViewById(R.id.lv_file_list);
            AnnounceMessageAdapter adapter = new AnnounceMessageAdapter(context, messages);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Taps on the blank footer row or on the empty placeholder fall outside
                    // messages and are ignored.
                    if (position < messages.size()) {
                        Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                        intent.putExtra("announce", messages.get(position));
                        AnnounceMessageFragment.this.startActivity(intent);
                        // The read flag is set only locally, after the detail screen starts; the
                        // refresh below redraws the row with its read label.
                        messages.get(position).setRead(true);
                        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loads only when nothing has arrived yet, so returning to the fragment does not refetch a
        // list already shown.
        if (messages.isEmpty() && total_page == -1) {
            initData();
        }
    }

    @Override
    public void reloadData()
    {
        // loadFileList requests current_page + 1, so the page fetched next depends on the value
        // resetPage leaves in current_page.
        resetPage();
        loadFileList();
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code)
    {
        ToastUtils.showToast(context,message);
        LXProgressHUD.dismiss();
        // The loading flag and refresh state are released so that a later scroll or pull can try
        // again.
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response)
    {
        // Other request types skip parsing but still reach the HUD and loading-state reset below.
        if (request.requestType == RequestType.Request_Message_List) {
            LogUtil.log(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // If "msgList" is missing, fileList is null and the next call throws; that lands
                // in the catch, which shows the no-message toast.
                JSONObject fileList = jsonObject.optJSONObject("msgList");
                List<MessageAnnounceVo> list = GsonUtil.fromJson(fileList.optString("data"),
                        new TypeToken<List<MessageAnnounceVo>>() {
                        }.getType());
                // the first page replaces the current list
                if (1 == (++current_page)) {
                    // current_page advances only here, so a failed request asks for the same page
                    // again next time.
                    messages.clear();
                }
                if (list != null) {
                    messages.addAll(list);
                }
                // Example: totalPage 3 after page 1 leaves current_page 1 below total_page, so the
                // adapter adds a footer row; after page 3, current_page equals total_page and the
                // footer is gone.
                total_page = fileList.optInt("totalPage");
                total_count = fileList.optInt("totalCount");
                // When true, the adapter switches to a single placeholder row.
                empty = messages.size() == 0;

                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context,"暂无消息信息");
                e.printStackTrace();
            }
        }
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    /**
     * Renders three kinds of row from the shared paging state: a placeholder when the list is
     * empty, one row per message, and a blank footer while more pages remain.
     */
    private class AnnounceMessageAdapter extends BaseAdapter
    {
        private Context mContext;
        private List<MessageAnnounceVo> messages;

        public AnnounceMessageAdapter(Context context, List<MessageAnnounceVo> messages)
        {
            mContext = context;
            this.messages = messages;
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        @Override
        public int getCount()
        {
            if (empty) {
                return 1;
            }
            else if (total_page == -1 || current_page >= total_page) {
                // total_page -1 means no page has arrived yet; current_page at or past total_page
                // means the last page is loaded; in both cases no footer is added.
                return messages.size();
            }
            else {
                return messages.size() + 1;
            }
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // -1 marks the placeholder, 1 a message row and 0 the footer.
            if (empty) {
                return -1;
            }
            else if (position < messages.size()) {
                return 1;
            }
            else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int type = getItemViewType(position);
            if (type == -1) {
                // A new EmptyView is built on every call, using the application instance as its
                // context.
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.default_view,
                        "暂时没有内容");
            }
            else if (type == 1) {
                // convertView is reused only for message rows; every field below is set again, so
                // text from a previous row is overwritten.
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view = inflater.inflate(R.layout.item_message, null);
                }
                TextView readStateTV = ((TextView) ViewFinder.find(view, R.id.tv_background_type));
                TextView timeTV = ((TextView) ViewFinder.find(view, R.id.tv_time));
                TextView nameTV = ((TextView) ViewFinder.find(view, R.id.tv_name));
                TextView categoryTV = ((TextView) ViewFinder.find(view, R.id.tv_category));
                MessageAnnounceVo messageAnnounceVo = messages.get(position);
                // Read rows get a grey label and unread rows a red one.
                if (messageAnnounceVo.getRead()) {
                    readStateTV.setText("已读");
                    readStateTV.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                }
                else {
                    readStateTV.setText("未读");
                    readStateTV.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                }
                timeTV.setText(new DateFormatter().formatDate(messageAnnounceVo.getSentTime()));
                nameTV.setText(messageAnnounceVo.getTitle());
                // Both branches set the visibility because a recycled row may still carry the
                // previous row's state; a blank info name hides the category label.
                if (StringUtils.isNotBlank(messageAnnounceVo.getInfoName())) {
                    categoryTV.setVisibility(View.VISIBLE);
                    categoryTV.setText(messageAnnounceVo.getInfoName());
                }
                else {
                    categoryTV.setVisibility(View.GONE);
                }
                return view;
            }
            else {
                // The footer is a blank layout, inflated again on every call.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_blank, null);
                return view;
            }
        }
    }
}

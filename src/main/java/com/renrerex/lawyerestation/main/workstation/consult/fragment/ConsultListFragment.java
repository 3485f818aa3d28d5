/*
 * Shows a paged list of consults split into an in-progress tab and a closed tab, fetched through
 * LawyerApi and drawn by an inner adapter over the shared consults list. requestList asks for page
 * current_page + 1. requestSuccess parses pageInfo, replaces or appends rows, updates the
 * inherited paging fields and notifies the adapter. The adapter uses those fields to pick the
 * placeholder, consult rows or a loading footer. Tapping a row opens the chat screen and marks the
 * row read locally. When that screen returns RESULT_OK with a position, the row at that position
 * is removed.
 */
package com.renrerex.lawyerestation.main.workstation.consult.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.LogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ConsultVo;
import com.renrerex.lawyerestation.enums.ConsultType;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultIMActivity;
import com.renrerex.lawyerestation.main.workstation.consult.fragment.parent.ConsultCellFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.ViewFinder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

/**
 * Registers itself as the API listener, so replies land in requestSuccess and requestFail. Paging
 * fields and isLoading are inherited and also read by ConsultListAdapter.
 */
public class ConsultListFragment extends ConsultCellFragment implements ResponseListener {

    private View contentView;
    private ListView consultListView;
    /**
     * Matches the chat screen's result in onActivityResult.
     */
    private int requestCode = 9090;
    /**
     * Shared with the adapter and changed in place by clicks, returned results and replies.
     */
    private List<ConsultVo> consults = new ArrayList<ConsultVo>();

    /**
     * Selected tab; starts on in-progress and is changed only by tabClickListener.
     */
    private ConsultType consultType = ConsultType.CONSULT_ING;
    /**
     * Tab of the last request sent, letting a tab switch through while another tab's request is
     * still pending.
     */
    private ConsultType loadingType;
    private Button ingButton;
    private Button closedButton;

    /**
     * Context and cellInfo are set as plain fields; cellInfo is also kept in the arguments, from
     * which a fragment recreated by the system restores it.
     */
    public static synchronized ConsultListFragment instance(Context context, JSONObject cellInfo) {
        // cellInfo must be non-null, because its toString is stored in the arguments.
        ConsultListFragment fragment = new ConsultListFragment();
        fragment.context = context;
        fragment.cellInfo = cellInfo;
        Bundle args = new Bundle();
        args.putString("cellInfo", cellInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // contentView is inflated once and returned on later calls, so the listeners are attached
        // only once.
        if (contentView == null) {
            LogUtil.log("ConsultListFragment  onCreateView");
            contentView = inflater.inflate(R.layout.fragment_consult_list, null);

            //下拉刷新
            this.initRefreshLayout(contentView);

            //咨询列表
            consultListView = (ListView) contentView.findViewById(R.id.listView);
            ConsultListAdapter consultAdapter = new ConsultListAdapter(this.context, consults);
            consultListView.setAdapter(consultAdapter);
            //上拉加载更多
            consultListView.setOnScrollListener(pullToLoadMoreDataListener);
            //点击事件
            consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position;
                    // Guards against taps on the footer or the empty placeholder, whose positions
                    // lie past the list size.
                    if (pos < consults.size()) {
                        Intent intent = new Intent(getActivity(), ConsultIMActivity.class);
                        intent.putExtra("consult", (Serializable) consults.get(position));
                        // The position goes along so the chat screen can hand it back for removal.
                        // Consults on the closed tab open with input forbidden.
                        intent.putExtra("pos", position);
                        intent.putExtra("inputForbidden", consultType == ConsultType.CONSULT_CLOSED);
                        startActivityForResult(intent, requestCode);
                        // Marked read locally right after launch, with no server call here, so the
                        // red dot disappears once the list redraws.
                        consults.get(position).setReadTag("read");
                        ((BaseAdapter) consultListView.getAdapter()).notifyDataSetChanged();
                    }
                }
            });

            //处理中按钮
            ingButton = (Button) contentView.findViewById(R.id.ingButton);
            //已结束按钮
            closedButton = (Button) contentView.findViewById(R.id.closedButton);

            ingButton.setOnClickListener(tabClickListener);
            closedButton.setOnClickListener(tabClickListener);
        }

        return contentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when nothing has loaded yet. A failed first load keeps total_page at -1, so
        // the next resume retries.
        if (consults.isEmpty() && total_page == -1) {
            this.initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            LogUtil.log("ConsultListFragment  onActivityResult RESULT_OK");
            // A missing extra gives -1, and any index outside the current list removes nothing.
            // Removing a row leaves current_page and total_page unchanged.
            int pos = data.getIntExtra("pos", -1);
            if (pos >= 0 && pos < consults.size()) {
                consults.remove(pos);
                ((BaseAdapter) consultListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initData() {
        this.requestList();
    }

    @Override
    public void loadMoreData() {
        this.requestList();
    }

    @Override
    public void reloadData() {
        // requestSuccess drops the old rows when its incremented page counter reaches 1, which
        // lets a reload replace the list rather than append to it.
        resetPage();
        this.requestList();
    }


    private void requestList() {
        // isLoading blocks overlapping page requests for the same tab until requestSuccess or
        // requestFail clears it.
        if (!isLoading || loadingType != consultType) {
            // While a request is in flight, only a changed tab gets through, and loadingType
            // records which tab is now loading.
            isLoading = true;
            loadingType = consultType;
            // The blocking HUD is shown only for the first load of an empty list.
            if (consults.isEmpty() && total_page == -1) {
                LXProgressHUD.show(this.getChildFragmentManager());
            }

            LawyerApi api = new LawyerApi(this.context);
            api.setListener(newestOnly(this));
            // Requests the page after current_page; for example, current_page 1 asks for page 2.
            api.loadConsultList(consultType, this.current_page + 1);

        }
    }

    /**
     * Reads the fragment's empty, current_page and total_page directly, so it must be notified
     * after any of them or the list changes.
     */
    private class ConsultListAdapter extends BaseAdapter {

        private Context context;
        private List dataList;

        public ConsultListAdapter(Context context, List dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // An empty result is one placeholder row.
            if (empty) {
                return 1;
            }
            // A loading footer is added only while pages remain. For example, 20 rows at
            // current_page 2 of 4 give 21 rows, and 20 rows before any reply (total_page -1) give
            // 20.
            if (total_page == -1 || current_page >= total_page) {
                return dataList.size();
            }
            return dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, which keeps the placeholder out of view
                // recycling. Data rows are type 1 and the footer type 0.
                return -1;
            }
            if (position < dataList.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Always null; clicks index consults directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == -1) {
                // A new placeholder is made on every call rather than reused.
                convertView = new EmptyView(LawyerStationApplication.getInstance(), R.drawable.no_consult, "暂时没有内容");
                return convertView;
            }
            //正常案件
            else if (type == 1) {
                // Data rows reuse convertView, so each text view and the dot's visibility are set
                // again for every consult.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_consult_list, null);
                }

                CircleImageView avatarImgView = (CircleImageView) ViewFinder.find(convertView, R.id.iconImg);
                TextView redDotText = (TextView) ViewFinder.find(convertView, R.id.readTag);
                TextView nameText = (TextView) ViewFinder.find(convertView, R.id.nameText);
                TextView stateText = (TextView) ViewFinder.find(convertView, R.id.stateText);
                TextView areaNameText = (TextView) ViewFinder.find(convertView, R.id.areaNameText);
                TextView messageText = (TextView) ViewFinder.find(convertView, R.id.messageText);

                ConsultVo consult = (ConsultVo) dataList.get(position);

                //头像
                if (consult.getUserHeadPortrait() != null) {
                    Glide.with(getActivity()).load(consult.getUserHeadPortrait()).into(avatarImgView);
                }
                //读取标签
                if ("unread".equals(consult.getReadTag())) {
                    redDotText.setText("1");
                    redDotText.setVisibility(View.VISIBLE);
                } else {
                    redDotText.setVisibility(View.INVISIBLE);
                }

                //昵称/账号
                String realName = consult.getRealName();
                // The name falls back from the first getter to the second, then to "用户" followed
                // by the WeChat number.
                if (realName == null) {
                    realName = consult.getRealname();
                }
                nameText.setText(realName == null ? "用户" + consult.getWechatNumber() : realName);

                //修改时间
                stateText.setText(consult.getModifyTime() == null ? "" : consult.getModifyTime());

                //小区
                areaNameText.setText(consult.getVillageName() == null ? "" : consult.getVillageName());

                //消息内容
                messageText.setText(consult.getMessageContent() != null ? consult.getMessageContent() : "");
                return convertView;
            }
            //提示继续加载
            else {

                // Footer row, inflated fresh each time.
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_loading, null);

                return convertView;
            }

        }

    }

    //处理中  已结束  事件监听
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        // Tag "1" selects the in-progress tab and any other tag the closed tab; getTag must be
        // non-null. The chosen button is disabled to mark it selected.
        @Override
        public void onClick(View v) {

            //处理中按钮监听
            if ("1".equals(v.getTag().toString())) {
                consultType = ConsultType.CONSULT_ING;
                ingButton.setEnabled(false);
                closedButton.setEnabled(true);
            }
            //已结束按钮监听
            else {
                consultType = ConsultType.CONSULT_CLOSED;
                ingButton.setEnabled(true);
                closedButton.setEnabled(false);
            }

            //清除数据
            consults.clear();
            // The old tab's rows are cleared and redrawn away before the reload, so they do not
            // linger until the reply arrives.
            BaseAdapter adapter = (BaseAdapter) consultListView.getAdapter();
            adapter.notifyDataSetChanged();

            //加载数据
            reloadData();
        }
    };


    /**
     * Only consult-list replies are parsed; every reply, parsed or not, falls through to the
     * cleanup at the end.
     */
    @Override
    public void requestSuccess(BaseRequest baseRequest, String data) {

        //获取案件信息列表
        if (baseRequest.requestType == RequestType.Request_Consult_List) {

            LogUtil.log(data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing pageInfo makes the following optString throw. The catch then shows a
                // toast, and current_page stays put.
                JSONObject infoObject = jsonObject.optJSONObject("pageInfo");
                //json转list
                Type listType = new TypeToken<List<ConsultVo>>() {
                }.getType();
                String str = infoObject.optString("data");
                // This local list shadows the field, which is reached as this.consults below.
                List<ConsultVo> consults = (List<ConsultVo>) GsonUtil.fromJson(str, listType);
                // The counter advances before the check. A reply that brings it to 1 replaces the
                // rows, and any later page appends to them.
                current_page++;
                if (current_page == 1) {
                    this.consults.clear();
                }
                if (consults != null && consults.size() > 0) {
                    this.consults.addAll(consults);
                }
                // Missing keys read as 0, which removes the footer in getCount.
                total_page = infoObject.optInt("totalPage");
                total_count = infoObject.optInt("totalCount");
                empty = this.consults.size() == 0;

                BaseAdapter adapter = (BaseAdapter) consultListView.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context, "暂无案件信息");
                e.printStackTrace();
            }
        }

        // Reached after every reply, so the HUD, isLoading and the refresh indicator are released
        // even when parsing failed.
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String reason, int errCode) {
        // The API's reason text is shown as is. Paging is unchanged, so the next attempt asks for
        // the same page.
        ToastUtils.showToast(context, reason);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }


}

/*
 * Shows a paged list of consult bookings split across three status tabs, fetching each page
 * through LawyerApi and drawing it with an inner adapter. requestList asks for page current_page +
 * 1 of the selected tab. requestSuccess parses the reply's pageInfo, replaces or appends rows in
 * the shared bookings list, updates the inherited paging fields and notifies the adapter. The
 * adapter reads those same fields (empty, current_page, total_page) to choose between an empty
 * placeholder, booking rows and a trailing loading row. A tab switch clears the list and calls
 * reloadData, and so does a RESULT_OK returned from the booking detail screen.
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
import com.renrerex.lawyerestation.enums.ConsultBookingType;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultBookingDetailActivity;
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
 * Registers itself as the API listener, so page replies and failures come back to requestSuccess
 * and requestFail below. Paging fields and the isLoading flag are inherited, and the inner adapter
 * reads them too.
 */
public class BookingListFragment extends ConsultCellFragment implements ResponseListener {

    private View contentView;
    private ListView bookingListView;
    /**
     * Tags the detail-screen launch so that onActivityResult reacts only to that screen's result.
     */
    private int requestCode = 9090;
    /**
     * One list instance shared with BookingListAdapter; it is cleared and refilled in place and
     * never replaced, so the adapter always sees the current rows.
     */
    private List<ConsultVo> bookings = new ArrayList<ConsultVo>();

    /**
     * Tab whose bookings are shown; starts on the unhandled tab and is changed only by
     * tabClickListener.
     */
    private ConsultBookingType bookingType = ConsultBookingType.BOOKING_UNDEAL;
    /**
     * Tab of the request last sent by requestList; comparing it with bookingType lets a tab switch
     * through while another tab's request is still pending.
     */
    private ConsultBookingType loadingType;
    private Button undealButton;
    private Button dealingButton;
    private Button doneButton;

    /**
     * Context and cellInfo are put straight into fields; cellInfo also goes into the arguments, so
     * a fragment rebuilt by the system after process death gets it back.
     */
    public static synchronized BookingListFragment instance(Context context, JSONObject cellInfo) {
        // cellInfo must not be null, because toString is called on it for the arguments.
        BookingListFragment fragment = new BookingListFragment();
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

        // The inflated view is cached in contentView, so later calls return the same view and the
        // listeners below are bound only once.
        if (contentView == null) {
            LogUtil.log("BookingListFragment  onCreateView");
            contentView = inflater.inflate(R.layout.fragment_booking_list, null);

            //下拉刷新
            this.initRefreshLayout(contentView);

            //预约列表
            bookingListView = (ListView) contentView.findViewById(R.id.listView);
            BookingListAdapter bookingListAdapter = new BookingListAdapter(this.context, bookings);
            bookingListView.setAdapter(bookingListAdapter);
            //上拉加载更多
            bookingListView.setOnScrollListener(pullToLoadMoreDataListener);
            //点击事件
            bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position;
                    // Positions at or past the data size belong to the loading footer or the empty
                    // placeholder, so clicks there open nothing.
                    if (pos < bookings.size()) {
                        Intent intent = new Intent(getActivity(), ConsultBookingDetailActivity.class);
                        intent.putExtra("booking", (Serializable) bookings.get(pos));
                        startActivityForResult(intent, requestCode);
                    }
                }
            });

            //未处理按钮
            undealButton = (Button) contentView.findViewById(R.id.undealButton);

            //处理中按钮
            dealingButton = (Button) contentView.findViewById(R.id.dealingButton);
            //已处理按钮
            doneButton = (Button) contentView.findViewById(R.id.doneButton);

            // All three buttons share one listener, which tells them apart by their view tag.
            undealButton.setOnClickListener(tabClickListener);
            dealingButton.setOnClickListener(tabClickListener);
            doneButton.setOnClickListener(tabClickListener);
        }

        return contentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on first display. After a reply, total_page holds the server's page count, so
        // coming back to a filled list does not refetch. A failed first load leaves both
        // conditions true, so the next resume tries again.
        if (bookings.isEmpty() && total_page == -1) {
            this.initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen reloads. The HUD is shown here because
        // requestList shows it only for an empty, never-loaded list.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            LogUtil.log("PublishflowFragment  onActivityResult RESULT_OK");
            LXProgressHUD.show(getChildFragmentManager());
            this.reloadData();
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
        // lets a reload replace the list instead of appending to it.
        resetPage();
        this.requestList();
    }


    private void requestList() {
        // isLoading drops any call for the same tab made while a request is in flight, so
        // scroll-to-bottom and pull-to-refresh can't send duplicate page requests.
        if (!isLoading || loadingType != bookingType) {
            // A different tab passes the check even while a request is in flight, and loadingType
            // then records the new tab.
            isLoading = true;
            loadingType = bookingType;
            // The blocking HUD appears only for the first load of an empty list; later pages show
            // only the footer row.
            if (bookings.isEmpty() && total_page == -1) {
                LXProgressHUD.show(this.getChildFragmentManager());
            }

            LawyerApi api = new LawyerApi(this.context);
            api.setListener(newestOnly(this));
            // Asks for the page after current_page; for example, current_page 2 requests page 3.
            // current_page itself advances only in requestSuccess.
            api.loadBookingList(bookingType, this.current_page + 1);

        }
    }

    /**
     * Adapter over the shared bookings list that also reads the fragment's empty, current_page,
     * total_page and bookingType fields directly. It must be notified after any of them change.
     */
    private class BookingListAdapter extends BaseAdapter {

        private Context context;
        private List dataList;

        public BookingListAdapter(Context context, List dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // An empty result shows exactly one row, the placeholder.
            if (empty) {
                return 1;
            }
            // No footer before the first reply (total_page -1) or once the last page is in.
            // Example: 10 rows with current_page 1 and total_page 3 give 11 rows, the last one the
            // loading footer; at current_page 3 they give 10.
            if (total_page == -1 || current_page >= total_page) {
                return dataList.size();
            }
            return dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView keeps the
                // placeholder out of recycling. Data rows are type 1 and the footer type 0.
                return -1;
            }
            if (position < dataList.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; click handling reads bookings by position instead.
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
                // A new placeholder is built on every call rather than reused from convertView.
                convertView = new EmptyView(LawyerStationApplication.getInstance(), R.drawable.no_consult, "暂时没有内容");
                return convertView;
            }
            //正常案件
            else if (type == 1) {
                // Booking rows reuse convertView, so each text view and the dot's visibility below
                // are set again for every booking.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_booking_list, null);
                }

                TextView caseTypeText = (TextView) ViewFinder.find(convertView, R.id.caseTypeText);
                TextView appointmenTimeText = (TextView) ViewFinder.find(convertView, R.id.appointmenTimeText);
                CircleImageView avatarImgView = (CircleImageView) ViewFinder.find(convertView, R.id.iconImg);
                TextView redDotText = (TextView) ViewFinder.find(convertView, R.id.readTag);
                TextView nameText = (TextView) ViewFinder.find(convertView, R.id.nameText);
                TextView stateText = (TextView) ViewFinder.find(convertView, R.id.stateText);
                TextView areaNameText = (TextView) ViewFinder.find(convertView, R.id.areaNameText);
                TextView appointmentContentText = (TextView) ViewFinder.find(convertView, R.id.appointmentContentText);

                ConsultVo booking = (ConsultVo) dataList.get(position);

                // The label comes from the selected tab, not from the booking, so every row on a
                // tab shows the same text.
                caseTypeText.setText(bookingType.getInfo());

                //预约时间
                String appointmentTime = booking.getAppointmentTime() == null ? "" : "预约时间：" + booking.getAppointmentTime();
                appointmenTimeText.setText(appointmentTime);

                //头像
                if (booking.getUserHeadPortrait() != null) {
                    Glide.with(getActivity()).load(booking.getUserHeadPortrait()).into(avatarImgView);
                }
                //新消息提示
                if ("unread".equals(booking.getReadTag())) {
                    redDotText.setText("1");
                    redDotText.setVisibility(View.VISIBLE);
                } else {
                    redDotText.setVisibility(View.INVISIBLE);
                }

                //昵称/账号
                String realName = booking.getRealName();
                // Falls back to the second name getter, then to "用户" followed by the WeChat
                // number. For example, with both names null and number abc, the row shows 用户abc.
                if (realName == null) {
                    realName = booking.getRealname();
                }
                nameText.setText(realName == null ? "用户" + booking.getWechatNumber() : realName);

                //修改时间
                stateText.setText(booking.getModifyTime() == null ? "" : booking.getModifyTime());

                //小区
                areaNameText.setText(booking.getVillageName() == null ? "" : booking.getVillageName());

                //预约内容
                appointmentContentText.setText(booking.getAppointmentContent() == null ? "" : booking.getAppointmentContent());
                return convertView;
            }
            //提示继续加载
            else {

                // The footer is inflated anew each time, not taken from convertView.
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_loading, null);

                return convertView;
            }

        }

    }

    //未处理  处理中  已处理  事件监听
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        // v.getTag() must be set on each button, since toString is called on it. Tag "0" selects
        // unhandled, "1" in progress, and any other tag the done tab. The selected tab's button is
        // disabled so it cannot be tapped again.
        @Override
        public void onClick(View v) {

            //未处理按钮监听
            if ("0".equals(v.getTag().toString())) {
                bookingType = ConsultBookingType.BOOKING_UNDEAL;
                undealButton.setEnabled(false);
                dealingButton.setEnabled(true);
                doneButton.setEnabled(true);
            }
            //处理中按钮监听
            else if ("1".equals(v.getTag().toString())) {
                bookingType = ConsultBookingType.BOOKING_DEALLING;
                undealButton.setEnabled(true);
                dealingButton.setEnabled(false);
                doneButton.setEnabled(true);
            }
            //已处理按钮监听
            else {
                bookingType = ConsultBookingType.BOOKING_DONE;
                undealButton.setEnabled(true);
                dealingButton.setEnabled(true);
                doneButton.setEnabled(false);
            }

            //清除数据
            bookings.clear();
            // Clearing and notifying before the reload removes the previous tab's rows at once,
            // instead of leaving them on screen until the reply arrives.
            BaseAdapter adapter = (BaseAdapter) bookingListView.getAdapter();
            adapter.notifyDataSetChanged();

            //加载数据
            reloadData();
        }
    };

    /**
     * Replies of other request types skip parsing but still run the cleanup at the end.
     */
    @Override
    public void requestSuccess(BaseRequest baseRequest, String data) {

        //获取案件信息列表
        if (baseRequest.requestType == RequestType.Request_Booking_List) {

            LogUtil.log(data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                // If pageInfo is absent, optJSONObject returns null and the next call throws. The
                // catch below then shows a toast and leaves current_page unchanged.
                JSONObject infoObject = jsonObject.optJSONObject("pageInfo");
                //json转list
                Type listType = new TypeToken<List<ConsultVo>>() {
                }.getType();
                String str = infoObject.optString("data");
                List<ConsultVo> consults = (List<ConsultVo>) GsonUtil.fromJson(str, listType);
                // current_page advances only on a parsed reply. When it becomes 1 (a first or
                // reset load), the old rows are dropped before the new ones are added; on any
                // later page, rows are appended.
                current_page++;
                if (current_page == 1) {
                    bookings.clear();
                }
                if (consults != null && consults.size() > 0) {
                    bookings.addAll(consults);
                }
                // optInt yields 0 for a missing key, so a reply without totalPage makes getCount
                // drop the footer.
                total_page = infoObject.optInt("totalPage");
                total_count = infoObject.optInt("totalCount");
                // empty is recomputed from the whole list, so an empty later page does not hide
                // rows already shown.
                empty = bookings.size() == 0;

                BaseAdapter adapter = (BaseAdapter) bookingListView.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context, "暂无案件信息");
                e.printStackTrace();
            }
        }

        // These steps run after every reply, parse failures included, so the HUD, the isLoading
        // lock and the refresh indicator are released.
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String reason, int errCode) {
        // Paging fields are left as they were, so the next load asks for the same page again.
        ToastUtils.showToast(context, reason);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }


}

/*
 * Shows the paginated list of the user's friends. It follows the same request and paging cycle as
 * the other customer tabs, without search or a details dialog. initData, loadMoreData and
 * reloadData all go through loadCustomerList, which asks LawyerApi for the next page of friend
 * customers with this fragment as listener. requestSuccess appends the parsed CustomerFriendVo
 * rows, updates the inherited paging fields and the empty flag, and refreshes FriendAdapter.
 * FriendAdapter decides from these fields whether to show rows, a load-more footer or a single
 * empty placeholder.
 */
package com.renrerex.lawyerestation.main.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CustomerFriendVo;
import com.renrerex.lawyerestation.enums.CustomerType;
import com.renrerex.lawyerestation.main.customer.fragment.parent.CustomerCellFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.DensityUtil;

public class FriendFragment extends CustomerCellFragment implements ResponseListener {
    private ListView listView;
    private View rootView;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<CustomerFriendVo> customers = new ArrayList();

    public FriendFragment() {
    }

    /**
     * item must be non-null; its "type" value is sent with every page request, and its JSON text
     * is also kept in the arguments under "item".
     */
    public static synchronized FriendFragment instance(Context context, JSONObject item) {
        FriendFragment fragment = new FriendFragment();
        fragment.context = context;
        fragment.item = item;
        Bundle args = new Bundle();
        args.putString("item", item.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isLoading lets only one request run at a time and is cleared in both callbacks. The page
     * asked for is current_page + 1, and the HUD shows only on the very first load.
     */
    private void loadCustomerList() {
        if (!this.isLoading) {
            this.isLoading = true;
            if (this.customers.size() == 0 && this.total_page == -1) {
                LXProgressHUD.show(this.getFragmentManager());
            }

            LawyerApi api = new LawyerApi(this.context);
            api.setListener(this);
            api.loadCustomerList(CustomerType.FRIEND, this.item.optInt("type"), this.current_page + 1);
        }
    }

    public void initData() {
        // Fetches only if nothing has been loaded yet, so showing the tab again does not refetch.
        if (this.customers.isEmpty() && this.total_page == -1) {
           loadCustomerList();
        }

    }

    public void loadMoreData() {
       loadCustomerList();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and cached, so the adapter and scroll listener are attached only
        // once.
        if (this.rootView == null) {
            LogUtil.log("FriendFragment  onCreateView");
            View view = inflater.inflate(R.layout.fragment_manage_with_seach, (ViewGroup)null);
            this.rootView = view;
            this.initRefreshLayout(view);
            this.listView = (ListView)view.findViewById(R.id.listView);
            FriendAdapter adapter = new FriendAdapter(this.context, this.customers);
            this.listView.setAdapter(adapter);
            this.listView.setOnScrollListener(this.pullToLoadMoreDataListener);
        }

        return this.rootView;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Resets the paging state before loading, so the next reply counts as page 1 and replaces the
     * rows instead of being appended.
     */
    public void reloadData() {
       this.resetPage();
       this.loadCustomerList();
    }

    /**
     * Undoes the loading state so a later scroll or refresh can retry.
     */
    public void requestFail(BaseRequest request, String errorMessage, int errorCode) {
        ToastUtils.showToast(this.context, errorMessage);
        LXProgressHUD.dismiss();
        this.isLoading = false;
       this.stopRefreshing();
    }

    public void requestSuccess(BaseRequest request, String jsonStr) {
        if (request.requestType == RequestType.Request_Customer_List) {
            LogUtil.log(jsonStr);

            try {
                JSONObject json = new JSONObject(jsonStr);
                List<CustomerFriendVo> newFeelds = (List)GsonUtil.fromJson(json.optString("data"), (new TypeToken<List<CustomerFriendVo>>() {
                }).getType());
                // Once the reply is read, page 1 clears the previous rows. Later pages are appended.
                if (++this.current_page == 1) {
                    this.customers.clear();
                }
                if (newFeelds != null) {
                    this.customers.addAll(newFeelds);
                }

                this.total_page = json.optInt("totalPage");
                this.total_count = json.optInt("totalCount");
                // empty drives the adapter: when true, it shows a single placeholder row.
                this.empty = this.customers.size() == 0;
                ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                // If the reply cannot be parsed, the old rows stay and current_page may not
                // advance.
                ToastUtils.showToast(this.context, "暂无好友信息");
                e.printStackTrace();
            }
        }

        // Cleanup runs for every reply type, including ones this fragment does not handle.
        LXProgressHUD.dismiss();
        this.isLoading = false;
       this.stopRefreshing();
    }

    private class FriendAdapter extends BaseAdapter {
        private List<CustomerFriendVo> customers;
        private Context mContext;

        public FriendAdapter(Context context, List<CustomerFriendVo> customers) {
            this.mContext = context;
            this.customers = customers;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public int getViewTypeCount() {
            return 3;
        }

        // -1: empty placeholder, 1: friend row, 0: load-more footer
        public int getItemViewType(int position) {
            // Reads the fragment's empty flag rather than its own list, so the placeholder shows
            // only after a reply has been parsed.
            if (FriendFragment.this.empty) {
                return -1;
            }

            if (position < this.customers.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        public int getCount() {
            if (FriendFragment.this.empty) {
                return 1;
            } else {
                // A footer row is added while more pages remain. Example: 15 rows, current_page 1,
                // total_page 2 gives 16 rows, and position 15 is the footer. Before the first
                // reply (total_page -1), no footer is added.
                return FriendFragment.this.total_page == -1 || FriendFragment.this.current_page >= FriendFragment.this.total_page ? this.customers.size() : this.customers.size() + 1;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = this.getItemViewType(position);
            if (viewType == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.app_pic_empty_1, "暂时没有内容");
            } else if (viewType == 1) {
                // Row views are reused, so the name, icons and listeners below are set again on
                // each bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.mContext).inflate(R.layout.customers_detail, (ViewGroup)null);
                }

                final CustomerFriendVo customer = (CustomerFriendVo)this.customers.get(position);
                ((TextView)convertView.findViewById(R.id.tv_customer_name)).setText(customer.getFriendName());
                ImageButton callButton = (ImageButton)convertView.findViewById(R.id.voice_phone_ib);
                ImageButton msgButton = (ImageButton)convertView.findViewById(R.id.msg_ib);
                // The call icon needs a non-blank mobile that passes isPhoneNumber; the message
                // icon checks only that it is non-blank.
                callButton.setImageResource(!StringUtils.isBlank(customer.getMobile()) && DensityUtil.isPhoneNumber(customer.getMobile()) ? R.drawable.app_composite_07 : R.drawable.app_composite_04);
                msgButton.setImageResource(StringUtils.isBlank(customer.getMobile()) ? R.drawable.app_composite_11 : R.drawable.app_composite_10);
                // The listeners read the mobile of the customer captured for this bind, not the
                // view's previous row.
                callButton.setOnClickListener(v -> AppConfig.callPhone(getActivity(), customer.getMobile()));
                msgButton.setOnClickListener(v -> AppConfig.sendSms(getActivity(), customer.getMobile()));
                return convertView;
            } else {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.simple_text_item, (ViewGroup)null);
                return convertView;
            }
        }
    }
}

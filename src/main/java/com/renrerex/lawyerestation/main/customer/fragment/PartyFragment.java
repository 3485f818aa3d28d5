/*
 * Shows a paged list of party-type customers with a search box above it. loadCustomerList asks
 * LawyerApi for the next page, and requestSuccess appends that page to customers. search sends a
 * separate query whose results fill searchList, which is shown in a second list on top of the main
 * one. Both lists use PartyAdapter, which reads the fragment's current_page, total_page and
 * searchMode to choose between a load-more footer, an empty view and content rows. Tapping a row
 * opens a details dialog whose edit button opens a form; a successful submit reloads the list from
 * its first page.
 */
package com.renrerex.lawyerestation.main.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CustomerVo;
import com.renrerex.lawyerestation.enums.CustomerType;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.customer.fragment.parent.CustomerCellFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 当事人
 */
public class PartyFragment extends CustomerCellFragment implements ResponseListener {

    /**
     * Rows of the main list, gathered page by page. The main adapter holds this same list object,
     * so it must be changed in place and never replaced.
     */
    private List<CustomerVo> customers = new ArrayList<>();
    private View rootView;
    private ListView listView;
    private ListView searchListView;
    /**
     * Set by a search reply and cleared when the keyword is emptied; while it is true, both
     * adapters leave out the load-more footer row.
     */
    private boolean searchMode = false;
    /**
     * Shared by reference with the search list's adapter, like customers is with the main adapter.
     */
    private List<CustomerVo> searchList = new ArrayList<>();

    /**
     * item must not be null, because its toString is stored in the arguments; its "type" value is
     * sent as a filter with both the list request and the search request.
     */
    public static synchronized PartyFragment instance(Context context, JSONObject item) {
        PartyFragment fragment = new PartyFragment();
        fragment.context = context;
        fragment.item = item;
        Bundle args = new Bundle();
        args.putString("item", item.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载当事人列表
     */
    private void loadCustomerList() {
        // isLoading is set here and cleared in requestSuccess and requestFail, so a second page
        // request is skipped while one is still pending.
        if (!isLoading) {
            isLoading = true;
            // The progress HUD appears only on the first load, when there are no rows and
            // total_page is still -1; later pages show the footer row instead.
            if (customers.size() == 0 && total_page == -1) {
                LXProgressHUD.show(getFragmentManager());
            }
            LawyerApi api = new LawyerApi(context);
            api.setListener(this);
            // Asks for the page after current_page, for example page 3 when current_page is 2;
            // current_page only moves forward once requestSuccess parses a reply.
            api.loadCustomerList(CustomerType.PARTY, item.optInt("type"), current_page + 1);
        }
    }

    @Override
    public void initData() {
        // Fetches only on first use, so showing the fragment again does not reload rows it already
        // has.
        if (customers.isEmpty() && total_page == -1) {
            loadCustomerList();
        }
    }

    @Override
    public void loadMoreData() {
        // Called by the scroll listener; the isLoading guard in loadCustomerList stops repeated
        // scroll events from sending duplicate requests.
        loadCustomerList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reloadData() {
        // The paging state is reset first so that requestSuccess clears the old rows when the
        // first page of the reload arrives.
        resetPage();
        loadCustomerList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so listeners and adapters are bound once, even when the
        // fragment's view is created again.
        if (rootView == null) {
            LogUtil.log("FriendFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_party, null);
            View view = rootView;
            initRefreshLayout(view);
            view.findViewById(R.id.headerView).setVisibility(View.VISIBLE);
            ((EditText) view.findViewById(R.id.searchEdit)).addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // clearing the input leaves search mode
                    if ("".equals(s.toString())) {
                        // Only an empty string reaches search from here, and it takes the reset
                        // branch. Non-empty text waits for the search key or the search icon.
                        search(s.toString());
                    }
                }
            });
            ((EditText) view.findViewById(R.id.searchEdit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both the keyboard's search action and a hardware Enter key run the query;
                    // returning true tells the text view the action has been handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        String str = ((EditText) view.findViewById(R.id.searchEdit)).getText().toString();
                        search(str);
                        return true;
                    }

                    return false;
                }
            });
            view.findViewById(R.id.searchImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = ((EditText) view.findViewById(R.id.searchEdit)).getText().toString();
                    search(str);
                }
            });
            // The main list shows customers and loads more pages through the parent's scroll
            // listener.
            listView = view.findViewById(R.id.tableView);
            PartyAdapter adapter = new PartyAdapter(context, customers);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getCount can add a footer row after the data, or one empty-view row when
                    // there is no data, so taps past the end of the list are ignored.
                    if (position < customers.size()) {
                        showStateDialog(customers.get(position));
                    }
                }
            });

            searchListView = view.findViewById(R.id.searchTableView);
            PartyAdapter searchAdapter = new PartyAdapter(context, searchList);
            searchListView.setAdapter(searchAdapter);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Same bounds check as the main list, against the search results.
                    if (position < searchList.size()) {
                        showStateDialog(searchList.get(position));
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String result) {
        // One listener serves both the page request and the search request, so the reply is routed
        // by its request type.
        if (baseRequest.requestType == RequestType.Request_Customer_List) {
            LogUtil.log(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The rows come from the "data" field, which Gson parses into a list of CustomerVo
                // through a TypeToken.
                List<CustomerVo> list = (List<CustomerVo>) GsonUtil.fromJson(jsonObject.optString("data"), new TypeToken<List<CustomerVo>>() {}.getType());
                // current_page advances once the reply is read, so a reply that fails to parse
                // changes nothing. When it reaches 1 after a reset, the old rows are cleared, so a
                // reload replaces the list instead of appending to it.
                current_page++;
                if (current_page == 1) {
                    customers.clear();
                }
                // If the reply has no rows, the page still counts as loaded, because current_page
                // has already moved forward.
                if (list != null) {
                    customers.addAll(list);
                }
                // A missing totalPage reads as 0, so current_page < total_page is false and the
                // footer goes away. For example, with totalPage 3 the footer shows after pages 1
                // and 2 but not after page 3.
                total_page = jsonObject.optInt("totalPage");
                total_count = jsonObject.optInt("totalCount");
                // The empty flag is recomputed from the whole list, not from this page alone.
                empty = customers.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                // Any parse failure ends in this toast; the page counter and the rows stay as they
                // were only if the failure happened before current_page++.
                ToastUtils.showToast(context, "暂无当事人信息");
                e.printStackTrace();
            }
        } else if (baseRequest.requestType == RequestType.Request_Customer_Search) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                List<CustomerVo> list = (List<CustomerVo>) GsonUtil.fromJson(jsonObject.optString("data"), new TypeToken<List<CustomerVo>>() {}.getType());
                // A reply without a list keeps the earlier results, but the fragment still
                // switches into search mode.
                if (list != null) {
                    searchList.clear();
                    searchList.addAll(list);
                }
                // The main adapter is refreshed as well, because its getCount depends on
                // searchMode and must drop its footer row.
                searchMode = true;
                searchListView.setVisibility(View.VISIBLE);
                ((BaseAdapter) searchListView.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context, "暂无当事人信息");
                e.printStackTrace();
            }
        }

        // This cleanup runs for both request types, including after a caught parse error, so the
        // HUD and the refresh spinner never stay on.
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String error, int code) {
        // current_page is left unchanged, so the next loadMoreData asks for the same page again.
        ToastUtils.showToast(context, error);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    /**
     * 客户列表适配器
     */
    private class PartyAdapter extends BaseAdapter {
        /**
         * This field hides the fragment's field of the same name; inside the adapter it refers to
         * the list passed in, either customers or searchList.
         */
        private List<CustomerVo> customers;
        private Context mContext;

        public PartyAdapter(Context mContext, List<CustomerVo> customers) {
            this.mContext = mContext;
            this.customers = customers;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            int current;
            // With no rows the count is 1, leaving a single row for the empty view or the footer.
            if (customers == null || customers.size() == 0) {
                current = 1;
            } else {
                // For example, 20 rows with current_page 1 and total_page 3 give 21 rows, the last
                // one being the footer; in search mode the count is 20.
                current = !searchMode && total_page != -1 && current_page < total_page ? customers.size() + 1 : customers.size();
            }
            return current;
        }

        /**
         * -1:空视图，0:加载更多，1:内容
         */
        @Override
        public int getItemViewType(int position) {
            int currentType;
            // No rows after at least one page has loaded gives the empty view (-1). No rows before
            // the first page gives the footer (0). This uses the fragment's page counter for the
            // search adapter too.
            if ((customers == null || customers.size() == 0) && current_page > 0) {
                currentType = -1;
            } else {
                if (position < customers.size()) {
                    currentType = 1;
                } else {
                    currentType = 0;
                }
            }
            return currentType;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; click handlers read the backing lists directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // The empty view and the footer are built new on each call and are never recycled.
            if (viewType == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.p4_accountbook, "暂时没有内容");
            } else if (viewType == 0) {
                return LayoutInflater.from(mContext).inflate(R.layout.view_footer_loadmore, null);
            }
            // A recycled view is reused only for content rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_cutomer, null);
            }

            CustomerVo customer = customers.get(position);

            TextView nameText = convertView.findViewById(R.id.customerText);
            nameText.setText(customer.getMandatorName());

            ImageButton callBtn = (ImageButton) convertView.findViewById(R.id.callBtn);
            ImageButton smsBtn = (ImageButton) convertView.findViewById(R.id.smsBtn);
            ImageButton infoBtn = (ImageButton) convertView.findViewById(R.id.titleBasicBtn);
            infoBtn.setVisibility(View.VISIBLE);
            String tel = customer.getTel();
            // The call icon is lit only for a number that passes DensityUtil.isPhoneNumber, while
            // the SMS icon only needs a number that is not blank.
            boolean callable = !StringUtils.isBlank(tel) && DensityUtil.isPhoneNumber(tel);
            callBtn.setImageResource(callable ? R.mipmap.phone_active : R.mipmap.phone);
            boolean smsable = !StringUtils.isBlank(tel);
            smsBtn.setImageResource(smsable ? R.mipmap.msg_active : R.mipmap.msg);

            // The listeners are set again on every bind, so a recycled row always acts on the
            // customer it currently shows.
            callBtn.setOnClickListener(v -> {
                AppConfig.callPhone(getActivity(),tel);
            });

            smsBtn.setOnClickListener(v -> {
                AppConfig.sendSms(getActivity(),tel);
            });

            infoBtn.setOnClickListener(v -> {
                showStateDialog(customer);
            });

            return convertView;
        }
    }

    private void search(String keyword) {
        // A non-empty keyword sends a search request whose reply goes to requestSuccess. An empty
        // keyword clears the results, hides the search list, leaves search mode and refreshes the
        // main list so its footer can return.
        if (!"".equals(keyword)) {
            LXProgressHUD.show(getChildFragmentManager());
            LawyerApi api = new LawyerApi(getContext());
            api.setListener(this);
            api.searchCustomers(CustomerType.PARTY, item.optInt("type"), keyword);
        } else {
            searchList.clear();
            ((BaseAdapter) searchListView.getAdapter()).notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            searchMode = false;
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void showStateDialog(CustomerVo customerVo) {
        // The dialog rows show the customer's category, tel and phone values under fixed labels.
        String[] items = new String[]{
                String.format("类型:%s", customerVo.getCategoryName()),
                String.format("客户电话:%s", customerVo.getTel()),
                String.format("联系方式:%s", customerVo.getPhone())
        };

        new MaterialDialog.Builder(context)
                .title(customerVo.getMandatorName())
                .items(items)
                .positiveText("编辑")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Editing opens a form dialog loaded from customer/editcustomer with this
                        // customer's id and the party type, and submitting it posts to
                        // customer/addcustomer.
                        LSBJCommonTemplateDialogFragment fragment = new LSBJCommonTemplateDialogFragment();
                        List<ActionItem> items = new ArrayList<>();
                        ActionItem actionItem = new ActionItem("提交", "customer/addcustomer", null);
                        actionItem.setFormCallback(new ActionItem.FormCallback() {
                            @Override
                            public void submitComplate(String result) {
                                // After a save, the form is closed and the list reloads from its
                                // first page, so the edited row is shown with its new data.
                                fragment.dismiss();
                                ToastUtils.showToast(context, "保存成功");
                                reloadData();
                            }
                        });
                        items.add(actionItem);
                        Map map = new HashMap();
                        map.put("id", "" + customerVo.getId());
                        map.put("type", "" + CustomerType.PARTY.getType());
                        fragment.showWithItems(getChildFragmentManager(), "编辑", "customer/editcustomer", GsonUtil.toJson(map), items);
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only closes the dialog and leaves the list unchanged.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

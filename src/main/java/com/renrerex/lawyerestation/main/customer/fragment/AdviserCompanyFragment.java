/*
 * Shows the paginated list of adviser-company customers with a search box above it. onCreateView
 * builds the view once and wires two lists: a main list and a search list overlaid on it, each
 * backed by its own AdviserCompanyAdapter. initData, loadMoreData and reloadData all reach the
 * server through loadCustomerList, and search sends its own request, with this fragment as
 * listener for both. requestSuccess tells the two replies apart by request type, fills customers
 * or searchList, updates the paging fields inherited from CustomerCellFragment, and clears the
 * loading flag, progress HUD and refresh spinner. Tapping a row or its detail button opens a
 * dialog with the customer's details plus edit and renew actions.
 */
package com.renrerex.lawyerestation.main.customer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CustomerVo;
import com.renrerex.lawyerestation.enums.CustomerType;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.customer.RenewAdviserActivity;
import com.renrerex.lawyerestation.main.customer.fragment.parent.CustomerCellFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;
import com.renrerex.lawyerestation.logic.templateparser.ActionItem;
import com.renrerex.lawyerestation.util.LogUtil;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdviserCompanyFragment extends CustomerCellFragment implements ResponseListener {
    private ListView listView;
    private ListView searchListView;
    private View rootView;
    /**
     * Rows of all pages loaded so far. The main adapter holds this same list object, so clear and
     * addAll followed by notifyDataSetChanged update the screen; reassigning the field would leave
     * the adapter showing the old list.
     */
    private List<CustomerVo> customers = new ArrayList();
    /**
     * True while search results are on screen; the adapters' getCount reads it to leave out the
     * load-more footer.
     */
    private boolean searchMode = false;
    /**
     * Shared by reference with the search adapter in the same way as customers.
     */
    private List<CustomerVo> searchList = new ArrayList();

    public AdviserCompanyFragment() {
    }

    /**
     * Sets context and item directly and also stores item's JSON text in the arguments under
     * "item". item must be non-null because toString is called on it, and its "type" value is sent
     * with every list and search request.
     */
    public static synchronized AdviserCompanyFragment instance(Context context, JSONObject item) {
        AdviserCompanyFragment fragment = new AdviserCompanyFragment();
        fragment.context = context;
        fragment.item = item;
        Bundle args = new Bundle();
        args.putString("item", item.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The isLoading guard lets only one list request be in flight at a time, so repeated scroll
     * events do not send duplicates. The flag is cleared in requestSuccess or requestFail. The
     * request asks for current_page + 1, for example page 3 when two pages are loaded;
     * current_page itself only advances once the reply is parsed.
     */
    private void loadCustomerList() {
        if (!this.isLoading) {
            this.isLoading = true;
            // The blocking HUD appears only on the very first load, with no rows and total_page
            // still -1, so refreshes and load-more requests run without it.
            if (this.customers.size() == 0 && this.total_page == -1) {
                LXProgressHUD.show(this.getFragmentManager());
            }

            LawyerApi api = new LawyerApi(this.context);
            api.setListener(this);
            api.loadCustomerList(CustomerType.ADVISERCOMPANY, this.item.optInt("type"), this.current_page + 1);
        }
    }

    /**
     * A non-empty key asks the server for matches, and the reply is handled in requestSuccess. An
     * empty key leaves search mode locally. The main adapter is notified as well because its
     * getCount depends on searchMode, so the load-more footer comes back.
     */
    private void search(String key) {
        if (!"".equals(key)) {
            LXProgressHUD.show(this.getChildFragmentManager());
            LawyerApi api = new LawyerApi(this.getContext());
            api.setListener(this);
            api.searchCustomers(CustomerType.ADVISERCOMPANY, this.item.optInt("type"), key);
        } else {
            this.searchList.clear();
            ((BaseAdapter)this.searchListView.getAdapter()).notifyDataSetChanged();
            this.searchListView.setVisibility(View.GONE);
            this.searchMode = false;
            ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Builds a read-only list of the customer's fields, titled with the mandator name. The
     * positive button opens an edit form, the neutral button opens the renewal screen, and the
     * negative button just closes the dialog.
     */
    private void showStateDialog(final CustomerVo customer) {
        String[] items = new String[]{String.format("状态:%s", customer.getStatus()), String.format("类型:%s", customer.getCategoryName()), String.format("客户电话:%s", customer.getTel()), String.format("联系人:%s", customer.getLinkman()), String.format("联系方式:%s", customer.getPhone()), String.format("到期时间:%s", (new DateFormatter()).formatDate(customer.getContractEndTime()))};
        (new MaterialDialog.Builder(this.context)).title(customer.getMandatorName()).items(items).positiveText("编辑").onPositive(new MaterialDialog.SingleButtonCallback() {
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
               // The form template is built from "customer/editcustomer" with the customer's id
               // and the adviser-company type as JSON. Its single action submits to
               // "customer/addcustomer".
               final LSBJCommonTemplateDialogFragment template = new LSBJCommonTemplateDialogFragment();
                List items = new ArrayList();
                ActionItem action = new ActionItem("提交", "customer/addcustomer", null);
                // After a successful save, the form is closed and the list is reloaded from page
                // 1, so the edited row shows its new values.
                action.setFormCallback(new ActionItem.FormCallback() {
                    public void submitComplate(String id) {
                       template.dismiss();
                        ToastUtils.showToast(AdviserCompanyFragment.this.context, "保存成功");
                       AdviserCompanyFragment.this.reloadData();
                    }
                });
                items.add(action);
                Map<String, String> values = new HashMap();
                values.put("id", customer.getId() + "");
                values.put("type", CustomerType.ADVISERCOMPANY.getType() + "");
                template.showWithItems(AdviserCompanyFragment.this.getChildFragmentManager(), "编辑", "customer/editcustomer", GsonUtil.toJson(values), items);
            }
        }).neutralText("续签").onNeutral(new MaterialDialog.SingleButtonCallback() {
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
               // The id is passed as a string extra named "memberId".
               Intent intent = new Intent(AdviserCompanyFragment.this.context, RenewAdviserActivity.class);
                intent.putExtra("memberId", customer.getId() + "");
               AdviserCompanyFragment.this.startActivity(intent);
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Loads only if nothing was ever fetched (empty list and total_page still -1), so showing the
     * fragment again does not refetch.
     */
    public void initData() {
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
        // The inflated view is cached in rootView and reused when the view is recreated, so the
        // listeners and adapters below are attached only once per fragment instance.
        if (this.rootView == null) {
            LogUtil.log("PersonalDocumentFragment  onCreateView");
            final View view = inflater.inflate(R.layout.fragment_manage_with_seach, (ViewGroup)null);
            this.rootView = view;
            view.findViewById(R.id.topBar).setVisibility(View.VISIBLE);
            EditText v = view.findViewById(R.id.et_search_key);
            // Reacts only when the field becomes empty, which clears the search. A non-empty key
            // is searched only on submit.
            v.addTextChangedListener(new SimpleTextWatcher() {
                public void onTextChanged(CharSequence s, int start, int count, int after) {
                    if ("".equals(s.toString())) {
                        AdviserCompanyFragment.this.search(s.toString());
                    }

                }
            });
            ((EditText)view.findViewById(R.id.et_search_key)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs the search for the given IME action id or Enter key code and consumes
                    // the event; any other action returns false so the default handling applies.
                    if (actionId != 3 && (event == null || event.getKeyCode() != 66)) {
                        return false;
                    } else {
                        String key = ((EditText)view.findViewById(R.id.et_search_key)).getText().toString();
                       AdviserCompanyFragment.this.search(key);
                        return true;
                    }
                }
            });
            view.findViewById(R.id.btn_search_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String key = ((EditText)view.findViewById(R.id.et_search_key)).getText().toString();
                   AdviserCompanyFragment.this.search(key);
                }
            });
            this.initRefreshLayout(view);
            this.listView = (ListView)view.findViewById(R.id.listView);
            AdviserCompanyAdapter adapter = new AdviserCompanyAdapter(this.context, this.customers);
            this.listView.setAdapter(adapter);
            this.listView.setOnScrollListener(this.pullToLoadMoreDataListener);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions at or past the list size belong to the footer or empty-placeholder
                    // row and are ignored.
                    if (position < AdviserCompanyFragment.this.customers.size()) {
                       AdviserCompanyFragment.this.showStateDialog((CustomerVo)AdviserCompanyFragment.this.customers.get(position));
                    }

                }
            });
            this.searchListView = (ListView)view.findViewById(R.id.searchListView);
            AdviserCompanyAdapter searchAdapter = new AdviserCompanyFragment.AdviserCompanyAdapter(this.context, this.searchList);
            this.searchListView.setAdapter(searchAdapter);
            this.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < AdviserCompanyFragment.this.searchList.size()) {
                       AdviserCompanyFragment.this.showStateDialog((CustomerVo)AdviserCompanyFragment.this.searchList.get(position));
                    }

                }
            });
        }

        return this.rootView;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * resetPage is expected to return the paging state to its start, so the next reply counts as
     * page 1 and replaces the rows.
     */
    public void reloadData() {
       this.resetPage();
       this.loadCustomerList();
    }

    /**
     * Used for list and search failures alike: it shows the server message and undoes the loading
     * state, so a later scroll or refresh can retry.
     */
    public void requestFail(BaseRequest request, String errorMessage, int errorCode) {
        ToastUtils.showToast(this.context, errorMessage);
        LXProgressHUD.dismiss();
        this.isLoading = false;
       this.stopRefreshing();
    }

    public void requestSuccess(BaseRequest request, String jsonStr) {
        // List replies and search replies are told apart by request type; the cleanup after the
        // branches runs for both.
        if (request.requestType == RequestType.Request_Customer_List) {
            LogUtil.log(jsonStr);

            try {
                JSONObject json = new JSONObject(jsonStr);
                // The rows are read with Gson from the "data" field, which is held as a string.
                List<CustomerVo> newFeelds = (List)GsonUtil.fromJson(json.optString("data"), (new TypeToken<List<CustomerVo>>() {
                }).getType());
                // current_page is incremented once the reply is read. Page 1 clears the old rows
                // so a reload replaces them, and later pages append.
                if (++this.current_page == 1) {
                    this.customers.clear();
                }
                if (newFeelds != null) {
                    this.customers.addAll(newFeelds);
                }

                // total_page stops being -1 from here on, which turns off the first-load HUD and
                // lets the adapter add a footer while more pages remain.
                this.total_page = json.optInt("totalPage");
                this.total_count = json.optInt("totalCount");
                // Shows a toast and keeps the old rows if the reply cannot be parsed.
                this.empty = this.customers.size() == 0;
                ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(this.context, "暂无单位信息");
                e.printStackTrace();
            }
        } else if (request.requestType == RequestType.Request_Customer_Search) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                List<CustomerVo> newFeelds = (List)GsonUtil.fromJson(json.optString("data"), (new TypeToken<List<CustomerVo>>() {
                }).getType());
                // A null "data" keeps the previous results, but the search list is still shown.
                if (newFeelds != null) {
                    this.searchList.clear();
                    this.searchList.addAll(newFeelds);
                }

                // Both adapters are refreshed because entering search mode removes the main list's
                // footer.
                this.searchMode = true;
                this.searchListView.setVisibility(View.VISIBLE);
                ((BaseAdapter)this.searchListView.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(this.context, "暂无单位信息");
                e.printStackTrace();
            }
        }

        // The HUD is dismissed and isLoading cleared for every reply, including search replies,
        // which never set the flag.
        LXProgressHUD.dismiss();
        this.isLoading = false;
       this.stopRefreshing();
    }

    /**
     * One class serves both lists; it reads the list passed in plus the fragment's current_page,
     * total_page and searchMode.
     */
    private class AdviserCompanyAdapter extends BaseAdapter {
        private List<CustomerVo> customers;
        private Context mContext;

        public AdviserCompanyAdapter(Context context, List<CustomerVo> customers) {
            this.mContext = context;
            this.customers = customers;
        }

        public Object getItem(int position) {
            // Returns null for every position, so the click handlers read rows straight from the
            // fragment's lists.
            return null;
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public int getViewTypeCount() {
            return 3;
        }

        // -1: empty placeholder, 1: customer row, 0: load-more footer
        public int getItemViewType(int position) {
            // With no rows after at least one page has loaded, the single row is the empty
            // placeholder (-1). Before any page arrives, position 0 is not below size 0, so that
            // row is the footer type (0).
            if ((this.customers == null || this.customers.size() == 0) && AdviserCompanyFragment.this.current_page > 0) {
                return -1;
            } else {
                return position < this.customers.size() ? 1 : 0;
            }
        }

        public int getCount() {
            // With rows present, the footer is added only outside search mode, once total_page is
            // known and more pages remain. Example: 20 rows, current_page 1, total_page 3 gives 21
            // rows, and position 20 is the footer. With no rows, the count is 1 so the placeholder
            // or footer shows.
            return this.customers != null && this.customers.size() != 0 ? (!AdviserCompanyFragment.this.searchMode && AdviserCompanyFragment.this.total_page != -1 && AdviserCompanyFragment.this.current_page < AdviserCompanyFragment.this.total_page ? this.customers.size() + 1 : this.customers.size()) : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = this.getItemViewType(position);
            if (viewType == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.app_pic_empty_1, "暂时没有内容");
            } else if (viewType == 1) {
                // Row views are reused, so every field and listener below is set again on each
                // bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.mContext).inflate(R.layout.customers_detail, (ViewGroup)null);
                }

                final CustomerVo customer = (CustomerVo)this.customers.get(position);
                ((TextView)convertView.findViewById(R.id.tv_customer_name)).setText(customer.getMandatorName());
                ImageButton callButton = (ImageButton)convertView.findViewById(R.id.voice_phone_ib);
                ImageButton msgButton = (ImageButton)convertView.findViewById(R.id.msg_ib);
                ImageButton detailButton = (ImageButton)convertView.findViewById(R.id.detail_pic);
                detailButton.setVisibility(View.VISIBLE);
                TextView stateTextView = (TextView)convertView.findViewById(R.id.customerState);
                String states = customer.getStatus();
                // Three groups of status text each get their own background color on the badge.
                if ("未到期".equals(states) || "签约中".equals(states)) {
                    stateTextView.setVisibility(View.VISIBLE);
                    stateTextView.setBackgroundColor(Color.parseColor("#ff8e02"));
                    stateTextView.setText(states);
                } else if ("已到期".equals(states)) {
                    stateTextView.setVisibility(View.VISIBLE);
                    stateTextView.setBackgroundColor(Color.parseColor("#ff0000"));
                    stateTextView.setText(states);
                } else if ("待签约".equals(states)) {
                    stateTextView.setVisibility(View.VISIBLE);
                    stateTextView.setBackgroundColor(Color.parseColor("#007500"));
                    stateTextView.setText(states);
                } else {
                    // Hiding the badge here stops a reused row from keeping the previous
                    // customer's badge.
                    stateTextView.setVisibility(View.GONE);
                }

                final String tel = customer.getTel();
                // The call icon depends on the phone being non-blank and passing
                // DensityUtil.isPhoneNumber; the message icon depends only on it being non-blank.
                callButton.setImageResource(!StringUtils.isBlank(tel) && DensityUtil.isPhoneNumber(tel) ? R.drawable.app_composite_07 : R.drawable.app_composite_04);
                msgButton.setImageResource(StringUtils.isBlank(tel) ? R.drawable.app_composite_11 : R.drawable.app_composite_10);
                // Listeners are replaced on every bind so each captures this row's phone and
                // customer rather than those of the view's previous row.
                callButton.setOnClickListener(v -> AppConfig.callPhone(getActivity(), tel));
                msgButton.setOnClickListener(v -> AppConfig.sendSms(getActivity(), tel));
                detailButton.setOnClickListener(v -> AdviserCompanyFragment.this.showStateDialog(customer));
                return convertView;
            } else {
                // The footer row is inflated fresh each time instead of being reused.
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.simple_text_item, (ViewGroup)null);
                return convertView;
            }
        }
    }
}

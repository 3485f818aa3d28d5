/*
 * Shows trust-type customers in a paged ListView with a keyword search list laid over it, and
 * opens a details dialog from which a customer can be edited. loadCustomerList asks LawyerApi for
 * the page after current_page. Replies come back to requestSuccess or requestFail on this
 * fragment, which fill customers or searchList and tell the matching adapter. Both adapters read
 * the inherited paging fields (current_page, total_page) and searchMode to decide whether to add a
 * load-more row. Clearing the search box leaves search mode and hides the search list.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TrustFragment extends CustomerCellFragment implements ResponseListener{

	/**
	 * Kept across onCreateView calls so the views and their listeners are built only once; later
	 * calls return the same view.
	 */
	private View rootView;

	/**
	 * The main adapter holds this same list object, so it is only cleared and appended to, never
	 * reassigned.
	 */
	private List<CustomerVo> customers = new ArrayList<>();

	private ListView listView;
	private ListView searchListView;

	/**
	 * Set when a search reply is shown and cleared when the search box is emptied; while it is
	 * true neither adapter adds a load-more row.
	 */
	private boolean searchMode = false;
	
	/**
	 * Replaced by each search reply whose data parses to a non-null list, and cleared when the
	 * search key is empty.
	 */
	private List<CustomerVo> searchList = new ArrayList<>();

	/**
	 * Context and item are set directly on the new instance; item is also kept in the arguments,
	 * from which a fragment recreated by the system restores it.
	 */
	public synchronized static TrustFragment instance(Context mContext,
			JSONObject item){
		TrustFragment fragment = new TrustFragment();
		fragment.context = mContext;
		fragment.item = item;
		Bundle args = new Bundle();
		args.putString("item", item.toString());
		fragment.setArguments(args);
		return fragment;
    }
	
	/**
	 * The isLoading guard makes repeated calls, such as several scroll events, do nothing until a
	 * reply resets it. The page asked for is current_page+1, so after two pages have loaded it
	 * asks for page 3.
	 */
	private void loadCustomerList(){
		if(isLoading){
			return;
		}

		isLoading = true;

		// The progress HUD appears only on the first load, when nothing has come back yet and
		// total_page is still -1.
		if(customers.size() == 0 && total_page==-1){
			LXProgressHUD.show(getFragmentManager());
		}

		LawyerApi api = new LawyerApi(context);
		api.setListener(this);
		api.loadCustomerList(CustomerType.TRUST,item.optInt("type"), current_page+1);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(rootView == null){
			LogUtil.log("TrustFragment  onCreateView");
			rootView = inflater.inflate(R.layout.view_customerlist, null);

			initRefreshLayout(rootView);

			rootView.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);

			((EditText)rootView.findViewById(R.id.etSearch)).addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if("".equals(s.toString())){
						search(s.toString());
					}
				}
			});

			((EditText)rootView.findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// An IME search action or a hardware Enter runs the search; event can be null
					// for IME actions, hence the null check. Returning true consumes the action.
					if (actionId == EditorInfo.IME_ACTION_SEARCH ||
							(event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
						String key = ((EditText)rootView.findViewById(R.id.etSearch)).getText().toString();
						search(key);
						return true;
					}
					return false;
				}
			});

			rootView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = ((EditText)rootView.findViewById(R.id.etSearch)).getText().toString();
					search(key);
				}
			});

			listView = rootView.findViewById(R.id.umListView);
			TrustAdapter adapter = new TrustAdapter(context, customers);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(pullToLoadMoreDataListener);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The load-more row and the empty row lie past the end of the list, so tapping
					// them does nothing.
					if(position<customers.size()){
						CustomerVo customerVo = customers.get(position);
						showStateDialog(customerVo);
					}
				}
			});

			searchListView = rootView.findViewById(R.id.search_listview);
			TrustAdapter searchAdapter = new TrustAdapter(context, searchList);
			searchListView.setAdapter(searchAdapter);
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position<searchList.size()){
						CustomerVo customerVo = searchList.get(position);
						showStateDialog(customerVo);
					}
				}
			});

		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		// Loads only while nothing has been loaded, so showing the fragment again does not
		// refetch.
		if(customers.isEmpty() && total_page==-1)
			loadCustomerList();
	}

	@Override
	public void loadMoreData() {
		loadCustomerList();
	}

	@Override
	public void reloadData(){
		// If a load is already running, loadCustomerList returns at once and only the page reset
		// takes effect.
		resetPage();

		loadCustomerList();
	}

	@Override
	public void requestFail(BaseRequest request, String msg, int code) {
		// isLoading is cleared so a later scroll or pull can retry; current_page is left as it
		// was, so the retry asks for the same page.
		ToastUtils.showToast(context, msg);
		LXProgressHUD.dismiss();

		isLoading = false;
		stopRefreshing();
	}
	
	@Override
	public void requestSuccess(BaseRequest request, String response) {
		if(request.requestType == RequestType.Request_Customer_List){
           LogUtil.log(response);


			try {
				JSONObject result = new JSONObject(response);
				List<CustomerVo> temp = GsonUtil.fromJson(result.optString("data"),new TypeToken<List<CustomerVo>>() {}.getType());

				// The page counter advances once the reply is read, so a malformed one leaves the
				// list and the page as they were; page one replaces the list, and later pages
				// append.
				current_page++;
				if(current_page==1){
					customers.clear();
				}

				if(temp!=null){
					customers.addAll(temp);
				}

				// optInt gives 0 for a missing key, and getCount then shows no load-more row
				// because current_page >= 0.
				total_page = result.optInt("totalPage");

				total_count = result.optInt("totalCount");

				empty = customers.size() == 0;

				TrustAdapter trustAdapter = (TrustAdapter)listView.getAdapter();
				trustAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				ToastUtils.showToast(context, "暂无委托人信息");
				e.printStackTrace();
			}
		}else if(request.requestType == RequestType.Request_Customer_Search){
			try{
				JSONObject result = new JSONObject(response);
				List<CustomerVo> temp = GsonUtil.fromJson(result.optString("data"),new TypeToken<List<CustomerVo>>() {}.getType());

				// A null parse result keeps the previous search results on screen.
				if(temp!=null){
					searchList.clear();
					searchList.addAll(temp);
				}

				// Search mode hides the load-more row in both adapters, since they read the same
				// fragment field, so both are told.
				searchMode = true;

				searchListView.setVisibility(View.VISIBLE);

				TrustAdapter trustAdapter = (TrustAdapter)searchListView.getAdapter();
				trustAdapter.notifyDataSetChanged();
				((TrustAdapter)listView.getAdapter()).notifyDataSetChanged();

			}catch (Exception e){
				ToastUtils.showToast(context, "暂无委托人信息");
				e.printStackTrace();
			}
		}

		// Runs after either request type, even after a parse failure, so the HUD and refresh
		// indicator are always stopped once a reply arrives.
		LXProgressHUD.dismiss();
		isLoading = false;
		stopRefreshing();
	}

	/**
	 * Serves both the main and the search list. Only the list passed in differs; the paging fields
	 * and searchMode are read from the fragment.
	 */
	private class TrustAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<CustomerVo> customers;

		/**
		 * 构造函数
		 *
		 * @param context
		 *            上下文
		 * @param customers
		 *            客户列表
		 */
		public TrustAdapter(
				final Context context,
				final List<CustomerVo> customers) {
			this.mContext = context;
			this.customers = customers;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			// An empty list still gives one row, used for the empty view or the load-more row.
			// With 20 customers, current_page 1 and total_page 3, it returns 21.
			if(customers==null || customers.size() == 0)
				return 1;
			else{
				if(searchMode || total_page==-1 || current_page >= total_page){
					return customers.size();
				}else{
					return customers.size()+1;
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Type -1 is the empty placeholder, used once a page has come back; 1 is a customer
			// row; 0 is the load-more row. The current_page check uses the main list's page even
			// for the search adapter.
			if((customers==null || customers.size() == 0) && current_page>0){
				return -1;
			}else if(position<customers.size()){
				return 1;
			}else{
				return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			switch (type){
				case -1:
					return new EmptyView(
							LawyerStationApplication.getInstance(),
							R.drawable.no_intent_result,
							"暂时没有内容");

				case 1:
					// Only customer rows reuse convertView; the other row types always return a
					// new view.
					if(convertView==null){
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.view_item_customer, null);
					}
					final CustomerVo customer = customers.get(position);
					TextView nameView = convertView.findViewById(R.id.customer_name);
					nameView.setText(customer.getMandatorName());

					ImageButton audioButton = convertView.findViewById(R.id.audio_button);
					ImageButton smsButton = convertView.findViewById(R.id.sms_button);
					ImageButton deleteButton = convertView.findViewById(R.id.delete_button);

					deleteButton.setVisibility(View.VISIBLE);

					String phone = customer.getTel();
					// The call icon is the "no" icon when the number is blank or fails
					// isPhoneNumber. The click handler is set either way.
					if(StringUtils.isBlank(phone)){
						audioButton.setImageResource(R.drawable.ic_phone_no);

					}else if(DensityUtil.isPhoneNumber(phone)){
						audioButton.setImageResource(R.drawable.ic_phone_phone);
					}else{
						audioButton.setImageResource(R.drawable.ic_phone_no);
					}

					// The SMS icon depends only on whether the number is blank.
					smsButton.setImageResource(StringUtils.isBlank(phone) ?
							R.drawable.ic_sms_no :
							R.drawable.ic_sms);


					// Listeners are set again on every bind, so a recycled row acts on the
					// customer it now shows.
					audioButton.setOnClickListener((view) -> {
						AppConfig.callPhone(getActivity(), phone);
					});
					smsButton.setOnClickListener(view -> {
						AppConfig.sendSms(getActivity(), phone);
					});
					// Opens the same details dialog as tapping the row.
					deleteButton.setOnClickListener(view -> {
						showStateDialog(customer);
					});
					break;
				case 0:
				default:
					return LayoutInflater.from(mContext).inflate(
							R.layout.view_loadvice, null);
			}

			return convertView;
		}

	}

	private void showStateDialog(CustomerVo customer){
		// Four detail lines are built from the customer; String.format writes "null" for any field
		// that is null.
		final String[] items = new String[]{
				String.format("类型:%s",customer.getCategoryName()),
				String.format("客户电话:%s",customer.getTel()),
				String.format("联系人:%s",customer.getLinkman()),
				String.format("联系方式:%s",customer.getPhone())
		};
		new MaterialDialog.Builder(context)
				.title(customer.getMandatorName())
				.items(items)
				.positiveText("编辑")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Edit opens a template form dialog. Its submit action is named with the
						// path customer/addcustomer, and on completion it closes the form, shows a
						// toast and reloads the list.
						LSBJCommonTemplateDialogFragment templateDialogFragment = new LSBJCommonTemplateDialogFragment();

						//模板加载回调
						List<ActionItem> callbackList = new ArrayList<>();

						ActionItem actionItem = new ActionItem("提交", "customer/addcustomer", null);
						actionItem.setFormCallback(new ActionItem.FormCallback() {
							@Override
							public void submitComplate(String result) {
								templateDialogFragment.dismiss();
								ToastUtils.showToast(context, "保存成功");
								reloadData();
							}
						});
						callbackList.add(actionItem);

						Map<String, String> params = new HashMap<>();
						// The map holds only strings, so the id and type are turned into text
						// before being sent as JSON.
						params.put("id",""+customer.getId());
						params.put("type",""+CustomerType.TRUST.getType());

						templateDialogFragment.showWithItems(
								getChildFragmentManager(),
								"编辑",
								"customer/editcustomer",
								GsonUtil.toJson(params),
								callbackList);
					}
				})
				.negativeText("取消")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void search(String searchKey){
		// An empty key leaves search mode. Any other key shows the HUD and sends a server search,
		// and the result arrives in requestSuccess as a search reply.
		if("".equals(searchKey)){
			searchList.clear();
			// The clear is posted to the UI thread because ListView adapters must be notified
			// there; on that thread it runs at once. Leaving search mode brings back the main
			// list's load-more row, so that list is told after it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TrustAdapter trustAdapter = (TrustAdapter)searchListView.getAdapter();
					trustAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
				}
			});
			searchMode = false;
			((TrustAdapter)listView.getAdapter()).notifyDataSetChanged();
		}else{
			LXProgressHUD.show(getChildFragmentManager());

			LawyerApi api = new LawyerApi(getContext());
			api.setListener(this);
			api.searchCustomers(CustomerType.TRUST,
					item.optInt("type"), searchKey);
		}
	}
}

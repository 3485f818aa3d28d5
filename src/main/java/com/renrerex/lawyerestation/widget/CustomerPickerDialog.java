/*
 * Shows a full-screen, multi-select customer picker made of three lists: customer categories
 * (menus), the customers of the highlighted category, and keyword search results. All three share
 * one selection map keyed by customer id. On creation it requests the menus. The menu reply picks
 * the first category and requests its customers. Every server reply comes back through
 * requestSuccess or requestFail, which branch on the request type. Before submitting, the user may
 * run a conflict-of-interest check. The requesting and conflictChecked flags block duplicate
 * checks and decide whether the finish button asks first. The result goes to a SelectionCallback
 * as id/name maps plus a joined name string.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CustomerMenuVo;
import com.renrerex.lawyerestation.dto.CustomerVo;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;

import com.renrerex.lawyerestation.util.ViewFinder;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrerex.lawyerestation.util.SimpleTextWatcher;
import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户选择对话框组件，支持选择客户、新增客户、搜索客户、利益冲突检查等功能
 */
public class CustomerPickerDialog extends TitleLayoutDialogFragment implements ResponseListener {

    /**
     * 客户菜单列表
     */
    private List<CustomerMenuVo> menus = new ArrayList<>();
    
    /**
     * 客户列表
     */
    private List<CustomerVo> customers = new ArrayList<>();
    
    /**
     * 搜索结果列表
     */
    private List<CustomerVo> searchResults = new ArrayList<>();
    
    /**
     * 当前选中的菜单索引
     */
    private int selectedMenuPosition = 0;
    
    /**
     * 对话框参数
     */
    private JSONObject dialogArgs;
    
    /**
     * 客户类型ID
     */
    private int typeId;
    
    /**
     * 客户样式ID
     */
    private int styleId;
    
    /**
     * 案件类型ID
     */
    private int caseTypeId;
    
    /**
     * 菜单ListView
     */
    private ListView menuListView;
    
    /**
     * 客户ListView
     */
    private ListView customerListView;
    
    /**
     * 搜索结果ListView
     */
    private ListView searchListView;
    
    /**
     * 已选中的客户集合
     */
    private Map<Long, CustomerVo> selectedCustomers = new HashMap<>();

    /**
     * 选择结果回调监听器
     */
    private SelectionCallback selectionListener;

    /**
     * 是否正在进行利益冲突检查请求
     */
    private boolean requesting = false;
    
    /**
     * 利益冲突检查是否完成
     */
    private boolean conflictChecked = false;

    /**
     * 客户点击事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Shared by the customer list and the search list, and parent tells them apart. Both lists
        // draw their check icons from selectedCustomers, so toggling a customer in one list also
        // changes its icon in the other when the same id is shown there.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击非空白位置时，切换选中状态
            if (position < (parent.equals(searchListView) ? searchResults.size() : customers.size())) {
                // Positions at or past the size of the clicked list's backing data are skipped,
                // but the adapter refresh below still runs. Selection is keyed by id, so clicking
                // customer 7 in the search list and then customer 7 in the main list selects it
                // and then unselects it.
                Long itemId = (parent.equals(searchListView) ? searchResults.get(position).getId() : customers.get(position).getId());
                // Any toggle clears conflictChecked below, so a check finished for an earlier
                // selection no longer lets the finish button skip the prompt.
                if (selectedCustomers.containsKey(itemId)) {
                    selectedCustomers.remove(itemId);  // 取消选中
                } else {
                    // 选中该客户
                    selectedCustomers.put(itemId, parent.equals(searchListView) ? searchResults.get(position) : customers.get(position));
                }
                
                // 重置利益冲突检查状态
                conflictChecked = false;
            }
            
            // 通知适配器数据刷新
            if (parent.equals(customerListView)) {
                ((BaseAdapter) customerListView.getAdapter()).notifyDataSetChanged();
            } else {
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                // 同时刷新客户列表
                ((BaseAdapter) customerListView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * 进行利益冲突检查
     * @param op 操作类型：0-仅检查，1-检查后若无冲突则自动提交
     */
    private void conflictCheck(int op) {
        // 若正在请求中，则忽略本次请求
        if (requesting) {
            // A check already in flight wins: a second tap on the check button is dropped
            // silently, while confirmSelection shows a wait message instead.
            return;
        }
        
        // 准备检查参数
        List<Map<String, String>> params = new ArrayList<>();
        // One entry per selected customer, in HashMap order. The list is sent as a JSON array
        // string. With nothing selected the list stays empty, and the method stops below before
        // any flag changes or any request goes out.
        for (CustomerVo customer : selectedCustomers.values()) {
            Map<String, String> params1 = new HashMap<>();
            params1.put("name", customer.getMandatorName());  // 客户名称
            // customerType is the dialog's current typeId for every entry, whichever menu each
            // customer was picked under.
            params1.put("customerType", typeId + "");         // 客户类型
            params1.put("crmId", customer.getId() + "");      // 客户ID
            params.add(params1);
        }

        // 若没有选中客户，则提示
        if (params.size() <= 0) {
            ToastUtils.showToast(getActivity(), "检查内容为空");
            return;
        }

        // 显示加载中
        requesting = true;
        // requesting is set before the request goes out and is cleared only in the conflict-check
        // branches of requestSuccess and requestFail.
        LXProgressHUD.show(getChildFragmentManager());

        // 发送利益冲突检查请求
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        // op travels with the request as its data and comes back as request.data in
        // requestSuccess. There, 1 submits and closes when no conflict is found, and 0 only
        // reports.
        api.setData(op);
        api.checkCaseConflict(GsonUtil.toJson(params));
    }

    /**
     * 加载客户菜单
     */
    private void loadCustomerMenus() {
        // 显示加载中
        LXProgressHUD.show(getFragmentManager());
        // 发送请求加载客户菜单
        LawyerApi api = new LawyerApi(getActivity());
        // The menu reply fills menus, takes typeId and styleId from the first menu and then calls
        // loadCustomerList. The loading indicator shown here is dismissed in that customer-list
        // branch, not in the menu branch.
        api.setListener(this);
        // styleId, typeId and caseTypeId are still the values parsed in showDialog at this point,
        // since no menu reply has replaced them yet.
        api.loadCaseCustomers(styleId, typeId, caseTypeId, RequestType.Request_Case_CustomerMenu);
    }

    /**
     * 提交选择结果
     * @param dismiss 是否在提交后关闭对话框
     */
    private void submitSelection(boolean dismiss) {
        // Builds the callback payload from selectedCustomers without clearing the map. Values come
        // in HashMap order, not in the order they were picked.
        Collection<CustomerVo> customerVos = selectedCustomers.values();
        List<Map<String, String>> selectedCustomer = new ArrayList<>();
        StringBuffer name = new StringBuffer();
        
        // 转换选择结果为Map对象列表
        for (CustomerVo customer : customerVos) {
            Map<String, String> customerMap = new HashMap<>();
            customerMap.put("bailorId", customer.getId() + "");          // 客户ID
            customerMap.put("bailorName", customer.getMandatorName());   // 客户名称
            customerMap.put("customerTypeId", typeId + "");              // 客户类型ID
            selectedCustomer.add(customerMap);
            // Each name is followed by a comma, so two selected customers A and B give "A,B," or
            // "B,A," depending on map order, always with a trailing comma.
            name.append(customer.getMandatorName()).append(",");         // 连接所有客户名称
        }
        
        // 通知监听器选择结果
        if (selectionListener != null) {
            // Without a listener the result is dropped, though the dialog is still dismissed when
            // asked.
            selectionListener.onSelectionChanged(selectedCustomer, name.toString());
        }
        
        // 关闭对话框（可选）
        if (dismiss) {
            dismiss();
        }
    }

    /**
     * 确认选择
     */
    private void confirmSelection() {
        // 若没有选中客户，则提示
        if (selectedCustomers.size() == 0) {
            ToastUtils.showToast(getActivity(), "请先选择");
            return;
        }

        // 若正在请求中，则提示
        if (requesting) {
            // Checked after the empty case, so an empty selection always gets the "请先选择" toast,
            // even while a check runs.
            ToastUtils.showToast(getActivity(), "正在检查利益冲突，请稍等");
            return;
        }

        // 若已检查过利益冲突，则直接提交
        if (conflictChecked) {
            // Once a check has returned successfully for the current selection, whether or not it
            // found a conflict, the finish button submits at once. Toggling any customer clears
            // the flag again.
            submitSelection(true);
            return;
        }

        // 显示是否需要检查利益冲突的对话框
        new MaterialDialog.Builder(getContext())
                .title("是否检查")
                .content("是否需要检查利益冲突?")
                .positiveText("立即检查")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // 立即检查 runs conflictCheck(1). The picker closes with the selection only if the
                    // server reports no conflict. On a conflict the report is shown and the picker
                    // stays open.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        conflictCheck(1);  // 执行利益冲突检查，若无冲突则自动提交
                    }
                })
                .negativeText("直接提交")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // 直接提交 submits without any check and closes the picker.
                        submitSelection(true);  // 直接提交选择结果
                    }
                })
                .show();
    }

    /**
     * 加载客户列表
     */
    private void loadCustomerList() {
        // 显示加载中
        LXProgressHUD.show(getFragmentManager());
        
        // 发送请求加载客户列表
        LawyerApi api = new LawyerApi(getActivity());
        // Uses the current typeId and styleId. These are set by a menu click or by the menu reply.
        // The reply clears and refills customers and dismisses the loading indicator.
        api.setListener(this);
        api.loadCaseCustomers(styleId, typeId, caseTypeId, RequestType.Request_Case_Customer);
    }

    /**
     * 搜索客户
     * @param keywords 搜索关键词
     */
    private void search(String keywords) {
        // Only an exactly empty string clears the results, so whitespace-only text is still sent
        // as a keyword. Results arrive in the Request_Case_SearchCustomer branch of
        // requestSuccess.
        if (!"".equals(keywords)) {
            // 显示加载中
            LXProgressHUD.show(getChildFragmentManager());
            
            // 发送请求搜索客户
            LawyerApi api = new LawyerApi(getContext());
            api.setListener(this);
            api.searchCustomer(keywords, typeId + "");
        } else {
            // 清空搜索结果并隐藏搜索列表
            searchResults.clear();
            ((BaseAdapter) searchListView.getAdapter()).notifyDataSetChanged();
            // Hidden here and made visible again only when a search returns at least one customer.
            searchListView.setVisibility(View.GONE);
        }
    }

    /**
     * 客户菜单适配器
     */
    private class CustomerMenuAdapter extends BaseAdapter {
        /**
         * 菜单列表
         */
        private List<CustomerMenuVo> menus;
        
        /**
         * 上下文
         */
        private Context context;

        /**
         * Keeps the dialog's own menus list by reference. Clearing and refilling that list and
         * then calling notifyDataSetChanged redraws the rows.
         */
        public CustomerMenuAdapter(Context context, List<CustomerMenuVo> menus) {
            this.menus = menus;
            this.context = context;
        }

        @Override
        public CustomerMenuVo getItem(int position) {
            return menus.get(position);
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on every call: a LinearLayout whose background marks the row at
         * selectedMenuPosition, holding a TextView with the menu name. The menu click handler
         * notifies this adapter so the highlight moves.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 创建菜单项视图
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int backgroundColor = context.getResources().getColor(R.color.page_background); // 默认背景色
            if (selectedMenuPosition == position) {
                backgroundColor = context.getResources().getColor(R.color.picker_menu_selected); // 选中背景色
            }
            layout.setBackgroundColor(backgroundColor);
            
            // 创建菜单项标题
            TextView btn = new TextView(context);
            btn.setText(getItem(position).getName());
            btn.setTextSize(16f);
            // Padding is 10dp top and bottom and 20dp left and right, converted to pixels for the
            // screen density.
            int padding = DensityUtil.dp2px(getActivity(), 10.0);
            int paddingLeftRight = DensityUtil.dp2px(getActivity(), 20.0);
            btn.setPadding(paddingLeftRight, padding, paddingLeftRight, padding);
            btn.setTextColor(context.getResources().getColor(R.color.picker_menu_text));
            
            // 添加到布局
            layout.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return layout;
        }
    }

    /**
     * 客户列表适配器
     */
    private class CustomerAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Context context;
        
        /**
         * 客户列表
         */
        private List<CustomerVo> customers;

        /**
         * Two instances exist, one over customers and one over searchResults. Both hold the list
         * by reference, so refilling the list and notifying the adapter updates the rows.
         */
        public CustomerAdapter(Context context, List<CustomerVo> customers) {
            this.context = context;
            this.customers = customers;
        }

        @Override
        public CustomerVo getItem(int position) {
            return customers.get(position);
        }

        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 创建或复用客户项视图
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_picker, null);
            }
            
            // 获取视图元素
            ImageView icon = (ImageView) ViewFinder.find(convertView, R.id.icon);
            // The check icon is looked up in selectedCustomers by the row's customer id and set on
            // every call. A recycled row therefore never keeps another customer's state, and the
            // click handler only needs to notify the adapters.
            TextView name = (TextView) ViewFinder.find(convertView, R.id.name);
            
            // 设置选中状态图标和客户名称
            icon.setImageResource(selectedCustomers.containsKey(getItem(position).getId()) ?
                    R.mipmap.select_check :  // 已选中图标
                    R.mipmap.select_uncheck);  // 未选中图标
            name.setText(getItem(position).getMandatorName());
            
            return convertView;
        }
    }

    /**
     * 选择结果回调接口
     */
    public interface SelectionCallback {
        /**
         * 提交选择结果时回调
         * @param selectedCustomers 已选择的客户列表
         * @param names 已选择客户名称的连接字符串
         */
        public void onSelectionChanged(List<Map<String, String>> selectedCustomers, String names);
    }

    /**
     * 设置选择结果回调监听器
     * @param listener 回调监听器
     */
    public void setSelectionListener(SelectionCallback listener) {
        // Read at submit time, so it must be set before the user can finish.
        this.selectionListener = listener;
    }

    /**
     * 显示客户选择对话框
     * @param manager FragmentManager
     * @param args 对话框参数
     */
    public void showDialog(FragmentManager manager, JSONObject args) {
        // show only commits a fragment transaction that runs later, so the fields set below are
        // already in place when onCreateView reads dialogArgs for the title.
        super.show(manager, "");  // 显示对话框
        this.dialogArgs = args;   // 保存对话框参数
        
        // 解析对话框参数
        if (this.dialogArgs != null) {
            // optInt yields 0 for a missing key. A null args object leaves all three ids at 0, and
            // the menu request then goes out with zeros.
            this.styleId = this.dialogArgs.optInt("style");      // 客户样式ID
            this.typeId = this.dialogArgs.optInt("typeId");      // 客户类型ID
            this.caseTypeId = this.dialogArgs.optInt("caseTypeId", 0);  // 案件类型ID
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();  // 关闭对话框
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);  // 设置对话框样式
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建对话框
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 无标题
        // The keyboard starts hidden, and the window resizes when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  // 全屏
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        final View view = inflater.inflate(R.layout.dialog_customer_picker, null);
        
        // 设置标题
        setTitleLayoutTitle(view, "请选择" + (dialogArgs == null ? "" : dialogArgs.optString("name")) + "(多选)");
        
        // 设置返回按钮点击事件
        setBackButton(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();  // 关闭对话框
            }
        });
        
        // 设置新增按钮点击事件
        showRightText(view, "新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取当前选中的菜单项
                if (selectedMenuPosition < menus.size()) {
                    // This local typeId hides the field. A new customer gets the type of the
                    // highlighted menu and passes it to the template as customerType. Nothing
                    // happens while no menus have loaded.
                    final int typeId = menus.get(selectedMenuPosition).getTypeId();
                    final LSBJCommonTemplateDialogFragment templateFragment = new LSBJCommonTemplateDialogFragment();
                    ArrayList<ActionItem> items = new ArrayList<>();
                    
                    // 创建添加客户模板项
                    ActionItem item = new ActionItem("添加", "customer/addcustomer", null);
                    // When the form posts, a reply with responseData holding bailorId and
                    // bailorName is turned into a CustomerVo and put into the selection. The list
                    // is reloaded whether or not an id came back.
                    item.setFormCallback(new ActionItem.FormCallback() {
                        @Override
                        public void submitComplate(String msg) {
                            try {
                                // 新增客户后，自动选中该客户
                                JSONObject result = new JSONObject(msg);
                                if (result.has("responseData")) {
                                    JSONObject customer = result.optJSONObject("responseData");
                                    if (customer.has("bailorId")) {
                                        CustomerVo cus = new CustomerVo();
                                        cus.setMandatorName(customer.optString("bailorName"));
                                        cus.setId(customer.optLong("bailorId"));
                                        cus.setType(typeId);
                                        selectedCustomers.put(customer.optLong("bailorId"), cus);  // 自动选中新增客户
                                    }
                                }
                                loadCustomerList();  // 重新加载客户列表
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    items.add(item);
                    
                    // 显示模板对话框
                    Map<String, String> data = new HashMap<>();
                    data.put("customerType", typeId + "");
                    // The title is 新增 followed by the dialog's name argument. The template path
                    // and the customerType JSON are passed through to the template dialog with the
                    // single add action.
                    templateFragment.showWithItems(getChildFragmentManager(), String.format("新增%s", dialogArgs != null ? dialogArgs.optString("name") : ""), "customer/addcustomertemplate", GsonUtil.toJson(data), items);
                }
            }
        });
        
        // 获取关键词输入框
        EditText keywords = (EditText) view.findViewById(R.id.keywords);
        // Typing alone does not search; only clearing the field does, which empties and hides the
        // search results. A search starts from the keyboard's search action, the Enter key or the
        // search button.
        keywords.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s.toString())) {
                    search(s.toString());  // 关键词清空时清除搜索结果
                }
            }
        });
        keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for most IME actions, so the null check lets a search action
                // through without reading a missing key event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    EditText textView = ((EditText) view.findViewById(R.id.keywords));
                    String keywords = textView.getText().toString();
                    search(keywords);  // 键盘搜索
                    return true;
                }
                return false;
            }
        });
        
        // 设置搜索按钮点击事件
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = ((EditText) view.findViewById(R.id.keywords)).getText().toString();
                search(keyword);  // 执行搜索
            }
        });

        // 初始化ListView
        menuListView = (ListView) view.findViewById(R.id.menu);
        customerListView = (ListView) view.findViewById(R.id.list);
        searchListView = (ListView) view.findViewById(R.id.searchResult);
        
        // 设置利益冲突检查按钮点击事件
        view.findViewById(R.id.btnAuth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Op 0 only reports the result and never submits, even when no conflict is found.
                conflictCheck(0);  // 仅检查利益冲突
            }
        });
        
        // 设置完成按钮点击事件
        view.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();  // 确认选择
            }
        });
        
        // 设置菜单ListView适配器和点击事件
        CustomerMenuAdapter menuAdapter = new CustomerMenuAdapter(getActivity(), menus);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A menu click switches typeId and styleId and reloads that category's customers.
                // Customers selected under other menus stay in selectedCustomers.
                if (position < menus.size()) {
                    selectedMenuPosition = position;
                    ((BaseAdapter) menuListView.getAdapter()).notifyDataSetChanged();
                    typeId = menus.get(position).getTypeId();
                    styleId = menus.get(position).getStyle();
                    loadCustomerList();  // 加载选中菜单对应的客户列表
                }
            }
        });

        // 设置客户ListView适配器和点击事件
        CustomerAdapter customerAdapter = new CustomerAdapter(getActivity(), customers);
        customerListView.setAdapter(customerAdapter);
        // Both customer lists share itemClickListener, which tells them apart by parent.
        customerListView.setOnItemClickListener(itemClickListener);  // 使用预定义的点击事件监听器

        // 设置搜索结果ListView适配器和点击事件
        CustomerAdapter searchResultAdapter = new CustomerAdapter(getActivity(), searchResults);
        searchListView.setAdapter(searchResultAdapter);
        // Every adapter is attached before the menu request below, because the replies call
        // getAdapter() on menuListView and customerListView.
        searchListView.setOnItemClickListener(itemClickListener);  // 使用预定义的点击事件监听器

        // 加载客户菜单
        loadCustomerMenus();

        return view;
    }

    /**
     * 请求失败回调
     * @param request 请求
     * @param errorMsg 错误信息
     * @param tag 标签
     */
    @Override
    public void requestFail(BaseRequest request, String errorMsg, int tag) {
        // Only a failed conflict check clears requesting, so a new check can start. Every failure
        // dismisses the indicator and shows the server's message. conflictChecked is reset, so the
        // finish button prompts again.
        if (request.requestType == RequestType.Request_Case_ConflictOfInterest) {
            // 利益冲突检查失败，保持未检查状态，不自动提交
            LXProgressHUD.dismiss();
            ToastUtils.showToast(getContext(), errorMsg);
            requesting = false;
            conflictChecked = false;
        } else {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(getActivity(), errorMsg);
        }
    }

    /**
     * 请求成功回调
     * @param request 请求
     * @param responseString 响应字符串
     */
    @Override
    public void requestSuccess(BaseRequest request, String responseString) {
        // Each branch parses the JSON with Gson inside a try block, so a malformed body is only
        // logged and the lists keep their old contents.
        if (request.requestType == RequestType.Request_Case_CustomerMenu) {
            // 加载客户菜单成功后，加载客户列表
            try {
                List<CustomerMenuVo> menus = GsonUtil.fromJson(responseString, new TypeToken<List<CustomerMenuVo>>() {
                }.getType());
                // A null or empty menu reply keeps the previous menus. If there are still none, no
                // customer list is requested.
                if (menus != null && menus.size() > 0) {
                    this.menus.clear();
                    this.menus.addAll(menus);
                }
                ((BaseAdapter) menuListView.getAdapter()).notifyDataSetChanged();
                
                // 默认加载第一个菜单的客户列表
                if (this.menus.size() > 0) {
                    // The first menu's ids drive the list load. selectedMenuPosition is not
                    // touched here, so it is 0 on first load.
                    typeId = this.menus.get(0).getTypeId();
                    styleId = this.menus.get(0).getStyle();
                    loadCustomerList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (request.requestType == RequestType.Request_Case_Customer) {
            // 加载客户列表成功
            try {
                List<CustomerVo> customers = GsonUtil.fromJson(responseString, new TypeToken<List<CustomerVo>>() {
                }.getType());
                // customers is cleared even when the reply parses to null, which leaves an empty
                // list.
                this.customers.clear();
                if (customers != null) {
                    this.customers.addAll(customers);
                }
                ((BaseAdapter) customerListView.getAdapter()).notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Placed after the try block, so the indicator is dismissed even when parsing fails.
            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Case_ConflictOfInterest) {
            // 利益冲突检查成功
            conflictChecked = true;

            // conflictChecked was set above, before parsing, so it stays true when a conflict is
            // shown or the body fails to parse. The next press of the finish button then submits
            // without asking.
            try {
                JSONObject result = new JSONObject(responseString);
                // An isConflict of 1 shows the server's content, itself a JSON array string, as
                // sections. Any other value, or a missing key (optInt gives 0), counts as no
                // conflict.
                if (result.optInt("isConflict") == 1) {
                    // 发现利益冲突
                    LSBJCommonTemplateDialogFragment templateFragment = new LSBJCommonTemplateDialogFragment();
                    templateFragment.showWithSections(getChildFragmentManager(), "利益冲突检查", new JSONArray(result.optString("content")));
                } else {
                    // 未发现利益冲突
                    int data = (int) request.data;
                    if (data == 1) {
                        submitSelection(true);  // 自动提交
                    }
                    ToastUtils.showToast(getContext(), "未发现冲突");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LXProgressHUD.dismiss();
            // Both the dismissal and the clearing of requesting sit after the try block, so a
            // parse error still allows the next check.
            requesting = false;
        } else if (request.requestType == RequestType.Request_Case_SearchCustomer) {
            // 搜索客户成功
            try {
                List<CustomerVo> customers = GsonUtil.fromJson(responseString, new TypeToken<List<CustomerVo>>() {
                }.getType());
                // Old results are cleared first. An empty reply leaves the list empty but does not
                // change its visibility.
                this.searchResults.clear();
                if (customers != null && customers.size() > 0) {
                    this.searchResults.addAll(customers);
                    searchListView.setVisibility(View.VISIBLE);  // 显示搜索结果列表
                }
                ((BaseAdapter) searchListView.getAdapter()).notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LXProgressHUD.dismiss();
        }
    }
}

/*
 * Shows a full-screen multi-select picker of lawyers: a left column of role menus, a right list of
 * lawyers for the chosen menu, and a search result list that overlays them. The caller passes a
 * JSON params object through showDialog, which seeds style, roleType and any lawyers already
 * picked; onCreateView then builds the lists and starts loading menus. Each network call reports
 * back to requestSuccess or requestFail, which tell requests apart by request type and refill the
 * shared lists the adapters read directly. Picks live in selectedLawyers across menu changes and
 * searches, and confirmSelection hands them to the PickerListener before dismissing.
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

import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.LawyerMenuVo;
import com.renrerex.lawyerestation.dto.LawyerVo;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import com.renrerex.lawyerestation.util.SimpleTextWatcher;

public class LawyerPickerDialog extends TitleLayoutDialogFragment implements ResponseListener {

    /**
     * The adapters hold these list instances by reference. Responses clear and refill the same
     * instances, so notifyDataSetChanged alone updates what is on screen.
     */
    private List menus = new ArrayList();
    private List lawyers = new ArrayList();
    private List searchResults = new ArrayList();

    private ListView menuListView;
    private ListView lawyerListView;
    private ListView searchListView;

    /**
     * Position in menus that MenuAdapter draws with the highlighted background; changed only by
     * menu clicks.
     */
    private int selectedMenuIndex = 0;

    /**
     * Request parameters sent with each loadCaseLawyers call. They are seeded from params in
     * showDialog, then replaced by the chosen menu's id with style 1 once menus load or a menu is
     * tapped.
     */
    private int roleType;
    private int style;

    /**
     * Picked lawyers keyed by lawyer id, so tapping the same lawyer again in either list removes
     * it. The values are the LawyerVo objects used when confirming.
     */
    private Map selectedLawyers = new HashMap();

    /**
     * Set by showDialog. It supplies the title name and, on confirm, the role id and name written
     * into every picked entry.
     */
    private JSONObject params;

    private PickerListener pickerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with onCreateDialog, which drops the title bar, stretches the window to match
        // parent both ways and keeps the soft keyboard hidden on open.
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_lawyer_picker, null);

        // params is null until showDialog runs, so the title then has an empty name.
        setTitleLayoutTitle(rootView, "请选择" + (params == null ? "" : params.optString("name")) + "(多选)");

        setBackButton(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((EditText) rootView.findViewById(R.id.dialog_fragment_lawyer_picker_search_tf)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // an emptied search field clears and hides the search results
                if ("".equals(s.toString())) {
                    String keyword = s.toString();

                    search(keyword);
                }
            }
        });

        ((EditText) rootView.findViewById(R.id.dialog_fragment_lawyer_picker_search_tf)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Soft keyboards send the search action with a null KeyEvent, while a hardware
                // Enter arrives with a KeyEvent. Both start the search and consume the event.
                if (i == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = ((EditText) rootView.findViewById(R.id.dialog_fragment_lawyer_picker_search_tf)).getText().toString();

                    search(keyword);
                    return true;
                }

                return false;
            }
        });

        rootView.findViewById(R.id.dialog_fragment_lawyer_picker_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = ((EditText) rootView.findViewById(R.id.dialog_fragment_lawyer_picker_search_tf)).getText().toString();

                search(keyword);
            }
        });

        menuListView = rootView.findViewById(R.id.dialog_fragment_lawyer_picker_menuListView);
        lawyerListView = rootView.findViewById(R.id.dialog_fragment_lawyer_picker_listView);
        searchListView = rootView.findViewById(R.id.dialog_fragment_lawyer_picker_searchListView);

        rootView.findViewById(R.id.dialog_fragment_lawyer_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });

        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menus);
        menuListView.setAdapter(menuAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a click for a position no longer in menus.
                if (position < menus.size()) {
                    selectedMenuIndex = position;

                    ((BaseAdapter)menuListView.getAdapter()).notifyDataSetChanged();

                    // The menu id becomes the role type and style is forced to 1, matching what
                    // the menu response does for the first menu.
                    roleType = ((LawyerMenuVo) menus.get(position)).getId();
                    style = 1;

                    loadLawyers();
                }


            }
        });

        LawyerAdapter lawyerAdapter = new LawyerAdapter(getActivity(), lawyers);
        lawyerListView.setAdapter(lawyerAdapter);
        // Both lawyer lists share one click listener, which tells them apart by comparing the
        // parent with lawyerListView.
        lawyerListView.setOnItemClickListener(lawyerItemClickListener);

        LawyerAdapter searchAdapter = new LawyerAdapter(getActivity(), searchResults);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(lawyerItemClickListener);

        // Starts the chain: the menu request, then, on a non-empty reply, a lawyer request for the
        // first menu.
        loadLawyerMenus();

        return rootView;
    }

    // toggles the clicked lawyer in the selection, for both the lawyer list and the search results
    private AdapterView.OnItemClickListener lawyerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list acted on is lawyers when the click came from lawyerListView, otherwise
            // searchResults.
            if (position < (parent.equals(lawyerListView) ? lawyers : searchResults).size()) {
                if (selectedLawyers.containsKey(((LawyerVo) (parent.equals(lawyerListView) ? lawyers : searchResults).get(position)).getId())) {
                    selectedLawyers.remove(((LawyerVo) (parent.equals(lawyerListView) ? lawyers : searchResults).get(position)).getId());
                } else {
                    selectedLawyers.put(((LawyerVo) (parent.equals(lawyerListView) ? lawyers : searchResults).get(position)).getId(), (parent.equals(lawyerListView) ? lawyers : searchResults).get(position));
                }
            }

            // LawyerAdapter reads selectedLawyers for each check icon. After a pick in the search
            // results, the lawyer list underneath is redrawn too, so both stay in step.
            if (parent.equals(lawyerListView)) {
                ((BaseAdapter)lawyerListView.getAdapter()).notifyDataSetChanged();
            } else {
                ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter)lawyerListView.getAdapter()).notifyDataSetChanged();
            }

        }
    };

    /**
     * Use this instead of show so that params and earlier picks are set. The fields are assigned
     * after show() returns; onCreateView reads them when the show transaction runs later.
     */
    public void showDialog(FragmentManager fragmentManager, JSONObject params) {
        super.show(fragmentManager,"");

        this.params = params;
        this.style = params.optInt("style");
        this.roleType = params.optInt("roleType");

        try {
            // value holds earlier picks as a JSON list of objects with string lawyerId and
            // lawyerName; an id of "12" becomes key 12L. If an entry fails to parse, the loop
            // stops there and entries already added stay picked.
            String pickedLawyers = params.optString("value");

            if (!"".equals(pickedLawyers)) {
                List lawyers = GsonUtil.toMapList(pickedLawyers);

                for (int i = 0; i < lawyers.size(); i++) {
                    LawyerVo lawyer = new LawyerVo();
                    lawyer.setId(Long.valueOf((String)((Map)lawyers.get(i)).get("lawyerId")));
                    lawyer.setName((String)((Map)lawyers.get(i)).get("lawyerName"));

                    selectedLawyers.put(Long.valueOf((String)((Map)lawyers.get(i)).get("lawyerId")), lawyer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    private void loadLawyerMenus() {
        // When menus are available, the chained loadLawyers call is the one that ends with
        // hide(). Otherwise the menu response hides it.
        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getActivity());
        api.setListener(this);
        // The menu and lawyer requests share loadCaseLawyers and differ only by request type,
        // which requestSuccess uses to route the response.
        api.loadCaseLawyers(style, roleType, RequestType.Request_Case_LawyerMenu);
    }

    private void loadLawyers() {
        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getActivity());
        api.setListener(this);
        api.loadCaseLawyers(style, roleType, RequestType.Request_Case_Lawyer);
    }

    private void confirmSelection() {
        // Confirming with nothing picked shows a toast and keeps the dialog open.
        if (selectedLawyers.size() == 0) {
            ToastUtils.showToast(getActivity(), "请先选择");
            return;
        }

        Collection lawyers = selectedLawyers.values();

        List lawyersInfo = new ArrayList();

        StringBuffer namesStr = new StringBuffer();

        // Iteration follows the HashMap, not the order in which lawyers were tapped.
        for (LawyerVo lawyerVo : (Collection<LawyerVo>)lawyers) {
            Map lawyerMap = new HashMap();
            // Ids are written as strings. Every entry carries the same role id and role name,
            // taken from params.
            lawyerMap.put("lawyerId", "" + lawyerVo.getId());
            lawyerMap.put("lawyerName", lawyerVo.getName());
            lawyerMap.put("lawyerRoleId", "" + this.params.optInt("id"));
            lawyerMap.put("lawyerRoleName", "" + this.params.optString("name"));

            lawyersInfo.add(lawyerMap);

            // Each name is followed by a comma, so picks named A and B give "A,B,".
            namesStr.append(lawyerVo.getName());
            namesStr.append(",");
        }

        if (pickerListener != null) {
            pickerListener.onConfirm(lawyersInfo, namesStr.toString());
        }

        this.dismiss();

    }

    private void search(String keyword) {
        // A non-empty keyword starts a server search. An empty one clears the results and hides
        // searchListView, which shows the lawyer list again.
        if (!"".equals(keyword)) {
            LXProgressHUD.show(getChildFragmentManager());

            LawyerApi lawyerApi = new LawyerApi(getContext());
            lawyerApi.setListener(this);
            lawyerApi.searchLawyerCustomers(keyword);
        } else {
            searchResults.clear();
            ((BaseAdapter)searchListView.getAdapter()).notifyDataSetChanged();

            searchListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void requestFail(BaseRequest request, String msg, int statusCode) {
        // A failed request closes the progress HUD and shows the message as a toast.
        LXProgressHUD.dismiss();
        ToastUtils.showToast(getActivity(), msg);
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        RequestType requestType = request.requestType;

        if (requestType == RequestType.Request_Case_LawyerMenu) {
            try {
                List menuList = (List) GsonUtil.fromJson(response, new TypeToken<List<LawyerMenuVo>>() {
                }.getType());

                // A null or empty menu response keeps whatever menus were already there.
                if (menuList != null && menuList.size() > 0) {
                    menus.clear();
                    menus.addAll(menuList);
                }

                ((BaseAdapter)menuListView.getAdapter()).notifyDataSetChanged();

                // When menus exist, the first one's id is requested with style 1, and the HUD
                // stays up until the lawyer response dismisses it. With no menus, the HUD is
                // closed here.
                if (menus.size() > 0) {
                    roleType = ((LawyerMenuVo) menus.get(0)).getId();
                    style = 1;

                    loadLawyers();
                } else {
                    LXProgressHUD.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure ends the chain with no lawyer request, so the HUD is closed
                // here.
                LXProgressHUD.dismiss();
            }
        } else if (requestType == RequestType.Request_Case_Lawyer) {
            try {
                List lawyerList = (List) GsonUtil.fromJson(response, new TypeToken<List<LawyerVo>>(){
                }.getType());

                // A null parse result leaves the previous lawyers in place. The HUD is dismissed
                // whether parsing worked or threw.
                if (lawyerList != null) {
                    lawyers.clear();
                    lawyers.addAll(lawyerList);
                }

                ((BaseAdapter)lawyerListView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            LXProgressHUD.dismiss();

        } else if (requestType == RequestType.Request_Case_SearchLawyer) {
            try {
                List lawyerList = (List) GsonUtil.fromJson(response, new TypeToken<List<LawyerVo>>(){
                }.getType());

                // Results are cleared before refilling, so a null parse result leaves the search
                // list empty. The list becomes visible only when parsing did not throw.
                searchResults.clear();
                if (lawyerList != null) {
                    searchResults.addAll(lawyerList);
                }

                ((BaseAdapter)searchListView.getAdapter()).notifyDataSetChanged();
                searchListView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LXProgressHUD.dismiss();
        }
    }

    /**
     * Draws the role menu column from the shared menus list.
     */
    private class MenuAdapter extends BaseAdapter {

        private List menus;
        private Context context;

        public MenuAdapter(Context context, List menus) {
            this.menus = menus;
            this.context = context;
        }

        @Override
        public LawyerMenuVo getItem(int position) {
            return (LawyerMenuVo) menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call without reusing convertView. The row at
            // selectedMenuIndex gets a white background and the rest get gainsboro.
            LinearLayout container = new LinearLayout(context);
            container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setBackgroundColor(selectedMenuIndex == position ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.gainsboro));

            TextView textView = new TextView(context);
            textView.setText(getItem(position).getName());
            textView.setTextSize(16);

            // Padding is 10dp top and bottom and 20dp left and right, converted to pixels.
            int v = DensityUtil.dp2px(getActivity(), 10.0);
            int h = DensityUtil.dp2px(getActivity(), 20.0);

            textView.setPadding(h, v, h, v);
            textView.setTextColor(context.getResources().getColor(R.color.black));

            container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return container;
        }
    }

    /**
     * Serves both the lawyer list and the search results, each with its own backing list.
     */
    private class LawyerAdapter extends BaseAdapter {

        private List lawyers;
        private Context context;

        public LawyerAdapter(Context context, List lawyers) {
            this.context = context;
            this.lawyers = lawyers;
        }

        @Override
        public LawyerVo getItem(int position) {
            return (LawyerVo) lawyers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return lawyers.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon and text are reset on every call, not only when
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
            }

            ImageView imageView = (ImageView) ViewFinder.find(convertView, R.id.menuListItem_img);
            TextView textView = (TextView) ViewFinder.find(convertView, R.id.menuListItem_text);

            imageView.setImageResource(selectedLawyers.containsKey(getItem(position).getId()) ? R.mipmap.ic_check_list_selected : R.mipmap.ic_check_list_default);
            textView.setText(getItem(position).getName());

            return convertView;
        }
    }

    /**
     * Receives the picks as maps with lawyerId, lawyerName, lawyerRoleId and lawyerRoleName, plus
     * the comma-joined names.
     */
    public interface PickerListener {
        void onConfirm(List pickedLawyers, String pickedLawyersStr);
    }
}

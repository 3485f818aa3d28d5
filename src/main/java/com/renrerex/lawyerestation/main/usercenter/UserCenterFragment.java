/*
 * Builds the personal-center tab. The menu is read once from a raw JSON resource into a list whose
 * adapter draws a header row with the user's name and icon rows for the other entries. Clicks are
 * routed by each entry's numeric id to the profile, a contact dialog, settings or a calculator
 * chooser. The root view is cached and returned again on later onCreateView calls, after it is
 * detached from its old parent.
 */
package com.renrerex.lawyerestation.main.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeStatusChecker;
import com.renrerex.lawyerestation.main.base.fragment.TitleLayoutFragment;
import com.renrerex.lawyerestation.main.usercenter.calc.CalcActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.UserProfileActivity;
import com.renrerex.lawyerestation.main.usercenter.setting.UserSettingActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.ImageResourceHelper;

import app.shared.UserSession;
import com.renrerex.lawyerestation.util.ViewFinder;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends TitleLayoutFragment{

    /**
     * Cached so the menu is built only on the first view creation for this fragment instance.
     */
    private View rootView;
    private ListView menuView;

    /**
     * Dialog items are zero-based, so the first calculator is sent as type 1 and the second as
     * type 2; CalcActivity also uses 1 when no type is given.
     */
    private void startCalculator(MaterialDialog dialog, View view, int which, CharSequence text){

        Intent intent = new Intent(getActivity(),CalcActivity.class);
        intent.putExtra("type",which + 1);
        intent.putExtra("title",text);
        startActivity(intent);
    }

    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id){
        JSONObject item = (JSONObject)menuView.getAdapter().getItem(position);

        // The id is read with optInt, so a missing id gives 0 and no branch runs.
        int selectedId = item.optInt("id");
        if (selectedId == 30){
            // The profile screen is opened only when checkJoinStatus returns false.
            if (LawOfficeStatusChecker.checkJoinStatus(getActivity()))
                return;

            Intent intent = new Intent(getActivity(),UserProfileActivity.class);
            startActivity(intent);
        }
        else if (selectedId == 40){//联系客服
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("联系客服");
            dialog.setMessage("客服电话：4000000000，点击立即拨打。");
            // The cancel button has no listener, so clicking it only closes the dialog.
            dialog.setNegativeButton("取消",null);
            dialog.setPositiveButton("立即拨打",new CallServiceListener(this));
            dialog.show();
        }
        else if (selectedId == 50){
            Intent intent = new Intent(getActivity(),UserSettingActivity.class);
            startActivity(intent);
        }
        else if (selectedId == 60){
            String[] menus = { "律师费计算器", "诉讼费计算器" };

            new MaterialDialog.Builder(getActivity())
                    .title("选择计算器类型")
                    .items(menus)
                    .itemsCallback((dialog, view1, which, text) -> this.startCalculator(dialog,view1,which,text))
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(null);

        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
            setTitleLayoutTitle(rootView,"我的");

            menuView = (ListView)rootView.findViewById(R.id.lv_menu);

            try {
                // If the JSON cannot be read or parsed, or the "menu" array is missing, the error
                // is printed and the list is left without an adapter or click handler.
                JSONObject jsonObject = new JSONObject(DensityUtil.readRawText(getContext(), R.raw.fragment_user_center));
                JSONArray menuDatas = jsonObject.getJSONArray("menu");
                MenuAdapter adapter = new MenuAdapter(getContext(),menuDatas);
                menuView.setAdapter(adapter);
                menuView.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        //因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // On the first call the parent is null, because inflate was given attachToRoot false.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Rows whose "type" is "cell_header" get view type 1, and every other row gets view type 2.
     */
    private class MenuAdapter extends BaseAdapter{

        private Context context;
        private JSONArray menuItems;

        public MenuAdapter(Context context, JSONArray menuItems){
            this.context = context;
            this.menuItems = menuItems;
        }

        @Override
        public int getCount() {
            return menuItems.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw JSON entry; the click handler reads the "id" from it.
            return menuItems.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject item = (JSONObject)getItem(position);
            if ("cell_header".equals(item.optString("type")))
                return 1;

            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = null;
            int viewType = getItemViewType(position);

            boolean isHeader = (viewType == 1);
            boolean isNormalCell = (viewType == 2);

            JSONObject item = (JSONObject)getItem(position);

            // For the header row, a click on its header area opens the profile. The label shows
            // the session's user name only when someone is logged in; otherwise the label keeps
            // the text from the layout.
            if (isHeader){
                cell = LayoutInflater.from(context).inflate(R.layout.fragment_user_center_menu_header,null);
                cell.findViewById(R.id.ll_header).setOnClickListener(v -> openProfile(v));
                TextView userNameView = (TextView)cell.findViewById(R.id.tv_label);

                // Any error from the session or profile lookup is only printed, and the label
                // stays unchanged.
                try{
                    UserSession session = UserSession.instance(context);
                    if (session.isLoggedIn()){
                        userNameView.setText(session.getUserProfile().getUserName());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if (isNormalCell){
                cell = LayoutInflater.from(context).inflate(R.layout.fragment_user_center_menu_item,null);
                ImageView imageView = (ImageView) ViewFinder.find(cell,R.id.imageView);
                TextView textView = (TextView)ViewFinder.find(cell,R.id.tv_label);
                textView.setText(item.optString("title"));

                String iconName = item.optString("icon");
                // A missing icon makes optString return "", which leaves the image from the layout
                // in place.
                if (!"".equals(iconName)) {
                    // The icon name is resolved to a mipmap resource id through
                    // ImageResourceHelper.
                    int resId = ImageResourceHelper.instance(context).getMipmapResId(iconName);
                    imageView.setImageResource(resId);
                }
            }

            return cell;
        }


        /**
         * Runs the same join check as the profile menu entry, so the header and that entry behave
         * alike.
         */
        private void openProfile(View view){
            if (LawOfficeStatusChecker.checkJoinStatus(getActivity()))
                return;

            Intent intent = new Intent(getActivity(),UserProfileActivity.class);
            startActivity(intent);
        }

    }

}

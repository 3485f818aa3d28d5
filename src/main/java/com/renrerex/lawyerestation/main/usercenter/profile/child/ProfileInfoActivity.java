/*
 * Shows and edits the lawyer's own profile. onCreate adds a change-password action, builds seven
 * rows in initItems, binds them through ProfileInfoAdapter to a LinearListView and calls
 * requestProfile. A profile response is parsed into a UserProfileVo: the lawyer category list is
 * kept for the category picker, and each row's field is copied in by key. Tapping a row acts on
 * its type: a text input dialog, a category list, a gender list or a toast. Each choice writes the
 * new text into the tapped row's content view and sends a one-entry map through saveProfile; a
 * successful save only shows a toast.
 */
package com.renrerex.lawyerestation.main.usercenter.profile.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.UserProfileVo;
import com.renrerex.lawyerestation.main.auth.AuthResetPasswordDialog;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.InputDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.afollestad.materialdialogs.MaterialDialog;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import com.renrerex.lawyerestation.util.LogUtil;

public class ProfileInfoActivity extends TitleLayoutActivity implements ResponseListener {

    private LinearListView listView;
    /**
     * Shared with the adapter; requestSuccess writes values into these items and then notifies the
     * adapter.
     */
    private List items = new ArrayList();

    private class ProfileInfoAdapter extends BaseAdapter {

        private Context context;
        private List items;

        public ProfileInfoAdapter(Context context, List list) {
            this.context = context;
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_profileinfo_item, viewgroup, false);
            }
            TextView titleView = (TextView) ViewFinder.find(view, R.id.title);
            TextView contentView = (TextView) ViewFinder.find(view, R.id.content);
            TextView contentHintView = (TextView) ViewFinder.find(view, R.id.content_hint);
            ProfileItem item = (ProfileItem) items.get(i);
            titleView.setText(item.getTitle());
            // A blank value shows the row's hint and hides the content view; a non-blank value
            // does the reverse.
            if (StringUtils.isBlank(item.getValue())) {
                contentHintView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                contentHintView.setText(item.getHint());
            } else {
                contentHintView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // For the gender row the stored code is mapped to text: "M" shows the male string,
                // and any other non-blank value, such as "F", shows the female string.
                if (item.getKey().equals("gender")) {
                    //性别特殊处理
                    contentView.setText(item.getValue() == null || "".equals(item.getValue()) ? getString(R.string.unknown) : "M".equals(item.getValue()) ? getString(R.string.male) : getString(R.string.female));
                } else {
                    contentView.setText(item.getValue());
                }
            }
            return view;
        }
    }

    /**
     * Stays null until a profile response arrives, so the category picker does nothing before
     * then.
     */
    private List lawyerCategories = null;   //律师类型列表

    /**
     * 律师信息的每个item点击事件
     *
     * @param view
     * @param position
     */
    private void onItemClicked(View view, int position) {
        ProfileItem item = (ProfileItem) items.get(position);
        // The type strings tested here are the ones set on the rows in initItems; a row whose type
        // matches none of them ignores taps.
        if ("input".equals(item.getType())) {  //单行文本输入
            // The lambda keeps the tapped row view and item, so the confirmed text goes to that
            // same row.
            new InputDialog().show(this.getSupportFragmentManager(),
                    item.getTitle(), item.getValue(), "请输入" + item.getTitle() + "...", null, "确定",
                    text -> onInputConfirmed(view, item, text));
        } else if ("selector_lawyertype".equals(item.getType())) {  //律师类型的选择
            if (lawyerCategories == null || lawyerCategories.size() == 0) return; //律师类型列表没有加载成功
            // Names are copied in the same order as lawyerCategories, so the position the dialog
            // returns indexes straight back into that list in onCategorySelected.
            List categoryList = new ArrayList();
            for (UserProfileVo.LawyerCategory category : (List<UserProfileVo.LawyerCategory>) lawyerCategories) {
                categoryList.add(category.getName());
            }
            CharSequence[] categories = new CharSequence[categoryList.size()];
            categoryList.toArray(categories);
            new MaterialDialog.Builder(this).title("律师类型").items(categories)
                    .itemsCallback((materialDialog, itemView, i, charSequence) -> onCategorySelected(view, materialDialog, itemView, i, charSequence))
                    .show();
        } else if ("selector_gender".equals(item.getType())) {  //性别的选择
            // Male is listed first, so position 0 in onGenderSelected means male and any other
            // position means female.
            new MaterialDialog.Builder(this).title("选择性别").items(getString(R.string.male), getString(R.string.female))
                    .itemsCallback((materialDialog, itemView, i, charSequence) -> onGenderSelected(view, materialDialog, itemView, i, charSequence))
                    .show();
        } else if ("input_phone".equals(item.getType())) {
            // The mobile row only shows a toast and opens no editor.
            ToastUtils.showToast(this, "手机号暂不支持修改");
        }
    }

    private void initItems() {
        // Row order here is the display order, and each row's key is used both to fill it from
        // UserProfileVo and, for input rows, as the saved parameter name.
        items.add(new ProfileItem("10", "姓名", "input", "name"));
        items.add(new ProfileItem("11", "律师类别", "selector_lawyertype", "lawyerCategory"));
        items.add(new ProfileItem("12", "性别", "selector_gender", "gender"));
        ProfileItem phoneNumber = new ProfileItem("13", "手机号", "input_phone", "mobile");
        items.add(phoneNumber);
        items.add(new ProfileItem("14", "Email", "input", "email"));
        items.add(new ProfileItem("15", "QQ", "input", "qq"));
        items.add(new ProfileItem("16", "微信", "input", "wechat"));
    }

    /**
     * 单行文本输入确认
     *
     * @param view
     * @param profileitem
     * @param text
     */
    private void onInputConfirmed(View view, ProfileItem profileitem, String text) {
        // Only the on-screen text changes; the ProfileItem keeps the value from the last profile
        // load.
        TextView textview = view.findViewById(R.id.content);
        textview.setText(text);
        Map params = new HashMap();
        // The row's key becomes the single parameter name; for a row keyed email, the map is
        // {email=text}.
        params.put(profileitem.getKey(), text);
        saveProfile(params);
    }

    /**
     * 律师类型选择确认
     *
     * @param view
     * @param materialdialog
     * @param itemView
     * @param position
     * @param charsequence
     */
    private void onCategorySelected(View view, MaterialDialog materialdialog, View itemView, int position, CharSequence charsequence) {
        Map params = new HashMap();
        // The server gets the category id, while the row shows the category name; both come from
        // the same list position.
        params.put("lawyerCategoryId", ((UserProfileVo.LawyerCategory) lawyerCategories.get(position)).getId());
        saveProfile(params);
        String category = ((UserProfileVo.LawyerCategory) lawyerCategories.get(position)).getName();
        TextView textview = (TextView) view.findViewById(R.id.content);
        textview.setText(category);
    }

    /**
     * 性别选择确认
     *
     * @param view
     * @param materialdialog
     * @param itemView
     * @param position       0为男, 否则为女
     * @param charsequence
     */
    private void onGenderSelected(View view, MaterialDialog materialdialog, View itemView, int position, CharSequence charsequence) {
        TextView textview;
        // Position 0 is saved as "M" and any other as "F", the same codes the adapter maps back to
        // text.
        if (position == 0) { // 男
            Map params = new HashMap();
            params.put("gender", "M");
            saveProfile(params);
            String gender = getString(R.string.male);
            textview = (TextView) view.findViewById(R.id.content);
            textview.setText(gender);
        } else {  //女
            Map params = new HashMap();
            params.put("gender", "F");
            saveProfile(params);
            textview = (TextView) view.findViewById(R.id.content);
            textview.setText(getString(R.string.female));
        }
    }

    private void onItemClick(LinearListView linearlistview, View view, int i, long l) {
        onItemClicked(view, i);
    }

    /**
     * 请求获取律师信息(包括律师类型列表)
     */
    private void requestProfile() {
        // Only the profile load shows an overlay. Both callbacks dismiss it, including those for
        // saves, which start no overlay of their own.
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi lawyerapi = new LawyerApi(this);
        lawyerapi.setListener(this);
        lawyerapi.loadAccountInfo();
    }

    /**
     * 修改律师信息中的某一项(参数条目中只有一项)
     *
     * @param params
     */
    private void saveProfile(Map params) {
        // Each edit sends its own save request with no overlay and no check for a save already in
        // flight.
        LawyerApi lawyerapi = new LawyerApi(this);
        lawyerapi.setListener(this);
        lawyerapi.saveUserProfile(params);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profileinfo);
        setTitleText(null, getIntent().getStringExtra("title"));
        showBackButton(null);
        // The right-hand title text opens the password reset dialog and changes nothing on this
        // screen.
        showRightText(null, "修改密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthResetPasswordDialog resetPasswordDialog = new AuthResetPasswordDialog();
                resetPasswordDialog.show(ProfileInfoActivity.this.getSupportFragmentManager(), "AuthResetPasswordDialog");
            }
        });
        initItems();
        listView = (LinearListView) findViewById(R.id.listview_profile);
        ProfileInfoAdapter profileinfoadapter = new ProfileInfoAdapter(this, items);
        listView.setAdapter(profileinfoadapter);
        listView.setOnItemClickListener((linearlistview, view, i, l) -> onItemClick(linearlistview, view, i, l));
        requestProfile();
    }

    @Override
    public void requestFail(BaseRequest baserequest, String message, int i) {
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this, message);
    }

    @Override
    public void requestSuccess(BaseRequest baserequest, String message) {
        RequestType requesttype = baserequest.requestType;
        if (requesttype == RequestType.Request_UserCenter_Profile) {
            LogUtil.log(message);
            UserProfileVo userprofilevo = GsonUtil.fromJson(message, UserProfileVo.class);
            // Kept for onItemClicked and onCategorySelected, which index into it by dialog
            // position.
            lawyerCategories = userprofilevo.getLawyerCategoryList(); //获取律师类型列表

            for (int j = 0; j < items.size(); j++) {
                // A field that comes back null is stored as "", so that row shows its hint.
                Object obj = userprofilevo.getField(((ProfileItem) items.get(j)).getKey());
                message = obj == null ? "" : obj.toString();
                ((ProfileItem) items.get(j)).setValue(message);
            }

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else if (requesttype == RequestType.Request_UserCenter_SaveProfile) {
            ToastUtils.showToast(this, "修改成功");
        }
        // The overlay is dismissed for every request type.
        LXProgressHUD.dismiss();
    }
}

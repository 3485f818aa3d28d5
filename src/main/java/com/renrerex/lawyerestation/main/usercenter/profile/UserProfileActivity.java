/*
 * Shows the personal-information menu. onCreate sets the layout and title, then initMenu reads the
 * "menu" array of a raw JSON resource into a list. A click opens the detail screen chosen by the
 * entry's id and passes the entry's title as the "title" extra.
 */
package com.renrerex.lawyerestation.main.usercenter.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.LawOfficeInfoActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.LawyerLicenseInfoActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.ProfileInfoActivity;
import com.renrerex.lawyerestation.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends TitleLayoutActivity{

    private ListView menuView;

    private void initMenu(){
        try {
            // A read or parse error, or a missing array, is printed. Because findViewById comes
            // after the parsing, menuView then stays null and the list gets no adapter or click
            // listener.
            JSONObject jsonObject = new JSONObject(DensityUtil.readRawText(this, R.raw.activity_user_profile));
            JSONArray menuDatas = jsonObject.getJSONArray("menu");
            menuView = (ListView) findViewById(R.id.lv_profile_menu);
            ProfileMenuAdapter adapter = new ProfileMenuAdapter(this, menuDatas);
            menuView.setAdapter(adapter);
            menuView.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id){
        JSONObject item = (JSONObject)menuView.getAdapter().getItem(position);

        // Ids 10, 20 and 30 select the profile screen, the law-office screen and the license
        // screen.
        int messageId = item.optInt("id");

        Intent intent = new Intent();
        if (messageId == 10)
            intent.setClass(this,ProfileInfoActivity.class);
        else if (messageId == 20)
            intent.setClass(this,LawOfficeInfoActivity.class);
        else if (messageId == 30)
            intent.setClass(this,LawyerLicenseInfoActivity.class);

        intent.putExtra("title",item.optString("title"));

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMenu looks up the list in this layout, so it has to run after setContentView.
        setContentView(R.layout.activity_user_profile);

        this.setTitleText(null,"个人信息");
        this.showBackButton(null);

        initMenu();
    }

    /**
     * Uses one row layout for every entry, and each row shows only its entry's title.
     */
    private class ProfileMenuAdapter extends BaseAdapter {

        private Context context;
        private JSONArray items;

        public ProfileMenuAdapter(Context context,JSONArray items){
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given. Only the title text depends on the position, so
            // a reused row still shows the right entry.
            View cell = convertView;

            if (cell == null){
                cell = LayoutInflater.from(context).inflate(R.layout.activity_user_profile_menu_item,null);
            }

            TextView textView = (TextView)cell.findViewById(R.id.tv_title);
            textView.setText(items.optJSONObject(position).optString("title"));

            return cell;
        }
    }
}

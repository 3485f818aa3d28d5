/*
 * Shows a settings menu, read from a raw JSON resource, in a list and routes each tap by the
 * entry's numeric id: to a web page, cache clearing, the account-deletion dialog or a test screen.
 * The inner adapter draws ordinary rows and a bottom logout row, chosen by each entry's type
 * string. The cleared flag links the two: the cache-clear branch sets it and refreshes the list,
 * so the cache row's value text switches from the measured size to the no-cache text.
 */
package com.renrerex.lawyerestation.main.usercenter.setting;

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
import android.widget.Toast;

import com.renrerex.lawyerestation.TestUnit;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.FileDownloader;
import com.renrerex.lawyerestation.util.FileSizeUtils;
import com.renrerex.lawyerestation.util.JsonArrayUtil;
import com.renrerex.lawyerestation.R;

import app.shared.UserSession;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettingActivity extends TitleLayoutActivity {

    /**
     * Set once the cache-clear item is tapped and never reset, so the cache row keeps the no-cache
     * text for the life of this activity.
     */
    private boolean cleared = false;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitleText(null, "更多");
        showBackButton(null);

        loadMenu();
    }

    private void loadMenu() {

        try {
            // A parse failure or a missing "menu" key lands in the catch below, and the list is
            // left without an adapter.
            String json = DensityUtil.readRawText(this, R.raw.client_about_menu);
            JSONObject dataObj = new JSONObject(json);
            JSONArray data = dataObj.getJSONArray("menu");

            // Outside debug builds the second-to-last menu entry is dropped
            if (!DebugUtils.isDebug()) {
                // Example: with five entries, index 3 is removed and entries 0, 1, 2 and 4 remain.
                JsonArrayUtil.remove(data, data.length() - 2);
            }

            listView = (ListView) findViewById(R.id.menu_list);
            MenuAdapter menu = new MenuAdapter(this, data);
            listView.setAdapter(menu);
            listView.setOnItemClickListener(this::onMenuItemClick);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Adapter items are the raw JSON objects. optInt yields 0 when "id" is absent, and 0
        // matches no branch, so such a tap does nothing.
        JSONObject menuObj = (JSONObject) listView.getAdapter().getItem(position);
        int menuId = menuObj.optInt("id");
        if (menuId == 10) {

            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "关于我们");
            // The query string carries a label and the app's version name read from AppConfig.
            intent.putExtra("url", "https://app.example/mobile/aboutUs?version=版本:" + AppConfig.getVersionName(this));
            startActivity(intent);

        } else if (menuId == 20) {

            // Deletion runs on a new thread, while the toast, the flag and the refresh below run
            // at once without waiting for it to finish.
            new Thread(new ClearCacheTask(this)).start();
            Toast.makeText(this, "缓存清除成功", Toast.LENGTH_SHORT).show();
            // The flag is set before the refresh so that getView renders the cache row with the
            // no-cache text.
            cleared = true;
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

        } else if (menuId == 40) {

        } else if (menuId == 50) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://files.example/resource/yszc.html");
            startActivity(intent);

        } else if (menuId == 60) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://files.example/resource/yhxy.html");
            startActivity(intent);
        } else if (menuId == 70) {
            // Only the positive button has a callback, LogoutClickListener; cancelling runs no
            // code here.
            new MaterialDialog.Builder(this).title("账号注销")
                    .content("账号注销后，我们会删除您的使用记录，您将无法再使用我们的服务，是否继续？")
                    .positiveText("确定注销").onPositive(new LogoutClickListener(this))
                    .negativeText("取消").show();

        } else if (menuId == -1) {

            Intent intent = new Intent(this, TestUnit.class);
            startActivity(intent);
        }
    }

    /**
     * Serves the menu entries straight from the JSON array it was given, so the removal done in
     * loadMenu is already reflected.
     */
    private class MenuAdapter extends BaseAdapter {

        private Context context;
        private JSONArray menu;

        public MenuAdapter(Context context, JSONArray data) {

            this.context = context;
            this.menu = data;
        }

        @Override
        public int getCount() {
            return menu.length();
        }

        @Override
        public Object getItem(int position) {
            return menu.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // Entries whose "type" is "cell_exit" get type 2, the logout row. Every other entry,
            // including one with no type, gets type 1.
            JSONObject menuObj = (JSONObject) getItem(position);
            String type = menuObj.optString("type");
            if ("cell_exit".equals(type)) {
                return 2;
            } else {

                return 1;
            }
        }

        @Override
        public View getView(int position, View theView, ViewGroup parent) {

            int type = getItemViewType(position);

            if (type == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.list_user_setting_item, null);

                TextView titleView = view.findViewById(R.id.setting_item_title);
                TextView valueView = view.findViewById(R.id.setting_item_value);

                ImageView arrowView = view.findViewById(R.id.setting_item_arrow);
                arrowView.setVisibility(View.GONE);

                titleView.setText(menu.optJSONObject(position).optString("title"));

                int menuId = menu.optJSONObject(position).optInt("id");
                // Only the cache entry (id 20) gets a value text; other rows leave the layout's
                // value view as inflated.
                if (menuId == 20) {
                    if (cleared) {
                        valueView.setText("没有缓存");
                    } else {
                        long cacheSize = 0;
                        try {
                            // The size is measured on the UI thread during binding. An exception
                            // or a negative result leaves 0, so the text shows the formatted zero
                            // size.
                            cacheSize = FileSizeUtils.getFolderSize(FileDownloader.init(context).getCacheDir());
                            if (cacheSize < 0) {
                                cacheSize = 0;
                            }
                        } catch (Exception e) {
                        }

                        valueView.setText(FileSizeUtils.formatSize(cacheSize));
                    }
                }

                return view;

            } else if (type == 2) {

                View view = LayoutInflater.from(context).inflate(R.layout.list_user_setting_bottom, null);
                // The button asks the session to log out and, in the completion callback, starts
                // MainActivity with CLEAR_TOP, so activities stacked above an existing
                // MainActivity, this one included, are finished.
                view.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {

                    private void openMainActivity() {
                        Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }

                    @Override
                    public void onClick(View v) {

                        UserSession.instance(context).logout(() -> openMainActivity());
                    }
                });

                return view;
            }

            // getItemViewType returns only 1 or 2, so this line is not reached.
            return null;
        }
    }
}

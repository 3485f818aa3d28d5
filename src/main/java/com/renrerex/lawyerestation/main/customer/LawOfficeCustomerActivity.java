/*
 * Shows the law-office customer tabs that CustomerFragment hands over as a JSON string in the
 * "lawOfficeMenu" extra. onCreate reads the title from the "button" field and tags each menu entry
 * with a page class name from its customerType. loadPages then creates one page per tagged entry
 * by reflection, and initTabIndicator builds a tab strip bound to the same ViewPager. The pages
 * are built once in onCreate and are not refreshed afterwards.
 */
package com.renrerex.lawyerestation.main.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.customer.fragment.parent.ICustomerFragmentCell;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import com.renrerex.lawyerestation.util.DensityUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/*
 * 律所客户
 */
public class LawOfficeCustomerActivity extends TitleLayoutActivity {
    private ViewPager viewPager;
    /**
     * Menu entries from the "menus" array of the passed JSON; each gains a "fragment" field in
     * onCreate before loadPages reads it.
     */
    private JSONArray menus;
    private List cells;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_office_customer);
        showBackButton(null);
        String data = getIntent().getStringExtra("lawOfficeMenu");
        try {
            // Any parse or lookup failure from here on is printed by the catch and leaves the
            // screen without pages.
            JSONObject object = new JSONObject(data);
            String title = object.optString("button");
            setTitleText(null, title);
            menus = object.optJSONArray("menus");
            for (int i = 0; i < menus.length(); i++) {
                JSONObject object1 = menus.optJSONObject(i);
                // Uses the same mapping as CustomerFragment.requestMenus: 1 trust, 2 adviser
                // company, 3 party, and 0 friend, which is also what optInt returns when the field
                // is absent; any other value gets no page.
                int customerType = object1.optInt("customerType");
                if (customerType == 1) {
                    menus.optJSONObject(i).putOpt("fragment", "TrustFragment");
                } else if (customerType == 2) {
                    menus.optJSONObject(i).putOpt("fragment", "AdviserCompanyFragment");
                } else if (customerType == 3) {
                    menus.optJSONObject(i).putOpt("fragment", "PartyFragment");
                } else if (customerType == 0) {
                    menus.optJSONObject(i).putOpt("fragment", "FriendFragment");
                }
            }
            if (menus != null) {
                if (menus.length() > 0) {
                    loadPages();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 装载选项卡的内容
     */
    private void loadPages() {
        try {
            cells = new ArrayList();
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                // An entry with no "fragment" name gives an empty string from optString and is
                // skipped, so there can be fewer tabs than menu entries.
                if (!"".equals(menu.optString("fragment"))) {
                    // 按菜单配置的类名反射创建子页面
                    Class clazz = Class.forName(AppConfig.getPackageName(this) + ".main.customer.fragment." + menu.optString("fragment"));
                    // Each page class needs a static instance(Context, JSONObject) method that
                    // returns an object that is both an ICustomerFragmentCell and a Fragment; it
                    // receives this activity and its own menu entry.
                    Method getInstance = clazz.getMethod("instance", new Class[]{Context.class, JSONObject.class});
                    ICustomerFragmentCell cell = (ICustomerFragmentCell) getInstance.invoke(null, this, menu);
                    cells.add(cell);
                }
            }
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            LawOfficePagerAdapter adapter = new LawOfficePagerAdapter(getSupportFragmentManager(), this, cells);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every tab's page in memory while the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(cells.size());
            // Runs after setAdapter, because the tab adapter reads the count and titles from
            // viewPager.getAdapter().
            initTabIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 初始化选项卡
     */
    private void initTabIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.tabIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ColorUtil.getColor(LawOfficeCustomerActivity.this, R.color.color_orange_ff9315));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                // Tab text is the page's own getTitle, read through the pager adapter at the same
                // index.
                titleView.setText(viewPager.getAdapter().getPageTitle(index));
                titleView.setNormalColor(ColorUtil.getColor(LawOfficeCustomerActivity.this, R.color.color_gray_666666));
                titleView.setSelectedColor(ColorUtil.getColor(LawOfficeCustomerActivity.this, R.color.color_orange_ff9315));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(DensityUtil.dp2px(this, 15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));
        // Keeps the indicator in step with pager scrolling; the title click listeners handle the
        // other direction.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Extends FragmentPagerAdapter and keeps the default item position, so pages that leave the
     * screen are detached from the activity's fragment manager rather than destroyed.
     */
    private class LawOfficePagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private List cells;

        public LawOfficePagerAdapter(@NonNull FragmentManager fm, Context context, List cells) {
            super(fm);
            this.context = context;
            this.cells = cells;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) cells.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ICustomerFragmentCell) cells.get(position)).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}

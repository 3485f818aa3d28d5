/*
 * Builds a tabbed consultation screen whose tabs come from a bundled JSON menu instead of being
 * fixed in code. onCreate lays out the screen and calls loadMenuTabs. loadMenuTabs reads the raw
 * resource, creates one fragment per menu entry by reflection and hands the list to a ViewPager
 * adapter. It then builds a MagicIndicator tab strip that reads its count and titles back from
 * that adapter. While the activity is resumed it is stored in a static field of
 * PushMessageReceiver2, and handleUri asks the first tab to reload its data.
 */
package com.renrerex.lawyerestation.main.workstation.consult;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.receiver.PushMessageReceiver2;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renrerex.lawyerestation.main.base.fragment.TabFragment;

public class ConsultActivity extends TitleLayoutActivity implements ConsultListener {
    /**
     * Tab fragments in menu order, filled by loadMenuTabs; the same list is passed to the pager
     * adapter and read by handleUri.
     */
    private List fragments;
    private ViewPager pager;

    /**
     * Each list item must be both a Fragment and a TabFragment, because getItem and getPageTitle
     * cast the same object to each.
     */
    private class ConsultPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private List fragments;

        public ConsultPagerAdapter(FragmentManager fm, Context context, List fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
        }

        public int getCount() {
            return this.fragments.size();
        }

        public Fragment getItem(int i) {
            return (Fragment) this.fragments.get(i);
        }

        public CharSequence getPageTitle(int i) {
            TabFragment tab = (TabFragment) this.fragments.get(i);
            return tab.getTitle();
        }

        public Object instantiateItem(ViewGroup viewGroup, int i) {
            return super.instantiateItem(viewGroup, i);
        }
    }

    /**
     * Parses the "menu" array of the raw tabmenu_consult resource and builds the pager from it.
     * Everything runs inside one try block, so a bad entry, a missing class or a missing instance
     * method stops the rest of the setup, including the indicator, and the error is only printed.
     */
    private void loadMenuTabs() {
        try {
            JSONArray optJSONArray = new JSONObject(DensityUtil.readRawText(this, R.raw.tabmenu_consult)).getJSONArray("menu");
            this.fragments = new ArrayList();
            for (int i = 0; i < optJSONArray.length(); i++) {
                TabFragment tab;
                JSONObject optJSONObject = optJSONArray.getJSONObject(i);
                // optString returns an empty string for a missing key, so entries without a
                // "fragment" name are skipped and create no tab.
                if (!"".equals(optJSONObject.optString("fragment"))) {
                    // Each menu entry names a fragment class created through its static instance(Context, JSONObject)
                    tab = (TabFragment) Class.forName(AppConfig.getPackageName(this) + ".main.workstation.consult.fragment." + optJSONObject.optString("fragment")).getMethod("instance", new Class[]{Context.class, JSONObject.class}).invoke(null, new Object[]{this, optJSONObject});
                    // Tabs are added in the order of the JSON array, which is also their position
                    // in the pager and in the indicator.
                    this.fragments.add(tab);
                }
            }
            this.pager = (ViewPager) findViewById(R.id.consult_pager);
            this.pager.setAdapter(new ConsultPagerAdapter(getSupportFragmentManager(), this, this.fragments));
            // Setting the limit to the tab count keeps every tab's fragment alive instead of
            // recreating pages as the user swipes away from them.
            this.pager.setOffscreenPageLimit(this.fragments.size());
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int i) {
                }

                public void onPageScrolled(int i, float f, int i2) {
                }

                public void onPageSelected(int i) {
                }
            });
            // Must run after setAdapter, because the navigator adapter takes its count and titles
            // from the pager's adapter.
            initIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tab strip with one color-changing title per page, a line indicator for the
     * selected page and dividers between titles. It then binds the strip to the pager.
     */
    private void initIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.consult_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return ConsultActivity.this.pager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Titles come from ConsultPagerAdapter.getPageTitle, which returns each
                // TabFragment's getTitle.
                colorTransitionPagerTitleView.setText(ConsultActivity.this.pager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setNormalColor(ColorUtil.getColor(ConsultActivity.this, R.color.tab_text_normal));
                colorTransitionPagerTitleView.setSelectedColor(ColorUtil.getColor(ConsultActivity.this, R.color.theme_primary));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // index is captured separately for each title view, so tapping a title
                        // moves the pager to that page.
                        ConsultActivity.this.pager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(ColorUtil.getColor(ConsultActivity.this, R.color.theme_primary));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers are drawn only between titles, not at the edges.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 15.0d));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.magic_indicator_simple_splitter));
        // Binding makes the indicator follow the pager's scrolling and page selection.
        ViewPagerHelper.bind(magicIndicator, this.pager);
    }

    @Override
    public void handleUri(Uri uri) {
        // Only the first tab is reloaded; with an empty tab list nothing happens.
        if (this.fragments.size() > 0) {
            ((TabFragment) this.fragments.get(0)).reloadData();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_consult);
        setTitleText(null, "留言咨询");
        showBackButton(null);
        loadMenuTabs();
    }

    protected void onResume() {
        super.onResume();
        // The static reference is held only while the activity is in the foreground; onPause
        // clears it again, so the receiver does not keep pointing at a paused screen.
        PushMessageReceiver2.messageReceiveConsumer = this;
    }

    protected void onPause() {
        super.onPause();
        PushMessageReceiver2.messageReceiveConsumer = null;
    }
}

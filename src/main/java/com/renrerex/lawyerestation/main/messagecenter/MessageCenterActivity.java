/*
 * Shows the message center as swipeable tabs built from a raw JSON menu config. onCreate sets up
 * the title bar and the "新增" button, then loadMenu creates each tab fragment by reflection. It
 * puts them in a ViewPager through FragmentAdapter and binds a MagicIndicator strip whose titles
 * come from each fragment's getTitle. The add button opens MessageAddActivity for a result, and a
 * RESULT_OK return makes the visible tab reloadData. The activity and the adapter share one
 * fragments list, so index i is always page i.
 */
package com.renrerex.lawyerestation.main.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeStatusChecker;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.messagecenter.add.MessageAddActivity;
import com.renrerex.lawyerestation.main.messagecenter.fragment.parent.IMessageFragmentCell;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class MessageCenterActivity extends TitleLayoutActivity {

    /**
     * Holds objects that are both IMessageFragmentCell and Fragment; the same list is handed to
     * FragmentAdapter, which may replace entries with restored fragments.
     */
    private List fragments;
    private ViewPager viewPager;

    /**
     * Starting tab, read from the "select" intent extra; defaults to 0.
     */
    private int selectIndex = 0;
    /**
     * Code for the MessageAddActivity launch; onActivityResult ignores results with any other
     * code.
     */
    private int requestCode = 9090;

    private void loadMenu() {

        try {
            // Any exception in parsing or reflection is only printed by the catch below, and it
            // skips all setup after the failing step.
            JSONObject object = new JSONObject(DensityUtil.readRawText(this, R.raw.action_msg_center));
            JSONArray array = object.getJSONArray("menu");
            this.fragments = new ArrayList();
            for (int idx = 0; idx < array.length(); idx++) {
                JSONObject item = array.getJSONObject(idx);
                String fragmentPath = item.optString("fragment");
                // optString gives "" when "fragment" is missing, so such entries are skipped and
                // the tab count can be lower than the menu length.
                if ("".equals(fragmentPath)) {
                    continue;
                }
                // Fragments are created by reflection from the menu config
                Class clazz;
                IMessageFragmentCell fragment;
                // The class name is the app package plus ".main.messagecenter.fragment." plus the
                // config value; a value of Foo resolves to
                // <package>.main.messagecenter.fragment.Foo.
                clazz = Class.forName(AppConfig.getPackageName(this) + ".main.messagecenter.fragment." + item.optString("fragment"));
                // Calls the class's static instance(Context, JSONObject) with a null receiver and
                // passes the menu item in as the fragment's config.
                fragment = (IMessageFragmentCell) clazz.getMethod("instance", Context.class, JSONObject.class).invoke(null, this, item);
                this.fragments.add(fragment);
            }
            this.viewPager = findViewById(R.id.viewPager);
            FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), this, this.fragments);
            this.viewPager.setAdapter(fragmentAdapter);
            // A limit equal to the page count keeps every tab alive, so switching tabs does not
            // destroy and rebuild them.
            this.viewPager.setOffscreenPageLimit(this.fragments.size());
            // Must run after setAdapter, because the navigator adapter reads its count and titles
            // from viewPager.getAdapter().
            initIndicator();
            // Runs after ViewPagerHelper.bind, so the indicator follows this initial selection.
            this.viewPager.setCurrentItem(this.selectIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initIndicator() {
        MagicIndicator indicator = findViewById(R.id.indicatorView);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ColorUtil.getColor(MessageCenterActivity.this, R.color.main_text_orange));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                PagerAdapter pagerAdapter = viewPager.getAdapter();
                // Comes from FragmentAdapter.getPageTitle, which in turn returns the fragment's
                // getTitle().
                CharSequence text = pagerAdapter.getPageTitle(position);
                titleView.setText(text);
                titleView.setNormalColor(ColorUtil.getColor(MessageCenterActivity.this, R.color.widget_text_gray_color));
                titleView.setSelectedColor(ColorUtil.getColor(MessageCenterActivity.this, R.color.main_text_orange));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changes the page only; the binding made by ViewPagerHelper moves the
                        // indicator to match.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }

            @Override
            public int getCount() {
                PagerAdapter adapter = viewPager.getAdapter();
                return adapter.getCount();
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout mTitleContainer = commonNavigator.getTitleContainer();
        // Dividers only between titles.
        mTitleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // 15dp of padding shortens each divider at its top and bottom.
        mTitleContainer.setDividerPadding(DensityUtil.dp2px(this, 15D));
        mTitleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != this.requestCode) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Only the visible tab reloads; the other tabs keep their data until they refresh on
            // their own.
            IMessageFragmentCell fragment = (IMessageFragmentCell) this.fragments.get(this.viewPager.getCurrentItem());
            fragment.reloadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        this.selectIndex = getIntent().getIntExtra("select", 0);
        this.setTitleText(null, "消息中心");
        this.showBackButton(null);
        this.showRightText(null, "新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check returns true, the add screen is not opened.
                if (LawOfficeStatusChecker.checkJoinStatus(MessageCenterActivity.this)) {
                    return;
                }
                Intent intent = new Intent(MessageCenterActivity.this, MessageAddActivity.class);
                MessageCenterActivity.this.startActivityForResult(intent, requestCode);
            }
        });

        // Must follow setContentView, since loadMenu looks up the ViewPager and indicator views.
        loadMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pager adapter backed by the activity's shared fragments list; count, pages and titles all
     * come from that list.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        private Context context;
        private List fragments;

        public FragmentAdapter(FragmentManager manager, Context context, List fragments) {
            super(manager);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            IMessageFragmentCell fragment = (IMessageFragmentCell) this.fragments.get(position);
            String title = fragment.getTitle();
            return title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            // After recreation the manager hands back the restored fragment; keep the list in step.
            this.fragments.set(position, object);
            return object;
        }
    }
}

/*
 * Builds a tabbed work screen whose tabs come from a menu fetched from the server. loadTabConfig
 * requests the menu and tags each entry of type 1 or 2 with a fragment class name. initViewPager
 * then creates each named fragment by reflection, puts them in a pager, and initIndicator binds a
 * title strip to that pager. Selecting a type 2 tab shows a header action that opens the record
 * form for a result, and an OK result makes the current tab's fragment reload. tabConfigs,
 * fragments and viewPager are shared by these steps and stay null until the menu has loaded and
 * the pager is built.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderFormActivity;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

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

public class VillageWorksActivity extends TitleLayoutActivity {
    private ViewPager viewPager;
    /**
     * Raw list of TabFragment instances in pager order; both the adapter and onActivityResult
     * index it by pager position.
     */
    private List fragments;
    private JSONArray tabConfigs;
    /**
     * The header action on type 2 tabs launches the form with this code, and onActivityResult
     * filters on it.
     */
    private int requestCode = 9090; //for onActivityResult reload the list data

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_works);

        setTitleText(null, "工作事项");
        showBackButton(null);

        // The tabs are built only after the menu request succeeds, so the screen starts without a
        // pager adapter.
        loadTabConfig();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.requestCode && resultCode == RESULT_OK) {
            LogUtil.log("VillageWorkListFragment onactivityresult");
            // A result can arrive before the tabs exist, so these checks stop it from indexing a
            // null list or pager.
            if(fragments != null && viewPager != null) {
                ((TabFragment)fragments.get(viewPager.getCurrentItem())).reloadData();
            }
        }
    }

    private void initViewPager() {
        try {
            fragments = new ArrayList();
            // Entries without a "fragment" value (types other than 1 and 2) are skipped, so this
            // list can be shorter than tabConfigs.
            for(int i= 0; i < tabConfigs.length(); ++i) {
                JSONObject tabConfig = tabConfigs.getJSONObject(i);
                String fragmentName = tabConfig.optString("fragment");
                if(!"".equals(fragmentName)) {
                    // The class is resolved from the app package plus a fixed subpackage, e.g.
                    // "VillageSignListFragment" becomes
                    // <package>.main.workstation.villagerecorder.work.fragment.VillageSignListFragment.
                    Class<?> fragmentClazz = Class.forName(AppConfig.getPackageName(this)+".main.workstation.villagerecorder.work.fragment."+fragmentName);
                    // Each fragment class must have a static instance(Context, JSONObject) method
                    // and must implement TabFragment. It must also be a Fragment, because
                    // the pager adapter casts it to one.
                    TabFragment fragment = (TabFragment) fragmentClazz.getMethod("instance", Context.class, JSONObject.class).invoke(null, this, tabConfig);
                    fragments.add(fragment);
                }
            }

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            WorkTabPagerAdapter pagerAdapter = new WorkTabPagerAdapter(getSupportFragmentManager(), this, fragments);
            viewPager.setAdapter(pagerAdapter);
            // Setting the limit to the number of tabs keeps every tab's view alive, so swiping
            // away and back does not rebuild a loaded list.
            viewPager.setOffscreenPageLimit(fragments.size());
            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(final int position) {
                    // The position is checked against tabConfigs, not fragments, before its entry
                    // is read.
                    if(position < tabConfigs.length()) {
                        JSONObject tabConfig = tabConfigs.optJSONObject(position);
                        // Only type 2 tabs get the "新增日志" (add log) header text; every other tab
                        // hides it.
                        if(tabConfig.optInt("type") == 2) {
                            showRightText(null, "新增日志", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(VillageWorksActivity.this, VillageRecorderFormActivity.class);
                                    intent.putExtra("redirectType","forActivityResult");
                                    // This is the activity's own startActivityForResult, so the
                                    // result returns to onActivityResult here rather than to a
                                    // fragment.
                                    startActivityForResult(intent, requestCode);
                                }
                            });
                        } else {
                            hideRightText();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Adding a page change listener does not fire for the page already showing, so it is
            // called once by hand to set the header action for the opening tab.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            // The indicator is built after the adapter is set because its navigator reads the page
            // count and titles from viewPager's adapter.
            initIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator2);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Titles come from each TabFragment's getTitle, through the pager adapter's
                // getPageTitle.
                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setNormalColor(ColorUtil.getColor(VillageWorksActivity.this, R.color.text_545454));
                colorTransitionPagerTitleView.setSelectedColor(ColorUtil.getColor(VillageWorksActivity.this, R.color.main_theme));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ColorUtil.getColor(VillageWorksActivity.this, R.color.main_theme));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers are drawn only between titles, inset 15dp at top and bottom.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));

        // The binding moves the indicator as the pager scrolls; the title click listeners drive
        // the other direction through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Shows a loading overlay until the menu arrives. On failure the overlay is hidden,
     * and no tabs are built.
     */
    private void loadTabConfig() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi lawyerApi = new LawyerApi(this);
        lawyerApi.setListener(new ResponseListener() {
            @Override
            public void requestSuccess(BaseRequest request, String value) {
                try {
                    // The reply must be a JSON array of objects, each with an integer "type".
                    tabConfigs = new JSONArray(value);
                    for (int i = 0; i < tabConfigs.length(); ++i) {
                        JSONObject tabConfig = tabConfigs.optJSONObject(i);
                        int tabType = tabConfig.optInt("type");
                        // Type 1 maps to the sign list and type 2 to the work list; any other type
                        // gets no fragment name and is dropped when the pager is built.
                        if (tabType == 1) { //VillageSignListFragment
                            tabConfigs.optJSONObject(i).putOpt("fragment", "VillageSignListFragment");
                        } else if(tabType == 2){ //VillageWorkListFragment
                            tabConfigs.optJSONObject(i).putOpt("fragment", "VillageWorkListFragment");
                        }
                    }
                    LXProgressHUD.dismiss();
                    // An empty menu leaves the screen with no tabs and no pager adapter.
                    if (tabConfigs.length() > 0) {
                        initViewPager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFail(BaseRequest request, String value, int errorCode) {
                LXProgressHUD.dismiss();
            }
        });
        lawyerApi.loadVillageMenu();
    }

    /**
     * Serves the prebuilt fragments instead of creating them, so getItem and getPageTitle both
     * rely on the list built in initViewPager.
     */
    private class WorkTabPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private List fragments;

        public WorkTabPagerAdapter(FragmentManager fragmentManager, Context context, List fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment)fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((TabFragment)fragments.get(position)).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}

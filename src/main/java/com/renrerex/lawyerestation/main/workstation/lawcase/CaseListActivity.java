/*
 * Builds a tabbed case-handling screen whose tabs come from a menu fetched from the server.
 * loadTabConfigs fetches the menu as a JSON array and gives each entry of type 1 or 2 the fragment
 * name "LawCaseListFragment". setupPages then creates one fragment per named entry through a
 * static instance(Context, JSONObject) method found by reflection, puts them in a ViewPager and
 * builds a MagicIndicator tab strip bound to it. currentPage tracks the selected tab for the
 * filter button, which opens CaseFiltrateActivity with that tab's type. onActivityResult hands a
 * changed status name back to the current tab's fragment.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.fragment.LawCaseListFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.lang.reflect.Method;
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

public class CaseListActivity extends TitleLayoutActivity {

    private ViewPager viewPager;

    /**
     * Null until the menu loads. Entries without a fragment name get no page, so a pager position
     * lines up with the tabConfigs index only while every entry has one.
     */
    private List fragments;

    /**
     * Menu entries from the server, each read for "type" and the added "fragment" name; null until
     * the response arrives.
     */
    private JSONArray tabConfigs;

    /**
     * Updated by the page listener and used by the filter button; stays 0 until another page is
     * selected.
     */
    private int currentPage = 0;

    private void setupPages() {
        try {
            fragments = new ArrayList();
            for (int i = 0; i < tabConfigs.length(); i++) {
                JSONObject configObj = tabConfigs.getJSONObject(i);
                if (!"".equals(configObj.optString("fragment"))) {
                    String pckName = AppConfig.getPackageName(this);
                    // Example: a value of "LawCaseListFragment" resolves to <app
                    // package>.main.workstation.lawcase.fragment.LawCaseListFragment; a missing
                    // class or method drops into the catch and no pages are set up.
                    Class cls = Class.forName(pckName + ".main.workstation.lawcase.fragment."+configObj.optString("fragment"));
                    Method method = cls.getMethod("instance", new Class[]{Context.class, JSONObject.class});

                    // A null receiver works because instance is looked up as a static factory.
                    TabFragment fragment = (TabFragment) method.invoke(null, new Object[]{this, configObj});

                    fragments.add(fragment);
                }
            }

            viewPager = (ViewPager) findViewById(R.id.vp_case_list);
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, fragments);
            viewPager.setAdapter(pagerAdapter);
            // Setting the limit to the page count keeps every tab's fragment alive, so switching
            // tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    currentPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The indicator reads its count and titles from the pager adapter, so it must be built
            // after setAdapter.
            setupIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setupIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setNormalColor(ColorUtil.getColor(CaseListActivity.this, R.color.colorCaseTextNormal));
                colorTransitionPagerTitleView.setSelectedColor(ColorUtil.getColor(CaseListActivity.this, R.color.colorCaseTextSelected));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changing the page also fires onPageSelected, which keeps currentPage in
                        // step with taps on titles.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(ColorUtil.getColor(CaseListActivity.this, R.color.colorCaseTextSelected));
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        LinearLayout layoutContainer = commonNavigator.getTitleContainer();
        // Draws a vertical divider between adjacent titles, inset 15dp at each end.
        layoutContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layoutContainer.setDividerPadding(UIUtil.dip2px(this, 15.0));
        layoutContainer.setDividerDrawable(getResources().getDrawable(R.drawable.layout_divider_vertical_drawable));

        // Forwards the pager's scroll and selection events so the title colours and underline
        // follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful return from the detail screen after pages exist; the row and
        // new status name come from the returned intent.
        if(requestCode == 9090 && resultCode == Activity.RESULT_OK && fragments != null && viewPager != null){
            int row = data.getIntExtra("row", -1);
            String caseStatusName = data.getStringExtra("caseStatusName");
            // The cast holds because every configured tab is given the LawCaseListFragment name.
            LawCaseListFragment fragment = (LawCaseListFragment) fragments.get(viewPager.getCurrentItem());
            fragment.updateStatusName(row, caseStatusName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_tab_list);

        setTitleText(null, "办案");
        showBackButton(null);
        showRightText(null, "筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tab menu may not be loaded yet
                if (tabConfigs == null || tabConfigs.optJSONObject(currentPage) == null) {
                    return;
                }
                Intent intent = new Intent(CaseListActivity.this, CaseFiltrateActivity.class);
                // The selected tab's "type" is passed on, or 0 if the entry has none.
                intent.putExtra("type", tabConfigs.optJSONObject(currentPage).optInt("type"));
                startActivity( intent );
            }
        });

        loadTabConfigs();
    }

    private void loadTabConfigs(){
        LXProgressHUD.show(getSupportFragmentManager());

        LawyerApi api = new LawyerApi(this);
        api.setListener(new ResponseListener() {
            @Override
            public void requestSuccess(BaseRequest request, String response) {
                try {
                    // The response must be a JSON array; a parse error is only printed and no
                    // pages are built.
                    tabConfigs = new JSONArray(response);
                    for(int i = 0; i < tabConfigs.length(); i ++) {
                        int type = tabConfigs.optJSONObject(i).optInt("type");
                        // Types 1 and 2 both get the same fragment; entries of any other type get
                        // no name and are skipped by setupPages.
                        if(type == 1) {
                            tabConfigs.optJSONObject(i).putOpt("fragment", "LawCaseListFragment");
                        }else if(type == 2) {
                            tabConfigs.optJSONObject(i).putOpt("fragment", "LawCaseListFragment");
                        }
                    }

                    LXProgressHUD.dismiss();
                    // With an empty menu, no pager or indicator is set up.
                    if(tabConfigs.length() > 0){
                        setupPages();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // On failure the progress spinner shown in loadTabConfigs() is hidden and the
            // message is shown.
            @Override
            public void requestFail(BaseRequest request, String message, int errorCode) {
                LXProgressHUD.dismiss();
                ToastUtils.showToast(CaseListActivity.this, message);
            }
        });
        api.loadCaseMenu();
    }

    /**
     * Pages come from the shared fragments list, and tab titles come from each TabFragment's
     * getTitle.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private List fragments;

        public TabPagerAdapter(FragmentManager fm, Context context, List fragments){
            super( fm );
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((TabFragment)fragments.get(position)).getTitle();
        }
    }

}

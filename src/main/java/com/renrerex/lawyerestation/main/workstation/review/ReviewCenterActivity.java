/*
 * Builds a tabbed review screen whose pages are declared in a bundled JSON menu resource. loadMenu
 * creates one fragment per menu entry by reflection and hands them to a FragmentPagerAdapter, and
 * initIndicator draws a tab strip bound to the same pager. Separately, loadReviewTypes requests
 * the review categories from the server. Once they arrive, and again whenever the first page is
 * selected, showFilterDialog adds a title-bar button whose dialog lists those categories. Picking
 * one passes it to the first page's fragment through configFilterObject, so the pager must be
 * built before any of this filter code runs.
 */
package com.renrerex.lawyerestation.main.workstation.review;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ReviewTypeVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.workstation.review.fragment.parent.IReviewCenterFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.DensityUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;


import net.lucode.hackware.magicindicator.ViewPagerHelper;

import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;
import app.lawyer.api.BaseRequest;

public class ReviewCenterActivity extends TitleLayoutActivity
{
    /**
     * Set in loadMenu at the findViewById step and null before that; showFilterDialog and
     * initIndicator both read it.
     */
    private ViewPager viewPager;
    /**
     * Page fragments in menu order; index 0 is the page that receives the chosen category in
     * onSelected.
     */
    private List<IReviewCenterFragment> fragments;
    /**
     * Categories from the server; null until loadReviewTypes succeeds, and while null or empty no
     * filter button is shown.
     */
    private List<ReviewTypeVo> reviewTypes;

    /**
     * Entries whose "fragment" value is missing or empty produce no page, since optString returns
     * an empty string for both. Any exception, such as a class that cannot be found or lacks the
     * instance method, is only printed and skips the rest of the setup, so the pager gets no
     * adapter and the indicator is not built.
     */
    private void loadMenu() {
        try {
            JSONObject json=new JSONObject(DensityUtil.readRawText(this,R.raw.menu));
            JSONArray menu=json.getJSONArray("menu");
            fragments=new ArrayList<IReviewCenterFragment>();
            for (int i=0;i<menu.length();i++) {
                JSONObject menuItem=menu.getJSONObject(i);
                if (!"".equals(menuItem.optString("fragment"))) {
                    // fragments are created by class name through their static instance(Context, JSONObject)
                    Class cls=Class.forName(AppConfig.getPackageName(this)+".main.workstation.review.fragment."+menuItem.optString("fragment"));
                    // The lookup needs exactly the parameter types Context and JSONObject;
                    // invoking with a null receiver works because the method is static, and the
                    // whole menu entry object is passed as the second argument.
                    Method method=cls.getMethod("instance",Context.class,JSONObject.class);
                    IReviewCenterFragment frag=(IReviewCenterFragment)method.invoke(null,this,menuItem);
                    fragments.add(frag);
                }
            }
            viewPager=(ViewPager)findViewById(R.id.review_viewpager);
            ReviewCenterPagerAdapter adapter=new ReviewCenterPagerAdapter(getSupportFragmentManager(),this,fragments);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive off-screen, so with three
            // menu pages none is destroyed and rebuilt when the user swipes between them.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Returning to the first page re-adds the filter button if categories are
                    // loaded; any other page clears the right-hand title text, so the filter is
                    // offered only on page 0.
                    if (position==0)
                        showFilterDialog();
                    else
                        hideRightText();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Must come after setAdapter, because the navigator adapter reads the page count and
            // titles from the pager's adapter.
            initIndicator();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void initIndicator()
    {
        MagicIndicator indicator=(MagicIndicator)findViewById(R.id.magic_indicator);
        CommonNavigator navigator=new CommonNavigator(this);
        // Adjust mode spreads the titles over the full width of the strip instead of letting it
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Count and titles come from the pager adapter, so the tab strip matches the pages
                // built from the menu.
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(ColorUtil.getColor(ReviewCenterActivity.this, R.color.maintheme));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setNormalColor(ColorUtil.getColor(ReviewCenterActivity.this, R.color.textcolor));
                colorTransitionPagerTitleView.setSelectedColor(ColorUtil.getColor(ReviewCenterActivity.this, R.color.maintheme));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches the pager; the indicator follows through the
                        // binding made at the end of initIndicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
        LinearLayout titleContainer=navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Dividers appear only between titles, not before the first or after the last, and are
        // inset by 15 dp at each end after conversion to pixels.
        titleContainer.setDividerPadding(DensityUtil.dp2px(ReviewCenterActivity.this,15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        // Links the pager's scrolling and selection to the indicator, so the line and the title
        // colours track swipes.
        ViewPagerHelper.bind(indicator,viewPager);
    }

    private void loadReviewTypes()
    {
        // Only a successful response has any effect; on failure reviewTypes stays null and the
        // filter button never appears.
        LawyerApi api=new LawyerApi(this);
        api.setListener(new ResponseListener() {
            @Override
            public void requestFail(BaseRequest baseRequest, String msg, int status) {

            }

            @Override
            public void requestSuccess(BaseRequest baseRequest, String response) {
                try
                {
                    // TypeToken keeps the generic element type, so Gson builds ReviewTypeVo
                    // objects rather than untyped maps.
                    Type listType=new TypeToken<List<ReviewTypeVo>>(){}.getType();
                    reviewTypes=(List<ReviewTypeVo>)GsonUtil.fromJson(response,listType);
                    // If the response lands while a later page is shown, showFilterDialog does
                    // nothing, and the button is added when page 0 is selected again.
                    showFilterDialog();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        api.loadReviewTypes();
    }

    /**
     * Adds the button only when page 0 is current and at least one category exists; it reads
     * viewPager, so it relies on loadMenu having assigned it.
     */
    private void showFilterDialog() {
        if (viewPager.getCurrentItem()!=0)
            return;
        if (reviewTypes==null || reviewTypes.size()==0)
            return;
        showRightText(null, "筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are built in list order, so the position the dialog reports is also the
                // index into reviewTypes.
                String[] names=new String[reviewTypes.size()];
                for (int i=0;i<reviewTypes.size();i++) {
                    names[i]=reviewTypes.get(i).getCategoryName();
                }
                new MaterialDialog.Builder(ReviewCenterActivity.this)
                        .title("选择分类")
                        .titleColor(ContextCompat.getColor(ReviewCenterActivity.this,R.color.maintheme))
                        .items(names)
                        .itemsCallback((dialog, itemView, position, text) ->
                                onSelected(dialog, itemView, position, text))
                        .show();
            }
        });
    }

    private void onSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // The bounds check guards the lookup; the chosen category goes only to the first fragment,
        // the page on which the filter button is shown.
        if (position<reviewTypes.size())
        {
            ReviewTypeVo reviewType=reviewTypes.get(position);
            fragments.get(0).configFilterObject(reviewType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_center_activity);
        setTitleText(null,"审批中心");
        showBackButton(null);
        // The category request is sent first, but its result is only applied through
        // showFilterDialog, which checks the pager that loadMenu builds on the next line.
        loadReviewTypes();
        loadMenu();
    }

    /**
     * Serves the reflectively built pages and holds the same list instance that the activity
     * passes in.
     */
    private class ReviewCenterPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private List<IReviewCenterFragment> fragments;

        public ReviewCenterPagerAdapter(FragmentManager fm,Context context,List<IReviewCenterFragment> fragments) {
            super(fm);
            this.context=context;
            this.fragments=fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each menu fragment class must extend Fragment as well as implement
            // IReviewCenterFragment, or this cast throws ClassCastException.
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

}

/*
 * Shows a customer screen whose tabs are decided by the server. requestMenus fetches the menu JSON
 * and tags each menu entry with a page class name taken from its customerType. loadPages then
 * turns each tagged entry into a page by reflection, and initTabIndicator builds a matching tab
 * strip bound to the ViewPager. The inflated view, the menu array and the page list live in
 * fields, so the view is built and the menus fetched once per fragment instance, while onResume
 * fetches again when the stored branch-office flag changes. When the response also carries a
 * law-office section with menus, a title-bar button opens LawOfficeCustomerActivity with that
 * section as JSON.
 */
package com.renrerex.lawyerestation.main.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.main.base.fragment.TitleLayoutFragment;
import com.renrerex.lawyerestation.main.customer.fragment.parent.ICustomerFragmentCell;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.PreferencesHelper;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renrerex.lawyerestation.util.DensityUtil;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 客户
 */
public class CustomerFragment extends TitleLayoutFragment {
    private JSONArray menus;
    private ViewPager viewPager;
    /**
     * Page objects built by loadPages in menu order; each must be both an ICustomerFragmentCell,
     * for its title, and a Fragment, for the adapter.
     */
    private List cells;
    /**
     * Inflated once in onCreateView and reused when the view is recreated, so later callbacks such
     * as the menu response can still reach its views.
     */
    private View contentView;
    /**
     * Branch-office flag seen on the last onResume; -1 means no resume has happened yet, so the
     * first resume only records the value.
     */
    private int lastBranchOffice = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle stops the superclass from restoring old child
        // fragments; the pages are rebuilt from a new menu request instead.
        super.onCreate(null);
        getArguments();
    }


    /**
     * Rebuilds the whole page list and a new adapter each time it runs, so a second menu response
     * replaces the previous tabs rather than adding to them.
     */
    private void loadPages() {
        try {
            cells = new ArrayList();
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                // An entry with no "fragment" name, such as one whose customerType is outside 0 to
                // 3, gives an empty string from optString and gets no page.
                if (!"".equals(menu.optString("fragment"))) {
                    // 按菜单配置的类名反射创建子页面
                    Class clazz = Class.forName(AppConfig.getPackageName(getContext()) + ".main.customer.fragment." + menu.optString("fragment"));
                    // The named class needs a static instance(Context, JSONObject) method that
                    // receives its own menu entry; customerType 2, for example, resolves to
                    // AdviserCompanyFragment under the app's main.customer.fragment package. Any
                    // failure, such as an unknown class, jumps to the catch and stops building the
                    // remaining pages.
                    Method getInstance = clazz.getMethod("instance", new Class[]{Context.class, JSONObject.class});
                    ICustomerFragmentCell cell = (ICustomerFragmentCell) getInstance.invoke(null, getContext(), menu);
                    cells.add(cell);
                }
            }
            viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            // Its page state is not kept either (see onCreate): restored, it would name pages
            // that were never rebuilt.
            viewPager.setSaveEnabled(false);
            CustomerPagerAdapter adapter = new CustomerPagerAdapter(getChildFragmentManager(), getActivity(), cells);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count, for example 4 for four menus, keeps every page in
            // memory while the user switches tabs.
            viewPager.setOffscreenPageLimit(cells.size());
            // Must run after setAdapter, because the tab adapter reads the page count and titles
            // from viewPager.getAdapter().
            initTabIndicator(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * 初始化选项卡
     */
    private void initTabIndicator(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.tabIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ColorUtil.getColor(getContext(), R.color.color_orange_ff9315));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                // Tab text comes from each page's getTitle through the pager adapter at the same
                // index, so tab order matches page order.
                titleView.setText(viewPager.getAdapter().getPageTitle(index));
                titleView.setNormalColor(ColorUtil.getColor(getContext(), R.color.color_gray_666666));
                titleView.setSelectedColor(ColorUtil.getColor(getContext(), R.color.color_orange_ff9315));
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
        // The divider drawable appears only between titles and is inset 15dp at each end.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(DensityUtil.dp2px(getContext(), 15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));
        // Binding makes the indicator follow pager scrolls and page changes, while the tab click
        // listeners drive the pager in the other direction.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /*
     * 获取子菜单
     */
    private void requestMenus() {
        LXProgressHUD.show(getChildFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(new ResponseListener() {
            @Override
            public void requestFail(BaseRequest baseRequest, String errorMsg, int errorCode) {
                LXProgressHUD.dismiss();
                ToastUtils.showToast(getContext(), errorMsg);
            }

            @Override
            public void requestSuccess(BaseRequest baseRequest, String successMsg) {
                LXProgressHUD.dismiss();
                try {
                    JSONObject object = new JSONObject(successMsg);
                    if (object.has("lawyerCustomer")) {
                        menus = object.optJSONObject("lawyerCustomer").optJSONArray("menus");
                        for (int i = 0; i < menus.length(); i++) {
                            JSONObject object1 = menus.optJSONObject(i);
                            // optInt returns 0 when customerType is absent, so such an entry maps
                            // to FriendFragment; types 1, 2 and 3 map to the trust,
                            // adviser-company and party pages.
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
                        // An empty menu list leaves any earlier pages in place, because loadPages
                        // is the only place the pager gets an adapter.
                        if (menus.length() > 0) {
                            loadPages();
                        }
                    }
                    if (object.has("lawOfficeCustomer")) {
                        final JSONObject lawOfficeCustomer = object.optJSONObject("lawOfficeCustomer");
                        if (lawOfficeCustomer != null) {
                            JSONArray lawOfficeMenus = lawOfficeCustomer.optJSONArray("menus");
                            // The button is shown only when the law-office section has at least
                            // one menu; its label comes from the section's "button" field.
                            if (lawOfficeMenus.length() > 0) {
                                String button = lawOfficeCustomer.optString("button");
                                showRightText(contentView, button, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), LawOfficeCustomerActivity.class);
                                        // The whole section travels as a JSON string, and
                                        // LawOfficeCustomerActivity.onCreate parses it again under
                                        // the same "lawOfficeMenu" key.
                                        intent.putExtra("lawOfficeMenu", lawOfficeCustomer.toString());
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        api.loadCustomerMenus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and the menu request are created only on the first call; later calls return the
        // same view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_customer, container, false);
            setTitleLayoutTitle(contentView, "客户");
            requestMenus();
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last attached to before it is returned again.
        ViewGroup group = (ViewGroup) contentView.getParent();
        if (group != null) {
            group.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int sp_isbranchoffice = PreferencesHelper.instance(getContext()).getInt(StorageKey.SP_ISBRANCHOFFICE.getKey());
        // After the first resume, a change in the stored flag, for example from 0 to 1, triggers a
        // fresh menu request and so new pages; an unchanged value does nothing.
        if (lastBranchOffice != -1 && lastBranchOffice != sp_isbranchoffice) {
            requestMenus();
        }
        lastBranchOffice = sp_isbranchoffice;
    }

    /**
     * Serves the prebuilt page fragments from cells instead of creating new fragments in getItem.
     */
    private class CustomerPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        private List cells;

        public CustomerPagerAdapter(FragmentManager fm, Context context, List cells) {
            super(fm);
            this.context = context;
            this.cells = cells;
            notifyDataSetChanged();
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

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged drop and re-add all pages,
            // so a rebuilt page list is not mixed with stale fragments.
            return POSITION_NONE;
        }
    }
}

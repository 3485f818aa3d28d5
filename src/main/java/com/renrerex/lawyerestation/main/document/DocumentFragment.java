/*
 * Builds a screen of tabs over a pager whose pages come from a menu fetched from the server.
 * loadDocumentTypes requests the menu and tags each entry with a page class name chosen by its
 * fileType. initCells then loads each tagged class by reflection and calls its static
 * instance(Context, JSONObject) method to get the page. It installs the pages in a new pager
 * adapter and tab indicator. The root view is kept across view recreation, so the menu is fetched
 * once per fragment instance. It is fetched again only when onResume sees the stored branch-office
 * value change.
 */
package com.renrerex.lawyerestation.main.document;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.DocumentType;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.main.base.fragment.TitleLayoutFragment;
import com.renrerex.lawyerestation.main.document.fragment.parent.IDocumentFragmentCell;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.ColorUtil;
import com.renrerex.lawyerestation.util.PreferencesHelper;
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

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

public class DocumentFragment extends TitleLayoutFragment {

    /**
     * A value of -1 means nothing has been recorded yet, so the first onResume only records the
     * stored value without reloading.
     */
    private int lastBranchState = -1;
    /**
     * Each element must be a Fragment that also implements IDocumentFragmentCell, since the pager
     * adapter casts it both ways.
     */
    private List cells = new ArrayList();
    private View rootView;
    private ViewPager viewPager;
    private JSONArray documentTypes;

    private void initCells() {
        // Any exception, such as a missing class or a failing instance method, ends the whole
        // build and leaves the pager and tabs as they were.
        try {
            // A fresh list and adapter are built on each menu load, so a reload replaces every
            // page instead of adding to them.
            cells = new ArrayList();
            for (int i = 0; i < documentTypes.length(); i++) {
                JSONObject item = documentTypes.getJSONObject(i);
                // Entries without a fragment name get no page; these are the ones whose fileType
                // matched none of the mapped types.
                if ("".equals(item.optString("fragment")) == false) {
                    // The class is looked up as the app package plus .main.document.fragment. plus
                    // the name, so a name such as CaseDocumentFragment must match a class in that
                    // package.
                    Class<?> c = Class.forName(AppConfig.getPackageName(getContext()) + ".main.document.fragment." + item.optString("fragment"));
                    Method m = c.getMethod("instance", new Class[] {Context.class, JSONObject.class});
                    IDocumentFragmentCell cell = (IDocumentFragmentCell) m.invoke(null, new Object[] {getContext(), item});
                    cells.add(cell);
                }
            }

            viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
            // Its page state is not kept either (see onCreate): restored, it would name pages
            // that were never rebuilt.
            viewPager.setSaveEnabled(false);
            DocumentPagerAdapter adapter = new DocumentPagerAdapter(getChildFragmentManager(), getActivity(), cells);
            viewPager.setAdapter(adapter);
            // initTabIndicator reads the count and titles from the pager's adapter, so it runs
            // only after setAdapter.
            initTabIndicator(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initTabIndicator(View rootView) {
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magicIndicator);
        CommonNavigator commonNavigator = new CommonNavigator((Context) getContext());
        // Adjust mode spreads the titles across the full width rather than letting them scroll.
        commonNavigator.setAdjustMode(true); //!!!important
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count and titles are read from the pager's current adapter, so the tabs stay
                // in step with the pages.
                return viewPager.getAdapter().getCount();
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                int indicatorColor = ColorUtil.getColor(getContext(), R.color.color_primary);
                indicator.setColors(indicatorColor);
                return indicator;
            }
            @Override
            public IPagerTitleView getTitleView(Context ctx, final int index) {
                ColorTransitionPagerTitleView clipPagerTitleView = new ColorTransitionPagerTitleView(ctx);
                clipPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                clipPagerTitleView.setNormalColor(ColorUtil.getColor(getContext(), R.color.textColorInactive));
                clipPagerTitleView.setSelectedColor(ColorUtil.getColor(getContext(), R.color.color_primary));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title selects its page, and ViewPagerHelper.bind below moves
                        // the indicator when the page changes by swipe.
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The divider padding is 15 dp converted to pixels.
        double density = UIUtil.dip2px(getContext(), 15);
        titleContainer.setDividerPadding((int) density);
        Drawable d = getResources().getDrawable(R.drawable.layer_divider);
        titleContainer.setDividerDrawable(d);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Each call makes a new request. On failure the server's message is shown and no pages change.
     */
    private void loadDocumentTypes() {
        // loading content
        LXProgressHUD.show(getChildFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(new ResponseListener() {
            @Override
            public void requestFail(BaseRequest baseRequest, String response, int resultCode) {
                LXProgressHUD.dismiss();
                ToastUtils.showToast(getContext(), response);
            }

            @Override
            public void requestSuccess(BaseRequest baseRequest, String response) {
                try {
                    documentTypes = new JSONArray(response);
                    // For example, a fileType of PERSONAL or LAWOFFICE maps to
                    // PersonalDocumentFragment and CASE maps to CaseDocumentFragment. Any other
                    // value is left untagged and later skipped by initCells.
                    for (int i = 0; i < documentTypes.length(); i++) {
                        int fileType = documentTypes.optJSONObject(i).optInt("fileType");
                        if (fileType == DocumentType.PERSONAL.getType() ||
                                fileType == DocumentType.LAWOFFICE.getType()) {
                            documentTypes.optJSONObject(i).putOpt("fragment", "PersonalDocumentFragment");
                        }
                        else if (fileType == DocumentType.CASE.getType()) {
                            documentTypes.optJSONObject(i).putOpt("fragment", "CaseDocumentFragment");
                        }
                    }
                    LXProgressHUD.dismiss();
                    // An empty menu builds nothing, so any pages from an earlier load remain.
                    if (documentTypes.length() > 0) {
                        initCells();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        api.loadDocumentMenu();
    }
    public void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of the saved state, so child pages saved earlier are not
        // restored; they are rebuilt from the fetched menu.
        super.onCreate(null);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the menu requested only the first time; later calls return the
        // same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_document, container, false);
            setTitleLayoutTitle(rootView, "文档");

            loadDocumentTypes();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned for reuse.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int isBranchOffice = PreferencesHelper.instance(getContext()).getInt(StorageKey.SP_ISBRANCHOFFICE.getKey());
        // A differing value rebuilds the tabs through a fresh menu request, and the value is then
        // recorded for the next resume.
        if (lastBranchState != -1 && lastBranchState != isBranchOffice) {
            // 如果用户切换当前律所
            loadDocumentTypes();
        }
        lastBranchState = isBranchOffice;
    }
    private class DocumentPagerAdapter extends FragmentStatePagerAdapter {
        private List fragments;
        private Context context;
        public DocumentPagerAdapter(FragmentManager fragmentManager, Context context, List fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition (Object object) {
            return POSITION_NONE;       //这里返回这个可以刷新FragmentPagerAdapter
        }

        public Fragment getItem(int position) {
            return (Fragment)fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle (int position) {
            // The tab text comes from each page's getTitle.
            return ((IDocumentFragmentCell)fragments.get(position)).getTitle();
        }

        //第一个参数就是ViewPager，第二个参数就是要实例化Fragment所在ViewPager中的位置。
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            return ret;

        }
    }
}

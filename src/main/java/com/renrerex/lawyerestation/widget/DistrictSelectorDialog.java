/*
 * Shows a full-screen, three-wheel picker for province, city and district over a tree of
 * DistrictVo nodes, where each level's children come from getChild. setProvinces must be called
 * before the dialog is shown; the selection listener is optional. Turning a wheel rebuilds the
 * adapters of the wheels below it and resets their indices to 0. The confirm button maps the three
 * stored indices back to nodes and passes null for a missing city or district.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.contrarywind.view.WheelView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.DistrictInfoVo;

import java.util.List;

import com.renrerex.lawyerestation.util.LogUtil;

import com.contrarywind.adapter.WheelAdapter;

import com.contrarywind.listener.OnItemSelectedListener;

/**
 * 省份选择对话框组件，用于展示省份、城市、区县三级联动选择
 */
public class DistrictSelectorDialog extends DialogFragment {
    /**
     * 省份数据列表
     */
    List<DistrictInfoVo.DistrictVo> provinces;
    
    /**
     * 省份滚轮组件
     */
    WheelView provinceWheel;
    
    /**
     * 城市滚轮组件
     */
    WheelView cityWheel;
    
    /**
     * 区县滚轮组件
     */
    WheelView districtWheel;
    
    /**
     * 选中的省份索引
     */
    private int provinceIndex;
    
    /**
     * 选中的城市索引
     */
    private int cityIndex;
    
    /**
     * 选中的区县索引
     */
    private int districtIndex;
    
    /**
     * 选择结果监听器
     */
    private OnDistrictSelectedListener selectionListener;

    /**
     * 省份选择监听器
     */
    private OnItemSelectedListener provinceListener = new OnItemSelectedListener() {
        // Picking a province always restarts city and district at the first entry. For example,
        // moving from province 0 with city 3 to province 2 yields city 0 and district 0.
        @Override
        public void onItemSelected(int index) {
            // 更新省份索引，重置城市和区县索引
            provinceIndex = index;
            cityIndex = 0;
            districtIndex = 0;
            LogUtil.log("provinceItemSelectedListener:" + index);//打印Log日志

            // 更新城市滚轮数据
            cityWheel.setAdapter(new DistrictWheelAdapter(provinces.get(provinceIndex).getChild()));
            cityWheel.setCurrentItem(cityIndex);

            // 更新区县滚轮数据
            List<DistrictInfoVo.DistrictVo> districtCities = provinces.get(provinceIndex).getChild();
            // A province with no cities leaves the district wheel showing the old province's
            // districts. Confirm then reports no city and no district.
            if (cityIndex < districtCities.size()) {
                districtWheel.setAdapter(new DistrictWheelAdapter(districtCities.get(cityIndex).getChild()));
                districtWheel.setCurrentItem(districtIndex);
            }
        }
    };
    
    /**
     * 城市选择监听器
     */
    private OnItemSelectedListener cityListener = new OnItemSelectedListener() {
        // Reads provinceIndex, so it relies on the province listener having stored the current
        // province. index is a position in that province's city list.
        @Override
        public void onItemSelected(int index) {
            // 更新城市索引，重置区县索引
            cityIndex = index;
            districtIndex = 0;
            // 更新区县滚轮数据
            districtWheel.setAdapter(new DistrictWheelAdapter(provinces.get(provinceIndex).getChild().get(cityIndex).getChild()));
            districtWheel.setCurrentItem(districtIndex);
        }
    };
    
    /**
     * 区县选择监听器
     */
    private OnItemSelectedListener districtListener = new OnItemSelectedListener() {
        // Only the index is recorded; the node is looked up when the confirm button is pressed.
        @Override
        public void onItemSelected(int index) {
            // 更新区县索引
            districtIndex = index;
        }
    };

    /**
     * 省份、城市、区县滚轮适配器
     */
    private class DistrictWheelAdapter implements WheelAdapter {
        /**
         * Used by all three wheels, so despite its name this field also holds city and district
         * lists.
         */
        private List<DistrictInfoVo.DistrictVo> provinces;

        public DistrictWheelAdapter(List<DistrictInfoVo.DistrictVo> provinces) {
            this.provinces = provinces;
        }

        // 数据项数量
        @Override
        public int getItemsCount() {
            return this.provinces.size();
        }

        @Override
        public Object getItem(int index) {
            // Out-of-range indices show an empty string instead of throwing; for example, index 5
            // in a 3-item list shows "".
            return index < 0 || index >= provinces.size() ? "" : this.provinces.get(index).getName();
        }
    }

    /**
     * 选择结果回调接口
     */
    public interface OnDistrictSelectedListener {
        /**
         * 省份区县选择结果回调
         * @param province 选中的省份
         * @param city 选中的城市
         * @param district 选中的区县
         */
        public void onDistrictSelected(DistrictInfoVo.DistrictVo province, DistrictInfoVo.DistrictVo city, DistrictInfoVo.DistrictVo district);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);  // 设置对话框样式
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建对话框
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 无标题
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  // 全屏
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation), the dialog has neither its provinces nor its
        // listener: it closes, and the district is picked again.
        if (provinces == null) {
            dismiss();
            return null;
        }
        // 加载省份区县选择对话框布局
        View view = inflater.inflate(R.layout.dialog_district_selector, null);
        
        // 设置确认按钮点击事件
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    // 调用监听器，返回选中的省市区信息
                    List<DistrictInfoVo.DistrictVo> cities = provinces.get(provinceIndex).getChild();
                    // Lookups are bounded. With cityIndex 2 and only 2 cities, city is null and so
                    // is district. A city whose child list is null also gives a null district.
                    DistrictInfoVo.DistrictVo city = cityIndex < cities.size() ? cities.get(cityIndex) : null;
                    List<DistrictInfoVo.DistrictVo> districts = city == null ? null : city.getChild();
                    DistrictInfoVo.DistrictVo district = districts != null && districtIndex < districts.size() ? districts.get(districtIndex) : null;
                    selectionListener.onDistrictSelected(provinces.get(provinceIndex), city, district);
                }
                // Closes after the callback, whether or not a listener was set.
                dismiss();  // 关闭对话框
            }
        });
        
        // 设置取消按钮点击事件
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();  // 关闭对话框
            }
        });

        // 获取滚轮组件
        provinceWheel = (WheelView) view.findViewById(R.id.province);
        cityWheel = (WheelView) view.findViewById(R.id.city);
        districtWheel = (WheelView) view.findViewById(R.id.area);

        // 设置滚轮属性
        provinceWheel.setCyclic(false);
        cityWheel.setCyclic(false);
        districtWheel.setCyclic(false);

        // 初始化滚轮数据
        DistrictWheelAdapter provinceWheelAdapter = new DistrictWheelAdapter(provinces);
        provinceWheel.setAdapter(provinceWheelAdapter);
        // The wheels open at the stored indices. These start at 0 and persist across shows of the
        // same instance.
        provinceWheel.setCurrentItem(provinceIndex);

        DistrictWheelAdapter cityWheelAdapter = new DistrictWheelAdapter(provinces.get(provinceIndex).getChild());
        cityWheel.setAdapter(cityWheelAdapter);
        cityWheel.setCurrentItem(cityIndex);

        DistrictWheelAdapter districtWheelAdapter = new DistrictWheelAdapter(provinces.get(provinceIndex).getChild().get(cityIndex).getChild());
        districtWheel.setAdapter(districtWheelAdapter);
        districtWheel.setCurrentItem(districtIndex);

        // 设置滚轮监听器
        provinceWheel.setOnItemSelectedListener(provinceListener);
        // The listeners are attached only after the initial adapters and current items are set.
        cityWheel.setOnItemSelectedListener(cityListener);
        districtWheel.setOnItemSelectedListener(districtListener);

        return view;
    }

    /**
     * 设置省份数据
     * @param provinces 省份数据列表
     */
    public void setProvinces(List<DistrictInfoVo.DistrictVo> provinces) {
        // Held by reference; the wheels read this list when created and on every wheel change.
        this.provinces = provinces;
    }

    /**
     * 设置选择结果监听器
     * @param selectionListener 监听器
     */
    public void setSelectionListener(OnDistrictSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 显示对话框
     * @param manager FragmentManager
     * @param tag 标签
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Delegates to DialogFragment.show. setProvinces must have run first, or onCreateView
        // closes the dialog at once.
        super.show(manager, tag);
    }
}

/*
 * Shows how much of a charge is still left to hand out. updateSummary adds up the amounts already
 * assigned and writes the remainder, and its share of the total, into two text views that it looks
 * up among this layout's children. A listener can be stored here for a reload callback.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.R;

import java.util.Map;

public class ChargeDistributionSummaryView extends LinearLayout{

    public ChargeDistributionSummaryView.CellListener cellListener;

    public ChargeDistributionSummaryView(Context context) {
        super(context);
    }

    public ChargeDistributionSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChargeDistributionSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both text views must already be inside this view. An empty map leaves a remainder equal to
     * the total, which shows as 100.00%.
     */
    public void updateSummary(Map<String, Double> distributionData, double totalCount){
        TextView surplusChargeTV = (TextView) findViewById(R.id.charge_distribution_summary_surplus_count_tv);
        TextView surplusRatioTV = (TextView) findViewById(R.id.charge_distribution_summary_surplus_ratio_tv);

        double distributedSum = 0;
        for(double d: distributionData.values()){
            distributedSum += d;
        }
        // For example, a total of 1000 with 300 and 200 assigned gives 500, shown as 500.00 and
        // 50.00%. Assigning more than the total gives a negative remainder.
        double surplusCount = totalCount - distributedSum;
        surplusChargeTV.setText(String.format("剩余可分配：%.2f", surplusCount));
        surplusRatioTV.setText(String.format("剩余比例：%.2f%%", (surplusCount * 100 / totalCount)));
    }

    public void setChargeDistributionCellListener(ChargeDistributionSummaryView.CellListener listener) {
        this.cellListener = listener;
    }

    //回调接口
    public interface CellListener {

        void reload();
    }

}

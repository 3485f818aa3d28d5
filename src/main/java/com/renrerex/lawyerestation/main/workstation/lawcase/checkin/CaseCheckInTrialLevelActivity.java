/*
 * Lets the user pick one or more trial levels from a list and hands the selection on to
 * CaseCheckInSubmitActivity. onCreate first fills trialLevels from the "caseType" extra and the
 * "trialLevels" extra. When a "selectedLevels" JSON string also arrives with the "trialLevels"
 * extra, it restores the earlier ticks by matching ids. The list adapter and the confirm button
 * both read selectedLevels, which is keyed by list position. A RESULT_OK from the submit screen
 * for the same request code makes this screen also return RESULT_OK and close.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import com.renrerex.lawyerestation.util.ViewFinder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCheckInTypeVo;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.enums.CaseSubmitType;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * description：选择审级
 */

public class CaseCheckInTrialLevelActivity extends TitleLayoutActivity {

    private CaseCheckInTypeVo caseTypeVo;
    /*审级列表*/
    private List trialLevels = new ArrayList();
    private ListView listView;
    /*选中的审级，按列表位置索引*/
    private Map selectedLevels = new TreeMap<Integer,CaseCheckInTypeVo.LevelParam>();
    /*提交报案*/
    private CaseSubmitType submitType;

    private CaseVo caseVo;
    private String preSelectData;//已经选中数据

    /**
     * Used both to start the submit screen and to recognise its answer in onActivityResult.
     */
    private int requestCode = 9090;

    /**
     * activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only success is passed back; a cancel or any other result leaves this screen open so the
        // selection can be changed.
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_checkin_trial_level);

        //案件类型
        Serializable caseTypeVo = getIntent().getSerializableExtra("caseType");
        if (caseTypeVo != null) {
            this.caseTypeVo = (CaseCheckInTypeVo) caseTypeVo;
            // Levels from the case type go in first; levels from the "trialLevels" extra are
            // appended after them, so both sources can fill one list.
            this.trialLevels.addAll(this.caseTypeVo.getLevelParam());
        }

        //案件
        Serializable caseVo = getIntent().getSerializableExtra("case");
        if (caseVo != null){
            this.caseVo = (CaseVo)caseVo;
        }

        //审级列表
        Serializable trialLevels = getIntent().getSerializableExtra("trialLevels");
        if (trialLevels != null)
        {
            this.trialLevels.addAll((ArrayList<CaseCheckInTypeVo.LevelParam>) trialLevels);

            String selectedLevelsStr = getIntent().getStringExtra("selectedLevels");
            if (selectedLevelsStr != null)
            {
                try {
                    ArrayList<CaseCheckInTypeVo.LevelParam> trialLevels2 = (ArrayList<CaseCheckInTypeVo.LevelParam>) GsonUtil.fromJson(selectedLevelsStr,
                            new TypeToken<ArrayList<CaseCheckInTypeVo.LevelParam>>(){}.getType());

                    // Used only as a set of ids (all values are null), so duplicate ids in the
                    // saved JSON collapse to one entry.
                    Map matchLevels = new HashMap();
                    for (CaseCheckInTypeVo.LevelParam levelParam : trialLevels2){
                        matchLevels.put(levelParam.getId(),null);
                    }

                    // Preselection is rebuilt by id against the current list, so saved levels
                    // whose id is not in the list are dropped and positions stay valid indexes
                    // into trialLevels.
                    for (int i = 0; i < this.trialLevels.size(); i++) {
                        if (matchLevels.containsKey(((CaseCheckInTypeVo.LevelParam)this.trialLevels.get(i)).getId())){
                            selectedLevels.put(i,(CaseCheckInTypeVo.LevelParam)this.trialLevels.get(i));
                        }
                    }
                }catch (Exception e) {
                    // A parse failure only loses the preselection; the list still shows with
                    // nothing ticked.
                    e.printStackTrace();
                }
            }
        }
        //提交报案
        this.submitType = (CaseSubmitType) getIntent().getSerializableExtra("caseSubmitType");
        /*记录已经选中数据*/
        this.preSelectData = getIntent().getStringExtra("preSelectData");

        setTitleText(null, "选择审级(多选)");
        showBackButton(null);

        findViewById(R.id.fl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one level must be ticked before moving on.
                if (selectedLevels.size() == 0){
                    ToastUtils.showToast(CaseCheckInTrialLevelActivity.this, "请先选择审级");
                    return;
                }

                Collection<CaseCheckInTypeVo.LevelParam> collection = selectedLevels.values();
                // Each level becomes a map with its id as a string and its name; the list is sent
                // as JSON under "levelParam".
                List selectedValues = new ArrayList();
                for (CaseCheckInTypeVo.LevelParam levelParam : collection){
                    Map selectedValue = new HashMap<String,String>();
                    selectedValue.put("levelOfTrialId", "" + levelParam.getId());
                    selectedValue.put("levelOfTrialName", levelParam.getName());
                    selectedValues.add(selectedValue);
                }

                // 承接报案
                Intent intent = new Intent(CaseCheckInTrialLevelActivity.this, CaseCheckInSubmitActivity.class);
                // A case type takes precedence over a case; with neither, the intent carries only
                // the submit type and preSelectData.
                if (CaseCheckInTrialLevelActivity.this.caseTypeVo != null){
                    intent.putExtra("caseTypeId", "" + CaseCheckInTrialLevelActivity.this.caseTypeVo.getId());
                    intent.putExtra("levelParam", GsonUtil.toJson( selectedValues));
                }else if (CaseCheckInTrialLevelActivity.this.caseVo != null){
                    intent.putExtra("caseId", "" + CaseCheckInTrialLevelActivity.this.caseVo.getId());
                    intent.putExtra("caseTypeId", "" + CaseCheckInTrialLevelActivity.this.caseVo.getCategoryId());
                    intent.putExtra("levelParam", GsonUtil.toJson(selectedValues));
                }

                intent.putExtra("caseSubmitType", submitType);
                intent.putExtra("preSelectData", preSelectData);
                startActivityForResult(intent, requestCode);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        LevelAdapter publicAdapter = new LevelAdapter(CaseCheckInTrialLevelActivity.this, this.trialLevels);
        listView.setAdapter(publicAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Tapping a row toggles its position in selectedLevels; the adapter is then refreshed
            // so the check images match.
            if (i < trialLevels.size()){
                if (selectedLevels.containsKey(i)){
                    selectedLevels.remove(i);
                }else{
                    selectedLevels.put(i,(CaseCheckInTypeVo.LevelParam)trialLevels.get(i));
                }
            }

            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    };

    private class LevelAdapter extends BaseAdapter {
        private Context context;
        private List levels;

        public LevelAdapter(Context context, List levels){
            this.context = context;
            this.levels = levels;
        }

        @Override
        public int getCount() {
            return levels.size();
        }

        @Override
        public CaseCheckInTypeVo.LevelParam getItem(int i) {
            return (CaseCheckInTypeVo.LevelParam) levels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_choosebox_right_item, null);
            }

            ImageView imgView = (ImageView) ViewFinder.find(convertView, R.id.imgView);
            TextView titleView = (TextView) ViewFinder.find(convertView, R.id.titleView);

            // Recycled row views keep their old image, so the checked state is set on every bind
            // from selectedLevels.
            imgView.setImageResource(selectedLevels.containsKey(position) ?  R.drawable.checkbox_100 : R.drawable.uncheckbox_100);
            titleView.setText(getItem(position).getName());

            return convertView;
        }
    }
}

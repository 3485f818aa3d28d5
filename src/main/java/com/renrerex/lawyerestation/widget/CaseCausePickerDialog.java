/*
 * Full-screen dialog that loads the causes of action for one case type, flattens them into an
 * indented tree list, filters that list by a fuzzy keyword, and reports the tapped cause to a
 * listener on confirm. show stores the case type, onCreateView builds the views and adapter and
 * then starts the request, and requestSuccess fills allCauses, which keeps the complete tree, and
 * displayedCauses, which the adapter shows. The adapter holds the same displayedCauses list
 * object, so every refresh is clear, addAll, then notifyDataSetChanged.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseCauseVo;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.SimpleTextWatcher;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import com.renrerex.lawyerestation.util.ViewFinder;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class CaseCausePickerDialog extends TitleLayoutDialogFragment implements ResponseListener {
    private CauseSelectedListener causeListener;
    private List<CaseCauseVo> displayedCauses = new ArrayList<>();
    private JSONObject caseTypeInfo;
    private ListView listView;
    private List<CaseCauseVo> allCauses = new ArrayList<>();
    private CaseCauseVo selectedCause = null;
    private int caseTypeId;

    /**
     * Depth-first step of the tree build: scans every cause for those whose parent code equals
     * parentCause's code, stamps them with level n, sorts them by id, and appends each one
     * followed at once by its own descendants at level n + 1.
     */
    private void appendChildCauses(Map<Long, CaseCauseVo> causeMap, CaseCauseVo parentCause, List<CaseCauseVo> templist, int n) {
        List<CaseCauseVo> children = new ArrayList<>();
        Iterator<CaseCauseVo> iterator = causeMap.values().iterator();
        while (iterator.hasNext()) {
            CaseCauseVo cause = iterator.next();
            if (parentCause.getCode().equals(cause.getParentCode())) {
                cause.setLevel(n);
                children.add(cause);
            }
        }
        Collections.sort(children, new Comparator<CaseCauseVo>() {
            public int compareById(CaseCauseVo first, CaseCauseVo second) {
                return Long.compare(first.getId(), second.getId());
            }

            @Override
            public int compare(CaseCauseVo first, CaseCauseVo second) {
                return compareById(first, second);
            }
        });
        iterator = children.iterator();
        while (iterator.hasNext()) {
            CaseCauseVo cause = iterator.next();
            templist.add(cause);
            appendChildCauses(causeMap, cause, templist, n + 1);
        }
    }

    /**
     * Without a tapped cause it only shows a toast and the dialog stays open; otherwise the
     * listener, if any, gets the code as a string under causeOfActionId plus the name, and the
     * dialog closes either way.
     */
    private void confirmSelection() {
        if (selectedCause == null) {
            ToastUtils.showToast(getActivity(), "请先选择");
            return;
        }
        if (causeListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("causeOfActionId", "" + selectedCause.getCode());
            map.put("causeOfActionName", selectedCause.getName());
            causeListener.onCauseSelected(map, selectedCause.getName());
        }
        dismiss();
    }

    /**
     * Builds a regex with one group per keyword character, each followed by a match-anything
     * group, and requires the whole name to match, so the name must start with the first keyword
     * character and contain the rest in order. Example: "ab" gives (a)([\s\S]*)(b)([\s\S]*), which
     * matches "axbz" but not "xab". Keyword characters are not escaped, so one that makes the
     * pattern invalid lands in the catch and yields false.
     */
    private static boolean matchesFuzzy(String keyword, CaseCauseVo cause) {
        String str = "";
        boolean suc = false;
        try {
            for (String word : keyword.split("")) {
                str = str + "(" + word + ")([\\s\\S]*)";
            }
            suc = Pattern.compile(str).matcher(cause.getName()).matches();
        } catch (Exception ignored) {
        }
        return suc;
    }

    /**
     * An empty keyword restores the full tree; any other keyword filters allCauses rather than the
     * current display, so deleting characters widens the results again.
     */
    private void search(String keyWord) {
        if ("".equals(keyWord)) {
            displayedCauses.clear();
            displayedCauses.addAll(allCauses);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            return;
        }
        // Filtered rows keep their level, so matches stay indented even when their parents are
        // filtered out.
        List<CaseCauseVo> filtered = Lists.newArrayList(Collections2.filter(this.allCauses, cause -> matchesFuzzy(keyWord, (CaseCauseVo) cause)));
        this.displayedCauses.clear();
        this.displayedCauses.addAll(filtered);
        ((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();


    }

    /**
     * Results arrive in requestSuccess or requestFail, which close the progress HUD opened here.
     */
    private void loadCauses() {
        LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(getActivity());
        api.setListener(this);
        api.loadCauseOfActions(this.caseTypeId);
    }

    public void setCauseSelectedListener(CauseSelectedListener listener) {
        causeListener = listener;
    }

    /**
     * DialogFragment.show commits its transaction asynchronously, so these fields are set before
     * onCreateView reads caseTypeInfo and loadCauses reads caseTypeId.
     */
    public void show(FragmentManager fragmentManager, JSONObject jsonObject) {
        super.show(fragmentManager, "");
        caseTypeInfo = jsonObject;
        caseTypeId = jsonObject.optInt("caseTypeId");
    }

    /**
     * Roots are causes with no parent code or with a parent code absent from the list; they keep
     * input order at level 1 with their subtrees after each. Example: root A(code 1), B(id 5,
     * parent 1), C(id 4, parent 1) gives A(1), C(2), B(2). A cause whose parent chain never
     * reaches a root is left out, and levels are written into the input objects.
     */
    public List<CaseCauseVo> buildCauseTree(List<CaseCauseVo> causes) {
        Map<Long, CaseCauseVo> map = new HashMap<>();
        for (CaseCauseVo cause : causes) {
            // When codes repeat, the map keeps only the last cause for each code, so only that one
            // can be found as a child.
            map.put(cause.getCode(), cause);
        }
        ArrayList<CaseCauseVo> tempList = new ArrayList<>();
        for (CaseCauseVo cause : causes) {
            if (cause.getParentCode() == null || !map.containsKey(cause.getParentCode())) {
                cause.setLevel(1);
                tempList.add(cause);
                appendChildCauses(map, cause, tempList, 2);
            }
        }
        return tempList;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.FullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window resizes for the soft keyboard so the list stays visible above it, and the
        // keyboard starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_case_cause_picker, null);
        setTitleLayoutTitle(root, "请选择" + caseTypeInfo.optString("name"));
        setBackButton(root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((EditText) root.findViewById(R.id.edtSearch)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String keyword = text.toString();
                search(keyword);
            }
        });
        ((EditText) root.findViewById(R.id.edtSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Reacts only to the IME search action or a key event with code 66, the Enter key;
                // anything else is left to default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != 66))
                    return false;
                String str = ((EditText) root.findViewById(R.id.edtSearch)).getText().toString();
                search(str);
                return true;
            }
        });
        root.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = ((EditText) root.findViewById(R.id.edtSearch)).getText().toString();
                search(str);
            }
        });
        // listView and its adapter must exist before loadCauses runs, because requestSuccess and
        // search both cast and notify its adapter.
        listView = (ListView) root.findViewById(R.id.lvCause);
        root.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        BaseAdapter baseAdapter = new CauseAdapter(getActivity(), displayedCauses);
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the tapped row; nothing is reported until confirm, and the refresh
                // redraws the radio icons.
                if (position < displayedCauses.size())
                    selectedCause = (CaseCauseVo) displayedCauses.get(position);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        loadCauses();
        return root;
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String msg, int code) {
        LXProgressHUD.dismiss();
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String result) {

        // Responses of other request types are ignored, and the HUD is closed only in this branch.
        if (baseRequest.requestType == RequestType.Request_Case_Cause) {
            try {
                List<CaseCauseVo> causeList = (List<CaseCauseVo>) GsonUtil.fromJson(result, new TypeToken<List<CaseCauseVo>>() {
                }.getType());
                // A null parse result leaves the current lists untouched, though the adapter is
                // still refreshed.
                if (causeList != null) {
                    List<CaseCauseVo> tempList = buildCauseTree(causeList);
                    allCauses.clear();
                    allCauses.addAll(tempList);
                    displayedCauses.clear();
                    displayedCauses.addAll(allCauses);
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LXProgressHUD.dismiss();
        }
    }

    public interface CauseSelectedListener {
        void onCauseSelected(Map<String, String> causeInfo, String causeName);
    }

    /**
     * Renders displayedCauses as rows with a selected or unselected icon and a left spacer that
     * indents each row by its tree level.
     */
    private class CauseAdapter extends BaseAdapter {
        private Context context;
        private List<CaseCauseVo> causes;

        public CauseAdapter(Context context, List<CaseCauseVo> causes) {
            this.context = context;
            this.causes = causes;
        }

        @Override
        public CaseCauseVo getItem(int position) {
            return causes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list is filtered.
            return position;
        }

        @Override
        public int getCount() {
            return causes.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_case_cause, null);
            }
            ImageView imageView = (ImageView) ViewFinder.find(convertView, R.id.ivDidian);
            TextView textView = (TextView) ViewFinder.find(convertView, R.id.tvName);
            // Compared with equals against the stored selection, so the icon stays on the chosen
            // cause even after filtering moves its position.
            imageView.setImageResource(selectedCause != null && selectedCause.equals(getItem(position)) ? R.mipmap.choice_selected : R.mipmap.choice_unselect);
            textView.setText(getItem(position).getName());
            // Level 1 gets no indent; each deeper level adds 20 dp, so a level 3 row gets 40 dp.
            int l = getItem(position).getLevel() - 1;
            View paddingView = ViewFinder.find(convertView, R.id.padding);
            paddingView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px((Activity) context, l * 20), LinearLayout.LayoutParams.WRAP_CONTENT));
            return convertView;
        }
    }
}

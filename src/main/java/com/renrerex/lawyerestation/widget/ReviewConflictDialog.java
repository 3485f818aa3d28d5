/*
 * Lists the results of a conflict-of-interest check full screen, one row per entry with its name
 * and a status. Entries arrive as a JSONArray through showConflicts. onSaveInstanceState stores
 * the array as text and onCreate parses it back, so the list survives recreation. Tapping a row
 * flagged with isConflict 1 opens a template dialog that shows that entry's content as sections.
 * The back and close buttons both dismiss.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewConflictDialog extends DialogFragment{

    private JSONArray conflicts;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The array is assigned after show() returns, before the view that reads it is built.
     */
    public void showConflicts(FragmentManager fragmentManager, JSONArray conflicts) {
        super.show(fragmentManager,"");

        this.conflicts = conflicts;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only text saved under "conflicts" is restored. A malformed string is logged and leaves
        // conflicts as it was.
        if (savedInstanceState != null && savedInstanceState.getString("conflicts") != null) {
            try {
                this.conflicts = new JSONArray(savedInstanceState.getString("conflicts"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setStyle(STYLE_NORMAL, R.style.full_screen_dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (conflicts != null) {
            // Stored as JSON text because a Bundle cannot hold a JSONArray directly.
            outState.putString("conflicts", conflicts.toString());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_review_conflict, null);

        ListView listView = rootView.findViewById(R.id.dialog_fragment_review_conflict_listView);
        listView.setAdapter(new ConflictAdapter(getContext(), this.conflicts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Only flagged rows open details. content is itself a JSON string, parsed here
                    // into the section array; if it is not valid, the exception is only logged and
                    // nothing opens.
                    if (position < conflicts.length() && conflicts.optJSONObject(position).optInt("isConflict") == 1) {
                        // The title is the entry's name plus a fixed suffix. The detail dialog is
                        // shown through this fragment's child fragment manager.
                        new LSBJCommonTemplateDialogFragment().showWithSections(getChildFragmentManager(), conflicts.optJSONObject(position).optString("name") + "的利益冲突", new JSONArray(conflicts.optJSONObject(position).optString("content")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.dialog_fragment_review_conflict_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewConflictDialog.this.dismiss();
            }
        });

        Button closeBtn = rootView.findViewById(R.id.dialog_fragment_review_conflict_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewConflictDialog.this.dismiss();
            }
        });

        return rootView;
    }

    /**
     * Reads rows straight from the JSONArray; item ids are positions.
     */
    private class ConflictAdapter extends BaseAdapter {

        private JSONArray conflicts;
        private Context context;

        public ConflictAdapter(Context context, JSONArray conflicts) {
            this.conflicts = conflicts;
            this.context = context;
        }

        @Override
        public JSONObject getItem(int position) {
            return conflicts.optJSONObject(position);
        }

        @Override
        public int getCount() {
            return conflicts.length();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is built fresh. The name takes the remaining width through weight 1, and
            // the status follows it at the row's end.
            LinearLayout linearLayout = new LinearLayout(context);

            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView nameTv = new TextView(context);
            linearLayout.addView(nameTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            nameTv.setText(conflicts.optJSONObject(position).optString("name"));
            nameTv.setTextSize(16);
            // The name has 20dp on the left and 10dp elsewhere. The status below gets 20dp on the
            // right, which mirrors the outer margins.
            nameTv.setPadding(DensityUtil.dp2px(getActivity(), 20.0), DensityUtil.dp2px(getActivity(), 10.0), DensityUtil.dp2px(getActivity(), 10.0), DensityUtil.dp2px(getActivity(), 10.0));

            TextView statusTv = new TextView(context);
            linearLayout.addView(statusTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Flagged entries show a red prompt to tap. The others show black text saying there is
            // no conflict.
            statusTv.setText(conflicts.optJSONObject(position).optInt("isConflict") == 1 ? "点击查看" : "没有利益冲突");
            statusTv.setTextSize(16);
            statusTv.setTextColor(ContextCompat.getColor(context, conflicts.optJSONObject(position).optInt("isConflict") == 1 ? R.color.red : R.color.black));
            statusTv.setPadding(0, DensityUtil.dp2px(getActivity(), 10.0), DensityUtil.dp2px(getActivity(), 20.0), DensityUtil.dp2px(getActivity(), 10.0));

            return linearLayout;
        }
    }
}

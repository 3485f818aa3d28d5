/*
 * Shows a full-screen, searchable, paged list of law offices and hands the tapped one to an
 * OfficeSelectListener. The first show, a search and a pull all go through reloadData, which
 * resets the page counters and calls requestPage. Scrolling to the last row calls loadMoreData,
 * which asks for the following page. Each request is kept in pendingRequest, so requestSuccess and
 * requestFail apply only the latest reply; they then clear isLoading, stop the refresh animation
 * and redraw. OfficeAdapter reads the inherited paging fields (current_page, total_page,
 * isLoading, empty) to size the list and choose the trailing status row.
 */
package com.renrerex.lawyerestation.widget;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.OfficeDetailVo;
import com.renrerex.lawyerestation.main.base.dialogfragment.PullRequestMoreDialogFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

/**
 * Picks the law office (tenant) an old-system account belongs to, before login. Searches by name through
 * lawoffice/searchlawyerlist {searchName, currentPage, pageSize} whose reply has the shape of
 * lawoffice/list: {lawoffice:{data:[OfficeDetailVo]}, totalPage, totalCount}. An empty name lists all.
 * Tapping a row reports the office and closes.
 */
public class LawOfficePickerDialog extends PullRequestMoreDialogFragment implements ResponseListener {

    /**
     * Receives the chosen office.
     */
    public interface OfficeSelectListener {
        /**
         * Called once for each tap on an office row, just before the dialog dismisses itself.
         */
        void onOfficeSelected(OfficeDetailVo office);
    }

    /**
     * Must be set before the dialog is created, or onCreate closes it at once.
     */
    private OfficeSelectListener officeSelectListener;
    /**
     * Offices of every page received for the current search, in reply order. It is cleared only
     * when page 1 of a new search arrives, so old rows stay visible until then.
     */
    private final List<OfficeDetailVo> offices = new ArrayList<>();
    private EditText searchEdit;
    private ListView listView;
    private OfficeAdapter adapter;
    /** Name of the search the list shows. */
    private String searchName = "";
    /** Only the reply of the latest request is applied. */
    private BaseRequest pendingRequest;

    public void setOfficeSelectListener(OfficeSelectListener listener) {
        this.officeSelectListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog, or the full-screen
        // style would not apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        // The listener does not survive recreation; without it a pick would go nowhere.
        if (officeSelectListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard starts hidden, and ADJUST_RESIZE shrinks the window above the keyboard
            // rather than panning it. The layout is then widened to fill the screen in both
            // directions.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.law_office_picker_dialog, container, false);
        setTitleLayoutTitle(view, "选择律所");
        showBackButton(view);

        searchEdit = view.findViewById(R.id.law_office_picker_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or a hardware Enter only on its key-up, so
                // one press runs one search. Returning true stops the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.law_office_picker_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Connects ptr_frame in this view to reloadData. The pull is refused while isLoading
        // holds.
        initRefreshLayout(view);
        listView = view.findViewById(R.id.law_office_picker_list);
        adapter = new OfficeAdapter();
        listView.setAdapter(adapter);
        // The inherited listener calls loadMoreData once the last row shows, no request is
        // running, and current_page is below total_page.
        listView.setOnScrollListener(pullToLoadMoreDataListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The status row and the empty notice sit at or past offices.size(), so only a
                // position inside offices is reported.
                if (!empty && position < offices.size()) {
                    if (officeSelectListener != null) {
                        officeSelectListener.onOfficeSelected(offices.get(position));
                    }
                    // Closes even when no listener is set.
                    dismiss();
                }
            }
        });

        // The first request starts as soon as the view exists. requestPage drops it if the
        // fragment has no context.
        reloadData();
        return view;
    }

    /**
     * Trims the text, so a name of only spaces counts as empty. The name is stored before
     * reloading, so both the request and the empty notice use it.
     */
    private void search() {
        hideKeyboard();
        searchName = searchEdit.getText().toString().trim();
        reloadData();
    }

    private void hideKeyboard() {
        Context context = getContext();
        if (context != null && searchEdit != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void reloadData() {
        // isLoading is cleared so that a new search is sent even while an older page is in flight.
        // The older reply is then dropped, because pendingRequest no longer points to it.
        resetPage();
        isLoading = false;
        requestPage();
    }

    @Override
    public void loadMoreData() {
        requestPage();
    }

    private void requestPage() {
        // Without a context the fragment is detached, and LawyerApi is built from one.
        if (isLoading || getContext() == null) {
            return;
        }
        // Set before sending, so neither the scroll listener nor a pull can start a second
        // request.
        isLoading = true;
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        pendingRequest = api;
        // Pages are numbered from 1. After a reset, current_page is 0 and this asks for page 1;
        // with 2 pages held it asks for page 3.
        api.searchLawyers(searchName, current_page + 1);
        if (adapter != null) {
            // Redraws at once, so the status row switches to its loading text.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestSuccess(BaseRequest request, String msg) {
        // Replies to a superseded request, or of another request type, are dropped without
        // touching isLoading, which the newer request still holds.
        if (request != pendingRequest || request.requestType != RequestType.Request_LawOffice_Search) {
            return;
        }
        pendingRequest = null;
        try {
            JSONObject json = new JSONObject(msg);
            JSONObject page = json.optJSONObject("lawoffice");
            if (page != null) {
                List<OfficeDetailVo> list = GsonUtil.fromJson(page.optString("data"),
                        new TypeToken<List<OfficeDetailVo>>() {
                        }.getType());
                // current_page advances only when the reply contains a lawoffice object. Page 1 of
                // a search replaces the old rows here.
                current_page++;
                if (current_page == 1) {
                    offices.clear();
                }
                if (list != null) {
                    offices.addAll(list);
                }
            }
            // Read even when lawoffice is missing. optInt gives 0 if totalPage is absent, and 0
            // ends load-more because current_page is then not below it.
            total_page = json.optInt("totalPage");
            total_count = json.optLong("totalCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        empty = offices.isEmpty();
        isLoading = false;
        stopRefreshing();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // Failures of superseded requests are ignored, just as their successes are.
        if (request != pendingRequest) {
            return;
        }
        pendingRequest = null;
        // Rows already loaded stay. With none loaded, empty turns true and only the empty notice
        // shows.
        isLoading = false;
        empty = offices.isEmpty();
        stopRefreshing();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), message);
        }
    }

    /**
     * Office rows, then one status row: "加载中…" while a page loads, "加载更多" while pages remain, or the
     * empty notice.
     */
    private class OfficeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Empty and idle gives the notice alone. Otherwise, with 20 offices, current_page 1
            // and total_page 2, the count is 21; after page 2 brings 24 offices, it is 24.
            if (empty && !isLoading) {
                return 1;
            }
            // total_page -1 means no reply yet, so before the first reply only the loading row can
            // be added.
            boolean more = isLoading || (total_page != -1 && current_page < total_page);
            return offices.size() + (more ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // null for the status row, which holds no office.
            return position < offices.size() ? offices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so a recycled row is only reused for the same kind of row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is an office row; type 1 is the trailing status row or the empty notice.
            return !(empty && !isLoading) && position < offices.size() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only office rows respond to taps.
            return getItemViewType(position) == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both types inflate the same TextView layout, so gravity, colour and text are all set
            // again below for any reused row.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.law_office_picker_dialog_item, parent, false);
            }
            if (getItemViewType(position) == 0) {
                row.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.START);
                row.setTextColor(0xFF333333);
                row.setText(StringUtils.nullToEmpty(offices.get(position).getOfficeName()));
            } else {
                row.setGravity(android.view.Gravity.CENTER);
                row.setTextColor(0xFF999999);
                // Loading is checked before empty, so a new search shows the loading text rather
                // than the old notice.
                if (isLoading) {
                    row.setText("加载中…");
                } else if (empty) {
                    // A blank search and a named one get different notices.
                    row.setText(StringUtils.isBlank(searchName) ? "暂时没有律所" : "没有找到相关律所");
                } else {
                    row.setText("加载更多");
                }
            }
            return row;
        }
    }
}

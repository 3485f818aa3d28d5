/*
 * Shows a paged document and folder list that LawyerApi returns for the fileType and type held in
 * the JSONObject given to instance. loadFileList sends each request, and the isLoading flag keeps
 * requests from overlapping. initData always requests the next page, while onResume calls it only
 * until some page has been received. requestSuccess adds parsed rows to the documents list shared
 * with the inner adapter, updates current_page, total_page and empty, and refreshes the list. The
 * adapter uses those fields to show a placeholder, document rows or a load-more footer. Tapping a
 * folder opens DocumentActivity, and tapping a file goes to DocumentOpener.
 */
package com.renrerex.lawyerestation.main.document.fragment;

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

import androidx.annotation.Nullable;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.DocumentVo;
import com.renrerex.lawyerestation.main.document.DocumentActivity;
import com.renrerex.lawyerestation.main.document.fragment.parent.DocumentCellFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ImageResourceHelper;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.shared.DocumentOpener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

/**
 * 文档列表
 */
public class PersonalDocumentFragment extends DocumentCellFragment implements ResponseListener {


    private ListView listView;

    private List<DocumentVo> documents = new ArrayList<DocumentVo>();

    private View rootView;

    /**
     * Assigns context and item as plain fields instead of fragment arguments. Both are read later
     * by loadFileList and the click handler.
     */
    public static synchronized PersonalDocumentFragment instance(Context context, JSONObject object) {
        PersonalDocumentFragment fragment = new PersonalDocumentFragment();
        fragment.context = context;
        fragment.item = object;
        // Gives each instance its own list before onCreateView passes that same list to the
        // adapter, so both refer to one collection.
        fragment.documents = new ArrayList<>();

        return fragment;
    }

    @Override
    public void initData() {
        // Does not check what is already loaded. Each call asks for the page after current_page,
        // so the no-data guard sits in onResume.
        loadFileList();
    }

    /**
     * Requests page current_page + 1, so 0 leads to page 1 and 2 leads to page 3. A call made
     * while isLoading is set returns at once. The HUD is shown only before the first page arrives,
     * while the list is empty and total_page is -1.
     */
    private void loadFileList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (documents.isEmpty() && total_page == -1) {
            LXProgressHUD.show(getFragmentManager());
        }
        LawyerApi api = new LawyerApi(context);
        api.setListener(this);
        api.loadDocumentList(item.optInt("fileType"), item.optInt("type"), current_page + 1);
    }


    @Override
    public void loadMoreData() {
        loadFileList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The tree, adapter and listeners are created only on the first call; later calls reuse
        // the cached rootView unchanged.
        if (rootView == null){
            LogUtil.log("PersonalDocumentFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_document_list, null);
            initRefreshLayout(rootView);

            listView = rootView.findViewById(R.id.listView);
            PersonalDocumentAdapter documentAdapter = new PersonalDocumentAdapter(context, documents);
            listView.setAdapter(documentAdapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks on the placeholder or the footer, which sit at or past the last
                    // document index, are ignored.
                    if (position < documents.size()){
                        DocumentVo vo = documents.get(position);
                        if (vo.isDirectory()){
                            Intent intent = new Intent(getActivity(), DocumentActivity.class);
                            intent.putExtra("directory", vo);
                            intent.putExtra("fileType", item.optInt("fileType"));
                            getActivity().startActivity(intent);
                        }else {
                            DocumentOpener opener = new DocumentOpener(getActivity());
                            opener.openDocument(vo);
                        }
                    }
                }
            });
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while nothing has been received, so resuming a loaded list keeps its rows
        // and paging.
        if (documents.isEmpty() && total_page == -1) {
            initData();
        }
    }


    @Override
    public void reloadData() {
        // The previous rows stay until the next successful response brings current_page to 1, at
        // which point requestSuccess clears them.
        resetPage();
        loadFileList();
    }


    @Override
    public void requestFail(BaseRequest request, String errorMsg, int statusCode) {
        // Leaves the rows and current_page as they were, so the next load asks for the same page
        // again.
        ToastUtils.showToast(context, errorMsg);

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String responseString) {
        // Responses of any other type skip parsing but still reach the cleanup below, as does a
        // response whose parsing throws.
        if (request.requestType == RequestType.Request_Document_List){
            LogUtil.log( responseString);
            try {
                JSONObject dict = new JSONObject(responseString);

                List<DocumentVo> array = (List<DocumentVo>) GsonUtil.fromJson(dict.optString("fileList"), new TypeToken<List<DocumentVo>>() {}.getType());
                // The page counter advances with each page received; page 1 replaces the old rows.
                current_page ++;
                if (current_page == 1) {
                    documents.clear();
                }
                if (array != null && array.size() > 0) {
                    documents.addAll(array);
                }

                // A missing totalPage becomes 0, which hides the footer because current_page can
                // no longer be lower than total_page.
                total_page = dict.optInt("totalPage");
                total_count = dict.optInt("totalCount");

                // When set, the adapter shows only the placeholder row.
                empty = documents.size() == 0;
                PersonalDocumentAdapter adapter = (PersonalDocumentAdapter) listView.getAdapter();

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtils.showToast(context, "暂无文档信息");
                e.printStackTrace();
            }
        }

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }


    /**
     * Reads documents through its own reference to the fragment's list and reads the outer paging
     * fields live, so it reflects changes only after notifyDataSetChanged.
     */
    private class PersonalDocumentAdapter extends BaseAdapter {


        private Context mContext;
        private List<DocumentVo> documents;

        public PersonalDocumentAdapter(Context context, List<DocumentVo> array) {
            mContext = context;
            documents = array;
        }

        @Override
        public int getCount() {
            if (empty) {
                return 1;
            }

            // For example, 15 rows at current_page 1 with total_page 2 give 16 rows, the extra one
            // being the footer; after page 2 the count is 15. While total_page is -1 no footer is
            // added.
            if (total_page == -1 || current_page >= total_page) {
                return documents.size();
            }else{
                return documents.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == -1) {
                // Each call builds a fresh placeholder, because type -1 is
                // Adapter.IGNORE_ITEM_VIEW_TYPE and is never recycled.
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.nothing, "暂时没有内容");
            }else if (viewType == 1){
                // Only document rows are reused, since ListView hands back a convertView of the
                // same type, 1.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.document_list_cell, null);
                }

                ImageView img = (ImageView) ViewFinder.find(convertView, R.id.img);
                TextView tv = (TextView) ViewFinder.find(convertView, R.id.txt);

                DocumentVo vo = documents.get(position);
                if (vo.isDirectory()) {
                    img.setImageResource(R.mipmap.lc_ic_batch);
                }else {
                    String icon = vo.getIcon();

                    // Extracts the kind from an icon class. For example, "fa fa-file-word-o" gives
                    // "word", which maps to the mipmap "file_word". Text is needed before the
                    // marker, and the greedy group takes the last "-o".
                    Pattern pattern = Pattern.compile("[\\s\\S]+fa-file-([\\s\\S]+)-o[\\s\\S]*");
                    Matcher matcher = pattern.matcher(icon);
                    // Anything that does not fully match, or whose kind has no positive mipmap id,
                    // falls back to the unknown-file image.
                    if (matcher.matches()) {
                        String resName = matcher.group(1);
                        int resId = ImageResourceHelper.instance(context).getMipmapResId("file_" + resName);
                        if (resId > 0) {
                            img.setImageResource(resId);
                        }else {
                            img.setImageResource(R.mipmap.file_unknow);
                        }
                    }else {
                        img.setImageResource(R.mipmap.file_unknow);
                    }
                }

                // Files and folders both take their label from getDirectoryName.
                tv.setText(vo.getDirectoryName());
                return convertView;
            }else {
                // The footer row, type 0, is inflated again on every call.
                return LayoutInflater.from(mContext).inflate(R.layout.pull_to_load, null);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the highest type that getItemViewType returns, which is 1.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder type -1 takes precedence; otherwise positions below documents.size()
            // are rows and the single extra position is the footer.
            if (empty) {
                return -1;
            }

            if (position < documents.size()) {
                return 1;
            }

            return 0;
        }
    }

}

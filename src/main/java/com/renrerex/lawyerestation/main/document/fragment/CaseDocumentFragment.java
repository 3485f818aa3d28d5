/*
 * Shows one paged list of documents and folders that LawyerApi returns for the fileType and type
 * values of the JSONObject passed to instance. Loading starts from initData, loadMoreData or
 * reloadData, and each of these goes through loadFileList, where the isLoading flag allows only
 * one request at a time. requestSuccess adds the parsed page to the documents list that the inner
 * adapter also holds, updates the paging counters and refreshes the list. The adapter reads those
 * same counters and the empty flag to decide whether to add a placeholder row or a load-more
 * footer. Tapping a folder opens DocumentActivity, and tapping a file hands it to DocumentOpener.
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
public class CaseDocumentFragment extends DocumentCellFragment implements ResponseListener {

    private ListView listView;

    private View rootView;

    private List<DocumentVo> documents = new ArrayList<>();



    /**
     * Sets context and item directly on the new fragment rather than through arguments;
     * loadFileList and the click handler read item, so a fragment built any other way has no query
     * values.
     */
    public static synchronized CaseDocumentFragment instance(Context context, JSONObject object) {
        CaseDocumentFragment fragment = new CaseDocumentFragment();
        fragment.context = context;
        fragment.item = object;

        return fragment;
    }

    /**
     * Asks for the page after current_page, so a counter of 0 requests page 1. Calls made while a
     * request is in flight are dropped; both response callbacks clear isLoading. The progress HUD
     * appears only on the very first load, when there are no rows and total_page is still -1, and
     * not for later pages or pull-to-refresh.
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
    public void initData() {
        // onResume calls this every time, and this guard keeps a return to the fragment from
        // fetching again once any page has been received.
        if (documents.isEmpty() && total_page == -1) {
            loadFileList();
        }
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

        // The view tree and its adapter are built once and kept in rootView, so later onCreateView
        // calls return the same tree with its rows and listeners intact.
        if (rootView == null){
            LogUtil.log("LawyerDocumentFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_document_list, null);
            initRefreshLayout(rootView);

            listView = rootView.findViewById(R.id.listView);
            LawyerDocumentAdapter documentAdapter = new LawyerDocumentAdapter(context, documents);
            listView.setAdapter(documentAdapter);
            // The scroll listener comes from the parent class and is what lets scrolling ask for
            // further pages.
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions at or past documents.size() belong to the empty placeholder or the
                    // load-more footer, so clicks on them do nothing.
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
        initData();
    }

    @Override
    public void reloadData() {
        // The old rows are not cleared here; requestSuccess replaces them when the counter reaches
        // 1 after resetPage.
        resetPage();
        loadFileList();
    }

    @Override
    public void requestFail(BaseRequest request, String errorMsg, int statusCode) {
        // A failure leaves the rows and current_page unchanged, so the next loadMoreData asks for
        // the same page again.
        ToastUtils.showToast(context, errorMsg);

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest request, String responseString) {
        // Only a document-list response changes the data, but the HUD, isLoading and refresh state
        // below are reset after every response, including one whose parsing threw.
        if (request.requestType == RequestType.Request_Document_List){
            LogUtil.log( responseString);
            try {
                JSONObject dict = new JSONObject(responseString);

                List<DocumentVo> array = (List<DocumentVo>) GsonUtil.fromJson(dict.optString("fileList"), new TypeToken<List<DocumentVo>>() {}.getType());
                // The page counter advances once the body is parsed. On page 1 the old rows are
                // cleared so that a reload replaces the list instead of appending to it.
                current_page ++;
                if (current_page == 1) {
                    documents.clear();
                }
                if (array != null && array.size() > 0) {
                    documents.addAll(array);
                }

                // optInt gives 0 for a missing key. With total_page 0, current_page is already at
                // least total_page, so the adapter adds no footer.
                total_page = dict.optInt("totalPage");
                total_count = dict.optInt("totalCount");

                // getCount and getItemViewType read this flag, so an empty result shows as a
                // single placeholder row.
                empty = documents.size() == 0;
                LawyerDocumentAdapter adapter = (LawyerDocumentAdapter) listView.getAdapter();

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
     * Holds the fragment's documents list by reference and reads the outer paging fields directly,
     * so every change made in requestSuccess is shown only after notifyDataSetChanged.
     */
    private class LawyerDocumentAdapter extends BaseAdapter {

        private Context mContext;
        private List<DocumentVo> documents;

        public LawyerDocumentAdapter(Context context, List<DocumentVo> array) {
            mContext = context;
            documents = array;
        }

        @Override
        public int getCount() {
            if (empty) {
                return 1;
            }

            // Adds a footer row only while more pages remain. For example, 20 rows at current_page
            // 1 of total_page 3 give 21 rows, and at page 3 of 3 they give 20. Before any page
            // arrives (total_page -1) there is no footer.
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
                // A new placeholder is built on each call. Type -1 equals
                // Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView never hands this view back for reuse.
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.nothing, "暂时没有内容");
            }else if (viewType == 1){
                // Only document rows are recycled, because ListView passes back a convertView of
                // the same type, here 1.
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

                    // Takes the file kind from an icon class string. For example, "fa
                    // fa-file-pdf-o" gives "pdf", which maps to the mipmap "file_pdf". At least
                    // one character is required before "fa-file-". The group is greedy, so the
                    // last "-o" wins.
                    Pattern pattern = Pattern.compile("[\\s\\S]+fa-file-([\\s\\S]+)-o[\\s\\S]*");
                    Matcher matcher = pattern.matcher(icon);
                    // matches() requires the whole string to fit the pattern. An icon without that
                    // shape gets the unknown-file image, and so does a kind whose looked-up mipmap
                    // id is not positive.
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

                // The label comes from getDirectoryName for files as well as folders.
                tv.setText(vo.getDirectoryName());
                return convertView;
            }else {
                // Type 0 is the load-more footer, inflated anew on every call.
                return LayoutInflater.from(mContext).inflate(R.layout.pull_to_load, null);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 when the list is empty, 1 for a document row and 0 for the one footer
            // position after the rows.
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

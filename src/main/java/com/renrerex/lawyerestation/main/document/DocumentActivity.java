/*
 * Lists the contents of one document directory, with pull-to-refresh and load-more paging. The
 * directory and fileType arrive as intent extras. loadDocuments requests that directory's file
 * list, and requestSuccess merges the parsed DocumentVo entries into the shared documents list.
 * The inner adapter renders that list plus an empty view or a loading footer. Tapping a folder
 * opens another instance of this activity for that folder with the same fileType, while tapping a
 * file hands it to DocumentOpener. The isLoading flag is set before each request and cleared in
 * both callbacks, which keeps scroll and refresh from issuing overlapping requests.
 */
package com.renrerex.lawyerestation.main.document;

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

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.DocumentVo;
import com.renrerex.lawyerestation.main.base.activity.PullRequestMoreActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ImageResourceHelper;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.DocumentOpener;

public class DocumentActivity extends PullRequestMoreActivity implements ResponseListener {
    private ListView listView;
    /**
     * The adapter holds this same list object, so merging rows here and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    private List documents = new ArrayList();
    private DocumentVo document;
    /**
     * Passed to every file-list request and forwarded unchanged to each subfolder opened from
     * here.
     */
    private int fileType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document);
        fileType = getIntent().getIntExtra("fileType", 0);

        document = (DocumentVo)getIntent().getSerializableExtra("directory");

        // Falls back to a fixed title when no directory extra is present.
        setTitleText(null, document == null ? "文档": document.getDirectoryName());
        showBackButton(null);

        initRefreshLayout();

        // View可用，显示数据
        listView = (ListView) findViewById(R.id.listview);

        DocumentAdapter adapter = new DocumentAdapter(this, documents);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(pullToLoadMoreDataListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions at or beyond the list size are the empty view or the loading footer,
                // so taps on them are ignored.
                if (position < documents.size()) {
                    DocumentVo d = (DocumentVo)documents.get(position);
                    if (d.isDirectory() == true) {
                        Intent intent = new Intent(DocumentActivity.this, DocumentActivity.class);
                        intent.putExtra("directory", d);
                        intent.putExtra("fileType", fileType);

                        startActivity(intent);
                    }
                    else {
                        new DocumentOpener(DocumentActivity.this).openDocument(d);
                    }
                }
            }
        });
        loadDocuments();
    }

    private void loadDocuments() {
        if (isLoading == false) {
            isLoading = true;

            // The blocking progress indicator appears only for the first load, while nothing is
            // listed and total_page is still -1. Later pages rely on the footer row instead.
            if (documents.isEmpty() && total_page == -1) {
                LXProgressHUD.show(getSupportFragmentManager());
            }

            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.loadDirFileList(document.getId(), fileType, document.isCaseUnderFile(), document.isFixedFile(), document.getInfoId());
        }
    }
    @Override
    public void loadMoreData() {
        loadDocuments();
    }

    @Override
    public void reloadData() {
        resetPage();
        loadDocuments();
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String response, int resultCode) {
        // The failure text from the API is shown as it is. Clearing isLoading lets the next scroll
        // or refresh try again.
        ToastUtils.showToast(this, response);

        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String response) {
        // Only the file-list response is parsed, but the indicator, loading flag and refresh state
        // below are reset for any response.
        if (baseRequest.requestType == RequestType.Request_Document_File_List) {
            LogUtil.log(response);

            try {
                JSONObject json = new JSONObject(response);
                String docsJSON = json.optString("fileList");
                // When current_page is 0 the old rows are dropped first, so the response replaces
                // the list; otherwise the new rows are appended.
                if (current_page == 0)
                    documents.clear();
                List docs = GsonUtil.fromJson(docsJSON, new TypeToken<List<DocumentVo>>(){}.getType());
                // A null or empty parse result adds nothing, so earlier rows stay.
                if (docs != null && docs.size() > 0)
                    documents.addAll(docs);

                // The empty flag switches the adapter to a single empty-view row.
                empty = documents.size() == 0;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                ToastUtils.showToast(this, "暂无文档信息");
                e.printStackTrace();
            }
        }
        LXProgressHUD.dismiss();

        isLoading = false;
        stopRefreshing();
    }

    private class DocumentAdapter extends BaseAdapter {
        private Context context;
        private List items;

        public DocumentAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Rows come in three kinds: the empty view, a document cell and the loading footer.
         */
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // For example, with 20 items, current_page 1 and total_page 3 there are 21 rows, the
            // last being the loading footer. At current_page 3 there are 20 rows, and with
            // total_page -1 no footer is added. When the list is empty there is exactly one row.
            if (empty)
                return 1;
            else {
                if (total_page != -1) {
                    if (current_page < total_page)
                        return items.size() + 1;
                    else
                        return items.size();
                }
                else {
                    return items.size();
                }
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
        public int getItemViewType(int position) {
            // Type -1 marks the empty view, 1 a document at an index inside the list, and 0 the
            // footer at index items.size().
            if (empty)
                return -1;

            if (position < items.size())
                return 1;
            else
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.drawable.empty, "暂时没有内容");
            } else if (type == 1) {
                // Document cells reuse a recycled view when one is offered, while the empty view
                // and the footer are built new on each call.
                if (convertView == null) {
                    LayoutInflater l = LayoutInflater.from(context);
                    convertView = l.inflate(R.layout.listview_document_cell, null);
                }

                ImageView iconImageView = (ImageView) ViewFinder.find(convertView, R.id.iconImageView);
                TextView titleTextView = (TextView) ViewFinder.find(convertView, R.id.titleTextView);
                DocumentVo document = (DocumentVo) items.get(position);
                if (document.isDirectory())
                    iconImageView.setImageResource(R.drawable.ic_folder_gray);
                else {
                    // 获取文件类型
                    String icon = document.getIcon();
                    // The icon string must contain fa-file-, then a type name, then -o, with at
                    // least one character before fa-file-. For example, fa fa-file-pdf-o yields
                    // pdf, and the code then looks up the mipmap file_pdf.
                    Pattern p = Pattern.compile("[\\s\\S]+fa-file-([\\s\\S]+)-o[\\s\\S]*");
                    Matcher m;
                    m = p.matcher(icon);
                    boolean found = m.matches();
                    if (found) {
                        String typeString = m.group(1);
                        int mipMapResourceId = ImageResourceHelper.instance(context).getMipmapResId("file_" + typeString);
                        // Types with no matching mipmap, and icons that do not match the pattern,
                        // fall back to file_doc.
                        if (mipMapResourceId > 0)
                            iconImageView.setImageResource(mipMapResourceId);
                        else
                            iconImageView.setImageResource(R.drawable.file_doc);
                    }
                    else {
                        iconImageView.setImageResource(R.drawable.file_doc);
                    }
                }
                // Folders and files both show their getDirectoryName value as the title.
                titleTextView.setText(document.getDirectoryName());
            }
            else {
                LayoutInflater l = LayoutInflater.from(context);
                convertView = l.inflate(R.layout.listview_loading, null);
            }
            return convertView;
        }
    }
}

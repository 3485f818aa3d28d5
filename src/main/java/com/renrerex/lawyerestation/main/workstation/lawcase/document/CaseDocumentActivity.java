/*
 * Shows a case's documents in a pull-to-refresh list and opens the tapped entry. onCreate reads
 * the case id and code from the intent, wires the list to an inner adapter over the shared
 * documents list, and starts loadDocuments. The reply arrives in requestSuccess or requestFail,
 * which update documents and the inherited paging flags (isLoading, current_page, total_page,
 * empty) that the adapter reads to choose between rows, a loading footer and an empty placeholder.
 * Directories open a DocumentActivity; files go to DocumentOpener.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.document;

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
import com.renrerex.lawyerestation.main.document.DocumentActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ImageResourceHelper;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.util.ViewFinder;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.DocumentOpener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CaseDocumentActivity extends PullRequestMoreActivity implements ResponseListener {

    private long caseId;
    private String caseCode;
    /**
     * Shared with the adapter by reference, so requestSuccess fills it in place and
     * notifyDataSetChanged lets the adapter see the change.
     */
    private List documents = new ArrayList();
    private ListView listView;

    @Override
    public void loadMoreData() {
        // The request carries only caseId and no page number, so loading more repeats the same
        // request.
        loadDocuments();
    }

    @Override
    public void reloadData() {
        resetPage();
        loadDocuments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_case_document);
        // A missing extra gives caseId 0, which is still sent to the API.
        this.caseId = getIntent().getLongExtra("caseId", 0);
        this.caseCode = getIntent().getStringExtra("caseCode");
        this.setTitleText(null, this.caseCode == null ? "文档" : caseCode);
        this.showBackButton(null);
        this.initRefreshLayout();
        listView = findViewById(R.id.case_documents);
        DocumentAdapter documentAdapter = new DocumentAdapter(this, documents);
        listView.setAdapter(documentAdapter);
        listView.setOnScrollListener(pullToLoadMoreDataListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer and placeholder rows sit at positions at or past documents.size(), so
                // this check keeps taps on them from casting a missing entry.
                if (position < documents.size()) {
                    DocumentVo doc = (DocumentVo) documents.get(position);
                    if (doc.isDirectory()) {
                        Intent _intent = new Intent(CaseDocumentActivity.this, DocumentActivity.class);
                        _intent.putExtra("directory", doc);
                        startActivity(_intent);
                    } else {
                        new DocumentOpener(CaseDocumentActivity.this).openDocument(doc);
                    }
                }
            }
        });

        this.loadDocuments();
    }

    private void loadDocuments(){
        // isLoading stays true until one of the two callbacks clears it, so scrolls and refreshes
        // during a request send nothing more.
        if (!isLoading) {
            isLoading = true;
            LawyerApi api = new LawyerApi(this);
            api.setListener(this);
            api.loadCaseDocuments(caseId);
        }
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String result, int flag) {
        ToastUtils.showToast(this, result);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String result) {

        // Replies of other request types skip parsing but still reach the cleanup below.
        if (baseRequest.requestType == RequestType.Request_Case_Document_List) {
            LogUtil.log(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String fileList = jsonObject.optString("fileList");
                // This class never advances current_page, so the list is cleared only while the
                // inherited page counter is 0.
                if (current_page == 0) {
                    documents.clear();
                }
                java.lang.reflect.Type type = new TypeToken<List<DocumentVo>>() {}.getType();
                List files = (List) GsonUtil.fromJson(fileList, type);
                if (files != null && files.size() > 0) {
                    documents.addAll(files);
                }
                // Setting empty makes the adapter show a single placeholder row.
                empty = documents.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e2) {
                // A parse failure leaves documents as it was, and the cleanup after the catch
                // still runs.
                ToastUtils.showToast(this,"暂无文档信息");
                e2.printStackTrace();
            }
        }
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }

    /**
     * Reads the activity's paging fields directly, so its row count changes whenever the callbacks
     * change them.
     */
    private class DocumentAdapter extends BaseAdapter {
        private List documents;
        private Context context;

        public DocumentAdapter(Context context, List documents) {
            this.context = context;
            this.documents = documents;
        }

        @Override
        public int getCount() {
            // The placeholder counts as one row. For example, with empty false, 10 documents,
            // current_page 1 and total_page 3, the count is 11, with a loading footer last.
            if (empty) {
                return 1;
            }
            if (total_page != -1 && current_page < total_page) {
                return documents.size() + 1;
            } else {
                return documents.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Nothing calls for items through the adapter; the click listener reads the list
            // itself.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                // -1 is the ListView value for views that are never recycled, so each placeholder
                // is built fresh.
                return -1;
            }
            if (position < documents.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == -1) {
                return new EmptyView(LawyerStationApplication.getInstance(), R.mipmap.ic_account_balance_wallet_white, "暂时没有内容");
            } else if (type == 1) {
                if (convertView == null) {
                    // Only document rows reuse convertView, because only type 1 views come back
                    // with this layout.
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_document, null);
                }
                ImageView doc_icon = (ImageView) ViewFinder.find(convertView, R.id.doc_icon);
                TextView doc_name = (TextView) ViewFinder.find(convertView, R.id.doc_name);

                DocumentVo document = (DocumentVo) documents.get(i);

                if(document.isDirectory()){
                    doc_icon.setImageResource(R.mipmap.document_folder);
                }else{
                    // the icon class "...fa-file-<kind>-o..." selects the mipmap "file_<kind>"
                    String icon = document.getIcon();
                    // For example "fa fa-file-pdf-o icon" gives group "pdf" and the mipmap name
                    // "file_pdf". At least one character is needed before "fa-file-". A null icon
                    // makes matcher throw.
                    Pattern pattern = Pattern.compile("[\\s\\S]+fa-file-([\\s\\S]+)-o[\\s\\S]*");
                    Matcher matcher = pattern.matcher(icon);
                    if(matcher.matches()){
                        String iconName = matcher.group(1);
                        int resId = ImageResourceHelper.instance(context).getMipmapResId("file_"+iconName);
                        // A non-positive id means no mipmap of that name was found, so the generic
                        // file icon is used.
                        if(resId > 0){
                            doc_icon.setImageResource(resId);
                        }else{
                            doc_icon.setImageResource(R.mipmap.file_unknown);
                        }
                    }else{
                        doc_icon.setImageResource(R.mipmap.file_unknown);
                    }
                }
                doc_name.setText(document.getDirectoryName());

                return convertView;
            } else {
                // The footer is inflated anew on each call and never reused.
                return LayoutInflater.from(context).inflate(R.layout.adapter_loading, null);
            }
        }
    }
}

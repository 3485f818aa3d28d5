/*
 * Lists review flows page by page, optionally narrowed to a chosen review category, and opens the
 * detail screen for a tapped row. Every load goes through loadFlowList, which initData,
 * loadMoreData, reloadData and configFilterObject all call. The inherited isLoading flag blocks a
 * second request until requestSuccess or requestFail clears it. A reply advances current_page,
 * fills the shared reviews list and notifies the inner adapter, which works out its row count and
 * row kinds from that list and the parent's empty, current_page and total_page fields. Each row
 * shows status, start time, flow name, category, case name and initiator.
 */
package com.renrerex.lawyerestation.main.workstation.review.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.LogUtil;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ReviewTypeVo;
import com.renrerex.lawyerestation.dto.ReviewVo;
import com.renrerex.lawyerestation.enums.ReviewStatusType;
import com.renrerex.lawyerestation.main.workstation.review.detail.ReviewDetailActivity;
import com.renrerex.lawyerestation.main.workstation.review.fragment.parent.ReviewCenterFragment;
import com.renrerex.lawyerestation.util.DateFormatter;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.renrerex.lawyerestation.util.ViewFinder;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

/**
 * Implements ResponseListener; the LawyerApi built for each load reports back through
 * requestSuccess or requestFail.
 */
public class ReviewFlowFragment extends ReviewCenterFragment implements ResponseListener{
    private View rootView;
    private ListView listView;


    /**
     * Row taps start the detail screen with this code, and onActivityResult acts only on results
     * that carry it.
     */
    private int requestCode = 9090;

    /**
     * The adapter holds this very list object, so the fragment only mutates it and never reassigns
     * it.
     */
    private List<ReviewVo> reviews = new ArrayList<>();

    /**
     * The category filter set by configFilterObject; while it is null the request sends 0 as the
     * category id.
     */
    private ReviewTypeVo selectReviewType;
    /**
     * Sets context and item on the instance and keeps the item's JSON text under "item" in the
     * arguments; a null jsonObject would fail at toString.
     */
    public static synchronized ReviewFlowFragment instance(Context context, JSONObject jsonObject){
        ReviewFlowFragment fragment = new ReviewFlowFragment();
        fragment.context = context;
        fragment.item = jsonObject;
        Bundle args = new Bundle();
        args.putString("item", jsonObject.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private void loadFlowList(){
        // A pending request makes this a no-op, so overlapping triggers collapse into the one load
        // already running.
        if(isLoading){
            return;
        }
        isLoading = true;
        // The overlay is shown only for the first load, with no rows and total_page still -1; here
        // it goes through getFragmentManager, while onActivityResult uses getChildFragmentManager.
        if(reviews.isEmpty() && total_page == -1)
            LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(context);
        api.setListener(this);
        // flowType comes from item, or 1 when item is null, and the chosen filter's category id is
        // sent; with current_page 0 and a category id of 5 it asks for page 1 of category 5.
        api.loadReviewList(item == null ? 1 : item.optInt("flowType"), selectReviewType == null ? 0 : selectReviewType.getCategoryId() ,current_page+1);
    }

    @Override
    public void configFilterObject(Object object) {
        // Objects that are not a ReviewTypeVo are ignored; a new filter is stored first so that
        // the reload that follows sends its category id.
        if(object instanceof ReviewTypeVo){
            selectReviewType = (ReviewTypeVo)object;
            reloadData();
        }
    }

    @Override
    public void initData() {
        loadFlowList();
    }

    @Override
    public void loadMoreData() {
        loadFlowList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK under this fragment's code shows the overlay itself, since loadFlowList
        // would skip it while rows are present, and then reloads.
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            LogUtil.log("ReviewFlowFragment  onActivityResult RESULT_OK");
            LXProgressHUD.show(getChildFragmentManager());
            reloadData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only once; later calls return the cached rootView with its
        // existing adapter.
        if(rootView == null){
            LogUtil.log("PersonalDocumentFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_review_flow,null);

            initRefreshLayout(rootView);
            listView = (ListView)rootView.findViewById(R.id.listView);
            ReviewFlowAdapter adapter = new ReviewFlowAdapter(context,reviews);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on the footer or the placeholder fall outside reviews and are ignored;
                    // a review row goes to the detail screen with fromType 1.
                    if(position < reviews.size()) {
                        Intent intent = new Intent(getActivity(), ReviewDetailActivity.class);
                        intent.putExtra("review", (Serializable) reviews.get(position));
                        intent.putExtra("fromType",1);
                        startActivityForResult(intent,requestCode);
                    }
                }
            });
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when no rows exist yet, so resuming keeps the current rows and paging.
        if(reviews.isEmpty()){
            initData();
        }
    }

    @Override
    public void reloadData() {
        // Paging is reset before the load; if a load is already running, loadFlowList returns
        // early and this call requests nothing new.
        resetPage();
        loadFlowList();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Only the review-list reply is parsed; the overlay, flag and refresh cleanup below run
        // for any request type.
        if(request.requestType == RequestType.Request_Review_List){
            LogUtil.log(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The page is read from flowList: Gson turns its data string into ReviewVo
                // objects, and totalPage and totalCount set the paging limits.
                jsonObject = jsonObject.optJSONObject("flowList");
                Type type = new TypeToken<List<ReviewVo>>(){}.getType();
                List<ReviewVo> list = (List<ReviewVo>)GsonUtil.fromJson(jsonObject.optString("data"),type);
                // The counter advances once the page is read; if it reaches 1 this is a fresh
                // load, and the old rows are dropped and the list told at once, before the new
                // rows are merged.
                current_page++;
                if(current_page == 1){
                    reviews.clear();
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
                // A null or empty page adds no rows, but the counter has still advanced and the
                // limits are still updated below.
                if(list != null && list.size() > 0){
                    reviews.addAll(list);
                }
                total_page = jsonObject.optInt("totalPage");
                total_count = jsonObject.optInt("totalCount");
                // When nothing at all was received, empty makes the adapter show one placeholder
                // row.
                empty = reviews.size()==0;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                // If parsing throws, a toast is shown and the exception is caught so the cleanup
                // after the block still runs.
                ToastUtils.showToast(context,"暂无案件信息");
                e.printStackTrace();
            }
        }
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }
    @Override
    public void requestFail(BaseRequest request, String exceptionMessage, int failCode) {
        ToastUtils.showToast(context,exceptionMessage);
        LXProgressHUD.dismiss();
        isLoading = false;
        stopRefreshing();
    }
    /**
     * As an inner class it sees the fragment's empty, current_page and total_page, so each
     * notifyDataSetChanged picks up the latest paging state.
     */
    private class ReviewFlowAdapter extends BaseAdapter{
        private Context mContext;
        private List<ReviewVo> reviews;
        public ReviewFlowAdapter(Context context,List<ReviewVo> reviews){
            this.mContext = context;
            this.reviews = reviews;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The empty flag wins first (-1); otherwise positions inside reviews are rows (1) and
            // the one past the end is the footer (0).
            if(empty){
                return -1;
            }
            if(position < reviews.size()){
                return 1;
            }else {
                return 0;
            }

        }

        @Override
        public int getCount() {
            if(empty){
                return 1;
            }
            // one extra row for the "loading more" footer while pages remain
            if(total_page == -1 || current_page >= total_page){
                return reviews.size();
            }else{
                return reviews.size()+1;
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
            // The placeholder view is created anew for each call, with no reuse of convertView.
            if(viewType == -1){
                return new EmptyView(LawyerStationApplication.getInstance(),R.mipmap.ic_launcher,"暂时没有内容");
            }
            if(viewType == 1){
                // A recycled view is reused only for review rows, and its text views are found
                // through ViewFinder.
                if(convertView == null){
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_review_flow,null);
                }

                TextView statusTV = (TextView) ViewFinder.find(convertView,R.id.statusTV);
                TextView timeTV = (TextView) ViewFinder.find(convertView,R.id.timeTV);
                TextView userTV = (TextView) ViewFinder.find(convertView,R.id.userTV);
                TextView caseNameTV = (TextView) ViewFinder.find(convertView,R.id.caseNameTV);
                TextView flowNameTV = (TextView) ViewFinder.find(convertView,R.id.flowNameTV);
                TextView categoryTV = (TextView) ViewFinder.find(convertView,R.id.categoryTV);

                ReviewVo review = reviews.get(position);
                // Status values 1 and 0 have their own background colours and all others share a
                // third; ReviewStatusType gives the label for the same value.
                if(review.getStatus() == 1){
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_one));
                }else if(review.getStatus() == 0){
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_zero));
                }else{
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_other));
                }
                statusTV.setText(ReviewStatusType.getType(review.getStatus()));
                // The start time shows as yyyy-MM-dd HH:mm:ss only when a FlowVo is present;
                // otherwise it is blank.
                timeTV.setText(review.getFlowVo() == null ? "" :new DateFormatter().formatDateWithPattern(review.getFlowVo().getStartTime(),"yyyy-MM-dd HH:mm:ss"));
                userTV.setVisibility(View.VISIBLE);
                flowNameTV.setText("流程名称："+ (review.getModelVo() == null ? "" : review.getModelVo().getModelName()));
                categoryTV.setText("申请类型："+ (review.getModelVo() == null ? "" : review.getModelVo().getCategoryName()));
                caseNameTV.setVisibility(View.VISIBLE);
                // Both the case name and the initiator fields are made visible on every bind.
                userTV.setVisibility(View.VISIBLE);
                caseNameTV.setText("案件名称："+ (review.getCaseInfoName() == null ? "" : review.getCaseInfoName()));
                // The initiator name comes from FlowVo, and only the prefix is shown when FlowVo
                // is null.
                userTV.setText("发起人："+ (review.getFlowVo() == null ? "" : review.getFlowVo().getUserName()));
            }else{

                // Any non-review row gets a freshly inflated loading footer, whatever convertView
                // holds.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_loading,null);

            }
            return convertView;
        }
    }
}

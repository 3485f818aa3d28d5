/*
 * Shows a paged list of review flows fetched from the server and opens a detail screen for a
 * tapped row. Every load goes through loadFlowList, which initData, loadMoreData and reloadData
 * all call. The inherited isLoading flag allows only one request in flight until requestSuccess or
 * requestFail clears it. Each successful reply advances current_page, merges its page into the
 * shared reviews list and notifies the inner adapter. The adapter reads that same list plus the
 * parent's empty, current_page and total_page fields to decide how many rows there are and what
 * kind each one is.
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
 * Implements ResponseListener so that the LawyerApi created for each request calls back into
 * requestSuccess or requestFail on this fragment.
 */
public class PublishFlowFragment extends ReviewCenterFragment implements ResponseListener{
    private View rootView;
    private ListView listView;


    /**
     * Passed to startActivityForResult on row taps; onActivityResult reloads only when a result
     * comes back under this same code.
     */
    private int requestCode = 9090;

    /**
     * The adapter keeps a reference to this same list object, so it is changed in place with clear
     * and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ReviewVo> reviews = new ArrayList<>();
    /**
     * Sets context and item directly on the new instance and also stores the item as a JSON string
     * under "item" in the arguments; jsonObject must be non-null because toString is called on it.
     */
    public static synchronized PublishFlowFragment instance(Context context, JSONObject jsonObject){
        PublishFlowFragment fragment = new PublishFlowFragment();
        fragment.context = context;
        fragment.item = jsonObject;
        Bundle args = new Bundle();
        args.putString("item", jsonObject.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private void loadFlowList(){
        // Returns at once while a request is pending, so repeated scroll or refresh triggers
        // cannot start parallel loads; the flag stays set until one of the two callbacks clears
        // it.
        if(isLoading){
            return;
        }
        isLoading = true;
        // The overlay appears only on the very first load, when there are no rows and total_page
        // still holds -1; later page loads show no overlay from here.
        if(reviews.isEmpty() && total_page == -1)
            LXProgressHUD.show(getChildFragmentManager());
        LawyerApi api = new LawyerApi(context);
        api.setListener(this);
        // Asks for the page after current_page, with flowType from item (0 when item is null) and
        // 0 as the second argument; with current_page 2 it requests page 3.
        api.loadReviewList(item == null ? 0 : item.optInt("flowType"),0, current_page+1);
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
        // The overlay is shown here explicitly because loadFlowList shows it only while reviews is
        // empty, which is not the case after returning from a row.
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            LogUtil.log("PublishflowFragment  onActivityResult RESULT_OK");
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
        // The view is inflated and wired once and kept in rootView, so a later call returns the
        // same root, list and adapter instead of building new ones.
        if(rootView == null){
            LogUtil.log("PersonalDocumentFragment  onCreateView");
            rootView = inflater.inflate(R.layout.fragment_publish_flow,null);

            initRefreshLayout(rootView);
            listView = (ListView)rootView.findViewById(R.id.listView);
            PublishFlowAdapter adapter = new PublishFlowAdapter(context,reviews);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(pullToLoadMoreDataListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions at or past reviews.size() are the loading footer or the empty
                    // placeholder, so taps on them do nothing.
                    if(position < reviews.size()) {
                        Intent intent = new Intent(getActivity(), ReviewDetailActivity.class);
                        intent.putExtra("review", (Serializable) reviews.get(position));
                        intent.putExtra("fromType",2);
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
        // Loads only when nothing is shown yet, so coming back to this screen keeps the existing
        // rows and page position.
        if(reviews.isEmpty()){
            initData();
        }
    }

    @Override
    public void reloadData() {
        // resetPage runs before the load; if a request is still pending, loadFlowList returns
        // early and no fresh request is made by this call.
        resetPage();
        loadFlowList();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        // Only the review-list reply is parsed, but the overlay, loading flag and refresh state
        // below are reset for every reply.
        if(request.requestType == RequestType.Request_Review_List){
            LogUtil.log(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The page sits under flowList: its data string is parsed by Gson into ReviewVo
                // objects, and totalPage and totalCount give the paging limits.
                jsonObject = jsonObject.optJSONObject("flowList");
                Type type = new TypeToken<List<ReviewVo>>(){}.getType();
                List<ReviewVo> list = (List<ReviewVo>)GsonUtil.fromJson(jsonObject.optString("data"),type);
                // The counter advances even for an empty page. With a counter of 0, page 1 is
                // requested, the counter becomes 1 and the old rows are replaced; with a counter
                // of 1, page 2 is requested and its rows are appended.
                current_page++;
                if(current_page == 1){
                    reviews.clear();
                }
                if(list != null && list.size() > 0){
                    reviews.addAll(list);
                }
                // These limits feed getCount: while current_page is below total_page one footer
                // row is added, and empty switches the list to a single placeholder row.
                total_page = jsonObject.optInt("totalPage");
                total_count = jsonObject.optInt("totalCount");
                empty = reviews.size()==0;
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                // A reply that cannot be parsed shows a toast; catching the exception lets the
                // cleanup after this block still run.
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
     * As an inner class it reads the fragment's paging fields directly, so its row count and row
     * kinds follow whatever requestSuccess last stored before calling notifyDataSetChanged.
     */
    private class PublishFlowAdapter extends BaseAdapter{
        private Context mContext;
        private List<ReviewVo> reviews;
        public PublishFlowAdapter(Context context,List<ReviewVo> reviews){
            this.mContext = context;
            this.reviews = reviews;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 for the empty placeholder, 1 for a review row and 0 for the loading
            // footer just past the last review.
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
            // The click handler takes rows from reviews by position instead; this returns null for
            // every position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            // The placeholder is built anew on each call; convertView is not reused for it.
            if(viewType == -1){
                return new EmptyView(LawyerStationApplication.getInstance(),R.mipmap.ic_launcher,"暂时没有内容");
            }
            if(viewType == 1){
                // Only review rows reuse a recycled view; ViewFinder then looks up the text views
                // inside it.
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
                // Status 1 and status 0 each get their own background colour and any other value
                // gets a third; the text comes from ReviewStatusType for the same value.
                if(review.getStatus() == 1){
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_one));
                }else if(review.getStatus() == 0){
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_zero));
                }else{
                    statusTV.setBackgroundColor(ContextCompat.getColor(context, R.color.review_status_other));
                }
                statusTV.setText(ReviewStatusType.getType(review.getStatus()));
                // The start time is formatted as yyyy-MM-dd HH:mm:ss when a FlowVo exists and is
                // blank otherwise; the model and case fields likewise show only their prefix when
                // missing.
                timeTV.setText(review.getFlowVo() == null ? "" : new DateFormatter().formatDateWithPattern(review.getFlowVo().getStartTime(),"yyyy-MM-dd HH:mm:ss"));
                flowNameTV.setText("流程名称:"+ (review.getModelVo() == null ? "" : review.getModelVo().getModelName()));
                categoryTV.setText("申请类型:"+(review.getModelVo() == null ? "" : review.getModelVo().getCategoryName()));
                caseNameTV.setVisibility(View.VISIBLE);
                // In this list the case name is shown and userTV is hidden.
                userTV.setVisibility(View.GONE);
                caseNameTV.setText("案件名称："+ (review.getCaseInfoName() == null ? "" : review.getCaseInfoName()));
            }else{

                // The footer is inflated on every call rather than taken from convertView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_loading,null);

            }
            return convertView;
        }
    }
}

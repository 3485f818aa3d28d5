/*
 * Paged, pull-to-refresh list of law offices filtered by a district code. From it the user joins
 * one office or opens LawOfficeAddDialog to add a new one. loadOffices guards page loads with the
 * inherited isLoading flag and requests page current_page + 1. requestSuccess parses each page
 * into the shared offices list, updates the inherited paging counters and redraws
 * OfficeListAdapter. Tapping a row marks it and asks for confirmation before bindOffice sends the
 * join request; a successful join or add sets the cached office status to reviewing and closes
 * this dialog.
 */
package com.renrerex.lawyerestation.main.auth.lawoffice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import com.renrerex.lawyerestation.util.LogUtil;
import app.shared.DistrictLoader;
import app.shared.UserSession;
import com.renrerex.lawyerestation.util.ViewFinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.DistrictInfoVo;
import com.renrerex.lawyerestation.dto.OfficeDetailVo;
import com.renrerex.lawyerestation.enums.LawOfficeType;
import com.renrerex.lawyerestation.main.base.dialogfragment.PullRequestMoreDialogFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.DistrictSelectorDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 第一步去寻找我的律所列表
 */
public class LawOfficeListDialog extends PullRequestMoreDialogFragment implements ResponseListener {
    private ListView listView;
    /**
     * The same list instance is handed to OfficeListAdapter, which reads it directly, so changing
     * it here and then calling notifyDataSetChanged is how the rows update.
     */
    private List offices = new ArrayList<OfficeDetailVo>();
    /**
     * Filter sent with every page request; it starts as "0" and is replaced by the code of the
     * deepest level picked through 筛选.
     */
    private String districtCode = "0";
    /**
     * Row whose check mark is shown; -1 means no row.
     */
    private int selectedPosition = -1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);       //键盘
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_law_office_list, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.law_office_list_title));
        ImageButton backView = (ImageButton) view.findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Picking a new filter restarts paging from the first page through reloadData.
        showRightText(view, "筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DistrictLoader.instance(getContext()).showDistrictDialog(getFragmentManager(), new DistrictSelectorDialog.OnDistrictSelectedListener() {
                    @Override
                    public void onDistrictSelected(DistrictInfoVo.DistrictVo province, DistrictInfoVo.DistrictVo city, DistrictInfoVo.DistrictVo district) {
                        // A province without cities, or a city without districts, filters by the
                        // last level chosen.
                        districtCode = (district != null ? district : city != null ? city : province).getCode();
                        reloadData();
                    }
                });
            }
        });

        view.findViewById(R.id.other_area_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a successful add the local status becomes reviewing and this list closes as
                // well.
                LawOfficeAddDialog dialog = new LawOfficeAddDialog();
                dialog.setListener(new LawOfficeAddDialog.OnAddSuccessListener() {
                    @Override
                    public void onSuccess() {
                        //添加成功以后
                        Context ctx = getContext();
                        UserSession.instance(ctx).setOfficeStatus(LawOfficeType.REVIEWING.getType());
                        LawOfficeListDialog.this.dismiss();
                    }
                });
                dialog.show(LawOfficeListDialog.this.getFragmentManager(), "");
            }
        });

        initRefreshLayout(view);
        listView = view.findViewById(R.id.listView);
        OfficeListAdapter adapter = new OfficeListAdapter(getContext(), offices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(pullToLoadMoreDataListener);

        // The first page is requested as soon as the view is built.
        initData();
        return view;
    }

    public void initData() {
        loadOffices();
    }

    @Override
    public void reloadData() {
        // Resetting to 0 means the next successful response advances the page to 1, which clears
        // the old rows before adding new ones. Example: after two pages current_page is 2; a
        // reload requests page 1 and replaces the list instead of appending to it.
        current_page = 0;
        loadOffices();
    }

    @Override
    public void loadMoreData() {
        // Requests the page after the last one read, since current_page only advances when a list
        // response is parsed.
        loadOffices();
    }

    private void loadOffices() {
        // Only one page request runs at a time: a call made while one is in flight does nothing,
        // and both response callbacks clear the flag.
        if (!isLoading) {
            isLoading = true;
            LXProgressHUD.show(getFragmentManager());
            LawyerApi api = new LawyerApi(getContext());
            api.setListener(this);
            // Page numbers sent to the server start at 1, while current_page counts the pages
            // already read.
            api.loadLawOfficeList(districtCode, current_page + 1);
        }

    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }


    @Override
    public void requestFail(BaseRequest request, String message, int errorType) {
        LogUtil.log(message);
        // Clearing the flag and the overlay lets the same page be requested again, because
        // current_page is unchanged.
        isLoading = false;
        LXProgressHUD.dismiss();
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {

        if (request.requestType == RequestType.Request_LawOffice_List) {
            LogUtil.log(message);
            try {
                JSONObject json = new JSONObject(message);
                // Office rows sit under lawoffice as a JSON string in its data field and are
                // parsed with Gson; if lawoffice is missing, the page counters and the list stay
                // unchanged.
                JSONObject json2 = json.optJSONObject("lawoffice");

                if (json2 != null) {
                    java.lang.reflect.Type type = new TypeToken<List<OfficeDetailVo>>() {
                    }.getType();
                    List officeList = (List) GsonUtil.fromJson(json2.optString("data"), type);
                    // current_page is advanced only when a list response is read, so a failed
                    // request retries the same page.
                    current_page++;
                    if (current_page == 1) {
                        offices.clear();
                    }
                    if (officeList != null) {
                        offices.addAll(officeList);
                    }

                    // Totals are read from the top-level object, not from lawoffice; optInt gives
                    // 0 when a key is missing.
                    total_page = json.optInt("totalPage");
                    total_count = json.optInt("totalCount");
                }
                // When empty is set, the adapter shows a single placeholder row.
                empty = offices.size() == 0;

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These lines run even when parsing throws, so every list response releases the
            // loading flag, the refresh indicator and the overlay.
            isLoading = false;
            super.stopRefreshing();
            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_LawOffice_Bind) {
            // Joining also puts the status into review, so the session is updated locally and the
            // list closes.
            LXProgressHUD.dismiss();
            ToastUtils.showToast(getContext(), "绑定成功");
            Context ctx = getContext();
            UserSession.instance(ctx).setOfficeStatus(LawOfficeType.REVIEWING.getType());
            dismiss();
        }


    }

    /**
     * 点击列表中的律所
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // This guard ignores taps on the loading footer and on the placeholder row, whose
            // positions lie past the end of offices.
            if (offices.size() > position) {
                selectedPosition = position;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                // onAny fires for every button; only positive and negative buttons are set, and
                // the branches below handle both.
                new MaterialDialog.Builder(getContext())
                        .title("加入律所")
                        .content("您好，请确认是否加入该律师事务所？")
                        .positiveText("加入")
                        .negativeText("取消")
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (which == DialogAction.POSITIVE) {
                                    // Uses the position captured at tap time to pick the office to
                                    // join.
                                    OfficeDetailVo office = (OfficeDetailVo) offices.get(position);
                                    bindOffice(office.getId());
                                } else if (which == DialogAction.NEGATIVE) {
                                    // Cancelling removes the check mark again.
                                    selectedPosition = -1;
                                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        }).show();
            }

        }
    };


    private void bindOffice(Long id) {
        LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.bindLawOffice(id);
    }

    /**
     * Rows are the placeholder when the list is empty, otherwise one row per office plus a loading
     * footer while more pages remain.
     */
    private class OfficeListAdapter extends BaseAdapter {
        private Context context;
        private List offices;

        public OfficeListAdapter(Context context, List offices) {
            this.context = context;
            this.offices = offices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            int itemViewType = getItemViewType(position);
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView never recycles the
            // placeholder view.
            if (itemViewType == -1) {
                return new EmptyView(context, R.mipmap.ic_launcher, "该地区暂时没有律所");
            } else if (itemViewType == 1) {
                // Office rows reuse a recycled view of the same type, so each call sets every
                // field, including the check image in both states.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_law_office, null);
                }

                OfficeDetailVo office = (OfficeDetailVo) offices.get(position);
                TextView officeNameView = (TextView) ViewFinder.find(convertView, R.id.office_name);
                officeNameView.setText(StringUtils.nullToEmpty(office.getOfficeName()));

                ImageView checkView = (ImageView) ViewFinder.find(convertView, R.id.checkView);
                if (selectedPosition == position) {
                    checkView.setImageResource(R.mipmap.choice_selected);
                } else {
                    checkView.setImageResource(R.mipmap.choice_unselect);
                }
            } else {
                // The loading footer is inflated fresh each time it is shown.
                return LayoutInflater.from(context).inflate(R.layout.item_list_loading, null);
            }

            return convertView;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types are declared, but only types 0 and 1 are recycled, because -1 is
            // ignored.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (empty) {
                return -1;
            } else if (position < offices.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {

            if (empty) {
                return 1;
            }

            // A total_page of -1 is treated as unknown: only loaded offices are shown, with no
            // footer.
            if (total_page == -1)
                return offices.size();

            // The footer row is added only while pages remain. Example: total_page 3, current_page
            // 1 and 20 offices give 21 rows, the last one being the loading view.
            if (current_page < total_page) {
                return offices.size() + 1;
            }
            return offices.size();
        }
    }


}

/*
 * Builds the workstation tab once, a case-count header above a menu grid, and sends header and
 * menu taps to feature screens unless the law-office join check stops them. The fragment is the
 * listener for every LawyerApi request it sends; requestSuccess and requestFail branch on the
 * request type and always dismiss the shared progress HUD. Branch offices flow from the list
 * response into a picker, then a confirm dialog, then SubOfficeSelectListener, then
 * switchToSubOffice. A successful switch or return replaces the session token, profile and office
 * flags, then clears dataLoaded so initData fetches the menus again.
 */
package com.renrerex.lawyerestation.main.workstation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.dto.SubLawOfficeVo;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeStatusChecker;
import com.renrerex.lawyerestation.main.base.fragment.TitleLayoutFragment;
import com.renrerex.lawyerestation.main.messagecenter.MessageCenterActivity;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInActivity;
import com.renrerex.lawyerestation.main.workstation.review.ReviewCenterActivity;
import com.renrerex.lawyerestation.main.workstation.view.WorkStationHeaderView;
import com.renrerex.lawyerestation.main.workstation.view.WorkStationMenuView;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.shared.UserSession;

import com.renrerex.lawyerestation.util.CacheManager;

import com.renrerex.lawyerestation.util.LogUtil;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkStationFragment extends TitleLayoutFragment implements ResponseListener {

    /**
     * Inflated once and reused across onCreateView calls, so the header, the menu and their
     * listeners survive view recreation.
     */
    private View rootView;

    private WorkStationHeaderView headerView;
    private WorkStationMenuView menuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The saved state is not forwarded; the superclass always receives null.
        super.onCreate(null);
        Bundle args = getArguments();

    }

    /**
     * Reads the branch flag from the session: a value of 1 shows a left-hand text action that asks
     * for confirmation and then calls switchToMainOffice, and any other value hides it. Called
     * from onResume and after each successful office switch, so the title bar tracks the current
     * office.
     */
    private void updateBackButton() {

        int branchOffice = UserSession.instance(getContext()).getBranchOffice();
        if (branchOffice == 1) {

            showLeftText(rootView, "返回主所", new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    new MaterialDialog.Builder(getContext()).title("返回主所")
                            .content("是否切换回主所").positiveText("立即切换")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    switchToMainOffice();
                                }
                            })
                            .negativeText("取消").show();
                }
            });
        } else {
            hideLeftText(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the view tree and sends the join-status request; later calls
        // reuse rootView.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.ws_workstation, container, false);
            setTitleLayoutTitle(rootView, getResources().getString(R.string.app_name));

            showRightButton(rootView, R.drawable.icon_message_on_dark_selector, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    startActivity(intent);
                }
            });

            LinearLayout main_layout = (LinearLayout) rootView.findViewById(R.id.workstation_main_layout);

            headerView = new WorkStationHeaderView(getContext());
            headerView.setActivity(getActivity());
            headerView.setOnWorkStationHeaderListener(new WorkStationHeaderView.OnWorkStationHeaderListener() {

                @Override
                public void onHeaderClick() {

                    // When checkJoinStatus returns true the tap stops here, so the case list opens
                    // only when it returns false.
                    if (LawOfficeStatusChecker.checkJoinStatus(getActivity())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), CaseListActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            headerView.refreshCaseCount();
            // The header is 200 dp tall, converted to pixels for the current density. The menu
            // view added next is given MATCH_PARENT in both directions.
            main_layout.addView(headerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(getActivity(), 200)));

            menuView = new WorkStationMenuView(getContext());
            menuView.setOnWorkStationMenuSelectListener(new WorkStationMenuView.OnMenuSelectListener() {

                @Override
                public void onMenuSelect(JSONObject menu) {

                    if (LawOfficeStatusChecker.checkJoinStatus(getActivity())) {
                        return;
                    }

                    // Each entry's "type" string selects the destination. "office" fetches the
                    // branch list instead of opening a screen, and unknown types do nothing.
                    String menuType = menu.optString("type");
                    if ("casecollect".equals(menuType)) {

                        Intent intent = new Intent(getActivity(), CaseListActivity.class);
                        getActivity().startActivity(intent);

                    } else if ("flow".equals(menuType)) {

                        Intent intent = new Intent(getActivity(), ReviewCenterActivity.class);
                        getActivity().startActivity(intent);

                    } else if ("village".equals(menuType)) {

                        Intent intent = new Intent(getActivity(), VillageRecorderActivity.class);
                        getActivity().startActivity(intent);

                    } else if ("casehanding".equals(menuType)) {

                        Intent intent = new Intent(getActivity(), CaseCheckInActivity.class);
                        getActivity().startActivity(intent);

                    } else if ("office".equals(menuType)) {

                        loadOfficeList();

                    } else if ("consult".equals(menuType)) {

                        Intent intent = new Intent(getActivity(), ConsultActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });
            main_layout.addView(menuView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            new LawOfficeStatusChecker().requestStatus(getContext());
        }

        // A reused rootView may still be attached to the container from an earlier view creation.
        // It is detached first because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Shows the HUD and requests the branch offices; the result arrives in requestSuccess as
     * Request_SubLawOffice_List.
     */
    private void loadOfficeList() {

        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.loadBranchOffices();
    }

    private void switchToMainOffice() {

        LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.backToHeadOffice();
    }

    /**
     * Package-private so SubOfficeSelectListener can call it. It sends the selected office's id
     * and leaves closing the HUD to the response handlers.
     */
    final void switchToSubOffice(SubLawOfficeVo onOffice) {
        LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.changeBranchOffice(onOffice.getOfficeId());
    }

    /**
     * Asks for confirmation, naming the tapped office text. On confirm, SubOfficeSelectListener
     * resolves the office from the list by position.
     */
    private void showSwitchConfirm(List offices, final MaterialDialog dialog, View itemView, final int position, CharSequence text) {

        new MaterialDialog.Builder(getContext()).title("切换分所")
                .content("是否切换到" + text).positiveText("切换")
                .onPositive(new SubOfficeSelectListener(this, offices, position))
                .negativeText("取消").show();
    }

    private void loadMenus() {

        // Cached menus render at once, and the HUD appears only when the cache is missing or
        // empty. The network request is sent either way, so fresh data replaces the cached items
        // when it arrives.
        JSONArray menus = CacheManager.get(getContext()).getAsJSONArray("WorkStation_Menus");
        if (menus == null || menus.length() <= 0) {

            // The HUD is shown through the child fragment manager here. LXProgressHUD.dismiss is
            // called on the class, so the response handlers close it without a manager.
            LXProgressHUD.show(getChildFragmentManager());
        } else {
            menuView.showMenuItems(menus);
        }

        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.loadWorkStationMenus("casehanding,casecollect,flow,village,office,consult");
    }

    /**
     * Becomes true only after a response's menus are parsed and shown. It keeps onResume from
     * requesting them again, and an office switch resets it to force a reload.
     */
    private boolean dataLoaded = false;

    /**
     * The case count refreshes on every call once the header exists. Menus load only for a
     * logged-in user when no load has yet succeeded.
     */
    public void initData() {

        if (headerView != null) {
            headerView.refreshCaseCount();
        }

        if (UserSession.instance(getContext()).isLoggedIn()) {

            if (dataLoaded == false) {

                loadMenus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.log("WorkStationFragment onResume");
        // Runs on each resume, so the back action and the menus follow the current session;
        // initData itself skips the menu request once the menus are loaded.
        updateBackButton();

        initData();
    }

    @Override
    public void requestFail(BaseRequest request, String responseString, int errorCode) {

        RequestType requestType = request.requestType;
        // A failed office switch or return shows the server message in a dialog. Other failures,
        // such as menu or list loading, show it as a toast.
        if (requestType == RequestType.Request_SubLawOffice_Change || requestType == RequestType.Request_SubLawOffice_Back) {

            new MaterialDialog.Builder(getContext()).title("提示")
                    .content(responseString)
                    .positiveText("好的").onPositive(null)
                    .show();

        } else {
            ToastUtils.showToast(getContext(), responseString);
        }

        // The HUD is dismissed for every request type, including a menu load that found cached
        // menus and so never showed it.
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String responseString) {

        RequestType requestType = request.requestType;
        if (requestType == RequestType.Request_WorkStation_Menus) {

            try {

                JSONArray menus = new JSONArray(responseString);
                // The array is cached under the same key that loadMenus reads, so a later load can
                // render menus before the network replies.
                CacheManager.get(getContext()).put("WorkStation_Menus", menus);
                menuView.showMenuItems(menus);
                dataLoaded = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestType == RequestType.Request_SubLawOffice_List) {
            LogUtil.logJson(responseString);

            try {

                // A TypeToken captures the generic list type, so Gson builds SubLawOfficeVo
                // elements rather than maps.
                Type infoType = new TypeToken<List<SubLawOfficeVo>>() {
                }.getType();
                final List<SubLawOfficeVo> offices = (List<SubLawOfficeVo>) GsonUtil.fromJson(responseString, infoType);
                if (offices != null && offices.size() > 0) {

                    // Names are copied in list order, so a picker position indexes the same office
                    // in offices.
                    String[] names = new String[offices.size()];
                    for (int i = 0; i < offices.size(); i++) {
                        names[i] = offices.get(i).getOfficeName();
                    }

                    new MaterialDialog.Builder(getContext()).title("分所列表")
                            .titleColor(ContextCompat.getColor(getContext(), R.color.text_blue))
                            .items(names).itemsCallback((dialog, view, position, text) -> showSwitchConfirm(offices, dialog, view, position, text))
                            .show();

                } else {
                    ToastUtils.showToast(getContext(), "没有分所");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestType == RequestType.Request_SubLawOffice_Change || requestType == RequestType.Request_SubLawOffice_Back) {

            try {

                // Numbers in this map arrive as Double, as the casts below require. A missing key
                // causes a NullPointerException on toString and ends in the catch.
                Map<String, Object> obj = GsonUtil.toMap(responseString);

                UserSession session = UserSession.instance(getContext());
                LawyerApi unbindApi = new LawyerApi(getContext());
                // The unbind request is sent before the user token is replaced. The same push
                // token is bound again afterwards if it is not empty.
                unbindApi.unbindPushToken(session.getPushToken());

                session.setUserToken(obj.get("lsbjToken").toString());
                session.setUserProfile(obj.get("userInfo").toString());

                // rebind
                String pushToken = session.getPushToken();
                if (StringUtils.isNotEmpty(pushToken)) {
                    LawyerApi bindApi = new LawyerApi(getContext());
                    bindApi.bindPushToken(pushToken);
                }

                int officeStatus = ((Double) obj.get("lawOfficeStatus")).intValue();
                session.setOfficeStatus(officeStatus);
                if (officeStatus <= 0) {

                    LawOfficeListDialog dialog = new LawOfficeListDialog();
                    dialog.show(getFragmentManager(), "");
                }

                int isBranchOffice = ((Double) obj.get("isBranchOffice")).intValue();
                session.setBranchOffice(isBranchOffice);

                ToastUtils.showToast(getContext(), "切换成功");
                updateBackButton();

                // Clearing the flag lets initData request the menus again for the newly selected
                // office.
                dataLoaded = false;
                initData();

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or cast failure reports a login error, but session fields set before
                // the failure stay changed.
                ToastUtils.showToast(getContext(), "登录异常，请重新尝试");
            }
        }

        LXProgressHUD.dismiss();
    }
}

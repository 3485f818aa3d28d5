/*
 * Gates features on the cached law office join status and refreshes that status from the server.
 * checkJoinStatus returns true when the caller must stop, and opens the office list for users who
 * have not joined. requestStatus fetches the status asynchronously, and requestSuccess stores it
 * in UserSession.
 */
package com.renrerex.lawyerestation.main.auth.lawoffice;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.UserSession;

import com.renrerex.lawyerestation.enums.LawOfficeType;
import com.renrerex.lawyerestation.util.ToastUtils;

import org.json.JSONObject;

public class LawOfficeStatusChecker implements ResponseListener {
    private Context context;

    /**
     * Any status other than unjoined or reviewing returns false, so the feature may proceed.
     */
    public static boolean checkJoinStatus(FragmentActivity ctx) {
        int joinStatus = UserSession.instance(ctx).getOfficeStatus();

        if (joinStatus == LawOfficeType.UNJOINED.getType()) {
            ToastUtils.showToast(ctx, "您需要先绑定所在的律所");
            LawOfficeListDialog dialog = new LawOfficeListDialog();
            dialog.show(ctx.getSupportFragmentManager(), "");
            return true;
        } else if (joinStatus == LawOfficeType.REVIEWING.getType()) {
            ToastUtils.showToast(ctx, "您目前加入律所还在审核中，还不能使用此功能，请联系律所管理员或系统客服人员!");
            return true;
        }
        return false;
    }

    /**
     * 从服务器端刷新用户的律所的加入状态
     */
    public void requestStatus(Context ctx) {
        // Stored for requestSuccess, which gets no context of its own; only logged-in users are
        // queried.
        context = ctx;
        if (UserSession.instance(ctx).isLoggedIn()) {
            LawyerApi api = new LawyerApi(ctx);
            api.setListener(this);
            api.loadLawOfficeStatus();
        }
    }

    @Override
    public void requestFail(BaseRequest request, String message, int errorType) {

    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        if (request.requestType == RequestType.Request_LawOffice_Status) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // optInt gives 0 if the key is absent, and that 0 is stored like any other status.
                int status = jsonObject.optInt("lawOfficeStatus");
                UserSession.instance(context).setOfficeStatus(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}

/*
 * Receives MiPush SDK callbacks. A successful register command saves the registration id as the
 * push token in UserSession and, for a logged-in user, binds it with the server through LawyerApi.
 * Other command results only update this receiver's fields for alias, account, topic and accept
 * time. A clicked notification with a "scheme" extra is routed inside MainActivity when the app is
 * in the foreground, or else handed to LaunchActivity in a new task. When the SDK asks for
 * permissions, PermissionActivity is started to request them.
 */
package com.renrerex.lawyerestation.receiver;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.main.LaunchActivity;
import com.renrerex.lawyerestation.main.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import com.renrerex.lawyerestation.util.AppForegroundChecker;
import app.shared.DeepLinkRouter;
import app.shared.UserSession;

import app.lawyer.api.LawyerApi;

import java.util.List;
import java.util.Map;

public class PushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    /**
     * Latest values reported by the SDK callbacks, held on this receiver instance.
     */
    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mAccount;
    private String mAlias;
    private String mTopic;

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // Gives month-day and 12-hour time (hh) with no year or AM/PM marker, in the default time
        // zone.
        return new java.text.SimpleDateFormat("MM-dd hh:mm:ss").format(new java.util.Date());
    }

    public String arrayToString(String[] list) {
        // Puts a leading space and a space after each element, e.g. {"a","b"} gives " a b "; a
        // null array throws.
        int l = list.length;
        String str = " ";
        for (int i = 0; i < l; i++) {
            str = str + list[i] + " ";
        }
        return str;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());


        String command = message.getCommand();
        List arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing; register carries its id as the first
        // argument, and accept-time carries its start and end as the first two.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? (String) arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? (String) arguments.get(1) : null);

        if ("register".equals(command)) {
            // Result code 0 is taken as success; a failed command leaves the stored values as they
            // were.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;

                LogUtil.log("MiPushClient.COMMAND_REGISTER:" + mRegId);

                // The token is stored even when no one is logged in, but it is bound with the
                // server here only for a logged-in user.
                UserSession.instance(context).setPushToken(mRegId);

                if (UserSession.instance(context).isLoggedIn()) {

                    LawyerApi api = new LawyerApi(context);

                    api.bindPushToken(mRegId);

                }

            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }

        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }

        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }

        } else {
            message.getReason();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        // A topic takes priority over an alias when the message has both.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());


        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // getExtra must return a map here, since containsKey is called on it; only messages with a
        // "scheme" extra lead anywhere.
        Map extras = message.getExtra();

        if (extras.containsKey("scheme")) {

            String scheme = (String) extras.get("scheme");

            LogUtil.log("receiver scheme:" + scheme);

            if (AppForegroundChecker.isAppInForeground(context)) {

                MainActivity activity = MainActivity.activeInstance;

                // With no registered MainActivity the link is dropped.
                if (activity == null) return;

                DeepLinkRouter router = new DeepLinkRouter(activity);

                router.route(scheme);

            } else {

                Intent intent = new Intent(context, LaunchActivity.class);

                // NEW_TASK is required to start an activity from a receiver's context, and
                // CLEAR_TASK makes LaunchActivity the new root, carrying the scheme extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("scheme", scheme);

                context.startActivity(intent);

            }

        }

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? (String) arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // Records the id only; saving and binding the token happen in onCommandResult.
                mRegId = cmdArg1;
            }

        } else {
            message.getReason();
        }
    }

    // 系统要求授权以后的回调
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);

        Log.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));

        // targetSdkVersion >= 23时才会走到这里
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.putExtra("permissions", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // NEW_TASK allows the start from a receiver context, and EXCLUDE_FROM_RECENTS keeps
            // the short-lived screen out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }


}

package com.renrerex.lawyerestation.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renrerex.lawyerestation.util.LogUtil;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.renrerex.lawyerestation.main.LaunchActivity;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.util.StringUtils;

import app.shared.DeepLinkRouter;
import app.shared.UserSession;
import app.lawyer.api.LawyerApi;

import com.renrerex.lawyerestation.main.workstation.consult.ConsultListener;

import com.renrerex.lawyerestation.util.AppForegroundChecker;


import org.json.JSONObject;

public class PushMessageReceiver2 extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    /**
     * Static, so one consumer is shared by every receiver instance; while it is null, consult
     * arrivals are ignored.
     */
    public static ConsultListener messageReceiveConsumer;

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {

        // The dispatcher sees each result before the base class handles it.
        PushCallbackDispatcher.getInstance().onAliasResult(context, jPushMessage);

        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {

        PushCallbackDispatcher.getInstance().onCheckTagResult(context, jPushMessage);

        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {

        Log.e(TAG, "[onCommandResult] " + cmdMessage);

        // Only this command code with error code 0 is used; any other command is just logged.
        if (cmdMessage.cmd == 2005) {
            if (cmdMessage.errorCode == 0) {

                String pushToken = cmdMessage.msg;

                // An empty token is skipped, so it never overwrites the stored one.
                if (StringUtils.isNotEmpty(pushToken)) {
                    UserSession.instance(context).setPushToken(pushToken);

                    if (UserSession.instance(context).isLoggedIn()) {
                        LawyerApi api = new LawyerApi(context);
                        api.bindPushToken(pushToken);
                    }


                }
            }
        }
    }

    @Override
    public void onConnected(Context context, boolean b) {

        Log.e(TAG, "[onConnected] " + b);

        if (b) {
            JPushInterface.getRegistrationID(context);
        }


    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {

        Log.e(TAG, "[onMessage] " + customMessage);

    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {

        PushCallbackDispatcher.getInstance().onMobileNumberResult(context, jPushMessage);

        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent3) {

        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");

        Bundle bundle = intent3.getExtras();

        // The bundle must be non-null; the button's extra string picks which branch logs, and a
        // missing one ends the call early.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean b, int source) {

        super.onNotificationSettingsCheck(context, b, source);

        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + b + ",source:" + source);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {

        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);

        try {
            // A null or non-JSON extras string throws into the empty catch, so such a notification
            // gets no handling here.
            JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);

            if (jsonObject.has("scheme")) {

                String scheme = jsonObject.optString("scheme");

                LogUtil.log("receiver scheme:" + scheme);

                if (AppForegroundChecker.isAppInForeground(context)) {

                    Uri uri = Uri.parse(scheme);

                    if ("lsbj".equals(uri.getScheme()) && "consult".equals(uri.getHost())) {

                        //App在前台时交给咨询消息的处理者
                        if (messageReceiveConsumer != null) {
                            messageReceiveConsumer.handleUri(uri);
                        }

                    }

                }

            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {

        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {

        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);

        try {
            JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);

            if (jsonObject.has("scheme")) {

                String scheme = jsonObject.optString("scheme");

                LogUtil.log("receiver scheme:" + scheme);

                // Same routing as clicked MiPush notifications: in the foreground the live
                // MainActivity's router takes the link, and without one it is dropped.
                if (AppForegroundChecker.isAppInForeground(context)) {
                    MainActivity activity = MainActivity.activeInstance;

                    if (activity == null) return;

                    DeepLinkRouter router = new DeepLinkRouter(activity);

                    router.route(scheme);
                } else {

                    Intent intent = new Intent(context, LaunchActivity.class);

                    // NEW_TASK is required from a receiver context, and CLEAR_TASK makes
                    // LaunchActivity the new root, carrying the scheme extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    intent.putExtra("scheme", scheme);

                    context.startActivity(intent);

                }

            }


        } catch (Exception e) {

        }

    }

    @Override
    public void onRegister(Context context, String s) {

        Log.e(TAG, "[onRegister] " + s);

    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

        // As in the alias and mobile-number handlers, the dispatcher runs before the base class.
        PushCallbackDispatcher.getInstance().onTagResult(context, jPushMessage);

        super.onTagOperatorResult(context, jPushMessage);
    }
}

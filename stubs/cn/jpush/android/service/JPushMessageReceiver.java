// Stand-in for the JPush client SDK (push service, not available here): the receiver base class
// of the app's receiver.PushMessageReceiver2. cn.jpush.android.api.JPushInterface's deliver
// methods broadcast an event; onReceive hands it to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.io.Serializable;

/**
 * Receives the push events of this app. Every callback does nothing unless overridden.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** The action the events are broadcast with (the receiver's manifest filter must name it). */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Extra: the event name, one of the EVENT_ values. */
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    /** Extra: the event's object (a String, Boolean or one of the message classes). */
    public static final String EXTRA_PAYLOAD = "cn.jpush.android.PAYLOAD";

    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_CONNECTED = "connected";
    public static final String EVENT_COMMAND = "command";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_OPENED = "notification_opened";

    private static final String TAG = "JPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        String event = intent.getStringExtra(EXTRA_EVENT);
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (EVENT_REGISTER.equals(event)) {
            onRegister(context, (String) payload);
        } else if (EVENT_CONNECTED.equals(event)) {
            onConnected(context, Boolean.TRUE.equals(payload));
        } else if (EVENT_COMMAND.equals(event)) {
            onCommandResult(context, (CmdMessage) payload);
        } else if (EVENT_MESSAGE.equals(event)) {
            onMessage(context, (CustomMessage) payload);
        } else if (EVENT_NOTIFICATION_ARRIVED.equals(event)) {
            onNotifyMessageArrived(context, (NotificationMessage) payload);
        } else if (EVENT_NOTIFICATION_OPENED.equals(event)) {
            onNotifyMessageOpened(context, (NotificationMessage) payload);
        } else {
            Log.w(TAG, "unknown event " + event);
        }
    }

    /** The device got its registration id. */
    public void onRegister(Context context, String registrationId) {
    }

    /** The connection to the push service went up (true) or down. */
    public void onConnected(Context context, boolean connected) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * This stub never calls this callback or the ones below it, because onReceive knows only the
     * six EVENT_ values. JPush calls them for dismissed notifications, tag, alias and mobile
     * number results, settings checks and notification button taps.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    /** The notification switch of the app is on or off; source tells what triggered the check. */
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    /** A button of a notification was tapped. */
    public void onMultiActionClicked(Context context, Intent intent) {
    }
}

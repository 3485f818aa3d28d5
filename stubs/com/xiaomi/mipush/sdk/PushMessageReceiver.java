// Stand-in for the Xiaomi MiPush SDK (push service, not available here): the receiver base class
// of the app's receiver.PushMessageReceiver. Its static deliver methods are how a test or the
// launcher hands that receiver what the MiPush service would send: they broadcast an event,
// and onReceive calls the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Collections;

/**
 * Receives the MiPush events of this app. Every callback does nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Action of messages, clicks and command results (the receiver's manifest filter names it). */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Action of notifications that arrived. */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    private static final String EXTRA_EVENT = "com.xiaomi.mipush.EVENT";
    private static final String EXTRA_PAYLOAD = "com.xiaomi.mipush.PAYLOAD";
    private static final String EVENT_PASS_THROUGH = "pass_through";
    private static final String EVENT_CLICKED = "clicked";
    private static final String EVENT_COMMAND = "command";
    private static final String EVENT_REGISTER = "register";
    private static final String EVENT_PERMISSIONS = "permissions";

    private static final String PREFS = "mipush";
    private static final String KEY_REG_ID = "reg_id";
    private static final String TAG = "MiPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
            return;
        }
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PASS_THROUGH.equals(event)) {
            onReceivePassThroughMessage(context, (MiPushMessage) payload);
        } else if (EVENT_CLICKED.equals(event)) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        } else if (EVENT_COMMAND.equals(event)) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (EVENT_REGISTER.equals(event)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
        } else if (EVENT_PERMISSIONS.equals(event)) {
            onRequirePermissions(context, (String[]) payload);
        } else {
            Log.w(TAG, "unknown event " + event);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /** The push service lacks these runtime permissions. */
    public void onRequirePermissions(Context context, String[] permissions) {
    }

    /**
     * Hands the app's receiver the registration: command "register" with the device's
     * registration id (created on first use and kept in the app's preferences), through
     * onReceiveRegisterResult and onCommandResult. Returns the id.
     */
    public static String deliverRegistration(Context context) {
        String regId = registrationId(context);
        MiPushCommandMessage result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null);
        send(context, ACTION_RECEIVE_MESSAGE, EVENT_REGISTER, result);
        send(context, ACTION_RECEIVE_MESSAGE, EVENT_COMMAND, result);
        return regId;
    }

    /** Hands the app's receiver a notification that arrived. */
    public static void deliverNotificationArrived(Context context, MiPushMessage message) {
        send(context, ACTION_MESSAGE_ARRIVED, null, message);
    }

    /** Hands the app's receiver a notification the user tapped. */
    public static void deliverNotificationClicked(Context context, MiPushMessage message) {
        send(context, ACTION_RECEIVE_MESSAGE, EVENT_CLICKED, message);
    }

    /** Hands the app's receiver a pass-through message. */
    public static void deliverPassThroughMessage(Context context, MiPushMessage message) {
        send(context, ACTION_RECEIVE_MESSAGE, EVENT_PASS_THROUGH, message);
    }

    /** Tells the app's receiver the push service lacks these runtime permissions. */
    public static void deliverRequirePermissions(Context context, String[] permissions) {
        send(context, ACTION_RECEIVE_MESSAGE, EVENT_PERMISSIONS, permissions);
    }

    private static void send(Context context, String action, String event, Serializable payload) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (event != null) intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static synchronized String registrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, "");
        if (TextUtils.isEmpty(regId)) {
            // The MiPush server assigns the registration id; this stub makes one locally instead:
            // 48 random bytes give 64 URL-safe Base64 characters, kept until the app's data is
            // cleared.
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            regId = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        return regId;
    }
}

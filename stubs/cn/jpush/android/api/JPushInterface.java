// Stand-in for the JPush client SDK (push service, not available here): the members the app
// calls, plus deliver methods through which a test or the launcher hands the app's receiver
// (a JPushMessageReceiver declared for ACTION_RECEIVE_MESSAGE) what a push service would send.
// The registration id is kept by cn.jiguang.identity.IdentityStore.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import cn.jiguang.identity.IdentityStore;
import cn.jiguang.utils.ContextHolder;
import cn.jiguang.utils.DeviceIdUtils;
import cn.jpush.android.service.JPushMessageReceiver;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Push entry points.
 */
public final class JPushInterface {

    /** Command number whose message is the registration id. */
    private static final int CMD_REGISTRATION_ID = 2005;

    private static final SecureRandom random = new SecureRandom();

    private JPushInterface() {}

    /**
     * Starts the push client: it registers this device and hands the app's receiver the
     * registration, as the service does once it is connected.
     */
    public static void init(Context context) {
        // Registers and broadcasts the registration at once. JPush's init only starts its service,
        // which registers the device later.
        deliverRegistration(context);
    }

    /**
     * This device's registration id. The first call registers: it creates an id and commits it
     * to the identity store, where later calls (and later runs) find it. Empty when the identity
     * cannot be written from this process.
     */
    public static String getRegistrationID(Context context) {
        Context app = appContext(context);
        synchronized (JPushInterface.class) {
            // Creates the id on the spot. In JPush this call returns an empty string until the
            // push service has registered the device.
            if (!IdentityStore.isRegistered(app)) {
                long uid = 1L + (random.nextLong() & 0x3FFFFFFFFFFFFFFFL);
                IdentityStore.commitRegister(app, uid, randomHex(32), randomHex(19), DeviceIdUtils.getDeviceId(app));
            }
            return IdentityStore.getRid(app);
        }
    }

    /** 1 when the app may show notifications, 0 when the user turned them off. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    /** Opens the system screen where the user turns the app's notifications on. */
    public static void goToAppNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Hands the app's receiver the registration: onRegister, onConnected(true) and
     * onCommandResult with command 2005 carrying the id. Returns the id.
     */
    public static String deliverRegistration(Context context) {
        String rid = getRegistrationID(context);
        send(context, JPushMessageReceiver.EVENT_REGISTER, rid);
        send(context, JPushMessageReceiver.EVENT_CONNECTED, Boolean.TRUE);
        send(context, JPushMessageReceiver.EVENT_COMMAND, new CmdMessage(CMD_REGISTRATION_ID, 0, rid));
        return rid;
    }

    /** Hands the app's receiver a notification that arrived (onNotifyMessageArrived). */
    public static void deliverNotificationArrived(Context context, NotificationMessage message) {
        send(context, JPushMessageReceiver.EVENT_NOTIFICATION_ARRIVED, message);
    }

    /** Hands the app's receiver a notification the user tapped (onNotifyMessageOpened). */
    public static void deliverNotificationOpened(Context context, NotificationMessage message) {
        send(context, JPushMessageReceiver.EVENT_NOTIFICATION_OPENED, message);
    }

    /** Hands the app's receiver a custom message (onMessage). */
    public static void deliverCustomMessage(Context context, CustomMessage message) {
        send(context, JPushMessageReceiver.EVENT_MESSAGE, message);
    }

    /** Broadcasts the event to the receivers of this app, as the push service does. */
    private static void send(Context context, String event, Serializable payload) {
        Context app = appContext(context);
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_EVENT, event);
        intent.putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, payload);
        app.sendBroadcast(intent);
    }

    private static Context appContext(Context context) {
        ContextHolder.set(context);
        Context app = ContextHolder.get();
        return app != null ? app : context;
    }

    private static String randomHex(int length) {
        StringBuilder text = new StringBuilder(length);
        while (text.length() < length) {
            text.append(Integer.toHexString(random.nextInt(16)));
        }
        return text.toString();
    }
}

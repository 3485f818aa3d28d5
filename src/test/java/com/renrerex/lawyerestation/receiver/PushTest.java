/*
 * Checks how the app handles JPush and MiPush events delivered through those SDKs' test entry
 * points. It covers binding the registration id to the signed-in session on the server and
 * unbinding it at log-out, and routing an opened or clicked notification's "scheme" extra to a
 * screen. It also covers reloading an open chat when a push arrives, holding a route until sign-in
 * when the app was in the background, asking for permissions, and offering the notification
 * settings. toBackground marks the app's process as not in front, and next runs pending
 * main-thread work and consumes the activity a screen started.
 */
package com.renrerex.lawyerestation.receiver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TabHost;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.LaunchActivity;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.messagecenter.MessageCenterActivity;
import com.renrerex.lawyerestation.main.usercenter.setting.UserSettingActivity;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultActivity;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultIMActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import app.shared.UserSession;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications through the JPush and MiPush stand-ins. */
public class PushTest extends StandInTest {

    /**
     * The route travels as the "scheme" value of the notification's JSON extras; the title is
     * fixed.
     */
    private static NotificationMessage notification(String scheme) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "新消息";
        message.notificationExtras = "{\"scheme\":\"" + scheme + "\"}";
        return message;
    }

    /**
     * MiPush carries the same route as a "scheme" entry in the message's extra map.
     */
    private static MiPushMessage miNotification(String scheme) {
        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("scheme", scheme));
        return message;
    }

    /** Another app comes to the front. */
    private void toBackground() {
        // Replaces the running-process list with the app's own process at cached importance, so a
        // check of the app's processes finds it out of the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static String next(android.app.Activity from) {
        // Idling first runs posted work, such as a route posted from a push callback; the intent
        // is consumed, so a second call sees the next one or null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registrationIsBoundWhileSignedInAndOpeningRoutes() {
        MainActivity main = signIn();
        // Read while signed in, so the unbinding check at the end can still use it after log-out.
        String token = UserSession.instance(app).getUserToken();
        // The registration id comes back from the delivered event; the session holds it as the
        // push token once the main looper has run.
        String regId = JPushInterface.deliverRegistration(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(regId, UserSession.instance(app).getPushToken());
        await("bound to the session", () -> server.store.pushBound(token, regId));

        // Opened while the app is in front and signed in, the consult scheme goes straight to
        // ConsultActivity from the main screen.
        JPushInterface.deliverNotificationOpened(app, notification("lsbj://consult?id=1"));
        assertEquals(ConsultActivity.class.getName(), next(main));

        // the settings screen's log-out unbinds it
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("usercenter");
        await("the user centre", () -> main.findViewById(R.id.lv_menu) != null);
        ListView menu = main.findViewById(R.id.lv_menu);
        // Only rows currently laid out are children; the row showing 设置 is clicked by its
        // position, which is also passed as its id.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (withText(menu.getChildAt(i), "设置") != null) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        openNext(main, UserSettingActivity.class).findViewById(R.id.logout_button).performClick();
        // The server must drop the binding for this token and registration id after log-out.
        await("unbound at log-out", () -> !server.store.pushBound(token, regId));
    }

    @Test
    public void aConsultPushInFrontReloadsItsOpenChat() {
        MainActivity main = signIn();
        await("the menus", () -> screenText(main).contains("留言咨询"));
        tapText(main, "留言咨询");
        ConsultActivity consults = openNext(main, ConsultActivity.class);
        // The fragment or its list may not exist yet; await treats the thrown exceptions as not
        // ready.
        await("the consults", () -> !consults.getSupportFragmentManager().getFragments().isEmpty()
                && listRows(consults.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView)).contains("王秀兰"));
        ListView rows = consults.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        String[] shown = listRows(rows).split("\n");
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].contains("王秀兰")) {
                shadowOf(rows).performItemClick(i);
            }
        }
        ListView chat = openNext(consults, ConsultIMActivity.class).findViewById(R.id.listView);
        await("the messages", () -> listRows(chat).contains("四至写着东至李家墙根"));

        // Adds a new client message to consult 301 on the server; this is the consult whose chat
        // is open.
        server.store.userWritesInConsult(301, "证上写的是东至李家墙根，照片我晚上发。");
        // This is an arrival, not an opening, so no screen is started; the open chat must reload
        // to show the new message.
        JPushInterface.deliverNotificationArrived(app, notification("lsbj://consult?id=301"));
        await("reloaded", () -> listRows(chat).contains("照片我晚上发"));
    }

    @Test
    public void openedInTheBackgroundIsRoutedAfterSignIn() {
        privacyAgreedBefore();
        toBackground();
        // With the app in the background, the opening starts LaunchActivity from the application
        // context instead of routing.
        JPushInterface.deliverNotificationOpened(app, notification("lsbj://message?select=1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // Advancing the clock by one second lets the splash move on to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = openNext(splash, MainActivity.class);
        // The route is held back while no user is signed in.
        assertNull("not before sign-in", next(main));

        // Signing in with another seeded account releases the held route from the main screen,
        // with the scheme's select=1 passed as an int extra.
        signIn(main, "zhangming", "Lawyer2024");
        shadowOf(Looper.getMainLooper()).idle();
        Intent routed = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(1, routed.getIntExtra("select", 0));
    }

    @Test
    public void miPushRegisterClickAndPermissions() {
        MainActivity main = signIn();
        String token = UserSession.instance(app).getUserToken();
        String regId = com.xiaomi.mipush.sdk.PushMessageReceiver.deliverRegistration(app);
        await("bound to the session", () -> server.store.pushBound(token, regId));
        assertEquals(regId, UserSession.instance(app).getPushToken());

        com.xiaomi.mipush.sdk.PushMessageReceiver.deliverNotificationClicked(app, miNotification("lsbj://casecollect"));
        // In front, the casecollect scheme opens CaseListActivity.
        assertEquals(CaseListActivity.class.getName(), next(main));
        toBackground();
        com.xiaomi.mipush.sdk.PushMessageReceiver.deliverNotificationClicked(app, miNotification("lsbj://casecollect"));
        shadowOf(Looper.getMainLooper()).idle();
        // In the background, the click starts an activity from the application context that
        // carries the raw scheme as an extra.
        assertEquals("lsbj://casecollect", shadowOf(app).getNextStartedActivity().getStringExtra("scheme"));

        String[] wanted = {Manifest.permission.READ_PHONE_STATE};
        // The SDK's permission request starts PermissionActivity, which must ask the system for
        // exactly the permissions passed.
        com.xiaomi.mipush.sdk.PushMessageReceiver.deliverRequirePermissions(app, wanted);
        shadowOf(Looper.getMainLooper()).idle();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertArrayEquals(wanted, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void notificationsOffAreOfferedAfterSignIn() {
        // Notifications are disabled for the app before sign-in.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = signIn();
        // Takes the first showing dialog whose text starts with 推送通知; get() fails the test if
        // there is none.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && dialogText(d).startsWith("推送通知")).findFirst().get();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The positive button opens the system's notification settings page for this app's
        // package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}

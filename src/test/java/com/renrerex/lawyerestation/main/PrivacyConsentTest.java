/*
 * Drives the first-launch privacy consent. LaunchActivity's countdown opens the policy in
 * WebAndroidActivity. Agreeing must open MainActivity, store the SP_FIRSTPRIVACY flag, let push
 * registration and the map settings start, and make the next launch go straight to MainActivity.
 * Declining must finish the page, open nothing and leave the flag unset. launch() is the shared
 * first step for both paths.
 */
package com.renrerex.lawyerestation.main;

import android.content.Intent;
import android.os.Looper;

import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy policy on first launch. */
public class PrivacyConsentTest extends StandInTest {

    /** LaunchActivity's countdown runs out; returns the screen it opened. */
    private Intent launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // One second of idling is enough for the countdown to run out, after which LaunchActivity
        // must have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void agreeingOpensTheMainScreenAndIsRemembered() {
        Intent policy = launch();
        assertEquals(WebAndroidActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("隐私政策", policy.getStringExtra("title"));

        WebAndroidActivity web = Robolectric.buildActivity(WebAndroidActivity.class, policy).setup().get();
        web.findViewById(R.id.next_func_button).performClick();
        Intent main = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The flag must already be stored once MainActivity has been set up.
        assertTrue(PreferencesHelper.instance(app).getBoolean(StorageKey.SP_FIRSTPRIVACY.getKey()));
        // what waited for the consent has started: push registration and the map settings
        await("push registration and map settings", () ->
                !UserSession.instance(app).getPushToken().isEmpty() && LawyerStationApplication.mapType == 1);

        // A second launch in the same test sees the stored flag and skips the policy page.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void decliningLeavesWithoutRemembering() {
        WebAndroidActivity web = Robolectric.buildActivity(WebAndroidActivity.class, launch()).setup().get();
        web.findViewById(R.id.btn_back).performClick();

        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
        // Declining must leave the flag false, so the policy shows again on the next launch.
        assertFalse(PreferencesHelper.instance(app).getBoolean(StorageKey.SP_FIRSTPRIVACY.getKey()));
    }
}

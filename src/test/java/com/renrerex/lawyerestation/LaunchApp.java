package com.renrerex.lawyerestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.main.LaunchActivity;
import com.renrerex.lawyerestation.util.DebugUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher would, outside "mvn test":
 *   mvn -q test-compile exec:java
 * It starts the stand-in server, points the app's debug server setting at it, launches LaunchActivity,
 * follows the screens it opens (agreeing to the privacy policy on a first launch) until MainActivity
 * shows, and prints what the screen shows. Surefire does not run it (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            DebugUtils.setDebugUrl(RuntimeEnvironment.getApplication(), server.url());
            System.out.println("LaunchApp: stand-in server at " + server.url());

            Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // At most five hops, stopping as soon as MainActivity is reached.
            for (int step = 0; step < 5 && !screen.getClass().getSimpleName().equals("MainActivity"); step++) {
                print(screen);
                // Five simulated seconds let countdowns and server replies run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                View agree = screen.findViewById(R.id.next_func_button);
                // The agree button appears only on the privacy policy screen.
                if (agree != null && agree.isShown()) {
                    System.out.println("LaunchApp: agreeing to the privacy policy");
                    agree.performClick();
                }
                Intent next = shadowOf(screen).getNextStartedActivity();
                // A screen that opens nothing would otherwise loop to the hop limit; it fails here
                // instead.
                if (next == null) {
                    throw new AssertionError(screen.getClass().getSimpleName() + " opened no screen");
                }
                // Built with the started intent so its extras reach the next screen.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(screen);
        } finally {
            // The server is stopped even when a hop fails.
            server.stop();
        }
    }

    /** Prints the screen's visible texts, and those of the dialogs shown over it. */
    private static void print(Activity activity) {
        System.out.println("LaunchApp: screen " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) {
                    Dialog d = ((DialogFragment) f).getDialog();
                    if (d != null && d.isShowing()) {
                        System.out.println("LaunchApp: dialog " + f.getClass().getName());
                        printTexts(d.getWindow().getDecorView(), "  ");
                    }
                }
            }
        }
    }

    private static void printTexts(View view, String indent) {
        // INVISIBLE and GONE views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    public static void main(String[] args) {
        // Runs the test through JUnitCore so exec:java can launch it without Surefire.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println("LaunchApp: " + (r.wasSuccessful() ? "OK" : "FAILED") + " in " + r.getRunTime() + " ms");
        // Robolectric leaves non-daemon looper threads behind; exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

package com.renrerex.lawyerestation.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.auth.AuthDialog;
import com.renrerex.lawyerestation.main.auth.AuthLoginDialog;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.PreferencesHelper;
import com.renrerex.lawyerestation.widget.InputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.shared.UserSession;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app, pointed by its debug server setting at a stand-in server started
 * in-process for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        DebugUtils.setDebugUrl(app, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As after an earlier launch on which the user agreed to the privacy policy. */
    protected void privacyAgreedBefore() {
        PreferencesHelper.instance(app).putBoolean(StorageKey.SP_FIRSTPRIVACY.getKey(), true);
    }

    /** Opens the main screen and signs in there with the seeded account, as a user does. */
    protected MainActivity signIn() {
        return signedIn().get();
    }

    /** As signIn(), handing back the main screen's controller. */
    protected ActivityController<MainActivity> signedIn() {
        privacyAgreedBefore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(main.get(), "13800138000", "Lawyer2024");
        return main;
    }

    /** Signs in from the main screen's sign-in dialog with an account and its password. */
    protected void signIn(FragmentActivity main, String account, String password) {
        logIn(main, account, password);
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
    }

    /** Submits the account and password on the main screen's sign-in dialog, without waiting for the answer. */
    protected static void logIn(FragmentActivity main, String account, String password) {
        shown(main, AuthDialog.class).getDialog().findViewById(R.id.account_login_layout).performClick();
        await("the login dialog", () -> shown(main, AuthLoginDialog.class) != null);
        Dialog login = shown(main, AuthLoginDialog.class).getDialog();
        ((EditText) login.findViewById(R.id.accountField)).setText(account);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.agreementCheckButton).performClick();
        login.findViewById(R.id.submitButton).performClick();
    }

    /** The screen the activity started last, created and shown as Android would. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        return openedNext(from, expected).get();
    }

    /** As openNext, handing back the screen's controller (to turn it, as the system rebuilds it). */
    protected static <T extends Activity> ActivityController<T> openedNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be opened, was " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /**
     * Runs the main looper (where replies arrive) until the condition holds; fails after 10 s. A condition that
     * throws (a view or page not built yet) doesn't hold yet.
     */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException notYet = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, notYet);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The showing dialog fragment of that class (also one shown by another fragment), or null. */
    protected static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        return shown(activity.getSupportFragmentManager(), type);
    }

    private static <T extends DialogFragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
            T inner = shown(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The first visible view under root showing exactly that text, or null. */
    protected static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows a list's adapter gives, one a line, each as its visible texts joined by "/". */
    protected static String listRows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectRow(list.getAdapter().getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The position of the list's first row whose texts (as listRows gives them) hold that text. */
    protected static int rowOf(AdapterView<?> list, String text) {
        String[] rows = listRows(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + listRows(list));
    }

    private static void collectRow(View view, StringBuilder sb) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('/');
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectRow(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Types the text into the showing InputDialog and confirms it; answers its preset phrases, one a line. */
    protected static String answerInput(FragmentActivity activity, String text) {
        await("the input dialog", () -> shown(activity, InputDialog.class) != null);
        AlertDialog dialog = (AlertDialog) shown(activity, InputDialog.class).getDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText(text);
        StringBuilder presets = new StringBuilder();
        if (content.getChildCount() > 1) {
            collect(content.getChildAt(1), presets);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return presets.toString();
    }

    /** The input field of the template form field whose label holds that name. */
    protected static EditText fieldInput(View root, String name) {
        ArrayList<View> labels = new ArrayList<>();
        root.findViewsWithText(labels, name, View.FIND_VIEWS_WITH_TEXT);
        return ((View) labels.get(0).getParent()).findViewById(R.id.field_input);
    }

    /** The texts a user sees on the activity's screen. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts a user sees in the dialog. */
    protected static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Taps the visible text on the activity's screen: the view showing it, or the nearest tappable one holding it. */
    protected static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible text under root: the view showing it, or the nearest tappable one holding it. */
    protected static void tapText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

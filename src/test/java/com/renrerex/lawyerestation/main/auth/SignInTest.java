/*
 * Signs in through the main screen's sign-in dialog by account and password and by SMS code,
 * checking refusal toasts, session state and which dialogs are left. choose taps one sign-in way
 * on AuthDialog and keeps the AuthLoginDialog it opens in the login field. type and submit then
 * work on that field. submit ticks the agreement as well as pressing submit, so the retries in
 * each test press the submit button alone.
 */
package com.renrerex.lawyerestation.main.auth;

import android.view.View;
import android.widget.EditText;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in from the main screen's sign-in dialog. */
public class SignInTest extends StandInTest {

    private MainActivity main;
    private AuthLoginDialog login;

    @Before
    public void openMainScreen() {
        privacyAgreedBefore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the sign-in way on the main screen's sign-in dialog. */
    private void choose(int way) {
        AuthDialog auth = shown(main, AuthDialog.class);
        // The sign-in dialog is expected to be showing as soon as the signed-out main screen is
        // set up.
        assertNotNull("the sign-in dialog shows while signed out", auth);
        auth.getDialog().findViewById(way).performClick();
        await("the login dialog", () -> shown(main, AuthLoginDialog.class) != null);
        login = shown(main, AuthLoginDialog.class);
    }

    private void type(int field, String text) {
        ((EditText) login.getDialog().findViewById(field)).setText(text);
    }

    private void submit() {
        // Each click toggles the agreement box, so submit is meant to run once per dialog; a
        // second call would untick it.
        login.getDialog().findViewById(R.id.agreementCheckButton).performClick();
        login.getDialog().findViewById(R.id.submitButton).performClick();
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountAndPassword() {
        choose(R.id.account_login_layout);
        type(R.id.accountField, "zhangming");
        type(R.id.passwordField, "wrong-password");
        submit();
        awaitToast("账号或密码错误");
        assertFalse(UserSession.instance(app).isLoggedIn());

        type(R.id.passwordField, "Lawyer2024");
        // Only the submit button is pressed, because submit() would untick the agreement that is
        // already ticked.
        login.getDialog().findViewById(R.id.submitButton).performClick();
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
        // The session profile must carry the mobile number of the account that signed in by name.
        assertEquals("13800138000", UserSession.instance(app).getUserProfile().getMobile());
        // Signing in dismisses the sign-in dialog.
        assertNull(shown(main, AuthDialog.class));
        // the workstation's menus need the session token: they show once the app sends it
        await("workstation menus", () -> screenText(main).contains("收案登记"));
    }

    @Test
    public void emptyFieldIsRefusedWithoutAsking() {
        choose(R.id.account_login_layout);
        type(R.id.accountField, "zhangming");
        submit();
        // Read with no await right after the click, so the empty-password check happens locally
        // before any request.
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.instance(app).isLoggedIn());
    }

    @Test
    public void smsCode() {
        choose(R.id.mobile_login_layout);
        type(R.id.phoneField, "13800138000");
        login.getDialog().findViewById(R.id.sendCodeButton).performClick();
        awaitToast("验证码已发送");
        // The code is taken from the server store only after the sent toast confirms the request
        // was handled.
        String code = server.store.lastCodeSentTo("13800138000");

        // Picks a code sure to be wrong: 000000, or 111111 when the real code happens to be
        // 000000.
        type(R.id.codeField, code.equals("000000") ? "111111" : "000000");
        submit();
        awaitToast("验证码错误或已过期");
        assertFalse(UserSession.instance(app).isLoggedIn());

        type(R.id.codeField, code);
        login.getDialog().findViewById(R.id.submitButton).performClick();
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
        // The login dialog counts as closed whether the fragment has dropped its Dialog or the
        // Dialog is only hidden.
        assertTrue(login.getDialog() == null || !login.getDialog().isShowing());
    }
}

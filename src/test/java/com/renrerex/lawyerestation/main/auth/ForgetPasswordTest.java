/*
 * Walks the SMS password reset from both login dialogs of the sign-in chooser, with consent
 * already given. open() picks a way in, clicks that dialog's forget button and waits for
 * AuthForgetPasswordDialog; fill() always uses the same phone number. One test sends a code,
 * resets with it, and checks that the old password is refused while the new one signs in. The
 * other checks that a weak password is stopped before any request and that a code never sent is
 * refused by the server, with the dialog left open.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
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

/** Resetting a forgotten password with an SMS code, from either login dialog. */
public class ForgetPasswordTest extends StandInTest {

    /**
     * Set up afresh before each test.
     */
    private MainActivity main;

    @Before
    public void openMainScreen() {
        privacyAgreedBefore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The forget button id differs between the two login dialogs, so it is passed in. The login
     * dialog is returned so a test can sign in with it after the reset.
     */
    private Dialog open(int way, Class<? extends androidx.fragment.app.DialogFragment> type, int forgetButton) {
        shown(main, AuthDialog.class).getDialog().findViewById(way).performClick();
        await("login dialog", () -> shown(main, type) != null);
        Dialog login = shown(main, type).getDialog();
        login.findViewById(forgetButton).performClick();
        await("reset dialog", () -> shown(main, AuthForgetPasswordDialog.class) != null);
        return login;
    }

    private void fill(Dialog reset, String code, String password, String confirm) {
        ((EditText) reset.findViewById(R.id.accountField)).setText("13800138000");
        ((EditText) reset.findViewById(R.id.codeField)).setText(code);
        ((EditText) reset.findViewById(R.id.passwordField)).setText(password);
        ((EditText) reset.findViewById(R.id.confirmPasswordField)).setText(confirm);
    }

    @Test
    public void newPasswordSignsInAndOldOneNoLonger() {
        Dialog login = open(R.id.account_login_layout, AuthLoginDialog.class, R.id.forgetPasswordButton);
        Dialog reset = shown(main, AuthForgetPasswordDialog.class).getDialog();
        // Only the phone number is set here; sending a code must not depend on the other fields.
        fill(reset, "", "", "");
        reset.findViewById(R.id.sendCodeButton).performClick();
        await("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from what the server recorded as sent to this number.
        fill(reset, server.store.lastCodeSentTo("13800138000"), "Renewed2025", "Renewed2025");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        await("reset", () -> "密码已修改，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset must close the reset dialog.
        assertFalse(reset.isShowing());

        ((EditText) login.findViewById(R.id.accountField)).setText("zhangming");
        ((EditText) login.findViewById(R.id.passwordField)).setText("Lawyer2024");
        // The agreement box is checked once and stays checked for the second submit.
        login.findViewById(R.id.agreementCheckButton).performClick();
        login.findViewById(R.id.submitButton).performClick();
        await("old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.passwordField)).setText("Renewed2025");
        login.findViewById(R.id.submitButton).performClick();
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
    }

    @Test
    public void weakPasswordIsRefusedFromOldSystemLogin() {
        open(R.id.oldsystem_login_layout, AuthOldSystemLoginDialog.class, R.id.forget_password_button);
        Dialog reset = shown(main, AuthForgetPasswordDialog.class).getDialog();
        // Lowercase letters alone fail the rule of 8 to 20 characters with upper case, lower case
        // and digits. The toast is checked without await, so the rule must be enforced locally
        // before any request.
        fill(reset, "123456", "renewed2025", "renewed2025");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        assertEquals("密码长度为8-20位，且包含大小写字母和数字", ShadowToast.getTextOfLatestToast());
        // a code never sent is refused by the server
        fill(reset, "123456", "Renewed2025", "Renewed2025");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        await("refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses the code, the reset dialog stays open for another try.
        assertNotNull(shown(main, AuthForgetPasswordDialog.class));
    }
}

/*
 * Covers account registration in the registration dialog and the register entry of the sign-in
 * dialog. The @Before shows a new AuthRegistDialog on the main screen's fragment manager and keeps
 * its Dialog. fill writes all five fields at once, so each call replaces every field, empty
 * strings included. The success test requests a code, refills the form with the recorded code,
 * registers and signs in with the new account. The rule test checks the refusal toasts for bad
 * passwords without requesting a code.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.widget.EditText;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering an account in AuthRegistDialog (the sign-in dialog's register entry only shows a contact notice). */
public class RegisterTest extends StandInTest {

    private MainActivity main;
    private Dialog regist;

    @Before
    public void openRegistration() {
        privacyAgreedBefore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tag is empty; every later lookup goes through shown() with the class.
        new AuthRegistDialog().show(main.getSupportFragmentManager(), "");
        await("registration", () -> shown(main, AuthRegistDialog.class) != null);
        regist = shown(main, AuthRegistDialog.class).getDialog();
    }

    private void fill(String phone, String name, String code, String password, String confirm) {
        ((EditText) regist.findViewById(R.id.phone_edittext)).setText(phone);
        ((EditText) regist.findViewById(R.id.name_edit)).setText(name);
        ((EditText) regist.findViewById(R.id.verify_code_edit)).setText(code);
        ((EditText) regist.findViewById(R.id.password_edit)).setText(password);
        ((EditText) regist.findViewById(R.id.confirm_edit)).setText(confirm);
    }

    @Test
    public void registeredAccountSignsIn() {
        // Only phone and name matter for the code request; code and passwords stay empty until a
        // code exists.
        fill("13300133000", "孙悦", "", "", "");
        regist.findViewById(R.id.get_code_button).performClick();
        await("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Phone and name are typed again because fill overwrites all five fields.
        fill("13300133000", "孙悦", server.store.lastCodeSentTo("13300133000"), "sunyue2025", "sunyue2025");
        regist.findViewById(R.id.agreement_checkbox).performClick();
        regist.findViewById(R.id.regist_button).performClick();
        await("registered", () -> "注册成功,请登录".equals(ShadowToast.getTextOfLatestToast()));
        // A successful registration closes the dialog.
        assertFalse(regist.isShowing());

        // signing in with the new account; it has no law office yet
        signIn(main, "13300133000", "sunyue2025");
        assertEquals("孙悦", UserSession.instance(app).getUserProfile().getUserName());
        // A new account has no law office yet, so the office list dialog follows sign-in.
        await("office list", () -> shown(main, LawOfficeListDialog.class) != null);
    }

    @Test
    public void passwordRuleAndConfirmationAreChecked() {
        // The agreement is ticked first, so it is not the reason any of the submissions below are
        // refused.
        regist.findViewById(R.id.agreement_checkbox).performClick();
        // No code was requested, so the code field holds any digits; each toast below is read
        // right after the click, showing the checks run before a request.
        fill("13300133000", "孙悦", "123456", "sun#yue", "sun#yue");
        regist.findViewById(R.id.regist_button).performClick();
        // This password contains a '#', which the special-character check refuses.
        assertEquals("密码内不能包含特殊字符", ShadowToast.getTextOfLatestToast());
        fill("13300133000", "孙悦", "123456", "sun12", "sun12");
        regist.findViewById(R.id.regist_button).performClick();
        // This password is 5 characters long, under the 6 to 16 range.
        assertEquals("密码需要6-16位数字和字母组合", ShadowToast.getTextOfLatestToast());
        fill("13300133000", "孙悦", "123456", "sunyue2025", "sunyue2026");
        regist.findViewById(R.id.regist_button).performClick();
        // Both passwords pass the rules but differ in their last digit, so the confirmation check
        // refuses them.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the registration dialog open.
        assertTrue(regist.isShowing());
    }

    @Test
    public void signInDialogsRegisterEntryShowsTheContactNotice() {
        shown(main, AuthDialog.class).getDialog().findViewById(R.id.lsbj_register_layout).performClick();
        // The register entry on the sign-in dialog only shows a notice with a customer-service
        // number.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("请联系官方客服：4000000000"));
    }
}

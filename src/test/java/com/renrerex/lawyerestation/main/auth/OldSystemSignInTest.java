/*
 * Drives the old-system login from the main screen through office choice, sign-in and phone
 * binding, checking toasts and session state. The @Before method opens the old-system dialog from
 * the sign-in dialog, fills account and password, ticks the agreement and keeps that Dialog in the
 * login field. Each test then picks an office with pickOffice, which opens the picker, searches by
 * name and taps the single result, before pressing login. The success path goes on into the
 * bind-phone dialog and types the code that the server store recorded for the phone.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.auth.bindPhone.BindPhoneFromOldSystemLoginDialog;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.LawOfficePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An old-system (tenant) account signs in, then binds a phone. */
public class OldSystemSignInTest extends StandInTest {

    private MainActivity main;
    private Dialog login;

    @Before
    public void fillOldSystemLogin() {
        privacyAgreedBefore();
        // setup() takes the activity through create, start and resume, and the next line expects
        // the sign-in dialog to be showing at that point.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(main, AuthDialog.class).getDialog().findViewById(R.id.oldsystem_login_layout).performClick();
        await("old-system login", () -> shown(main, AuthOldSystemLoginDialog.class) != null);
        login = shown(main, AuthOldSystemLoginDialog.class).getDialog();
        type(login, R.id.phone_edittext, "lijing");
        type(login, R.id.password_edit, "Zhengyuan88");
        // performClick toggles the checkbox, so this single click is expected to leave it ticked
        // for every test.
        login.findViewById(R.id.agreement_checkbox).performClick();
    }

    /** Picks the office in the picker, found by its name. */
    private void pickOffice(String name) {
        login.findViewById(R.id.office_button).performClick();
        await("office picker", () -> shown(main, LawOfficePickerDialog.class) != null);
        Dialog picker = shown(main, LawOfficePickerDialog.class).getDialog();
        type(picker, R.id.law_office_picker_search_edit, name);
        picker.findViewById(R.id.law_office_picker_search_button).performClick();
        ListView list = picker.findViewById(R.id.law_office_picker_list);
        // Waits for exactly one row with a non-null item. A search that matches several offices,
        // or an adapter that is not yet filled, keeps waiting, so row 0 is the searched office
        // when it is clicked.
        await("offices found", () -> list.getCount() == 1 && list.getAdapter().getItem(0) != null);
        shadowOf(list).performItemClick(0);
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tenantAccountSignsInAndBindsPhone() {
        pickOffice("正源律师事务所");
        login.findViewById(R.id.login_button).performClick();
        await("asked to bind a phone", () -> shown(main, BindPhoneFromOldSystemLoginDialog.class) != null);
        // Sign-in completes before binding: the session is already logged in and the sign-in
        // dialog is gone while the bind dialog is still open.
        assertTrue(UserSession.instance(app).isLoggedIn());
        assertNull(shown(main, AuthDialog.class));

        Dialog bind = shown(main, BindPhoneFromOldSystemLoginDialog.class).getDialog();
        type(bind, R.id.phone_edit_text, "13600136000");
        bind.findViewById(R.id.code_button).performClick();
        awaitToast("验证码已发送");
        // The code is read only after the sent toast, because the store records it once the send
        // request has been handled.
        type(bind, R.id.password_edit_text, server.store.lastCodeSentTo("13600136000"));
        bind.findViewById(R.id.submit_button).performClick();
        awaitToast("绑定成功");
        assertFalse(bind.isShowing());
        // The loading overlay must be dismissed after the bind finishes, not just the bind dialog.
        assertNull("the loading overlay is gone", shown(main, LXProgressHUD.HudFragment.class));
    }

    @Test
    public void refusedWithoutOfficeOrWithWrongPassword() {
        login.findViewById(R.id.login_button).performClick();
        // Read straight after the click with no await, so the missing-office check runs before any
        // request.
        assertEquals("请先选择您所在的律所", ShadowToast.getTextOfLatestToast());
        // the account belongs to another office than the one picked
        pickOffice("明理律师事务所");
        login.findViewById(R.id.login_button).performClick();
        awaitToast("账号或密码错误");
        pickOffice("正源律师事务所");
        // The password now differs from the right one only in the case of its first letter, so
        // this attempt checks that the comparison is case-sensitive.
        type(login, R.id.password_edit, "zhengyuan88");
        // The previous identical toast is still the latest one; without the reset, awaitToast
        // would pass at once and this attempt would go unchecked.
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        awaitToast("账号或密码错误");
        assertFalse(UserSession.instance(app).isLoggedIn());
    }
}

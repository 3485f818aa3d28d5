/*
 * Exercises the user-centre tab of a signed-in main screen and the screens it opens: profile
 * edits, password change, office membership, licence, customer service, fee calculator, settings,
 * logout and account cancellation. The @Before keeps the activity controller, so tests can pause,
 * resume or deliver intents later. It switches the TabHost to the user-centre tab and holds the
 * menu list. Rows are tapped by visible title through tapRow, and profile screens are reached
 * through openProfile. awaitToast clears the toast list after each match, so a later identical
 * toast must be a new one.
 */
package com.renrerex.lawyerestation.main.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.TestUnit;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.auth.AuthDialog;
import com.renrerex.lawyerestation.main.auth.AuthLoginDialog;
import com.renrerex.lawyerestation.main.auth.AuthResetPasswordDialog;
import com.renrerex.lawyerestation.main.usercenter.calc.CalcActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.UserProfileActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.LawOfficeInfoActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.LawyerLicenseInfoActivity;
import com.renrerex.lawyerestation.main.usercenter.profile.child.ProfileInfoActivity;
import com.renrerex.lawyerestation.main.usercenter.setting.UserSettingActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.util.FileDownloader;
import com.renrerex.lawyerestation.widget.InputDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre tab and the screens it opens. */
public class UserCenterTest extends StandInTest {

    /**
     * The controller is kept so changePassword and logOut can pause, resume or pass a new intent
     * to the same activity.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private ListView menu;

    @Before
    public void openUserCentre() {
        mainScreen = signedIn();
        main = mainScreen.get();
        // what tapping the "我的" tab does (Robolectric's TabHost keeps the tab views out of the TabWidget)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("usercenter");
        // The menu list exists only once the user-centre tab has built its view.
        await("the user centre", () -> main.findViewById(R.id.lv_menu) != null);
        menu = main.findViewById(R.id.lv_menu);
    }

    /** Taps the list's row showing that title. */
    private static void tapRow(ListView list, String title) {
        // Only rows currently laid out as children are searched, so a title outside the visible
        // rows fails as "no row".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), title) != null) {
                // The child index serves as both position and id, which matches the adapter
                // position only while the list is scrolled to the top.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Throwing AssertionError makes a missing row fail the test rather than error in a later
        // step.
        throw new AssertionError("no row " + title);
    }

    /** The header (the user's name) → the profile menu → its item. */
    private <T extends Activity> T openProfile(String item, Class<T> screen) {
        // Row 0 of the menu is the header, and its ll_header view opens the profile menu.
        menu.getChildAt(0).findViewById(R.id.ll_header).performClick();
        UserProfileActivity profile = openNext(main, UserProfileActivity.class);
        tapRow(profile.findViewById(R.id.lv_profile_menu), item);
        return openNext(profile, screen);
    }

    private UserSettingActivity openSettings() {
        tapRow(menu, "设置");
        return openNext(main, UserSettingActivity.class);
    }

    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing after the match makes the next awaitToast for the same text wait for a fresh
        // toast.
        ShadowToast.reset();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the profile row and confirms the text typed in its input dialog. */
    private static void edit(ProfileInfoActivity info, int row, String text) {
        ((LinearListView) info.findViewById(R.id.listview_profile)).getChildAt(row).performClick();
        await("the input dialog", () -> shown(info, InputDialog.class) != null);
        Dialog input = shown(info, InputDialog.class).getDialog();
        // The input dialog's text field is found among its focusable views, since no id is used to
        // look it up here.
        findEdit(input.getWindow().getDecorView()).setText(text);
        ((AlertDialog) input).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEdit(View view) {
        ArrayList<View> edits = new ArrayList<>();
        view.addFocusables(edits, View.FOCUS_FORWARD);
        // Takes the first EditText in forward focus order; get() throws NoSuchElementException
        // when the view has none.
        return (EditText) edits.stream().filter(v -> v instanceof EditText).findFirst().get();
    }

    @Test
    public void profile() {
        // The header's label shows the signed-in user's name.
        assertEquals("张明", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        ProfileInfoActivity info = openProfile("个人资料", ProfileInfoActivity.class);
        await("the profile", () -> screenText(info).contains("专职律师"));
        // Row 0 of the profile is the name.
        edit(info, 0, "张明远");
        awaitToast("修改成功");
        ((LinearListView) info.findViewById(R.id.listview_profile)).getChildAt(1).performClick();
        // Row 1, the lawyer category, opens a choice list; position 2 is picked, which the final
        // check shows as a public-sector lawyer.
        latestDialog().getListView().performItemClick(null, 2, 2);
        awaitToast("修改成功");
        ((LinearListView) info.findViewById(R.id.listview_profile)).getChildAt(2).performClick();
        // Row 2, the gender, is set to choice 1.
        latestDialog().getListView().performItemClick(null, 1, 1);
        awaitToast("修改成功");

        // A fresh profile screen is opened, so the check reads what that screen loads rather than
        // the edited one.
        ProfileInfoActivity again = openProfile("个人资料", ProfileInfoActivity.class);
        await("the saved profile", () -> screenText(again).contains("张明远\n律师类别\n公职律师\n性别\n女"));
    }

    @Test
    public void refusedEditShowsWhyAndIsNotKept() {
        ProfileInfoActivity info = openProfile("个人资料", ProfileInfoActivity.class);
        await("the profile", () -> screenText(info).contains("专职律师"));
        // Row 4 is the email; a value with no '@' is refused.
        edit(info, 4, "zhangming-at-firm");
        awaitToast("邮箱格式不正确");

        ProfileInfoActivity again = openProfile("个人资料", ProfileInfoActivity.class);
        // After the refusal the profile still shows the old email.
        await("the saved profile", () -> screenText(again).contains("Email\nzhangming@firm.example"));
    }

    private AuthResetPasswordDialog changePassword(String old, String password, String confirm) {
        ProfileInfoActivity info = openProfile("个人资料", ProfileInfoActivity.class);
        // The password dialog opens from the title bar's right-hand text on the profile screen.
        info.findViewById(R.id.title_bar_right_text).performClick();
        await("the password dialog", () -> shown(info, AuthResetPasswordDialog.class) != null);
        AuthResetPasswordDialog dialog = shown(info, AuthResetPasswordDialog.class);
        Dialog d = dialog.getDialog();
        ((EditText) d.findViewById(R.id.account_edit)).setText(old);
        ((EditText) d.findViewById(R.id.password_edit)).setText(password);
        ((EditText) d.findViewById(R.id.confirm_edit)).setText(confirm);
        d.findViewById(R.id.change_button).performClick();
        // The fragment is returned so callers can check whether its dialog closed or stayed open.
        return dialog;
    }

    @Test
    public void changePassword() {
        AuthResetPasswordDialog dialog = changePassword("Lawyer2024", "NewPass2025", "NewPass2025");
        awaitToast("密码修改成功");
        // After a successful change the fragment no longer holds a Dialog, meaning it was
        // dismissed.
        assertNull(dialog.getDialog());
        // Changing the password does not end the session.
        assertTrue(UserSession.instance(app).isLoggedIn());

        openSettings().findViewById(R.id.logout_button).performClick();
        // Pausing and resuming after logout is what brings up the sign-in dialog that logIn uses.
        mainScreen.pause().resume();
        logIn(main, "zhangming", "Lawyer2024");
        // The old password is refused after the change.
        awaitToast("账号或密码错误");
        Dialog login = shown(main, AuthLoginDialog.class).getDialog();
        ((EditText) login.findViewById(R.id.passwordField)).setText("NewPass2025");
        login.findViewById(R.id.submitButton).performClick();
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
    }

    @Test
    public void passwordRules() {
        // The new password and its confirmation differ in their last digit.
        changePassword("Lawyer2024", "NewPass2025", "NewPass2026");
        awaitToast("两次输入的密码不一致");
        changePassword("Lawyer2024", "newpass2025", "newpass2025");
        // An all-lowercase password breaks the 8 to 20 character rule that also requires upper
        // case, lower case and digits.
        awaitToast("密码长度为8-20位，且包含大小写字母和数字");
        AuthResetPasswordDialog dialog = changePassword("Lawyer2023", "NewPass2025", "NewPass2025");
        // A wrong old password is refused on the server side.
        awaitToast("原密码错误");
        // The dialog stays open after the refusal.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void lawOfficeMembership() {
        LawOfficeInfoActivity offices = openProfile("执业律所", LawOfficeInfoActivity.class);
        // The current office shows only its status, while the former one also shows its leave
        // date.
        await("the offices", () -> screenText(offices).contains("明理律师事务所\n在职\n\n正衡律师事务所\n已离职\n2019-06-30"));
        ListView list = offices.findViewById(R.id.lv_lawoffice);
        // Status colours differ by state: the first row uses c4bd916 and the second cde5226.
        assertEquals(ContextCompat.getColor(app, R.color.c4bd916),
                ((TextView) list.getChildAt(0).findViewById(R.id.office_status)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.cde5226),
                ((TextView) list.getChildAt(1).findViewById(R.id.office_status)).getCurrentTextColor());
    }

    @Test
    public void licence() {
        LawyerLicenseInfoActivity licence = openProfile("执业证信息", LawyerLicenseInfoActivity.class);
        await("the licence", () -> screenText(licence).contains("执业证号\n11101201910234567"));
    }

    @Test
    public void customerService() {
        tapRow(menu, "联系客服");
        // This dialog is the androidx.appcompat AlertDialog, so latestDialog(), which casts to
        // android.app.AlertDialog, cannot be used here.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click handling finish before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the service number as a tel: URI.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** The calculator chosen from the user centre's list; the result dialog's text, or null. */
    private String calculate(int choice, String amount) {
        tapRow(menu, "费用计算器");
        latestDialog().getListView().performItemClick(null, choice, choice);
        CalcActivity calc = openNext(main, CalcActivity.class);
        await("the form", () -> withText(calc.getWindow().getDecorView(), "计算") != null);
        findEdit(calc.getWindow().getDecorView()).setText(amount);
        // Reset so that shownToastCount counts only toasts from this calculation.
        ShadowToast.reset();
        withText(calc.getWindow().getDecorView(), "计算").performClick();
        // Either the result dialog or a toast ends the wait.
        await("the result", () -> dialogText(ShadowDialog.getLatestDialog()).startsWith("计算结果") || ShadowToast.shownToastCount() > 0);
        return ShadowToast.shownToastCount() > 0 ? null : dialogText(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feeCalculator() {
        assertNull("not calculated", calculate(1, ""));
        // An empty amount gives the "fill in the amount" toast.
        assertEquals("请先填写标的金额", ShadowToast.getTextOfLatestToast());
        String result = calculate(1, "100000");
        // For an amount of 100000 the result shows a case acceptance fee of 2,300.00, formatted
        // with thousands separators and two decimals.
        assertTrue(result, result.startsWith("计算结果\n标的金额：100,000.00元\n案件受理费：2,300.00元"));
    }

    @Test
    public void settings() throws Exception {
        File downloads = FileDownloader.init(app).getCacheDir();
        downloads.mkdirs();
        // A 2048-byte file in the download cache is shown as 2KB, from 2048 / 1024.
        Files.write(new File(downloads, "判决书.pdf").toPath(), new byte[2048]);
        UserSettingActivity settings = openSettings();
        ListView rows = settings.findViewById(R.id.menu_list);
        assertTrue(screenText(settings).contains("清除缓存\n2KB"));

        tapRow(rows, "清除缓存");
        // list() returns null when the directory no longer exists, so deleting it also counts as
        // cleared.
        await("the cache cleared", () -> downloads.list() == null || downloads.list().length == 0);
        await("shown cleared", () -> screenText(settings).contains("清除缓存\n没有缓存"));
        tapRow(rows, "关于我们");
        // The about page's URL carries the app version as a query parameter.
        assertTrue(openNext(settings, WebActivity.class).getIntent().getStringExtra("url").startsWith("https://app.example/mobile/aboutUs?version="));
        tapRow(rows, "隐私政策");
        assertEquals("https://files.example/resource/yszc.html", openNext(settings, WebActivity.class).getIntent().getStringExtra("url"));
        tapRow(rows, "用户协议");
        assertEquals("https://files.example/resource/yhxy.html", openNext(settings, WebActivity.class).getIntent().getStringExtra("url"));
        tapRow(rows, "测试单元");
        // The last settings row opens the TestUnit screen.
        openNext(settings, TestUnit.class);
    }

    @Test
    public void logOut() {
        UserSettingActivity settings = openSettings();
        settings.findViewById(R.id.logout_button).performClick();
        assertFalse(UserSession.instance(app).isLoggedIn());
        // Logout clears the stored profile as well as the logged-in flag.
        assertNull(UserSession.instance(app).getUserProfile());
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent brings back the existing main screen with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The intent is passed to the same activity through the controller, which then shows the
        // sign-in dialog again.
        mainScreen.pause().newIntent(back).resume();
        await("the sign-in dialog", () -> shown(main, AuthDialog.class) != null);
    }

    @Test
    public void accountCancellation() {
        UserSettingActivity settings = openSettings();
        tapRow(settings.findViewById(R.id.menu_list), "账号注销");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming shows the loading overlay once the looper has run the click.
        assertNotNull("the wait", shown(settings, LXProgressHUD.HudFragment.class));
        // idleFor moves the clock on by two seconds and runs the tasks due in that time, after
        // which the submission toast has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("您的申请已提交，我们将在三个工作日内处理", ShadowToast.getTextOfLatestToast());
        // Requesting cancellation keeps the user signed in.
        assertTrue(UserSession.instance(app).isLoggedIn());
    }
}

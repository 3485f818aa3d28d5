/*
 * Signs a lawyer in with a push token already on the session, switches the workstation to the
 * second branch office through a list dialog and a confirm dialog, then returns to the head
 * office. Each switch is checked three ways: the session's branch index, a new user token, and the
 * server's store showing the device's push registration bound to the new token and no longer to
 * the old one.
 */
package com.renrerex.lawyerestation.main.workstation;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Switching the workstation to a branch office of the user's law office, and back. */
public class BranchOfficeTest extends StandInTest {

    @Test
    public void switchesToBranchOfficeAndBack() {
        privacyAgreedBefore();
        UserSession session = UserSession.instance(app);
        // Set before sign-in so the session already has a device token for the server to bind to
        // the head-office login.
        session.setPushToken("device-reg-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "zhangming", "Lawyer2024");
        await("workstation menus", () -> screenText(main).contains("切换分所"));
        // Captured before switching, because the switch must issue a different token and the push
        // binding is tracked per token.
        String headToken = session.getUserToken();
        await("push bound", () -> server.store.pushBound(headToken, "device-reg-1"));

        tapText(main, "切换分所");
        await("branch list", () -> dialogText(ShadowDialog.getLatestDialog()).contains("分所列表"));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分所列表\n明理律师事务所（朝阳分所）\n明理律师事务所（广州分所）\n", dialogText(list));
        // Item 1 is the second branch in the list, so the confirm dialog names 广州分所 and the
        // session afterwards reports branch 1.
        shadowOf(list).clickOnItem(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("切换分所\n是否切换到明理律师事务所（广州分所）\n取消\n切换\n", dialogText(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("switched", () -> session.getBranchOffice() == 1);
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        String branchToken = session.getUserToken();
        assertNotEquals(headToken, branchToken);
        await("push moved to the branch session", () -> server.store.pushBound(branchToken, "device-reg-1")
                && !server.store.pushBound(headToken, "device-reg-1"));

        tapText(main, "返回主所");
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("返回主所\n是否切换回主所\n取消\n立即切换\n", dialogText(back));
        back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("back at the head office", () -> session.getBranchOffice() == 0);
        assertFalse(screenText(main).contains("返回主所"));
        // Compared with the session's current token rather than headToken, so the check is that
        // the return rebinds the device and drops the branch token's binding.
        await("push moved back", () -> server.store.pushBound(session.getUserToken(), "device-reg-1")
                && !server.store.pushBound(branchToken, "device-reg-1"));
    }
}

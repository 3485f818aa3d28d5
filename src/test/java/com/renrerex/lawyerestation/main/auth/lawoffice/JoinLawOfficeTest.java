/*
 * Robolectric tests of picking, being refused, and adding a law office, built on StandInTest's
 * helpers (shown, await, dialogText, tapText, signIn). Before each test, MainActivity is set up
 * and a user is signed in, and the test waits for the office list dialog to appear. join taps a
 * row, checks the confirmation dialog's text, confirms, and waits for the success toast. Results
 * are checked through the toasts, the dialogs still showing, and the office status stored in
 * UserSession.
 */
package com.renrerex.lawyerestation.main.auth.lawoffice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.LawOfficeType;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.DistrictSelectorDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking and joining a law office (after a sign-in with none), the workstation's join gate; adding one. */
public class JoinLawOfficeTest extends StandInTest {

    /**
     * Kept so that a test can recreate the activity.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void signInUnjoined() {
        privacyAgreedBefore();
        // setup carries the activity through create, start and resume, so dialogs can be shown on
        // it.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        signIn(main, "zhaolei", "Zhaolei2024");
        // Every test starts with the office list dialog showing.
        await("office list", () -> shown(main, LawOfficeListDialog.class) != null);
    }

    /** Taps the office in the list dialog and confirms joining it. */
    private void join(ListView list, int position) {
        // performItemClick runs the list's item listener as a real tap would.
        shadowOf(list).performItemClick(position);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("加入律所\n您好，请确认是否加入该律师事务所？\n取消\n加入\n", dialogText(confirm));
        // The join is sent only after the positive button is pressed. The toast wait covers the
        // server reply.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("joined", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void picksAnOfficeByDistrictAndJoins() {
        // turned with the district picker open, the picker closes and opens again
        shown(main, LawOfficeListDialog.class).getDialog().findViewById(R.id.title_bar_right_text).performClick();
        await("district picker", () -> shown(main, DistrictSelectorDialog.class) != null);
        // main must be read again from the controller, because recreate creates a new activity
        // instance.
        screen.recreate();
        main = screen.get();
        await("the office list again", () -> shown(main, LawOfficeListDialog.class) != null && shown(main, DistrictSelectorDialog.class) == null);

        Dialog dialog = shown(main, LawOfficeListDialog.class).getDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // 24 offices, 20 a page: the first page and the load-more row, then the rest once it shows
        await("first page", () -> list.getCount() == 21);
        // Scrolling to row 20 brings the load-more row on screen, which asks for the second page.
        list.setSelection(20);
        await("second page", () -> list.getCount() == 24);

        dialog.findViewById(R.id.title_bar_right_text).performClick();
        await("district picker", () -> shown(main, DistrictSelectorDialog.class) != null);
        shown(main, DistrictSelectorDialog.class).getDialog().findViewById(R.id.confirm).performClick();
        // Confirming the picker with its preselected district narrows the list to three offices.
        await("offices of 北京 北京市 东城区", () -> list.getCount() == 3);
        assertTrue(dialogText(dialog).contains("明理律师事务所\n正源律师事务所\n德衡律师事务所\n"));

        join(list, 2);
        assertFalse(dialog.isShowing());
        // A join leaves the session status at REVIEWING, not joined.
        assertEquals(LawOfficeType.REVIEWING.getType(), UserSession.instance(app).getOfficeStatus());
        // the next start of the workstation asks the server for the status
        UserSession.instance(app).setOfficeStatus(LawOfficeType.UNJOINED.getType());
        // A new MainActivity reads the status again. The wait passes only once the server's value
        // replaces the local UNJOINED.
        Robolectric.buildActivity(MainActivity.class).setup();
        await("status from the server", () -> UserSession.instance(app).getOfficeStatus() == LawOfficeType.REVIEWING.getType());
    }

    @Test
    public void joinGateRefusesMenusUntilJoined() {
        // The list is dismissed first so that the workstation menus can be reached.
        shown(main, LawOfficeListDialog.class).dismiss();
        await("workstation menus", () -> screenText(main).contains("案件管理"));

        tapText(main, "案件管理");
        assertEquals("您需要先绑定所在的律所", ShadowToast.getTextOfLatestToast());
        await("office list again", () -> shown(main, LawOfficeListDialog.class) != null);
        ListView list = shown(main, LawOfficeListDialog.class).getDialog().findViewById(R.id.listView);
        // Waits until the list holds more than one row before tapping the first.
        await("offices", () -> list.getCount() > 1);
        join(list, 0);

        tapText(main, "案件管理");
        // While the join is under review, the gate refuses with a different message, starts no
        // activity, and does not open the office list again.
        assertEquals("您目前加入律所还在审核中，还不能使用此功能，请联系律所管理员或系统客服人员!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shown(main, LawOfficeListDialog.class));
    }

    /** The office is not listed, so the user adds it. */
    @Test
    public void addsAnUnlistedOffice() {
        Dialog listDialog = shown(main, LawOfficeListDialog.class).getDialog();
        // This button opens the dialog for an office that is not in the list.
        listDialog.findViewById(R.id.other_area_button).performClick();
        await("add dialog", () -> shown(main, LawOfficeAddDialog.class) != null);
        Dialog add = shown(main, LawOfficeAddDialog.class).getDialog();
        EditText name = add.findViewById(R.id.policeNameInput);

        add.findViewById(R.id.districtButton).performClick();
        await("district picker", () -> shown(main, DistrictSelectorDialog.class) != null);
        shown(main, DistrictSelectorDialog.class).getDialog().findViewById(R.id.confirm).performClick();
        assertEquals("北京市东城区", ((TextView) add.findViewById(R.id.districtButton)).getText().toString());
        // A name of only spaces counts as missing and is refused before any request is sent.
        name.setText("  ");
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("请输入律所名称", ShadowToast.getTextOfLatestToast());
        name.setText("正源律师事务所");
        add.findViewById(R.id.submitButton).performClick();
        // A name that is already listed is refused by the server.
        await("listed office refused", () -> "该律所已存在，请在列表中选择加入".equals(ShadowToast.getTextOfLatestToast()));

        name.setText("东城新锐律师事务所");
        add.findViewById(R.id.submitButton).performClick();
        await("added", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Adding an office also joins it: both dialogs close and the status becomes REVIEWING.
        assertFalse(add.isShowing());
        assertFalse(listDialog.isShowing());
        assertEquals(LawOfficeType.REVIEWING.getType(), UserSession.instance(app).getOfficeStatus());
    }
}

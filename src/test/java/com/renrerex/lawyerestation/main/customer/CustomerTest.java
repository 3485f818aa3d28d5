/*
 * Robolectric tests of the customer tab in MainActivity and of LawOfficeCustomerActivity, built on
 * StandInTest's sign-in, waiting and text helpers. customerTab signs in, switches the tab host to
 * the customer tab, and returns the child fragment manager that holds its pages. page polls those
 * fragments for the one whose ICustomerFragmentCell title matches and whose list has finished its
 * first load. row builds a detached row view for a named entry, so its buttons can be clicked and
 * their icons read. tap clicks a button and returns the activity that the click started. The tests
 * cover paging, search, call and SMS intents and icons, the info and edit dialogs, rebuilt
 * screens, and an adviser renewal across several activities.
 */
package com.renrerex.lawyerestation.main.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.customer.fragment.parent.ICustomerFragmentCell;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInFeeActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkinlist.CaseCheckInListActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog.ChargeDistributionDialogFragment;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer tab's lists, search, call and SMS, info dialog, editing, and the law office's customers. */
public class CustomerTest extends StandInTest {

    /**
     * Stored by customerTab, so that tap can read which activity was started from it.
     */
    private MainActivity main;

    private FragmentManager customerTab() {
        main = signIn();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("customer");
        await("the customer tabs", () -> screenText(main).contains("委托人\n顾问单位\n当事人\n好友"));
        // The pages are children of the customer fragment, not of the activity's own fragment
        // manager.
        return main.getSupportFragmentManager().findFragmentByTag("customer").getChildFragmentManager();
    }

    /** The list (of that id) of the page with that title, once it shows its first page. */
    private static ListView page(FragmentManager pages, String title, int listId) {
        // A one-element array, so the polling lambda can store what it finds.
        ListView[] found = new ListView[1];
        await(title, () -> {
            for (Fragment f : pages.getFragments()) {
                // Only a fragment that already has a view and carries the wanted title counts.
                // When several match, the last one is used.
                if (f instanceof ICustomerFragmentCell && title.equals(((ICustomerFragmentCell) f).getTitle()) && f.getView() != null) {
                    found[0] = f.getView().findViewById(listId);
                }
            }
            // A first row starting with 正在加载 is the loading placeholder, so the wait lasts until
            // real rows replace it.
            return found[0] != null && found[0].getAdapter().getCount() > 0 && !listRows(found[0]).startsWith("正在加载");
        });
        return found[0];
    }

    private static View row(ListView list, String name) {
        // getView builds a fresh row for that position, so it can be clicked or inspected without
        // being on screen.
        return list.getAdapter().getView(rowOf(list, name + "/"), null, list);
    }

    private Intent tap(View row, int buttonId) {
        row.findViewById(buttonId).performClick();
        // getNextStartedActivity returns null when the click started nothing, which the no-number
        // case asserts.
        return shadowOf(main).getNextStartedActivity();
    }

    private static int icon(View row, int buttonId) {
        // getCreatedFromResId gives the resource the button's drawable came from, so icons are
        // compared by resource id.
        return shadowOf(((ImageButton) row.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trustListPagesSearchesCallsAndShowsInfo() {
        FragmentManager pages = customerTab();
        ListView trusts = page(pages, "委托人", R.id.umListView);
        assertTrue(screenText(main).contains("律所客户") && screenText(main).contains("委托人\n顾问单位\n当事人\n好友"));
        // 21 rows: the first 20 customers plus the load-more row.
        assertEquals(21, trusts.getAdapter().getCount());

        // searching hides the list's load-more row, and the list is told (else it throws at its next layout)
        View root = (View) trusts.getParent().getParent().getParent();
        ((EditText) root.findViewById(R.id.etSearch)).setText("科技");
        root.findViewById(R.id.search_button).performClick();
        ListView found = root.findViewById(R.id.search_listview);
        await("the search", () -> found.getVisibility() == View.VISIBLE);
        assertEquals("华信科技有限公司/\n", listRows(found));
        assertEquals(20, trusts.getCount());
        ((EditText) root.findViewById(R.id.etSearch)).setText("");
        // Clearing the text brings the load-more row back without running a new search.
        assertEquals(21, trusts.getCount());

        // Scrolling to the load-more row fetches the second page, whose last rows are checked.
        trusts.setSelection(20);
        await("the second page", () -> listRows(trusts).endsWith("朱丹/\n秦朗/\n"));

        // The same company's number goes to the dialer with a tel: URI and to SMS with an smsto:
        // URI.
        Intent dial = tap(row(trusts, "北京盛达建筑工程有限公司"), R.id.audio_button);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600003000", dial.getDataString());
        Intent sms = tap(row(trusts, "北京盛达建筑工程有限公司"), R.id.sms_button);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13600003000", sms.getDataString());

        // Tapping a row opens an AlertDialog titled with the name, whose items list type, phone,
        // contact and contact number.
        shadowOf(trusts).performItemClick(rowOf(trusts, "华信科技有限公司/"));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("华信科技有限公司", shadowOf(info).getTitle().toString());
        assertEquals("[类型:法人, 客户电话:010-65000003, 联系人:刘经理, 联系方式:13600000003]", Arrays.toString(shadowOf(info).getItems()));
    }

    @Test
    public void callAndSmsFollowTheNumberOnEachList() {
        FragmentManager pages = customerTab();
        ListView trusts = page(pages, "委托人", R.id.umListView);
        // a landline number: the call icon is off (the dialer still gets it), SMS is on; no number: both off
        assertEquals(R.drawable.ic_phone_no, icon(row(trusts, "华信科技有限公司"), R.id.audio_button));
        assertEquals(R.drawable.ic_sms, icon(row(trusts, "华信科技有限公司"), R.id.sms_button));
        assertEquals(R.drawable.ic_phone_phone, icon(row(trusts, "赵丽华"), R.id.audio_button));
        assertEquals(R.drawable.ic_sms_no, icon(row(trusts, "邓超然"), R.id.sms_button));
        // With no number, tapping the call button starts no activity and only shows the toast.
        assertEquals(null, tap(row(trusts, "邓超然"), R.id.audio_button));
        assertEquals("没有可拨打的电话号码", ShadowToast.getTextOfLatestToast());

        // The parties page uses its own button ids and mipmap icons, and each row's icons still
        // follow that row's number.
        tapText(main, "当事人");
        ListView parties = page(pages, "当事人", R.id.tableView);
        assertEquals(R.mipmap.phone_active, icon(row(parties, "周海涛"), R.id.callBtn));
        assertEquals(R.mipmap.msg_active, icon(row(parties, "周海涛"), R.id.smsBtn));
        assertEquals(R.mipmap.phone, icon(row(parties, "新华书店明州分店"), R.id.callBtn));
        assertEquals(R.mipmap.msg_active, icon(row(parties, "新华书店明州分店"), R.id.smsBtn));
        assertEquals(R.mipmap.msg, icon(row(parties, "李志强"), R.id.smsBtn));

        tapText(main, "顾问单位");
        ListView advisers = page(pages, "顾问单位", R.id.listView);
        // Adviser rows show the name and the contract state, in the order of the fixed data.
        assertEquals("明州港务集团有限公司/已到期/\n明州市第一人民医院/未到期/\n东方广告传媒有限公司/待签约/\n", listRows(advisers));
        assertEquals(R.drawable.app_composite_07, icon(row(advisers, "明州市第一人民医院"), R.id.voice_phone_ib));
        assertEquals(R.drawable.app_composite_11, icon(row(advisers, "东方广告传媒有限公司"), R.id.msg_ib));
        tapText(main, "好友");
        ListView friends = page(pages, "好友", R.id.listView);
        assertEquals(R.drawable.app_composite_04, icon(row(friends, "吴律师"), R.id.voice_phone_ib));
        // A friend's call button dials that friend's number.
        assertEquals("tel:13600000007", tap(row(friends, "钱律师"), R.id.voice_phone_ib).getDataString());
    }

    @Test
    public void editingACustomerSavesAndTheListShowsIt() {
        FragmentManager pages = customerTab();
        ListView trusts = page(pages, "委托人", R.id.umListView);
        shadowOf(trusts).performItemClick(rowOf(trusts, "陈晓燕/"));
        // The info dialog's positive button opens the edit form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait also needs the 固定电话 field, because fieldInput finds inputs by their label.
        await("the edit form", () -> shown(main, LSBJCommonTemplateDialogFragment.class) != null
                && dialogText(shown(main, LSBJCommonTemplateDialogFragment.class).getDialog()).contains("固定电话"));
        LSBJCommonTemplateDialogFragment form = shown(main, LSBJCommonTemplateDialogFragment.class);
        View root = form.getDialog().getWindow().getDecorView();
        // Blank lines are collapsed, so the label and value lines can be matched in order.
        assertTrue(dialogText(form.getDialog()).replace("\n\n", "\n").contains("类别 *\n自然人\n联系人\n陈晓燕\n"));
        EditText name = fieldInput(root, "名称");
        assertEquals("陈晓燕", name.getText().toString());
        name.setText("");
        // An empty name is refused with a toast and nothing is saved.
        tapText(root, "提交");
        assertEquals("请先填写名称", ShadowToast.getTextOfLatestToast());

        name.setText("陈晓燕（离婚案）");
        fieldInput(root, "固定电话").setText("010-88886666");
        tapText(root, "提交");
        await("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving reloads the trust list, which then shows the new name.
        await("the list reloaded", () -> listRows(trusts).contains("陈晓燕（离婚案）/"));
        shadowOf(trusts).performItemClick(rowOf(trusts, "陈晓燕（离婚案）/"));
        // The info dialog shows the saved landline, and the contact number is empty.
        assertEquals("[类型:自然人, 客户电话:010-88886666, 联系人:陈晓燕, 联系方式:]",
                Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    /** Both screens are turned (rebuilt by the system) on the way; their pages come back and load. */
    @Test
    public void lawOfficeCustomersListTheOfficesCustomers() {
        // A controller is needed here, so that the main screen can be recreated.
        ActivityController<MainActivity> turned = signedIn();
        // The main screen is rebuilt both before and after the customer tab is chosen, and main is
        // read again each time.
        turned.recreate();
        main = turned.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("customer");
        await("the law office button", () -> screenText(main).contains("律所客户") && screenText(main).contains("委托人\n顾问单位\n当事人\n好友"));
        turned.recreate();
        main = turned.get();
        await("the pages again", () -> screenText(main).contains("律所客户") && screenText(main).contains("委托人\n顾问单位\n当事人\n好友"));
        tapText(main, "律所客户");
        // openedNext returns a controller, so the office screen can be rebuilt too.
        ActivityController<LawOfficeCustomerActivity> officeTurned = openedNext(main, LawOfficeCustomerActivity.class);
        officeTurned.recreate();
        Activity office = officeTurned.get();
        assertTrue(screenText(office).contains("律所客户") && screenText(office).contains("委托人\n顾问单位\n当事人"));
        ListView trusts = page(((androidx.fragment.app.FragmentActivity) office).getSupportFragmentManager(), "委托人", R.id.umListView);
        assertEquals(21, trusts.getAdapter().getCount());
        trusts.setSelection(20);
        await("the second page", () -> listRows(trusts).endsWith("秦朗/\n刘芳/\n"));
        // The office's list must not contain a customer that belongs to another office.
        assertFalse(listRows(trusts).contains("正源客户王五"));
    }

    @Test
    public void renewingAnAdviserContractGoesThroughItsFeesToMyCheckIns() {
        FragmentManager pages = customerTab();
        tapText(main, "顾问单位");
        ListView advisers = page(pages, "顾问单位", R.id.listView);
        // detail_pic opens a dialog whose neutral button starts the renewal.
        row(advisers, "明州港务集团有限公司").findViewById(R.id.detail_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await("the renewal", () -> shadowOf(main).peekNextStartedActivity() != null);
        RenewAdviserActivity renew = openNext(main, RenewAdviserActivity.class);
        await("the renewal form", () -> screenText(renew).contains("服务结束日期"));
        // The form is expected to show today's date in the Asia/Shanghai zone next to the old
        // contract's term.
        String today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString();
        assertTrue(screenText(renew), screenText(renew).contains("原合同期限\n2024-01-01 至 2024-12-31") && screenText(renew).contains(today));
        tapText(renew, "下一步");
        FragmentActivity fee = openNext(renew, CaseCheckInFeeActivity.class);
        await("the fee form", () -> screenText(fee).contains("收费方式"));
        View form = fee.getWindow().getDecorView();
        tapText(form, "收费方式 *");
        await("the charge types", () -> Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("固定收费"));
        // Picks the first charge type in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        fieldInput(form, "委托费用").setText("60000");
        tapText(form, "收费分配");
        await("the split", () -> shown(fee, ChargeDistributionDialogFragment.class) != null);
        View split = shown(fee, ChargeDistributionDialogFragment.class).getDialog().getWindow().getDecorView();
        ((ViewGroup) split.findViewById(R.id.lv)).getChildAt(0).findViewWithTag("percent").<EditText>findViewById(R.id.et_input).setText("100");
        tapText(split, "提交");
        tapText(form, "提交");
        await("submitted", fee::isFinishing);
        // receiveResult hands the renewal screen the fee screen's RESULT_OK, and the renewal then
        // finishes.
        shadowOf(renew).receiveResult(fee.getIntent(), Activity.RESULT_OK, null);
        assertTrue(renew.isFinishing());

        // the renewal waits for review among my check-ins; the company is renewing
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("workstation");
        await("the menus", () -> screenText(main).contains("收案登记"));
        tapText(main, "收案登记");
        Activity types = openNext(main, CaseCheckInActivity.class);
        tapText(types, "我的收案");
        ListView mine = openNext(types, CaseCheckInListActivity.class).findViewById(R.id.case_checkin_listview);
        await("my check-ins", () -> listRows(mine).contains("明州港务集团有限公司常年法律顾问（续签）"));
        // rowOf's index selects the matching line of listRows, so only that check-in's status is
        // checked.
        assertTrue(listRows(mine).split("\n")[rowOf(mine, "常年法律顾问（续签）")].contains("审批中"));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("customer");
        await("the customer tab", () -> screenText(main).contains("律所客户"));
        tapText(main, "律所客户");
        FragmentActivity office = openNext(main, LawOfficeCustomerActivity.class);
        tapText(office, "顾问单位");
        // In the office's adviser list, the company now shows 签约中.
        assertTrue(listRows(page(office.getSupportFragmentManager(), "顾问单位", R.id.listView)).contains("明州港务集团有限公司/签约中/"));
    }
}

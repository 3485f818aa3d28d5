/*
 * Robolectric tests of the message centre, which opens from the title bar's right button on the
 * signed-in main screen. It has an announcement tab and a court-reminder tab, each a fragment
 * whose list is found by fragment class and read through the text views of its visible child rows.
 * The tests open details, mark items read, delete reminders, add one through MessageAddActivity,
 * and recreate the screen to check that read marks, deletions and paging come back from the
 * server. The centre field is the screen that list() searches, so it is reassigned whenever a new
 * MessageCenterActivity opens.
 */
package com.renrerex.lawyerestation.main.messagecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.messagecenter.add.MessageAddActivity;
import com.renrerex.lawyerestation.main.messagecenter.detail.MessageDetailActivity;
import com.renrerex.lawyerestation.main.messagecenter.fragment.AnnounceMessageFragment;
import com.renrerex.lawyerestation.main.messagecenter.fragment.CourtMessageFragment;
import com.renrerex.lawyerestation.support.StandInTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, opened from the workstation title's message icon. */
public class MessageCenterTest extends StandInTest {

    /**
     * main stays the same signed-in screen for the whole test, so its title button can open the
     * centre a second time.
     */
    private MainActivity main;
    private MessageCenterActivity centre;

    @Before
    public void openMessageCentre() {
        main = signedIn().get();
        centre = reopen();
    }

    /**
     * centre is set before the lists are looked up because list() reads fragments from it. The
     * wait uses getChildCount, meaning rows laid out as views, because row() reads child views
     * rather than the adapter.
     */
    private MessageCenterActivity reopen() {
        main.findViewById(R.id.title_bar_right_button).performClick();
        MessageCenterActivity opened = openNext(main, MessageCenterActivity.class);
        centre = opened;
        ListView notices = list(AnnounceMessageFragment.class);
        ListView court = list(CourtMessageFragment.class);
        await("both tabs", () -> notices.getChildCount() > 0 && court.getChildCount() > 0);
        return opened;
    }

    private ListView list(Class<? extends Fragment> tab) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.lv_file_list);
            }
        }
        // A missing tab fails with the tab's class name instead of handing null to a later wait.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** A text of the list's row at that position. */
    private static String row(ListView list, int position, int id) {
        // getChildAt counts laid-out child views, so position matches the adapter position only
        // while the list is scrolled to its top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog, which in these tests is the delete
     * confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void announcementsAndCourtReminders() {
        ListView notices = list(AnnounceMessageFragment.class);
        assertEquals("关于开展2024年度律师执业年度考核工作的通知", row(notices, 0, R.id.tv_name));
        assertEquals("未读", row(notices, 0, R.id.tv_background_type));
        // Opening an announcement marks it read; the row in the still-open centre switches to 已读
        // without the centre being reopened.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        MessageDetailActivity notice = openNext(centre, MessageDetailActivity.class);
        await("the announcement", () -> screenText(notice).contains("请各律师事务所于7月31日前完成"));
        withText(notice.getWindow().getDecorView(), "考核须知").performClick();
        // Tapping the 考核须知 link starts an activity; only its url extra is checked, and no page is
        // loaded.
        assertEquals("https://files.example/notice/kaohe2024.html", shadowOf(notice).getNextStartedActivity().getStringExtra("url"));
        await("shown as read", () -> "已读".equals(row(notices, 0, R.id.tv_background_type)));

        withText(centre.getWindow().getDecorView(), "开庭提醒").performClick();
        ListView court = list(CourtMessageFragment.class);
        assertEquals("会见", row(court, 0, R.id.tv_background_type));
        assertEquals("市第一看守所", row(court, 0, R.id.tv_address));
        court.performItemClick(court.getChildAt(0), 0, 0);
        MessageDetailActivity reminder = openNext(centre, MessageDetailActivity.class);
        await("the reminder", () -> screenText(reminder).contains("会见当事人王某"));
        // After the delete is confirmed, the next reminder, a 庭审 entry, moves up to position 0.
        court.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        confirm();
        await("deleted", () -> "庭审".equals(row(court, 0, R.id.tv_background_type)));
    }

    @Test
    public void serverKeepsReadStateAndDeletionsAndPages() {
        ListView notices = list(AnnounceMessageFragment.class);
        // The second announcement is opened, so row 1 becomes read while row 0 stays unread.
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        MessageDetailActivity notice = openNext(centre, MessageDetailActivity.class);
        await("the announcement", () -> screenText(notice).contains("升级维护"));
        ListView court = list(CourtMessageFragment.class);
        court.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        confirm();
        await("deleted", () -> "庭审".equals(row(court, 0, R.id.tv_background_type)));

        // A second centre is opened from main and then rebuilt; its rows must still show the read
        // mark on row 1 and the reminder deleted earlier.
        main.findViewById(R.id.title_bar_right_button).performClick();
        ActivityController<MessageCenterActivity> turned = openedNext(main, MessageCenterActivity.class);
        centre = turned.get();
        await("both tabs", () -> list(AnnounceMessageFragment.class).getChildCount() > 0 && list(CourtMessageFragment.class).getChildCount() > 0);
        // turned (rebuilt by the system), its tabs load again
        turned.recreate();
        centre = turned.get();
        await("both tabs again", () -> list(AnnounceMessageFragment.class).getChildCount() > 0 && list(CourtMessageFragment.class).getChildCount() > 0);
        ListView fresh = list(AnnounceMessageFragment.class);
        assertEquals("未读", row(fresh, 0, R.id.tv_background_type));
        assertEquals("已读", row(fresh, 1, R.id.tv_background_type));
        assertEquals("庭审", row(list(CourtMessageFragment.class), 0, R.id.tv_background_type));
        // 22 announcements: page 1 holds 20 and a loading row, the end of the list asks for page 2
        assertEquals(21, fresh.getAdapter().getCount());
        fresh.setSelection(20);
        // 22 rows after page 2: the loading row gives way to the last two announcements (20 + 2).
        await("page 2", () -> fresh.getAdapter().getCount() == 22);
        // Selecting the last row lays it out, so its text can be found on the screen.
        fresh.setSelection(21);
        await("the last row", () -> screenText(centre).contains("春节后复工安排"));
    }

    @Test
    public void addReminder() {
        withText(centre.getWindow().getDecorView(), "开庭提醒").performClick();
        withText(centre.getWindow().getDecorView(), "新增").performClick();
        MessageAddActivity add = openNext(centre, MessageAddActivity.class);
        View form = add.getWindow().getDecorView();
        await("the form", () -> withText(form, "确定") != null);
        type(form, "事项 *", "王某诉赵某合同纠纷二审开庭");
        withText(form, "确定").performClick();
        // Saving with only 事项 filled is refused first for the missing reminder type, with a toast
        // and no save.
        assertEquals("请先选择提醒类型", ShadowToast.getTextOfLatestToast());

        ((View) withText(form, "提醒类型 *").getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The reminder type was picked as item 1 of the type dialog; the saved reminder later
        // shows as 庭审.
        type(form, "地点 *", "市中级人民法院");
        ((View) withText(form, "开始时间 *").getParent()).performClick();
        // Tapping 开始时间 opens a date picker and then a time picker, answered in that order, each
        // keeping its proposed value.
        pressOk(add, DatePickerDialog.class);
        pressOk(add, TimePickerDialog.class);
        withText(form, "确定").performClick();
        await("saved", add::isFinishing);
        // The finished form's result code is handed back to the centre by hand, which makes the
        // court list reload.
        shadowOf(centre).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);

        ListView court = list(CourtMessageFragment.class);
        // The new reminder is expected as the first row of the court list once it reloads.
        await("the new reminder", () -> "市中级人民法院".equals(row(court, 0, R.id.tv_address)));
        assertEquals("庭审", row(court, 0, R.id.tv_background_type));
    }

    /**
     * Fields are found by their label text; the input field_input sits in the label's parent view.
     */
    private static void type(View form, String label, String text) {
        ((EditText) ((View) withText(form, label).getParent()).findViewById(R.id.field_input)).setText(text);
    }

    /** Accepts the picker's proposal (now). */
    private static void pressOk(MessageAddActivity add, Class<? extends DialogFragment> picker) {
        // The picker is looked up again after the wait because shown returns it only once the
        // dialog fragment is attached.
        await("the picker", () -> shown(add, picker) != null);
        shown(add, picker).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }
}

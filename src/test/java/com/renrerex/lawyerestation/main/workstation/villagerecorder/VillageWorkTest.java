/*
 * Drives the village legal adviser screens through Robolectric as a user would: signing in at a
 * village with the device location, filling and submitting the service report, the sign-in and
 * work-log lists with their edit flow, the task counts, the form's time-range checks, a refused
 * location permission and paged loading of sign-ins. Each test starts from a signed-in main screen
 * built by the @Before method, which JUnit runs after the base class has started its server. A
 * screen is reached by reading the intent the previous activity started and building that activity
 * from it. Server replies are waited for with await, which idles the main looper. Helpers at the
 * end find views by their text or by a template cell's JSON tag, and they set date and time
 * pickers by calling the pickers' listeners directly.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.VillageWorkRecordListActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.VillageWorksActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Village sign-in and work report, the work items, the task counts; on a phone-sized screen. */
@Config(qualifiers = "w360dp-h800dp")
public class VillageWorkTest extends StandInTest {

    /**
     * Both location permissions are requested together, so each grant or denial below covers both,
     * and the refusal test checks that the request count equals this array's length.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The main screen from which openVillageScreen taps into the village screens, signed in before
     * each test.
     */
    private MainActivity main;

    @Before
    public void signInWithMapSettings() {
        privacyAgreedBefore();
        // as on a start after an earlier consent: the app asks the server for its map settings
        LawyerStationApplication.mapType = 0;
        LawyerStationApplication.getInstance().onPrivacyAgreed();
        // Built only after the privacy flag and the settings request above are in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "13800138000", "Lawyer2024");
        // Both conditions must hold: the workstation entry is on screen and the map settings reply
        // has arrived.
        await("the workstation", () -> screenText(main).contains("村居法律顾问") && LawyerStationApplication.mapType == 1);
    }

    @Test
    public void signInAtAVillageThenReport() {
        // Set before the screen opens so that a last known location exists when sign is tapped.
        deviceAt(30.2875, 120.1536);
        VillageRecorderActivity village = openVillageScreen();
        // asked for the location, with the reason shown until it is granted
        assertTrue(screenText(village).contains("为了村居签到打卡，需要访问您的定位权限"));
        // The shadow only records the grant; the test then delivers the result to the screen
        // itself, with request code 0.
        shadowOf(app).grantPermissions(LOCATION);
        village.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(screenText(village).contains("定位权限"));

        ((ListView) village.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Taps sign with the first village of the list selected by the click on the line above.
        village.findViewById(R.id.btn_sign).performClick();
        // A successful sign-in finishes the village screen, and the report form is the activity it
        // started.
        await("signed in", village::isFinishing);
        assertEquals("签到成功，请填报内容", ShadowToast.getTextOfLatestToast());
        VillageRecorderFormActivity form = open(village, VillageRecorderFormActivity.class);
        await("the report form", () -> screenText(form).contains("服务开始时间"));
        // the address the geocoder gave for the device location
        assertTrue(screenText(form).contains("青石村\n签到时间"));
        // Coordinates appear in lat,lng order with six decimals, so 30.2875 reads as 30.287500 and
        // 120.1536 as 120.153600.
        assertTrue(screenText(form).contains("签到地址\n30.287500,120.153600"));

        // Service from 9:00 to 10:00 today.
        fillReport(form, 9, 10, "王秀英");
        click(form, "提交");
        await("submitted", form::isFinishing);
        VillageWorksActivity works = open(form, VillageWorksActivity.class);
        // After submitting, the form opens the sign-in list, where the row now shows as reported
        // together with the village and coordinates.
        await("the sign-ins", () -> screenText(works).contains("已填报\n村(社区)：青石村\n地址：30.287500,120.153600"));
    }

    @Test
    public void workItems() {
        VillageRecorderActivity village = openVillageScreen();
        click(village, "工作事项");
        VillageWorksActivity works = open(village, VillageWorksActivity.class);
        // The first row is a sign-in not yet reported.
        await("the sign-ins", () -> screenText(works).contains("2024-05-27 11:32:12\n未填报"));

        // an unreported sign-in: the form; once reported, its records
        ListView signs = works.findViewById(R.id.listView);
        // A tap on an unreported row starts the report form; its intent is kept so the result can
        // be handed back at the same request later.
        signs.performItemClick(null, 0, 0);
        Intent report = shadowOf(works).getNextStartedActivity();
        // The form is built directly rather than through open() because its intent is still needed
        // after it finishes.
        VillageRecorderFormActivity form = Robolectric.buildActivity(VillageRecorderFormActivity.class, report).setup().get();
        await("the report form", () -> screenText(form).contains("服务开始时间"));
        fillReport(form, 14, 15, "李建国");
        click(form, "提交");
        await("submitted", form::isFinishing);
        // The form was built on its own, so its finishing returns nothing to the list; the test
        // hands RESULT_OK back for the intent it opened.
        shadowOf(works).receiveResult(report, Activity.RESULT_OK, null);
        await("reported", () -> screenText(works).contains("2024-05-27 11:32:12\n已填报"));
        // The same row, now reported, opens its record list instead of the form.
        signs.performItemClick(null, 0, 0);
        VillageWorkRecordListActivity records = open(works, VillageWorkRecordListActivity.class);
        await("its record", () -> screenText(records).contains("服务对象：李建国"));
        // One report gives exactly one record.
        assertEquals(1, ((ListView) records.findViewById(R.id.record_list_view)).getAdapter().getCount());

        // the work logs: a new log without a sign-in, then edited from its detail
        click(works, "工作日志");
        click(works, "新增日志");
        Intent add = shadowOf(works).getNextStartedActivity();
        VillageRecorderFormActivity log = Robolectric.buildActivity(VillageRecorderFormActivity.class, add).setup().get();
        await("the log form", () -> screenText(log).contains("服务开始时间"));
        // A log added from the log tab has no sign-in behind it, so the form shows no sign-in
        // section.
        assertFalse(screenText(log).contains("签到信息"));
        fillReport(log, 16, 17, "周海平");
        click(log, "提交");
        await("submitted", log::isFinishing);
        shadowOf(works).receiveResult(add, Activity.RESULT_OK, null);
        await("the new log", () -> screenText(works).contains("服务对象：周海平"));

        ((ListView) works.findViewById(R.id.common_listview)).performItemClick(null, 0, 0);
        // The detail is a dialog fragment shown by a tab, so detail() looks in each tab's child
        // fragments; the wait lasts until it shows the log's service object.
        await("the detail", () -> detail(works) != null && dialogText(detail(works).getDialog()).contains("周海平"));
        // Edit is tapped inside the dialog's own window, not the activity's.
        click(detail(works).getDialog().getWindow().getDecorView(), "编辑");
        Intent edit = shadowOf(works).getNextStartedActivity();
        VillageRecorderFormActivity editForm = Robolectric.buildActivity(VillageRecorderFormActivity.class, edit).setup().get();
        await("the filled form", () -> screenText(editForm).contains("周海平"));
        // Replaces the service object's text by the cell's template key.
        type(editForm, "serviceObjectName", "周海平（村民代表）");
        click(editForm, "提交");
        await("saved", editForm::isFinishing);
        shadowOf(works).receiveResult(edit, Activity.RESULT_OK, null);
        await("the edited log", () -> screenText(works).contains("服务对象：周海平（村民代表）"));
    }

    @Test
    public void taskCounts() {
        VillageTasksActivity tasks = Robolectric.buildActivity(VillageTasksActivity.class).setup().get();
        // The first task is not yet complete.
        await("the tasks", () -> screenText(tasks).contains("2024-05-27 11:32:12\n未完成"));
        ((ListView) tasks.findViewById(R.id.task_list_view)).performItemClick(null, 0, 0);
        VillageRecorderContentActivity content = open(tasks, VillageRecorderContentActivity.class);
        await("the work types", () -> screenText(content).contains("合同审查"));

        content.findViewById(R.id.save_button).performClick();
        // Saving with every count still at zero is refused with a toast, and the screen stays
        // open.
        assertEquals("请至少选择一个工作任务项！", ShadowToast.getTextOfLatestToast());
        LinearListView types = content.findViewById(R.id.linear_listview);
        // Child 1 goes up twice to 2. Child 3 goes up once and down twice. The totals expected at
        // the end (one item, two times) hold only if child 3 ends at zero, not below it.
        types.getChildAt(1).findViewById(R.id.plus_button).performClick();
        types.getChildAt(1).findViewById(R.id.plus_button).performClick();
        types.getChildAt(3).findViewById(R.id.plus_button).performClick();
        types.getChildAt(3).findViewById(R.id.reduce_button).performClick();
        types.getChildAt(3).findViewById(R.id.reduce_button).performClick();
        ((EditText) content.findViewById(R.id.remark_edit_text)).setText("解答土地流转咨询");
        content.findViewById(R.id.save_button).performClick();
        await("saved", content::isFinishing);
        assertEquals("签到填报成功！", ShadowToast.getTextOfLatestToast());

        // A successful save opens the task list again.
        VillageTasksActivity again = open(content, VillageTasksActivity.class);
        await("the counts", () -> screenText(again).contains("2024-05-27 11:32:12\n已完成"));
        // One item counted, two times in total: child 1 at 2 and child 3 back at 0.
        assertTrue(screenText(again).contains("工作事项：\n1\n项，累计次数：\n2"));
    }

    /** Signing needs a location and a chosen village; the service time is limited to 8 hours, over 3 asks. */
    @Test
    public void signingAndReportingRules() {
        // The permission is granted up front, so on the first tap only the location is missing.
        shadowOf(app).grantPermissions(LOCATION);
        VillageRecorderActivity village = openVillageScreen();
        village.findViewById(R.id.btn_sign).performClick();
        // No last known location has been set yet.
        assertEquals("抱歉，暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        deviceAt(30.2875, 120.1536);
        // A location is now set, but no village row has been chosen.
        village.findViewById(R.id.btn_sign).performClick();
        assertEquals("请先选择签到的村居", ShadowToast.getTextOfLatestToast());
        assertFalse(village.isFinishing());

        // A form built without an intent, like the new log above, with no sign-in behind it.
        VillageRecorderFormActivity form = Robolectric.buildActivity(VillageRecorderFormActivity.class).setup().get();
        await("the log form", () -> screenText(form).contains("服务开始时间"));
        fillReport(form, 8, 17, "孙丽娟");
        click(form, "提交");
        // 8:00 to 17:00 is 9 hours, over the 8-hour limit, so a warning dialog appears instead of
        // a submission.
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("超过8小时"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the end to 12:00 gives 4 hours, under 8 but over 3, so submitting now asks for
        // confirmation.
        pickTime(form, "serviceEndTime", 12, 0);
        click(form, "提交");
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("请您确认服务时间段"));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no to the confirmation leaves the form open.
        assertFalse(form.isFinishing());
        click(form, "提交");
        // Confirming lets the submission go through.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("submitted", form::isFinishing);
    }

    @Test
    public void refusedLocationShowsTheNoticeAndLeaves() {
        VillageRecorderActivity village = openVillageScreen();
        // Both permissions are asked for in one request.
        assertEquals(LOCATION.length, shadowOf(village).getLastRequestedPermission().requestedPermissions.length);
        village.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog notice = latestDialog();
        assertEquals("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限！", shadowOf(notice).getMessage().toString());
        // The notice's negative button leaves the screen; the looper is then idled so the finish
        // takes effect.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(village.isFinishing());
    }

    @Test
    public void signInsLoadPageByPage() {
        ActivityController<VillageWorksActivity> turned = Robolectric.buildActivity(VillageWorksActivity.class).setup();
        // 21 rows are expected: the 20 items of a page and the load-more footer.
        await("the first page", () -> ((ListView) turned.get().findViewById(R.id.listView)).getAdapter().getCount() == 21);
        // turned (rebuilt by the system), its tabs load again
        turned.recreate();
        VillageWorksActivity works = turned.get();
        // After recreate the list view belongs to freshly loaded tabs, so the wait lasts until it
        // exists again.
        await("the tabs", () -> works.findViewById(R.id.listView) != null);
        ListView signs = works.findViewById(R.id.listView);
        await("the first page", () -> signs.getAdapter().getCount() == 21); // 20 and the load-more footer
        // Position 20 is the footer; after selecting it, the wait expects the adapter to grow from
        // 21 to 22 rows.
        signs.setSelection(20);
        await("the second page, the last", () -> signs.getAdapter().getCount() == 22);
    }

    // ---- the device and the screens, as a user works them ----

    private void deviceAt(double lat, double lng) {
        // A GPS fix stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Set as the system LocationManager's last known GPS location; nothing is pushed to
        // location listeners.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private VillageRecorderActivity openVillageScreen() {
        // Taps the workstation entry, then waits until the village list has loaded from the
        // server.
        click(main.getWindow().getDecorView(), "村居法律顾问");
        VillageRecorderActivity village = open(main, VillageRecorderActivity.class);
        await("the villages", () -> screenText(village).contains("青石村"));
        return village;
    }

    /** The screen the activity started last, opened. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when a screen other than the expected one was started last.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Today from..to o'clock, on-site, with a villager. */
    private static void fillReport(FragmentActivity form, int from, int to, String person) {
        // Each time is picked for today's date, first through the date picker and then the time
        // picker.
        pickTime(form, "serviceStartTime", from, 0);
        pickTime(form, "serviceEndTime", to, 0);
        // Picks list items by index: 0 for the mode and 1 for the object type.
        choose(form, "serviceMode", 0);
        choose(form, "serviceObjectType", 1);
        type(form, "serviceObjectName", person);
        type(form, "workContent", "解答宅基地纠纷的法律咨询");
    }

    private static void pickTime(FragmentActivity form, String key, int hour, int minute) {
        // A tap on the cell opens the date picker; idling the looper lets its fragment be added
        // before it is looked up by tag.
        cell(form.getWindow().getDecorView(), key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar today = Calendar.getInstance();
        // Calls the listener as the picker's own widgets would, passing Calendar's zero-based
        // month as read.
        date.getOnDateSetListener().onDateSet(date, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        // After the date is set, the time picker is shown, so the looper runs again before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
        // Seconds are always 0.
        time.getOnTimeSetListener().onTimeSet(time, hour, minute, 0);
        time.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity form, String key, int item) {
        cell(form.getWindow().getDecorView(), key).performClick();
        // The cell opens an item list as an AlertDialog, and the latest such dialog is the one
        // tapped.
        shadowOf(latestDialog()).clickOnItem(item);
    }

    private static void type(Activity form, String key, String text) {
        ((EditText) cell(form.getWindow().getDecorView(), key).findViewById(R.id.field_input)).setText(text);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text, or the nearest clickable view holding it. */
    private static void click(View root, String text) {
        // Searches depth-first through every view, including hidden ones, for a TextView with
        // exactly that text.
        View v = find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
        // A label seldom has its own listener, so the walk goes up to the row or cell that does.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The form cell of the template field with that key. */
    private static View cell(View root, String key) {
        // Template form cells carry their field definition as a JSONObject tag, and the match is
        // on its "key" value.
        return find(root, view -> view.getTag() instanceof JSONObject && key.equals(((JSONObject) view.getTag()).optString("key")));
    }

    /**
     * Pre-order search that returns the first view passing the test, or null when none does.
     */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The showing template dialog of a tab of the screen. */
    private static LSBJCommonTemplateDialogFragment detail(FragmentActivity activity) {
        // Only one level below each tab is searched, which is where a tab's own dialogs are kept.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // getDialog is null until the fragment has created its dialog, so that check comes
                // before isShowing.
                if (f instanceof LSBJCommonTemplateDialogFragment && ((LSBJCommonTemplateDialogFragment) f).getDialog() != null
                        && ((LSBJCommonTemplateDialogFragment) f).getDialog().isShowing()) {
                    return (LSBJCommonTemplateDialogFragment) f;
                }
            }
        }
        return null;
    }
}

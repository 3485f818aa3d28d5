/*
 * Robolectric UI tests that drive case check-in from the 收案登记 menu. A test picks a case type,
 * optionally a pre-select and trial levels, fills the step-2 form, and submits through the fee
 * screen. Other tests cover my check-ins list and conflict-of-interest checks. Each screen is
 * reached by consuming the intent the previous one started and building that activity with it.
 * Fields are located by the visible label text of their template cell, so the helpers depend on
 * labels staying unique and visible. The tests share no fields; each one signs in or builds its
 * first activity itself.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.CaseSubmitType;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateCell;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.chargedistributiondialog.ChargeDistributionDialogFragment;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.CaseCausePickerDialog;
import com.renrerex.lawyerestation.widget.CustomerPickerDialog;
import com.renrerex.lawyerestation.widget.LawyerPickerDialog;
import com.renrerex.lawyerestation.widget.ReviewConflictDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a case, my check-ins, conflict-of-interest checks. */
public class CaseCheckInTest extends StandInTest {

    /** Signs in and taps 收案登记: the case types. */
    private Activity openCaseTypes() {
        // The menus load after sign-in, so the test waits for the 收案登记 label before tapping it;
        // the returned activity is the one that tap started.
        MainActivity main = signIn();
        await("the menus", () -> screenText(main).contains("收案登记"));
        tapText(main, "收案登记");
        Activity types = open(main);
        await("the case types", () -> screenText(types).contains("非诉讼法律事务"));
        return types;
    }

    /** The step-2 form of a case type without pre-select (its levels ticked, when it has them). */
    private FragmentActivity openForm(Activity types, String type, String... levels) {
        // With no levels, the screen the type row starts is already the form. With levels, each
        // one is ticked on the level list and fl_btn starts the form. The wait on 案件名称 confirms
        // either path ended on the form.
        tapRow(types, R.id.mListView, type);
        Activity next = open(types);
        for (String level : levels) {
            tapRow(next, R.id.listView, level);
        }
        if (levels.length > 0) {
            next.findViewById(R.id.fl_btn).performClick();
            next = open(next);
        }
        Activity form = next;
        await("the form", () -> screenText(form).contains("案件名称"));
        return (FragmentActivity) form;
    }

    /** Builds the activity the screen starts. */
    private static Activity open(Activity from) {
        // peekNextStartedActivity only looks, while getNextStartedActivity takes the intent off
        // the queue, so a later open sees only newer starts. setup() runs the built activity
        // through create, start and resume with that same intent, so its extras reach it. A
        // missing class is rethrown as an AssertionError so the test fails plainly.
        await("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the screen started last, of that class. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Consumes the next started intent and checks only its class without building it, for taps
        // whose target screen needs no further driving.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The visible view under v that shows the text, or null. */
    private static View showing(View v, String text) {
        // A depth-first search that stops at any view that is not VISIBLE, so labels of hidden
        // fields are never found. Text must match in full, and the first match in child order
        // wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The form cell named so (a required one shows " *" after its name). */
    private static View cell(View root, String name) {
        // A required cell shows its label with " *" appended, so 案件名称 is also tried as "案件名称 *".
        // From the label the search climbs parents until it reaches the LSBJTemplateCell that
        // holds it. When neither label shows, v stays null and the test fails naming the field.
        View v = showing(root, name) != null ? showing(root, name) : showing(root, name + " *");
        while (v != null && !(v instanceof LSBJTemplateCell)) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no field " + name);
        }
        return v;
    }

    private static EditText input(View root, String name) {
        return cell(root, name).findViewById(R.id.field_input);
    }

    /** Opens a choice field (select or radio group) and picks the item. */
    private static void choose(View root, String field, String item) {
        // A select cell has a btn_select to click; a radio-group cell has none and is clicked
        // itself. Items are compared as String.valueOf of each adapter item, the first equal one
        // is clicked, and an absent item fails the test.
        View c = cell(root, field);
        (c.findViewById(R.id.btn_select) != null ? c.findViewById(R.id.btn_select) : c).performClick();
        await("the choices of " + field, () -> alert() != null && alert().getListView() != null);
        AlertDialog d = alert();
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(d.getListView().getAdapter().getItem(i)))) {
                shadowOf(d).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no choice " + item);
    }

    /** Taps the list's row that shows the text. */
    private static void tapRow(Object in, int listId, String text) {
        // Accepts an activity or a bare view so that lists inside dialog decor views can be tapped
        // the same way.
        View root = in instanceof Activity ? root((Activity) in) : (View) in;
        ListView lv = root.findViewById(listId);
        // Rows arrive from asynchronous loads, so the row is awaited first and then looked up
        // again for the click.
        await("a row " + text, () -> rowOf(lv, text) >= 0);
        shadowOf(lv).performItemClick(rowOf(lv, text));
    }

    private static int rowOf(ListView lv, String text) {
        // Each row view is built fresh through getView(i, null, lv), so rows not laid out yet are
        // checked too; -1 means no row shows the text.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (showing(lv.getAdapter().getView(i, null, lv), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The showing dialog fragment's views. */
    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        await(type.getSimpleName(), () -> shown(activity, type) != null);
        // The decor view of the fragment's dialog, so findViewById and text searches cover the
        // whole dialog.
        return shown(activity, type).getDialog().getWindow().getDecorView();
    }

    private static String text(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return dialogText(shown(activity, type).getDialog());
    }

    /** The alert showing last (a loading overlay may show after it). */
    private static AlertDialog alert() {
        // Walks the shown dialogs from newest to oldest and skips non-AlertDialogs and dismissed
        // ones, so an overlay shown after the alert does not hide it.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** In the charge split dialog: the input of that key in a lawyer's row. */
    private static EditText split(View dialog, int row, String key) {
        // Rows are looked up by child index of lv, so only laid-out rows can be reached; key is a
        // field tag such as "amount" or "percent", and et_input is that field's input.
        return ((ViewGroup) dialog.findViewById(R.id.lv)).getChildAt(row).findViewWithTag(key).findViewById(R.id.et_input);
    }

    /** In the charge split dialog: a lawyer's 参与分配 box. */
    private static CheckBox participates(View dialog, int row) {
        return ((ViewGroup) dialog.findViewById(R.id.lv)).getChildAt(row).findViewWithTag("isParticipate").findViewById(R.id.checkBox);
    }

    private static void idle() {
        // Runs the main looper's pending tasks, such as posted fragment transactions and dialog
        // dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersACaseThroughEveryPickerWithFeesAndTheirSplit() {
        // Walks one full registration through every picker and fee split, then checks that the new
        // case shows up in the count and in the case list.
        Activity types = openCaseTypes();
        // Ticking both levels is what makes 二审 an option of 审理阶段 below.
        FragmentActivity form = openForm(types, "民事案件", "一审", "二审");
        View root = root(form);
        input(root, "案件名称").setText("吴刚诉明州安居物业有限公司物业服务合同纠纷");
        cell(root, "案由").performClick();
        View causes = dialog(form, CaseCausePickerDialog.class);
        ((EditText) causes.findViewById(R.id.edtSearch)).setText("物业");
        tapRow(causes, R.id.lvCause, "物业服务合同纠纷");
        causes.findViewById(R.id.btnConfirm).performClick();
        choose(root, "审理阶段", "二审");
        choose(root, "受理机关", "明州市中级人民法院");
        cell(root, "收案日期").performClick();
        // The date picker is added by a fragment transaction, so the looper is idled before the
        // lookup by its "DatePickerDialog" tag. OK keeps its preset day, which the test later
        // compares with today's date.
        idle();
        ((DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        // the client: the picker's menus, a search, and one added through "新增" (picked at once)
        cell(root, "委托人").performClick();
        View customers = dialog(form, CustomerPickerDialog.class);
        // the first menu's list first: a later reply would replace the next menu's
        await("the first menu's customers", () -> rowOf(customers.findViewById(R.id.list), "王建国") >= 0);
        // Switching menus replaces the list, so each tap on R.id.list is made after its own menu
        // is tapped.
        tapRow(customers, R.id.menu, "顾问单位");
        tapRow(customers, R.id.list, "明州港务集团有限公司");
        tapRow(customers, R.id.menu, "委托人");
        ((EditText) customers.findViewById(R.id.keywords)).setText("华信");
        customers.findViewById(R.id.btnSearch).performClick();
        await("the found customer", () -> customers.findViewById(R.id.searchResult).getVisibility() == View.VISIBLE);
        ((EditText) customers.findViewById(R.id.keywords)).setText("");
        tapText(customers, "新增");
        // 新增 opens a template form dialog; once it is submitted, the new customer shows in the
        // picker list and is picked at once.
        View add = dialog(form, LSBJCommonTemplateDialogFragment.class);
        await("the customer form", () -> showing(add, "名称 *") != null);
        input(add, "名称").setText("吴刚");
        choose(add, "类别", "自然人");
        tapText(add, "添加");
        await("the added customer", () -> rowOf(customers.findViewById(R.id.list), "吴刚") >= 0);
        customers.findViewById(R.id.btnFinish).performClick();
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 直接提交
        choose(root, "委托人身份", "原告");

        cell(root, "主办律师").performClick();
        View lawyers = dialog(form, LawyerPickerDialog.class);
        tapRow(lawyers, R.id.dialog_fragment_lawyer_picker_menuListView, "刑事业务部");
        // Requiring the expected lawyer at row 0 proves the 刑事业务部 list has replaced the previous
        // one before the test switches groups again.
        await("that group's lawyers", () -> rowOf(lawyers.findViewById(R.id.dialog_fragment_lawyer_picker_listView), "王芳") == 0);
        tapRow(lawyers, R.id.dialog_fragment_lawyer_picker_menuListView, "民商事业务部");
        tapRow(lawyers, R.id.dialog_fragment_lawyer_picker_listView, "张明");
        lawyers.findViewById(R.id.dialog_fragment_lawyer_picker_confirm).performClick();
        cell(root, "协办律师").performClick();
        View assistants = dialog(form, LawyerPickerDialog.class);
        ((EditText) assistants.findViewById(R.id.dialog_fragment_lawyer_picker_search_tf)).setText("李");
        assistants.findViewById(R.id.dialog_fragment_lawyer_picker_search_icon).performClick();
        tapRow(assistants, R.id.dialog_fragment_lawyer_picker_searchListView, "李华");
        assistants.findViewById(R.id.dialog_fragment_lawyer_picker_confirm).performClick();
        idle();
        String shown = screenText(form);
        // Same format as the date cell, so the OK press above must have filled in today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // the cause fills the digest, 二审 the acceptor's kind, the identity the parties
        for (String s : new String[] {"物业服务合同纠纷\n\n案情摘要\n物业服务合同纠纷", "受理机关类型\n法院", "明州市中级人民法院", today,
                "明州港务集团有限公司,吴刚,", "A方当事人\n明州港务集团有限公司,吴刚", "张明,", "李华,"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        tapText(form, "下一步");
        // 下一步 starts the fee screen, which carries the form's data on to submission.
        FragmentActivity fee = (FragmentActivity) open(form);
        await("the fee form", () -> screenText(fee).contains("收费方式"));
        View fees = root(fee);
        choose(fees, "收费方式", "固定收费");
        input(fees, "委托费用").setText("20000");
        cell(fees, "收费分配").performClick();
        View split = dialog(fee, ChargeDistributionDialogFragment.class);
        // Worked split of 20000: the first lawyer's amount 14000 becomes 70.00%, and the second
        // lawyer's 30% becomes 6000.00, leaving 0.00 to distribute, as asserted below.
        split(split, 0, "amount").setText("14000");
        split(split, 1, "percent").setText("30");
        String parts = text(fee, ChargeDistributionDialogFragment.class);
        assertTrue(parts, parts.contains("张明\n主办律师\n参与分配\n金额:\n14000\n元\n比例:\n70.00") && parts.contains("李华\n协办律师\n参与分配\n金额:\n6000.00")
                && parts.contains("剩余可分配：0.00"));
        tapText(split, "提交");
        tapText(fee, "提交");
        // A successful submit finishes the fee screen and shows 提交成功.
        await("submitted", fee::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The fee screen's result is handed back to the form by hand, and the form finishes only
        // in response to that RESULT_OK.
        shadowOf(form).receiveResult(fee.getIntent(), Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());

        // the lawyer's count and cases hold it, for review
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is built anew so the total reloads; the added case brings it to 13.
        await("the new count", () -> screenText(main).contains("13\n收案总数"));
        // Title_Layout opens the lawyer's case list, where the new case name must appear.
        main.findViewById(R.id.Title_Layout).performClick();
        CaseListActivity cases = (CaseListActivity) open(main);
        await("the case in my cases", () -> screenText(cases).contains("吴刚诉明州安居物业有限公司物业服务合同纠纷"));
    }

    @Test
    public void preSelectsSingleOrMultipleLeadToLevelsOrTheForm() {
        Activity types = openCaseTypes();
        // 刑事案件 has a single-choice pre-select, so there is no 确定 button and tapping a row moves on
        // directly.
        tapRow(types, R.id.mListView, "刑事案件");
        Activity single = open(types);
        assertTrue(screenText(single).contains("选择委托类型\n刑事辩护"));
        assertFalse(screenText(single).contains("确定"));
        tapRow(single, R.id.listview, "刑事法律咨询"); // no trial levels: the form
        Intent next = started(single, CaseCheckInSubmitActivity.class);
        // A choice without trial levels passes an empty level list and its value as JSON under
        // entrustType.
        assertEquals("[]", next.getStringExtra("levelParam"));
        assertEquals("{\"entrustType\":\"3\"}", next.getStringExtra("preSelectData"));
        // The pre-select screen stays open, so a second row can be tried; 刑事辩护 has trial levels
        // and goes to them.
        tapRow(single, R.id.listview, "刑事辩护");
        started(single, CaseCheckInTrialLevelActivity.class);

        // multiple choice: the rows show their text, 确定 goes on with the values ticked
        tapRow(types, R.id.mListView, "行政案件");
        Activity multiple = open(types);
        ListView options = multiple.findViewById(R.id.listview);
        assertTrue(screenText(multiple).contains("行政复议") && screenText(multiple).contains("行政诉讼"));
        // With nothing ticked, 确定 only shows a toast and starts nothing.
        multiple.findViewById(R.id.confirm).performClick();
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        tapRow(multiple, R.id.listview, "行政复议");
        // Row 0's checkbox is read from a freshly built row view, which reflects the adapter's
        // ticked state.
        assertTrue(((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.rbtn_multiple)).isChecked());
        multiple.findViewById(R.id.confirm).performClick();
        // One ticked value gives "1" and goes to the form; ticking 行政诉讼 as well joins the values
        // as "1,2" and leads to trial levels.
        assertEquals("{\"adminProcedure\":\"1\"}", started(multiple, CaseCheckInSubmitActivity.class).getStringExtra("preSelectData"));
        tapRow(multiple, R.id.listview, "行政诉讼");
        multiple.findViewById(R.id.confirm).performClick();
        assertEquals("{\"adminProcedure\":\"1,2\"}", started(multiple, CaseCheckInTrialLevelActivity.class).getStringExtra("preSelectData"));
    }

    @Test
    public void requiredFieldsAreRefusedButADraftSavesWithout() {
        Activity types = openCaseTypes();
        // 非诉讼法律事务 has neither pre-select nor levels, so the form opens directly.
        FragmentActivity form = openForm(types, "非诉讼法律事务");
        // Required fields are checked in form order, and each 下一步 reports only the first one
        // missing: the name, then the cause.
        tapText(form, "下一步");
        assertEquals("请先填写案件名称", ShadowToast.getTextOfLatestToast());
        input(root(form), "案件名称").setText("远达贸易合规审查");
        tapText(form, "下一步");
        assertEquals("请先选择案由", ShadowToast.getTextOfLatestToast());
        // A draft skips the required-field checks and finishes the form with 保存成功.
        tapText(form, "存为草稿");
        await("saved", form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        tapText(types, "我的收案");
        Activity mine = open(types);
        ListView rows = mine.findViewById(R.id.case_checkin_listview);
        // The list loads asynchronously, hence the wait for more than one row; the new draft is
        // row 0, which is also the first row showing 草稿.
        await("my check-ins", () -> rows.getAdapter().getCount() > 1);
        assertEquals(0, rowOf(rows, "远达贸易合规审查"));
        assertEquals(0, rowOf(rows, "草稿"));
    }

    @Test
    public void feesFollowRiskAgencyReliefAndTheSplitMustSumUp() {
        signIn();
        // The fee screen is built directly with the extras the form would pass: two lawyers and
        // the submitted form data. Wrapping Map.of in a HashMap gives putExtra a Serializable
        // argument.
        Intent intent = new Intent(app, CaseCheckInFeeActivity.class).putExtra("caseTypeId", "1").putExtra("levelParam", "[]")
                .putExtra("lawyerList", "[{\"lawyerId\":\"1\",\"lawyerName\":\"张明\",\"lawyerRoleId\":\"1\",\"lawyerRoleName\":\"主办律师\"},"
                        + "{\"lawyerId\":\"5\",\"lawyerName\":\"李华\",\"lawyerRoleId\":\"2\",\"lawyerRoleName\":\"协办律师\"}]")
                .putExtra("submitData", new HashMap<>(Map.of("caseTypeId", "1", "levelParam", "[]", "infoName", "许峰诉宏达建设工程款纠纷")));
        FragmentActivity fee = Robolectric.buildActivity(CaseCheckInFeeActivity.class, intent).setup().get();
        await("the fee form", () -> screenText(fee).contains("收费方式"));
        View fees = root(fee);
        // Splitting is refused until 委托费用 has a value.
        cell(fees, "收费分配").performClick();
        assertEquals("请先确定委托费用再分配", ShadowToast.getTextOfLatestToast());

        choose(fees, "收费方式", "风险代理");
        choose(fees, "风险类别", "按标的额");
        input(fees, "标的额").setText("100000");
        input(fees, "标的额计提比例").setText("5");
        input(fees, "基础收费").setText("2000");
        assertEquals("7000.00", input(fees, "委托费用").getText().toString()); // 100000 × 5% + 2000
        input(fees, "标的额计提比例").setText("50"); // over its max of 30
        // An over-range percentage clears the input rather than capping it.
        assertEquals("", input(fees, "标的额计提比例").getText().toString());
        input(fees, "标的额计提比例").setText("5");
        // each change above asks the server again; their answers come in before the relief is asked for,
        // as they would for a user (an older answer landing last would take the relief back)
        long answered = System.currentTimeMillis() + 500;
        await("the answers to the changes", () -> System.currentTimeMillis() > answered);

        // 是 adds the relief fields such as 减免缓理由, and 否 collapses them to 不适用.
        choose(fees, "申请减免缓", "是");
        await("the relief fields", () -> screenText(fee).contains("减免缓理由"));
        choose(fees, "申请减免缓", "否");
        await("no relief", () -> screenText(fee).contains("减免缓\n不适用"));
        // Legal aid forces a full waiver (免收), so the relief amount equals the whole 7000.00 fee.
        choose(fees, "法律援助", "是");
        await("legal aid relieved in full", () -> screenText(fee).contains("减免缓方式 *\n免收"));
        assertEquals("7000.00", input(fees, "减免缓金额").getText().toString());

        cell(fees, "收费分配").performClick();
        View split = dialog(fee, ChargeDistributionDialogFragment.class);
        // Once the first lawyer is unticked, his 7000 leaves the sum, so the second lawyer can
        // also take 7000.
        split(split, 0, "amount").setText("7000");
        participates(split, 0).setChecked(false); // 张明 out of the split: his 7000 no longer counts
        split(split, 1, "amount").setText("7000");
        assertEquals("7000", split(split, 1, "amount").getText().toString());
        participates(split, 1).setChecked(false);
        // Unticking the second lawyer and setting the first lawyer to 70% (4900 of 7000) makes
        // 2800 more exceed the total.
        split(split, 0, "percent").setText("70");
        split(split, 1, "amount").setText("2800"); // 4900 + 2800 > 7000
        assertEquals("金额不足以分配", ShadowToast.getTextOfLatestToast());
        split(split, 1, "percent").setText("400"); // over its max of 100
        assertEquals("", split(split, 1, "percent").getText().toString());
        split(split, 1, "percent").setText("40"); // 70 + 40
        assertEquals("分配比例超出100%", ShadowToast.getTextOfLatestToast());
        // 70 + 40 = 110 is refused with a toast, and the test expects the field to hold "4".
        assertEquals("4", split(split, 1, "percent").getText().toString());
        tapText(split, "提交");
        tapText(fee, "提交");
        // The split is saved at 70 + 4 = 74%, and the fee submit refuses any total other than
        // 100%.
        await("refused", () -> "收费分配比例合计须为100%，当前为74.00%".equals(ShadowToast.getTextOfLatestToast()));
        cell(fees, "收费分配").performClick();
        View again = dialog(fee, ChargeDistributionDialogFragment.class);
        // 70 + 30 = 100, so this submit passes.
        split(again, 1, "percent").setText("30");
        tapText(again, "提交");
        tapText(fee, "提交");
        await("submitted", fee::isFinishing);
    }

    @Test
    public void aDraftResumesWithItsValuesAndIsSubmittedInPlace() {
        Activity types = openCaseTypes();
        tapText(types, "我的收案");
        Activity mine = open(types);
        ListView rows = mine.findViewById(R.id.case_checkin_listview);
        tapRow(mine, R.id.case_checkin_listview, "明州港务集团合同审查专项");
        // The row count is taken before submitting, to compare afterwards.
        int count = rows.getAdapter().getCount();
        FragmentActivity form = (FragmentActivity) open(mine); // no pre-select, no levels: the form itself
        await("its saved values", () -> screenText(form).contains("审查港口设备采购合同及其附件"));
        String shown = screenText(form);
        for (String s : new String[] {"明州港务集团合同审查专项", "专项法律服务", "明州港务集团有限公司", "委托人身份 *\n\n委托人", "主办律师 *\n\n张明"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        tapText(form, "下一步");
        FragmentActivity fee = (FragmentActivity) open(form);
        await("the fee form", () -> screenText(fee).contains("收费方式"));
        choose(root(fee), "收费方式", "计时收费");
        // A zero fee leaves nothing to distribute, so the submit goes through without a split.
        input(root(fee), "委托费用").setText("0"); // billed by the hour: nothing to split yet
        tapText(fee, "提交");
        await("submitted", fee::isFinishing);

        tapText(types, "我的收案");
        Activity after = open(types);
        ListView now = after.findViewById(R.id.case_checkin_listview);
        await("my check-ins", () -> now.getAdapter().getCount() > 1);
        // An equal count with the case still at row 0, now 审批中, means the draft itself was
        // submitted and no new row was added.
        assertEquals(count, now.getAdapter().getCount());
        assertEquals(0, rowOf(now, "明州港务集团合同审查专项"));
        assertEquals(0, rowOf(now, "审批中"));
    }

    @Test
    public void checkInsOpenAsTheirStatusSays() {
        Activity types = openCaseTypes();
        tapText(types, "我的收案");
        FragmentActivity mine = (FragmentActivity) open(types);
        tapRow(mine, R.id.case_checkin_listview, "鲁某涉嫌危险驾驶案"); // its pre-select never chosen
        Activity preSelect = open(mine);
        assertEquals(CaseCheckInPreSelectActivity.class, preSelect.getClass());
        tapRow(preSelect, R.id.listview, "刑事辩护"); // its levels not entered yet: they come first
        started(preSelect, CaseCheckInTrialLevelActivity.class);
        tapRow(preSelect, R.id.listview, "刑事法律咨询"); // no trial levels: the form
        started(preSelect, CaseCheckInSubmitActivity.class);
        // A row whose levels are still to be chosen opens the level screen.
        tapRow(mine, R.id.case_checkin_listview, "韩雪物业服务合同纠纷"); // levels to choose
        assertEquals(CaseCheckInTrialLevelActivity.class, open(mine).getClass());

        tapRow(mine, R.id.case_checkin_listview, "钱多多借款合同纠纷"); // under review: read only
        View detail = dialog(mine, LSBJCommonTemplateDialogFragment.class);
        await("its detail", () -> text(mine, LSBJCommonTemplateDialogFragment.class).contains("案件状态\n审批中"));
        // A check-in under review offers no 删除.
        assertNull(showing(detail, "删除"));
        shown(mine, LSBJCommonTemplateDialogFragment.class).dismiss();
        // Idling lets the dismissal finish before the next row is tapped.
        idle();

        tapRow(mine, R.id.case_checkin_listview, "冯远买卖合同纠纷"); // rejected: 编辑 or 删除
        View rejected = dialog(mine, LSBJCommonTemplateDialogFragment.class);
        await("its buttons", () -> showing(rejected, "编辑") != null);
        tapText(rejected, "编辑");
        assertEquals(CaseCheckInTrialLevelActivity.class, open(mine).getClass());
        // The rejected detail dialog is still shown after 编辑 started its screen, so 删除 can be
        // tapped on it; the positive button confirms the deletion.
        tapText(rejected, "删除");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        tapText(types, "我的收案");
        Activity again = open(types);
        await("my check-ins", () -> ((ListView) again.findViewById(R.id.case_checkin_listview)).getAdapter().getCount() > 1);
        // After a fresh load, the deleted case's name shows in no row.
        assertEquals(-1, rowOf(again.findViewById(R.id.case_checkin_listview), "冯远买卖合同纠纷"));
    }

    @Test
    public void conflictsAreCheckedFromThePickerAndFromTheForm() {
        FragmentActivity form = openForm(openCaseTypes(), "民事案件", "一审");
        View root = root(form);
        cell(root, "委托人").performClick();
        View customers = dialog(form, CustomerPickerDialog.class);
        // Picking a party and finishing the picker asks whether to check conflicts; 立即检查 lists the
        // conflicting case, the party and the reason.
        tapRow(customers, R.id.list, "明州安居物业有限公司"); // the other side of our case for 赵丽
        customers.findViewById(R.id.btnFinish).performClick();
        assertTrue(dialogText(alert()).contains("是否需要检查利益冲突?"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即检查
        dialog(form, LSBJCommonTemplateDialogFragment.class);
        String found = text(form, LSBJCommonTemplateDialogFragment.class);
        assertTrue(found, found.startsWith("利益冲突检查\n赵丽房屋租赁合同纠纷\n冲突当事人\n明州安居物业有限公司\n冲突原因\n该当事人是本所案件的对方当事人"));
        shown(form, LSBJCommonTemplateDialogFragment.class).dismiss();
        // Tapping the same row again unticks it, so only the second customer is sent for checking.
        tapRow(customers, R.id.list, "明州安居物业有限公司");
        tapRow(customers, R.id.list, "陈晓燕");
        customers.findViewById(R.id.btnFinish).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no conflict found, the picker closes on its own and the pick fills 委托人.
        await("checked and taken", () -> shown(form, CustomerPickerDialog.class) == null);
        assertEquals("未发现冲突", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(form).contains("委托人 *\n\n陈晓燕,"));

        // parties chosen in the form are checked by themselves
        cell(root, "对方当事人").performClick();
        View parties = dialog(form, CustomerPickerDialog.class);
        tapRow(parties, R.id.list, "周大勇"); // our client in another case
        parties.findViewById(R.id.btnFinish).performClick();
        // Even when the picker's check is skipped, the form checks the chosen party itself and
        // raises a notice; 查看 opens the conflicting case.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 直接提交
        await("the conflict notice", () -> alert() != null && dialogText(alert()).startsWith("提示\n周大勇 与本所的案件或客户存在利益冲突"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 查看
        dialog(form, LSBJCommonTemplateDialogFragment.class);
        assertTrue(text(form, LSBJCommonTemplateDialogFragment.class).contains("周大勇机动车交通事故责任纠纷\n冲突当事人\n周大勇\n冲突原因\n该当事人是本所案件的委托人"));
    }

    @Test
    public void aCaseBeingChangedListsEachPartysConflicts() {
        signIn();
        // Opening case 105 as a SubmitChange shows the conflict dialog straight away, listing each
        // party with its result.
        Intent change = new Intent(app, CaseCheckInSubmitActivity.class).putExtra("caseId", "105").putExtra("caseTypeId", "1")
                .putExtra("levelParam", "[]").putExtra("caseSubmitType", CaseSubmitType.SubmitChange);
        FragmentActivity form = Robolectric.buildActivity(CaseCheckInSubmitActivity.class, change).setup().get();
        View conflicts = dialog(form, ReviewConflictDialog.class);
        assertEquals("利益冲突检查\n赵丽\n没有利益冲突\n明州安居物业有限公司\n点击查看\n关闭\n", text(form, ReviewConflictDialog.class));
        tapRow(conflicts, R.id.dialog_fragment_review_conflict_listView, "赵丽");
        idle();
        // A party with no conflict opens no detail when tapped; the conflicting one opens its
        // case.
        assertNull(shown(form, LSBJCommonTemplateDialogFragment.class));
        tapRow(conflicts, R.id.dialog_fragment_review_conflict_listView, "明州安居物业有限公司");
        dialog(form, LSBJCommonTemplateDialogFragment.class);
        assertTrue(text(form, LSBJCommonTemplateDialogFragment.class).startsWith("明州安居物业有限公司的利益冲突\n本所客户：明州安居物业有限公司\n冲突当事人"));
    }
}

/*
 * Drives the case detail's actions end to end. Each test signs in, opens a case from the first tab
 * of the case list, runs one action screen, and checks both the list row's status and the case as
 * the server's store now holds it. Action screens are started for a result, so finished() hands
 * the result code back to the detail first and then to the list. The helpers attach files through
 * the chooser of ways to attach and the system file picker, and served() fetches an upload back so
 * its bytes can be compared.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateCell;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.cancelclose.ApplyCaseCancelCloseActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInFeeActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInSubmitActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInTrialLevelActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.close.ApplyCaseCloseActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.close.DossierSelectActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.withdraw.ApplyCaseWithdrawActivity;
import com.renrerex.lawyerestation.main.workstation.review.ReviewCenterActivity;
import com.renrerex.lawyerestation.main.workstation.review.detail.ReviewDetailActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.FileSelectGuideDialog;
import com.renrerex.lawyerestation.widget.ReviewConflictDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing a case, withdrawing it, applying to close it, revoking a closing, attaching files. */
public class CaseActionTest extends StandInTest {

    /**
     * Set by open() and read by mine(), row() and finished(), so those calls need open() first.
     */
    private CaseListActivity list;
    /**
     * The intent that started the detail, kept so the detail's result can be handed back to the
     * list under that intent.
     */
    private Intent toDetail;

    /**
     * Returns null until the first tab's fragment is attached and has a view, so callers poll it
     * inside await instead of reading it once.
     */
    private ListView mine() {
        List<Fragment> tabs = list.getSupportFragmentManager().getFragments();
        View page = tabs.isEmpty() ? null : tabs.get(0).getView();
        return page == null ? null : page.findViewById(R.id.case_list);
    }

    /** Signs in, opens the case list and the case of "我的案件" showing that name, its buttons shown. */
    private CaseDetailActivity open(String name) {
        MainActivity main = signIn();
        await("the case count", () -> screenText(main).contains("收案总数"));
        main.findViewById(R.id.Title_Layout).performClick();
        list = openNext(main, CaseListActivity.class);
        // Waits for the named row and not just the list view, because the rows arrive after the
        // view exists.
        await("my cases", () -> mine() != null && listRows(mine()).contains(name));
        shadowOf(mine()).performItemClick(rowOf(mine(), name));
        // Peeked rather than taken, so the started intent stays queued while a copy is kept for
        // finished() and changeACase.
        toDetail = shadowOf(list).peekNextStartedActivityForResult().intent;
        CaseDetailActivity detail = openNext(list, CaseDetailActivity.class);
        // More than one child in the buttons container means the case's actions have loaded; a tap
        // before that would find no button.
        await("the action buttons", () -> ((ViewGroup) detail.findViewById(R.id.buttonscontain)).getChildCount() > 1);
        return detail;
    }

    /**
     * Returns the index of the first row whose text contains the name, and the callers use it as
     * the list position for performItemClick. If no row matches, the test fails with an
     * AssertionError.
     */
    private static int rowOf(ListView lv, String name) {
        String[] rows = listRows(lv).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + name);
    }

    /** The row of "我的案件" showing that name, as its texts joined by "/". */
    private String row(String name) {
        return listRows(mine()).split("\n")[rowOf(mine(), name)];
    }

    /** Hands the finished action screen's result to the detail, and the detail's to the list. */
    private void finished(Activity action, CaseDetailActivity detail, int resultCode) {
        // Polls because the action screen finishes only after its submit has been answered.
        await("the submit", action::isFinishing);
        assertEquals(resultCode, shadowOf(action).getResultCode());
        // The detail receives the action's result first, so that its own result is set before the
        // next line relays it to the list under toDetail.
        shadowOf(detail).receiveResult(action.getIntent(), resultCode, null);
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    private JsonObject stored(long caseId) {
        // Parses the case as the server's store holds it now, so assertions see what was submitted
        // and not what the screen shows.
        return JsonParser.parseString(server.store.caseJson(caseId)).getAsJsonObject();
    }

    /** Picks that item of the list dialog showing (it may open when its list arrives). */
    private static void choose(int item) {
        // Some lists come from the server, so this waits for the latest alert dialog to exist and
        // to be showing; the isShowing check keeps an already dismissed dialog from being tapped.
        await("the choices", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
    }

    private static EditText input(Activity form, String name) {
        // Finds the label by its text and then searches the label's parent for the input, so the
        // name must match the label exactly, including any asterisk.
        return ((View) withText(form.getWindow().getDecorView(), name).getParent()).findViewById(R.id.field_input);
    }

    /** Taps an input_file cell's add button (its last child): the ways to attach, FileSelectGuideDialog. */
    private static AlertDialog guide(FragmentActivity form, ViewGroup tiles) {
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        await("the ways to attach", () -> shown(form, FileSelectGuideDialog.class) != null);
        return (AlertDialog) shown(form, FileSelectGuideDialog.class).getDialog();
    }

    /** Chooses that way to attach; answers the picker's intent. */
    private static Intent pick(FragmentActivity form, ViewGroup tiles, int entry) {
        shadowOf(guide(form, tiles)).clickOnItem(entry);
        // Taken rather than peeked, so each call returns the intent its own click started. The
        // entries are 拍照, 从相册选择 and 选择文件, so entry 1 is the album and entry 2 is the file picker.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /** Picks the file with the system picker and waits for its tile. */
    private static void attach(FragmentActivity form, ViewGroup tiles, File file) {
        // Waits for any change in the count and not for a fixed number, because forms differ: one
        // file on the revoke form turns 1 child into 2, and on the close form turns 1 into 3
        // because the add button stays.
        int before = tiles.getChildCount();
        Intent picker = pick(form, tiles, 2);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await("the file's tile", () -> tiles.getChildCount() != before);
    }

    private static File file(String suffix, String text) throws Exception {
        // createTempFile puts a unique part between the prefix and the suffix, so repeated calls
        // never share a file.
        File f = File.createTempFile("attached", suffix);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String served(String url) throws Exception {
        // Stripping /api/api from the server URL leaves the root that stored attachment paths such
        // as attr are appended to.
        try (InputStream in = new URL(server.url().replace("/api/api", "") + url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changeACase() {
        CaseDetailActivity detail = open("王建国");
        tapText(detail, "案件变更");
        await("the case's levels", () -> shadowOf(detail).peekNextStartedActivity() != null);
        CaseCheckInTrialLevelActivity levels = openNext(detail, CaseCheckInTrialLevelActivity.class);
        ListView rows = levels.findViewById(R.id.listView);
        // the case's level comes ticked
        int[] ticks = {R.drawable.checkbox_100, R.drawable.uncheckbox_100};
        // Row 0 must show the ticked box and row 1 the unticked one. Calling getView with a null
        // convertView builds fresh views, so each drawable reflects the adapter's current state.
        for (int i = 0; i < 2; i++) {
            ImageView tick = rows.getAdapter().getView(i, null, rows).findViewById(R.id.imgView);
            assertEquals(ticks[i], shadowOf(tick.getDrawable()).getCreatedFromResId());
        }
        // Picks the other level before the confirm button, so that the change carries a new level.
        shadowOf(rows).performItemClick(1);
        levels.findViewById(R.id.fl_btn).performClick();

        CaseCheckInSubmitActivity form = openNext(levels, CaseCheckInSubmitActivity.class);
        await("the case's values", () -> screenText(form).contains("案件变更") && screenText(form).contains("李志强"));
        // The form runs a conflict check on both parties once their values are loaded; the dialog
        // is dismissed so later taps reach the form.
        await("the parties' conflict check", () -> shown(form, ReviewConflictDialog.class) != null);
        assertEquals("利益冲突检查\n王建国\n没有利益冲突\n李志强\n没有利益冲突\n关闭\n", dialogText(shown(form, ReviewConflictDialog.class).getDialog()));
        shown(form, ReviewConflictDialog.class).dismiss();
        View level = withText(form.getWindow().getDecorView(), "审理阶段 *");
        // Climbs from the label to its enclosing template cell, because btn_select is looked up
        // inside that cell.
        while (!(level instanceof LSBJTemplateCell)) {
            level = (View) level.getParent();
        }
        level.findViewById(R.id.btn_select).performClick();
        // The second choice of the level list, which the review detail later shows as 二审.
        choose(1);
        assertFalse(screenText(form).contains("存为草稿"));
        tapText(form, "下一步");

        CaseCheckInFeeActivity fee = openNext(form, CaseCheckInFeeActivity.class);
        // Waits for the case's fee of 30000 to be filled in before submitting.
        await("the case's fees", () -> screenText(fee).contains("30000"));
        assertFalse(screenText(fee).contains("存为草稿"));
        tapText(fee, "提交");
        await("the submit", fee::isFinishing);
        assertEquals("成功提交变更审批", ShadowToast.getTextOfLatestToast());
        // OK unwinds the fee, form and level screens and the detail
        shadowOf(form).receiveResult(fee.getIntent(), Activity.RESULT_OK, null);
        shadowOf(levels).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        shadowOf(detail).receiveResult(levels.getIntent(), shadowOf(levels).getResultCode(), null);
        assertTrue(detail.isFinishing());
        // The list receives the detail's result under toDetail, after which the row reads 变更中.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(row("王建国").contains("/变更中/"));

        // the change waits for review with the new level; the case keeps its values till then
        assertEquals("一审", stored(101).get("levelOfTrialName").getAsString());
        // A fresh MainActivity reaches the review center the way a user would, from the home
        // menus.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("the menus", () -> screenText(main).contains("审批中心"));
        tapText(main, "审批中心");
        ReviewCenterActivity center = openNext(main, ReviewCenterActivity.class);
        // The second fragment holds the applicant's own list; the wait covers both the fragment
        // existing and its view being created.
        await("my applications", () -> center.getSupportFragmentManager().getFragments().size() > 1
                && center.getSupportFragmentManager().getFragments().get(1).getView() != null);
        ListView mine = center.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        await("the change among them", () -> listRows(mine).contains("/审批中/案件名称：王建国诉李志强民间借贷纠纷/"));
        shadowOf(mine).performItemClick(rowOf(mine, "王建国"));
        ReviewDetailActivity review = openNext(center, ReviewDetailActivity.class);
        await("the change", () -> screenText(review).contains("流程名称\n案件变更审批"));
        assertTrue(screenText(review).contains("审理阶段\n二审"));
    }

    @Test
    public void withdrawACase() {
        CaseDetailActivity detail = open("王建国");
        tapText(detail, "撤销收案");
        ApplyCaseWithdrawActivity withdraw = openNext(detail, ApplyCaseWithdrawActivity.class);
        await("the withdraw styles", () -> screenText(withdraw).contains("双方协商解除委托"));
        tapText(withdraw, "双方协商解除委托");
        tapText(withdraw, "审批流程");
        // Item 1 is the flow 撤案退费审批, which the store records as model m-withdraw-refund.
        choose(1);
        assertTrue(screenText(withdraw).contains("审批流程\n撤案退费审批"));
        tapText(withdraw, "提交");
        // 9091 is the result code that the withdraw screen sets on success and that the detail
        // receives here.
        finished(withdraw, detail, 9091);

        assertTrue(row("王建国").contains("/撤案中/"));
        JsonObject c = stored(101);
        assertEquals("撤案中", c.get("statusName").getAsString());
        assertEquals("双方协商解除委托", c.getAsJsonObject("withdrawal").get("categoryName").getAsString());
        assertEquals("m-withdraw-refund", c.getAsJsonObject("withdrawal").get("modelId").getAsString());
        // the detail's other actions now refuse
        tapText(detail, "结案");
        assertEquals("案件正在撤案中", ShadowToast.getTextOfLatestToast());
        // Null means the refused action started no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void withdrawalNeedsAStyleAFlowAndADateAfterTheCheckIn() {
        CaseDetailActivity detail = open("王建国");
        tapText(detail, "撤销收案");
        ApplyCaseWithdrawActivity withdraw = openNext(detail, ApplyCaseWithdrawActivity.class);
        await("the withdraw styles", () -> screenText(withdraw).contains("委托人解除委托"));
        // Submit checks the fields in order: the style, then the flow, then the date. Each refusal
        // is a toast, and the form stays open.
        tapText(withdraw, "提交");
        assertEquals("请先选择撤案方式", ShadowToast.getTextOfLatestToast());
        tapText(withdraw, "委托人解除委托");
        tapText(withdraw, "提交");
        assertEquals("请先选择撤案流程", ShadowToast.getTextOfLatestToast());
        tapText(withdraw, "审批流程");
        choose(0);

        tapText(withdraw, "撤案日期");
        // Runs the pending fragment transaction so that the date picker can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) withdraw.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        // The month is zero-based, so 5 means June, shown as 2024年06月16日. That date is two days
        // before the check-in date of 2024-06-18, so the submit is refused.
        date.getOnDateSetListener().onDateSet(date, 2024, 5, 16);
        assertTrue(screenText(withdraw).contains("2024年06月16日"));
        tapText(withdraw, "提交");
        await("the refusal", () -> "撤案日期不能早于收案日期2024-06-18".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        // A status id still at 1 shows that the refused withdrawal left the stored case unchanged.
        assertEquals(1, stored(101).get("statusId").getAsInt());
    }

    @Test
    public void applyToCloseACase() throws Exception {
        CaseDetailActivity detail = open("王建国");
        tapText(detail, "结案");
        ApplyCaseCloseActivity close = openNext(detail, ApplyCaseCloseActivity.class);
        await("the close form", () -> screenText(close).contains("卷宗目录"));
        // The submit label is read from resources, so the tap matches whatever text the button
        // shows.
        String submit = close.getString(R.string.applycasedialog_submit);
        tapText(close, submit);
        // With nothing filled in, the flow is the first field checked.
        assertEquals("请先填写结案流程", ShadowToast.getTextOfLatestToast());

        tapText(close, "结案流程 *");
        choose(0);
        tapText(close, "处理结果 *");
        // Result 0 is 判决, which opens a second list titled 选择判决类型. Item 1 in that list is 部分胜诉,
        // and the two are shown together as 判决 - 部分胜诉.
        choose(0);
        assertEquals("选择判决类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        choose(1);
        tapText(close, "办案结果");
        choose(0);
        input(close, "结案说明").setText("二审维持原判");
        String shown = screenText(close);
        assertTrue(shown, shown.contains("结案审批") && shown.contains("判决 - 部分胜诉") && shown.contains("达到委托目的"));

        tapText(close, "卷宗目录");
        Intent toDossier = shadowOf(close).getNextStartedActivityForResult().intent;
        // The dossier screen is built from the captured intent so that its result can be passed
        // back by hand on the next lines.
        DossierSelectActivity dossier = Robolectric.buildActivity(DossierSelectActivity.class, toDossier).setup().get();
        ((EditText) ((View) withText(dossier.getWindow().getDecorView(), "页数:").getParent()).findViewById(R.id.contentView)).setText("12");
        ((CheckBox) dossier.findViewById(R.id.checkbox)).setChecked(true);
        tapText(dossier, "提交");
        shadowOf(close).receiveResult(toDossier, shadowOf(dossier).getResultCode(), shadowOf(dossier).getResultIntent());
        // The page count 12 and the ticked checkbox fill the first dossier entry; the store later
        // holds it as 委托代理合同/12/true.
        assertTrue(screenText(close).contains("卷宗目录\n\n已经填写"));

        // a photo from the album
        ViewGroup tiles = close.findViewById(R.id.layout_container);
        // Entry 1 is the album. The chosen photo comes back as a Photo list under the extra
        // keyOfEasyPhotosResult.
        Intent album = pick(close, tiles, 1);
        File picture = File.createTempFile("judgement", ".png");
        // A 40 by 30 PNG. Its width is read back from the server after upload to show that the
        // same image was stored.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(new Photo(picture.getName(), Uri.fromFile(picture), picture.getPath(), "image/png"));
        shadowOf(close).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", picked));
        // Three children: the photo's tile, its delete cover, and the add button, which stays
        // because the close form accepts more files.
        await("the photo's tile", () -> tiles.getChildCount() == 3);

        tapText(close, submit);
        // 9092 is the close screen's success code.
        finished(close, detail, 9092);
        assertTrue(row("王建国").contains("/结案中/"));
        JsonObject closing = stored(101).getAsJsonObject("closing");
        assertEquals("m-close", closing.get("modelId").getAsString());
        // Joins four fields with / so that one assertion covers the result, the judgement type,
        // the case result and the note.
        assertEquals("判决/部分胜诉/达到委托目的/二审维持原判", closing.get("result").getAsString() + "/" + closing.get("resultType").getAsString()
                + "/" + closing.get("caseResult").getAsString() + "/" + closing.get("closeNote").getAsString());
        JsonObject first = closing.getAsJsonArray("dossier").get(0).getAsJsonObject();
        assertEquals("委托代理合同/12/true", first.get("fileName").getAsString() + "/" + first.get("pages").getAsString() + "/" + first.get("isHave"));
        JsonObject photo = closing.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals(picture.getName(), photo.get("name").getAsString());
        // The stored attr is a path on the server, so the image is downloaded from the server
        // root.
        try (InputStream in = new URL(server.url().replace("/api/api", "") + photo.get("attr").getAsString()).openStream()) {
            assertEquals(40, ImageIO.read(in).getWidth());
        }
    }

    @Test
    public void revokeAClosing() {
        // This is case 103 in the store, which stored(103) reads below.
        CaseDetailActivity detail = open("华信科技");
        tapText(detail, "撤销结案");
        ApplyCaseCancelCloseActivity revoke = openNext(detail, ApplyCaseCancelCloseActivity.class);
        await("the revoke form", () -> screenText(revoke).contains("撤销原因"));
        String submit = revoke.getString(R.string.string_submit);
        tapText(revoke, submit);
        // Without a reason the submit is refused with a toast and the form stays open.
        assertEquals("请先填写撤销原因", ShadowToast.getTextOfLatestToast());
        input(revoke, "撤销原因 *").setText("对方申请再审，法院已立案");
        tapText(revoke, submit);
        // 9093 is the revoke screen's success code.
        finished(revoke, detail, 9093);

        assertTrue(row("华信科技").contains("/撤销结案中/"));
        assertEquals("对方申请再审，法院已立案", stored(103).getAsJsonObject("revokeClosing").get("revokeReason").getAsString());
        // 13 is the status id the store holds once the revoke request has been recorded.
        assertEquals(13, stored(103).get("statusId").getAsInt());
    }

    @Test
    public void attachAFile() throws Exception {
        CaseDetailActivity detail = open("华信科技");
        tapText(detail, "撤销结案");
        ApplyCaseCancelCloseActivity revoke = openNext(detail, ApplyCaseCancelCloseActivity.class);
        await("the revoke form", () -> screenText(revoke).contains("相关材料"));
        ViewGroup tiles = revoke.findViewById(R.id.layout_container);
        AlertDialog ways = guide(revoke, tiles);
        assertEquals("拍照\n从相册选择\n选择文件\n取消\n", dialogText(ways));
        // Entry 2, 选择文件, starts an ACTION_GET_CONTENT picker, which is answered with a file Uri.
        shadowOf(ways).clickOnItem(2);
        Intent picker = shadowOf(revoke).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(revoke).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(".pdf", "%PDF-1.4 再审立案通知书"))));
        await("the file's tile", () -> tiles.getChildCount() == 2);
        // one file only here: the tile and its delete cover, no add button
        assertEquals(2, tiles.getChildCount());
        input(revoke, "撤销原因 *").setText("再审");
        tapText(revoke, revoke.getString(R.string.string_submit));
        await("the submit", revoke::isFinishing);
        JsonObject sent = stored(103).getAsJsonObject("revokeClosing").getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertTrue(sent.get("name").getAsString().endsWith(".pdf"));
        // The body fetched from the stored attr path equals the written text, so the file's bytes
        // reached the server unchanged.
        assertEquals("%PDF-1.4 再审立案通知书", served(sent.get("attr").getAsString()));
    }

    @Test
    public void tappingATileAsksAndDeletesIt() throws Exception {
        CaseDetailActivity detail = open("华信科技");
        tapText(detail, "撤销结案");
        ApplyCaseCancelCloseActivity revoke = openNext(detail, ApplyCaseCancelCloseActivity.class);
        await("the revoke form", () -> screenText(revoke).contains("相关材料"));
        ViewGroup tiles = revoke.findViewById(R.id.layout_container);
        attach(revoke, tiles, file(".txt", "notes"));
        // Taps the second child, which asks for confirmation before deleting; confirming removes
        // both the tile and its cover.
        tiles.getChildAt(1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(ask).contains("是否删除该内容？"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the add button is back and nothing is sent
        await("the tile gone", () -> tiles.getChildCount() == 1);
        input(revoke, "撤销原因 *").setText("再审");
        tapText(revoke, revoke.getString(R.string.string_submit));
        await("the submit", revoke::isFinishing);
        // After the delete, the stored attachments array is present and empty.
        assertEquals(0, stored(103).getAsJsonObject("revokeClosing").getAsJsonArray("attachments").size());
    }

    @Test
    public void filesOver100MbAreRefusedAndAFormTakesAtMost50() throws Exception {
        CaseDetailActivity detail = open("王建国");
        tapText(detail, "结案");
        ApplyCaseCloseActivity close = openNext(detail, ApplyCaseCloseActivity.class);
        await("the close form", () -> screenText(close).contains("结案附件"));
        ViewGroup tiles = close.findViewById(R.id.layout_container);

        File big = File.createTempFile("scan", ".pdf");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // 104,857,601 bytes, one byte over 100 × 1024 × 1024. setLength grows the file without
            // writing its contents.
            sparse.setLength(100L * 1024 * 1024 + 1);
        }
        Intent picker = pick(close, tiles, 2);
        shadowOf(close).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // The size check refuses at once with a toast, and no tile is added: the count stays at 1,
        // the add button alone.
        assertEquals("100M以上的文件请在电脑上上传", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tiles.getChildCount());
        big.delete();

        // The same file is attached 50 times, and nothing here refuses a duplicate.
        File small = file(".txt", "x");
        // Each file adds a tile and its delete cover. After the 50th file the add button goes, so
        // the count is 50 × 2 = 100 rather than 101.
        for (int i = 0; i < 50; i++) {
            attach(close, tiles, small);
        }
        // 50 tiles with their delete covers, and no add button
        assertEquals(100, tiles.getChildCount());
    }
}

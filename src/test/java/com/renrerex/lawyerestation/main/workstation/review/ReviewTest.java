/*
 * Robolectric tests of the review centre, whose fragment 0 lists reviews pending for the signed-in
 * user and fragment 1 lists the user's own applications. A test opens a row into
 * ReviewDetailActivity, acts there, then hands the detail's result back to the centre so its lists
 * reload. The effect on a case is checked by building a separate CaseDetailActivity for its id.
 * The main and center fields are set by openCenter or by the test itself, and tab and list read
 * from center.
 */
package com.renrerex.lawyerestation.main.workstation.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.logic.templateparser.commondialog.LSBJCommonTemplateDialogFragment;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseDetailActivity;
import com.renrerex.lawyerestation.main.workstation.review.detail.ReviewDetailActivity;
import com.renrerex.lawyerestation.main.workstation.review.detail.ReviewOldCaseDetailActivity;
import com.renrerex.lawyerestation.main.workstation.review.publish.PublishReviewActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.ReviewConflictDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review centre's lists and filter, deciding and withdrawing reviews, a general application. */
public class ReviewTest extends StandInTest {

    private MainActivity main;
    private ReviewCenterActivity center;

    /** Signs in and taps the workstation's 审批中心 menu; both tabs' first pages loaded. */
    private void openCenter() {
        main = signIn();
        await("the menus", () -> screenText(main).contains("审批中心"));
        tapText(main, "审批中心");
        center = openNext(main, ReviewCenterActivity.class);
        // Both tabs load asynchronously, so the test waits until the second fragment has a view
        // and each list has more than one row.
        await("both tabs", () -> tab(1) != null && list(0).getCount() > 1 && list(1).getCount() > 1);
    }

    private View tab(int index) {
        // The index is the fragment's position in the manager, so 0 is the pending tab and 1 is my
        // applications.
        return center.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private ListView list(int index) {
        return tab(index).findViewById(R.id.listView);
    }

    /** Opens the row of the tab showing that case or flow name, the detail's sections loaded. */
    private ReviewDetailActivity open(int index, String name) {
        // Row i of the "\n"-separated listing is adapter position i, and every row whose text
        // contains the name is clicked.
        String[] rows = listRows(list(index)).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(name)) {
                shadowOf(list(index)).performItemClick(i);
            }
        }
        ReviewDetailActivity detail = openNext(center, ReviewDetailActivity.class);
        await("the review's sections", () -> screenText(detail).contains("审批状态"));
        return detail;
    }

    /** Decides with 同意 or 驳回 and that opinion; answers the opinion dialog's presets. */
    private static String decide(ReviewDetailActivity detail, String button, String opinion) {
        tapText(detail, button);
        // Returns what answerInput returns; the tests compare it with the presets listed, which is
        // empty for 同意.
        return answerInput(detail, opinion);
    }

    /** Hands the finished detail's result back to the list that opened it. */
    private void backToList(ReviewDetailActivity detail) {
        await("finished", detail::isFinishing);
        // The list does not get the finished detail's result by itself here, so its result code
        // and intent are delivered to the centre by hand, which reloads the lists.
        shadowOf(center).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** What the case's detail screen shows now. */
    private String caseShown(long id) {
        // A CaseVo carrying only the id is enough for the detail screen to load the case.
        CaseVo vo = new CaseVo();
        vo.setId(id);
        Activity detail = Robolectric.buildActivity(CaseDetailActivity.class, new Intent(app, CaseDetailActivity.class).putExtra("case", vo)).setup().get();
        await("the case", () -> screenText(detail).contains("案件状态"));
        return screenText(detail);
    }

    @Test
    public void listsAndCategoryFilter() {
        openCenter();
        String pending = listRows(list(0));
        assertTrue(pending, pending.contains("审批中/案件名称：施静劳动争议/发起人：李华/流程名称：收案审批/申请类型：收案申请/\n"));
        assertTrue(pending, pending.contains("/审批中/案件名称：/发起人：李华/流程名称：用印申请/申请类型：其它/\n"));
        assertEquals(3, list(0).getCount());
        String mine = listRows(list(1));
        assertTrue(mine, mine.contains("/已结束/案件名称：冯远买卖合同纠纷/") && mine.contains("/审批中/案件名称：钱多多借款合同纠纷/"));
        assertEquals(4, list(1).getCount());
        // Status badges are coloured per status: the closed row 0 uses review_status_one and the
        // pending row 1 uses review_status_zero.
        assertEquals(ContextCompat.getColor(center, R.color.review_status_one), badge(1, 0));
        assertEquals(ContextCompat.getColor(center, R.color.review_status_zero), badge(1, 1));

        tapText(center, "筛选");
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        // The filter offers 5 categories; item 1 narrows the pending list to the single change,
        // while my applications keeps its 4 rows.
        assertEquals(5, categories.getListView().getCount());
        shadowOf(categories.getListView()).performItemClick(1);
        await("the changes", () -> list(0).getCount() == 1);
        assertTrue(listRows(list(0)).contains("严明买卖合同纠纷"));
        assertEquals(4, list(1).getCount());
    }

    private int badge(int index, int row) {
        View view = list(index).getAdapter().getView(row, null, list(index));
        // The badge colour is read from the statusTV background, which must be a ColorDrawable.
        return ((ColorDrawable) view.findViewById(R.id.statusTV).getBackground()).getColor();
    }

    @Test
    public void approveACheckIn() {
        openCenter();
        ReviewDetailActivity detail = open(0, "施静");
        assertTrue(screenText(detail).contains("对方当事人\n明州华美百货有限公司"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.review_detail_double_button_bar).getVisibility());
        // A check-in's detail raises the conflict check on its own, and deciding waits for it.
        await("the conflict check", () -> shown(detail, ReviewConflictDialog.class) != null);
        assertEquals("", decide(detail, "同意", ""));
        await("approved", () -> "审批成功".equals(ShadowToast.getTextOfLatestToast()));
        // its row, opened again before the list reloads: no longer waiting for me
        shadowOf(list(0)).performItemClick(0);
        ReviewDetailActivity stale = openNext(center, ReviewDetailActivity.class);
        // Reopening the decided row is refused: the detail finishes itself with the toast below.
        await("refused", stale::isFinishing);
        assertEquals("该审批已处理或不在您的待办中", ShadowToast.getTextOfLatestToast());
        backToList(detail);
        // Pending drops from 3 to 2, and case 120 moves to 办理中.
        await("out of pending", () -> list(0).getCount() == 2);
        assertFalse(listRows(list(0)).contains("施静"));
        assertTrue(caseShown(120).contains("案件状态\n办理中"));
    }

    /** 驳回 offers the presets and needs a reason; the check-in is then 审批未通过. */
    @Test
    public void rejectingACheckInNeedsAReason() {
        openCenter();
        ReviewDetailActivity detail = open(0, "施静");
        await("the conflict check", () -> shown(detail, ReviewConflictDialog.class) != null);
        // The first 驳回 with an empty opinion lists the presets and is refused, so the detail stays
        // open; a second 驳回 with a preset reason goes through.
        assertEquals("缺少材料\n相关材料未签名\n相关材料未盖章\n未上传附件\n资料填写不完整\n", decide(detail, "驳回", ""));
        await("refused", () -> "请填写驳回理由".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        decide(detail, "驳回", "缺少材料");
        backToList(detail);
        assertTrue(caseShown(120).contains("案件状态\n审批未通过"));
    }

    /** A change: its conflicts, the case before it, and once approved the case holds the change. */
    @Test
    public void approvingAChangeAppliesIt() {
        openCenter();
        ReviewDetailActivity detail = open(0, "严明");
        assertTrue(screenText(detail).contains("对方当事人\n明州建材市场、华信科技有限公司"));
        await("the conflict check", () -> shown(detail, ReviewConflictDialog.class) != null);
        ListView parties = shown(detail, ReviewConflictDialog.class).getDialog().findViewById(R.id.dialog_fragment_review_conflict_listView);
        // Only the third party conflicts, so row 2 is the one that opens its case.
        assertEquals("严明/没有利益冲突/\n明州建材市场/没有利益冲突/\n华信科技有限公司/点击查看/\n", listRows(parties));
        shadowOf(parties).performItemClick(2);
        await("the conflicting case", () -> shown(detail, LSBJCommonTemplateDialogFragment.class) != null);
        assertTrue(dialogText(shown(detail, LSBJCommonTemplateDialogFragment.class).getDialog()).contains("华信科技有限公司买卖合同纠纷"));

        // The before-change screen still shows only the original opposing party.
        tapText(detail, "查看变更前");
        ReviewOldCaseDetailActivity before = openNext(detail, ReviewOldCaseDetailActivity.class);
        await("the case before", () -> screenText(before).contains("对方当事人"));
        assertTrue(screenText(before).contains("对方当事人\n明州建材市场\n"));
        decide(detail, "同意", "同意追加");
        backToList(detail);
        // After approval, case 124 holds the added party and is back to 办理中.
        String kase = caseShown(124);
        assertTrue(kase, kase.contains("案件状态\n办理中") && kase.contains("对方当事人\n明州建材市场、华信科技有限公司"));
    }

    /** My pending application can be withdrawn, a finished one can't; a withdrawn check-in is a draft again. */
    @Test
    public void withdrawingMyApplication() {
        openCenter();
        ReviewDetailActivity closed = open(1, "冯远");
        // A closed application of mine shows neither the undo bar nor the decision bar, only its
        // history.
        assertEquals(View.GONE, closed.findViewById(R.id.review_detail_undo_button_bar).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.review_detail_double_button_bar).getVisibility());
        assertTrue(screenText(closed).contains("李华 驳回 2024-06-19 14:10\n委托合同未签字，请补充后重新提交"));

        ReviewDetailActivity pending = open(1, "钱多多");
        // On my own pending application there is no decision bar, only 撤回申请.
        assertEquals(View.GONE, pending.findViewById(R.id.review_detail_double_button_bar).getVisibility());
        tapText(pending, "撤回申请");
        await("withdrawn", () -> "审批撤回成功".equals(ShadowToast.getTextOfLatestToast()));
        backToList(pending);
        // Withdrawing drops my applications from 4 to 3 and returns case 110 to 草稿.
        await("gone", () -> list(1).getCount() == 3);
        assertFalse(listRows(list(1)).contains("钱多多"));
        assertTrue(caseShown(110).contains("案件状态\n草稿"));
    }

    @Test
    public void startAGeneralApplication() {
        main = signIn();
        // The publish screen is built directly; submitting without a chosen flow is refused first.
        PublishReviewActivity publish = Robolectric.buildActivity(PublishReviewActivity.class).setup().get();
        tapText(publish, "提交");
        assertEquals("请选择审批流程", ShadowToast.getTextOfLatestToast());
        tapText(publish, "请选择审批流程");
        await("the processes", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog flows = ShadowAlertDialog.getLatestAlertDialog();
        // Three flows are offered, and item 2 becomes the selected flow shown on screen.
        assertEquals(3, flows.getListView().getCount());
        shadowOf(flows.getListView()).performItemClick(2);
        assertTrue(screenText(publish).contains("审批流程\n出差申请"));
        ((EditText) publish.findViewById(R.id.EditText)).setText("6月24日赴江州开庭");
        tapText(publish, "提交");
        await("submitted", publish::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        tapText(main, "审批中心");
        // The controller is kept so that recreate() can rebuild the centre as the system would
        // after a configuration change.
        ActivityController<ReviewCenterActivity> turned = openedNext(main, ReviewCenterActivity.class);
        center = turned.get();
        // My applications grows from 4 to 5 with the new one.
        await("my applications", () -> tab(1) != null && list(1).getCount() == 5);
        // turned (rebuilt by the system), its tabs load again
        turned.recreate();
        center = turned.get();
        // After recreate both tabs must load again, and the new application comes first in row 0.
        await("both tabs again", () -> tab(1) != null && list(0).getCount() == 3 && list(1).getCount() == 5);
        assertTrue(listRows(list(1)).split("\n")[0].contains("/审批中/案件名称：/流程名称:出差申请/"));
    }
}

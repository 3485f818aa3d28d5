/*
 * Drives the case screens end to end against the in-process server that StandInTest starts. It
 * covers opening the case list from the workstation header, paging and colouring its two tabs,
 * filtering, and a case's detail, actions, fee table and documents. Most tests begin with
 * openCaseList or openFirstCase, which leave the list (and the detail) built and loaded, and then
 * read screens back as text through the "/"-joined row strings of listRows and rows. A screen a
 * step starts is never run by itself: each step takes the started intent and builds the next
 * screen with openNext, so every transition is checked in order.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.CaseVo;
import com.renrerex.lawyerestation.dto.DocumentVo;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.document.DocumentActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.document.CaseDocumentActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.SmartTableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The case list, its filter, a case's detail and its documents. */
public class CaseListTest extends StandInTest {

    /**
     * Set by openCaseList; tab() reads its fragments, so any test calling tab must open the list
     * first.
     */
    private CaseListActivity list;

    /** Signs in and taps the workstation header; both tabs' first pages loaded. */
    private void openCaseList() {
        MainActivity main = signIn();
        // The header is tapped only after the workstation's case-count text shows, i.e. once the
        // main screen's data has arrived.
        await("the case count", () -> screenText(main).contains("收案总数"));
        main.findViewById(R.id.Title_Layout).performClick();
        // openNext consumes the intent the header tap started and fails unless that intent targets
        // CaseListActivity.
        list = openNext(main, CaseListActivity.class);
        // A tab's fragment or view may not exist yet; tab() then returns null or throws on the
        // fragment index, and await treats both as not ready. More than one row is required so
        // that a list holding a single row does not count as loaded.
        await("both tabs' cases", () -> tab(0) != null && tab(1) != null
                && tab(0).getAdapter().getCount() > 1 && tab(1).getAdapter().getCount() > 1);
    }

    /**
     * Index 0 is the first tab and 1 the second, in the order the fragment manager lists the
     * fragments; the result is null while the page's view is not created.
     */
    private ListView tab(int index) {
        View page = list.getSupportFragmentManager().getFragments().get(index).getView();
        return page == null ? null : page.findViewById(R.id.case_list);
    }

    /** The rows a list's adapter shows, each as its texts joined by "/" (as listRows gives them). */
    private static List<String> rows(ListView lv) {
        // split drops the empty string after the final newline, so there is exactly one entry per
        // adapter row, e.g. 21 for the office's first page.
        return Arrays.asList(listRows(lv).split("\n"));
    }

    /**
     * Unlike StandInTest's collectRow, this walks every child depth first whatever its visibility,
     * so a hidden view's text would also appear; each text is followed by "/".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('/');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Opens case 王建国 (status 办理中) of "我的案件". */
    private CaseDetailActivity openFirstCase() {
        openCaseList();
        // rowOf searches the rendered rows, so the click position follows wherever the seeded case
        // sits in the first tab.
        shadowOf(tab(0)).performItemClick(rowOf(tab(0), "王建国"));
        CaseDetailActivity detail = openNext(list, CaseDetailActivity.class);
        // The fee section's label showing marks the detail's data as loaded.
        await("the case's sections", () -> screenText(detail).contains("收费分配"));
        return detail;
    }

    private static String buttons(Activity detail) {
        // The action buttons are added to the container at run time, after the case loads, so
        // reading before any child exists would give an empty string.
        await("the action buttons", () -> ((ViewGroup) detail.findViewById(R.id.buttonscontain)).getChildCount() > 0);
        StringBuilder sb = new StringBuilder();
        texts(detail.findViewById(R.id.buttonscontain), sb);
        return sb.toString();
    }

    @Test
    public void tabsPageThroughCasesAndRowFollowsTheDetail() {
        openCaseList();
        String shown = screenText(list);
        assertTrue(shown, shown.contains("我的案件") && shown.contains("本所案件"));
        // mine: 12 cases, one page; the office: 25 cases, 20 a page and the load-more row
        assertEquals(12, tab(0).getAdapter().getCount());
        // The second tab stops at 20 cases and adds a 21st row showing the loading text, which is
        // why the count is 21, not 20 or 25.
        assertEquals(21, tab(1).getAdapter().getCount());
        assertTrue(rows(tab(1)).get(20).contains("加载中"));

        // Selecting the load-more row at position 20 makes the list fetch the next page; once it
        // arrives, the count is 25 (5 more cases and no loading row), and the last case sits at
        // index 24.
        tab(1).setSelection(20);
        await("the office's second page", () -> tab(1).getAdapter().getCount() == 25);
        assertTrue(rows(tab(1)).get(24).contains("郑华股权转让纠纷"));

        int row = rowOf(tab(0), "王建国");
        shadowOf(tab(0)).performItemClick(row);
        // peek leaves the intent queued, so openNext below can still consume it. The intent is
        // kept so the detail's result can later be handed back to the list as the answer to this
        // request. menuType 1 is what the first tab passes.
        Intent toDetail = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(1, toDetail.getIntExtra("menuType", 0));
        CaseDetailActivity detail = openNext(list, CaseDetailActivity.class);
        // Waits for the buttons so that tapText can find 撤销收案.
        buttons(detail);
        tapText(detail, "撤销收案");
        // the withdrawal screen answers 9091 (applied): the detail hands the new status back to the list
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 9091, null);
        // The list gets the result code and intent the detail set after the 9091 answer; the same
        // row position then shows 撤案中.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(rows(tab(0)).get(row), rows(tab(0)).get(row).contains("撤案中"));
    }

    @Test
    public void statusColoursGroupInProgressFinishedAndOther() {
        openCaseList();
        // Loads the second page so that all 25 office cases, which cover every status below, are
        // rows.
        tab(1).setSelection(20);
        await("the office's second page", () -> tab(1).getAdapter().getCount() == 25);
        int doing = ContextCompat.getColor(list, R.color.colorDoing);
        int done = ContextCompat.getColor(list, R.color.colorDanDed);
        int other = ContextCompat.getColor(list, R.color.colorOthered);
        // Groups are matched to colours by index: group g must use colours[g].
        String[][] groups = {{"办理中", "撤案中", "结案中", "变更中", "审批中", "撤销结案中"}, {"已撤案", "已结案", "归档"}, {"审批未通过", "已撤销"}};
        int[] colours = {doing, done, other};
        for (int g = 0; g < groups.length; g++) {
            for (String status : groups[g]) {
                // Delimiting with "/" matches the whole status field; a bare 结案中 would also match
                // a 撤销结案中 row. A fresh view comes from the adapter, so the check does not depend
                // on which rows are on screen.
                View row = tab(1).getAdapter().getView(rowOf(tab(1), "/" + status + "/"), null, tab(1));
                TextView badge = row.findViewById(R.id.case_status);
                // The badge background is cast to ColorDrawable; the status string is the failure
                // message.
                assertEquals(status, colours[g], ((ColorDrawable) badge.getBackground()).getColor());
            }
        }
    }

    @Test
    public void filterListsOnlyMatchingCasesAndResetClears() {
        openCaseList();
        // On the list, the right-hand title text opens the filter screen; on the filter screen the
        // same id clears the filter (see below).
        list.findViewById(R.id.title_bar_right_text).performClick();
        Activity filter = openNext(list, CaseFiltrateActivity.class);
        await("the filter's sections", () -> screenText(filter).contains("案件状态"));
        View root = filter.getWindow().getDecorView();
        fieldInput(root, "案件名称").setText("纠纷");
        tapText(root, "案件状态");
        android.app.AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
        // Picks choices 0 and 4 of the status dialog's multi-choice list; the summary then reading
        // 办理中,已结案 confirms which two were chosen.
        shadowOf(statuses.getListView()).performItemClick(0);
        shadowOf(statuses.getListView()).performItemClick(4);
        statuses.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the chosen statuses", () -> screenText(filter).contains("办理中,已结案"));

        // The search label is read from the app's string resources, so the tap follows that text.
        tapText(root, filter.getString(R.string.case_filtrate_search));
        Activity found = openNext(filter, CaseFiltrateListActivity.class);
        ListView cases = found.findViewById(R.id.lv_cases);
        await("the matching cases", () -> cases.getAdapter().getCount() > 0);
        List<String> rows = rows(cases);
        // Exactly three cases match both the name text and the two statuses, and they must appear
        // in this order.
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.get(0).contains("王建国") && rows.get(1).contains("陈晓燕") && rows.get(2).contains("华信科技"));

        // The reset clears both the status summary and the name field while the filter screen
        // stays open.
        filter.findViewById(R.id.title_bar_right_text).performClick();
        await("the cleared filter", () -> !screenText(filter).contains("办理中,已结案"));
        assertEquals("", fieldInput(root, "案件名称").getText().toString());
    }

    @Test
    public void detailShowsSectionsActionsAndFeeTable() {
        CaseDetailActivity detail = openFirstCase();
        String shown = screenText(detail);
        // screenText puts each TextView on its own line, so "label\nvalue" checks that the value
        // view directly follows its label.
        assertTrue(shown, shown.contains("案件名称\n王建国诉李志强民间借贷纠纷") && shown.contains("对方当事人\n李志强")
                && shown.contains("律师费(元)\n30000") && shown.contains("委托合同"));
        // The exact string pins both which actions this in-progress case from the first tab gets
        // and their order.
        assertEquals("文档/案件变更/撤销收案/结案/", buttons(detail));

        tapText(detail, "收费分配");
        // The fee table opens as SmartTableActivity, with the allocation rows serialized as JSON
        // in the "values" extra.
        Intent table = shadowOf(detail).getNextStartedActivity();
        assertEquals(SmartTableActivity.class.getName(), table.getComponent().getClassName());
        assertTrue(table.getStringExtra("values").contains("\"lawyerName\":\"李华\""));
    }

    @Test
    public void actionButtonsFollowTheCasesStatusAndTheMenu() {
        // Only the session is needed; the detail screens are built directly from intents.
        signIn();
        // Each entry holds the case id, the menuType and the expected buttons; case 103 shows 撤销结案
        // under menuType 1 but only 文档 under 2.
        String[][] cases = {{"103", "1", "文档/撤销结案/"}, {"103", "2", "文档/"}, {"105", "1", "文档/"}, {"101", "2", "文档/"}};
        for (String[] c : cases) {
            CaseVo vo = new CaseVo();
            // Only the id is set, so the detail must load the rest of the case from the server
            // before its buttons appear.
            vo.setId(Long.valueOf(c[0]));
            Intent intent = new Intent(app, CaseDetailActivity.class).putExtra("case", vo).putExtra("menuType", Integer.parseInt(c[1]));
            CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
            assertEquals("case " + c[0] + " in menu " + c[1], c[2], buttons(detail));
        }
    }

    @Test
    public void documentsShowKindsAndOpenFoldersAndFiles() {
        CaseDetailActivity detail = openFirstCase();
        buttons(detail);
        tapText(detail, "文档");
        CaseDocumentActivity docs = openNext(detail, CaseDocumentActivity.class);
        ListView files = docs.findViewById(R.id.case_documents);
        // More than one row means the file list has arrived.
        await("the case's files", () -> files.getAdapter().getCount() > 1);
        // Both folders come first, then the files, in this order.
        assertEquals("[证据材料/, 诉讼文书/, 委托代理合同.pdf/, 授权委托书.docx/, 借条照片.jpg/, 办案笔记.txt/]", rows(files).toString());
        // Expected icon per row index: the two folders, then by extension pdf, word and image, and
        // the unknown-type icon for the .txt file.
        int[] icons = {R.mipmap.document_folder, R.mipmap.document_folder, R.mipmap.file_pdf, R.mipmap.file_word,
                R.mipmap.file_image, R.mipmap.file_unknown};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = files.getAdapter().getView(i, null, files).findViewById(R.id.doc_icon);
            // getCreatedFromResId gives the resource the icon drawable was built from.
            assertEquals(rows(files).get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // A folder row opens DocumentActivity with that folder's record as the "directory" extra.
        shadowOf(files).performItemClick(0);
        Intent folder = shadowOf(docs).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(5001, ((DocumentVo) folder.getSerializableExtra("directory")).getId());

        // Row 4 is the .jpg file; its page is not started at once, hence the await before reading
        // the intent.
        shadowOf(files).performItemClick(4);
        await("the picture's page", () -> shadowOf(docs).peekNextStartedActivity() != null);
        Intent picture = shadowOf(docs).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), picture.getComponent().getClassName());
        // Only a non-empty URL is required, not a particular value.
        assertFalse(picture.getStringExtra("url").isEmpty());
    }
}

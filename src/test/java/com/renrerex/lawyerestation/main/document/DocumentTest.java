/*
 * Robolectric tests drive the main screen's documents tab. They select the tab by its tag, wait
 * until a page's list shows rows, and tap folder rows to open DocumentActivity screens whose rows
 * are compared as text. showTab, tab and list find a page's ListView through the fragment tagged
 * "document" and its child fragments, matched by IDocumentFragmentCell title. openFolder builds
 * the activity that a tap starts. The second test switches the branch office from the workstation
 * tab, then waits for the law-office page to show that branch's rows.
 */
package com.renrerex.lawyerestation.main.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.document.fragment.parent.IDocumentFragmentCell;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The documents tab (personal, law-office and case documents), its folders, and its reload on a branch switch. */
public class DocumentTest extends StandInTest {

    /** Selects a tab of the main screen (Robolectric's TabHost keeps the tab buttons out of the view tree). */
    static void showTab(MainActivity main, String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    }

    /** The list of the documents tab's page with that title, once it shows rows. */
    static ListView tab(MainActivity main, String title) {
        // list is called again on each poll because the page's fragment or view may not exist yet,
        // notably after a recreate; a null list or an empty adapter keeps the wait going.
        await(title, () -> list(main, title) != null && list(main, title).getAdapter().getCount() > 0);
        return list(main, title);
    }

    private static ListView list(MainActivity main, String title) {
        Fragment documents = main.getSupportFragmentManager().findFragmentByTag("document");
        // An empty list is iterated while the documents fragment is not attached, so the lookup
        // returns null instead of throwing.
        for (Fragment f : documents == null ? Arrays.<Fragment>asList() : documents.getChildFragmentManager().getFragments()) {
            // A fragment whose view is not built yet is skipped, so the same title can still match
            // on a later poll.
            if (f instanceof IDocumentFragmentCell && title.equals(((IDocumentFragmentCell) f).getTitle()) && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Taps the row showing that text and builds the folder screen it opens, once it shows the folder's rows. */
    static ListView openFolder(Activity from, ListView list, String name) {
        // Row texts end in "/", as the listRows strings asserted below show, so the name gets that
        // slash before rowOf looks for it.
        shadowOf(list).performItemClick(rowOf(list, name + "/"));
        // The folder screen's list id is listview, not the listView used by the tab pages.
        ListView rows = openNext(from, DocumentActivity.class).findViewById(R.id.listview);
        await(name + "'s files", () -> rows.getAdapter().getCount() > 0);
        return rows;
    }

    @Test
    public void personalTabPagesFoldersNestAndCaseTabListsCaseFolders() {
        // The page is loaded once before recreate so the rebuild starts from a shown, filled
        // documents tab; turned.get() is read again afterwards because it then returns the rebuilt
        // activity.
        ActivityController<MainActivity> turned = signedIn();
        showTab(turned.get(), "document");
        tab(turned.get(), "个人文档");
        // turned (rebuilt by the system), its tab strip comes back and its pages load again
        turned.recreate();
        MainActivity main = turned.get();
        ListView personal = tab(main, "个人文档");
        assertTrue(screenText(main).contains("个人文档\n律所文档\n案件文档"));
        // 21 rows are a first page of 20 files followed by the loading row that ends the list.
        assertEquals(21, personal.getAdapter().getCount());
        assertTrue(listRows(personal).endsWith("工作日志2024-09.txt/\n正在加载.../\n"));
        // Selecting position 20 brings the loading row into view and triggers the next page; 23
        // rows then means the loading row gave way to 3 more files (20 + 3).
        personal.setSelection(20);
        await("the second page", () -> personal.getAdapter().getCount() == 23);
        assertTrue(listRows(personal).endsWith("工作日志2024-11.txt/\n工作日志2024-12.txt/\n"));

        ListView folder = openFolder(main, personal, "合同范本");
        assertEquals("劳动合同/\n房屋租赁合同范本.docx/\n旧版合同模板.doc/\n", listRows(folder));
        // A nested folder is opened from the folder screen, which is taken from the list's
        // context, so the next started activity is looked up on that screen.
        assertEquals("劳动合同范本.pdf/\n", listRows(openFolder((Activity) folder.getContext(), folder, "劳动合同")));

        tapText(main, "案件文档");
        ListView cases = tab(main, "案件文档");
        // The case page lists 12 case folders, with no loading row at the end.
        assertEquals(12, cases.getAdapter().getCount());
        ListView caseFolder = openFolder(main, cases, "王建国诉李志强民间借贷纠纷");
        assertEquals("证据材料/\n诉讼文书/\n委托代理合同.pdf/\n授权委托书.docx/\n借条照片.jpg/\n办案笔记.txt/\n", listRows(caseFolder));
        assertEquals("银行转账记录.pdf/\n微信聊天记录.png/\n", listRows(openFolder((Activity) caseFolder.getContext(), caseFolder, "证据材料")));
    }

    @Test
    public void lawOfficeTabFollowsTheBranchOffice() {
        MainActivity main = signIn();
        showTab(main, "document");
        assertEquals("所内制度/\n律所简介.pdf/\n律师收费标准.txt/\n", listRows(tab(main, "律所文档")));

        // The branch switch lives on the workstation tab: item 0 of the branch dialog is checked
        // and the positive button confirms it.
        showTab(main, "workstation");
        await("workstation menus", () -> screenText(main).contains("切换分所"));
        tapText(main, "切换分所");
        await("branch list", () -> dialogText(ShadowDialog.getLatestDialog()).contains("分所列表"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The session's branch office reaching 1 shows that the switch has finished before the
        // documents tab is shown again; the law-office page must then reload for that branch
        // without a new sign-in.
        await("switched", () -> UserSession.instance(app).getBranchOffice() == 1);
        showTab(main, "document");
        await("the branch's documents", () -> listRows(tab(main, "律所文档")).equals("朝阳分所值班表.txt/\n"));
    }
}

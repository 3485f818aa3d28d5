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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the documents tab (personal, law-office and case documents), its folders, and its reload on a branch switch. */
public class DocumentTest extends StandInTest {

    /** Selects a tab of the main screen (Robolectric's TabHost keeps the tab buttons out of the view tree). */
    static void showTab(MainActivity main, String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    }

    /** The list of the documents tab's page with that title, once it shows rows. */
    static ListView tab(MainActivity main, String title) {
        await(title, () -> list(main, title) != null && list(main, title).getAdapter().getCount() > 0);
        return list(main, title);
    }

    private static ListView list(MainActivity main, String title) {
        Fragment documents = main.getSupportFragmentManager().findFragmentByTag("document");
        for (Fragment f : documents == null ? Arrays.<Fragment>asList() : documents.getChildFragmentManager().getFragments()) {
            if (title.equals(((IDocumentFragmentCell) f).getTitle()) && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Taps the row showing that text and builds the folder screen it opens, once it shows the folder's rows. */
    static ListView openFolder(Activity from, ListView list, String name) {
        shadowOf(list).performItemClick(rowTexts(list).indexOf(name));
        ListView rows = startedBy(from).findViewById(R.id.listview);
        await(name + "'s files", () -> rows.getAdapter().getCount() > 0);
        return rows;
    }

    @Test
    public void personalTabPagesFoldersNestAndCaseTabListsCaseFolders() {
        MainActivity main = signIn();
        showTab(main, "document");
        ListView personal = tab(main, "个人文档");
        assertTrue(screenText(main).contains("个人文档\n律所文档\n案件文档"));
        assertEquals(21, personal.getAdapter().getCount());
        assertEquals("正在加载...", rowTexts(personal).get(20));
        personal.setSelection(20);
        await("the second page", () -> personal.getAdapter().getCount() == 23);
        assertEquals("工作日志2024-12.txt", rowTexts(personal).get(22));

        ListView folder = openFolder(main, personal, "合同范本");
        assertEquals(Arrays.asList("劳动合同", "房屋租赁合同范本.docx", "旧版合同模板.doc"), rowTexts(folder));
        assertEquals("[劳动合同范本.pdf]", rowTexts(openFolder((Activity) folder.getContext(), folder, "劳动合同")).toString());

        tapText(main, "案件文档");
        ListView cases = tab(main, "案件文档");
        assertEquals(12, cases.getAdapter().getCount());
        ListView caseFolder = openFolder(main, cases, "王建国诉李志强民间借贷纠纷");
        assertEquals(Arrays.asList("证据材料", "诉讼文书", "委托代理合同.pdf", "授权委托书.docx", "借条照片.jpg", "办案笔记.txt"), rowTexts(caseFolder));
        assertEquals("[银行转账记录.pdf, 微信聊天记录.png]", rowTexts(openFolder((Activity) caseFolder.getContext(), caseFolder, "证据材料")).toString());
    }

    @Test
    public void lawOfficeTabFollowsTheBranchOffice() {
        MainActivity main = signIn();
        showTab(main, "document");
        assertEquals("[所内制度, 律所简介.pdf, 律师收费标准.txt]", rowTexts(tab(main, "律所文档")).toString());

        showTab(main, "workstation");
        await("workstation menus", () -> screenText(main).contains("切换分所"));
        tapText(main, "切换分所");
        await("branch list", () -> dialogText(ShadowDialog.getLatestDialog()).contains("分所列表"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("switched", () -> UserSession.instance(app).getBranchOffice() == 1);
        showTab(main, "document");
        await("the branch's documents", () -> rowTexts(tab(main, "律所文档")).toString().equals("[朝阳分所值班表.txt]"));
    }
}

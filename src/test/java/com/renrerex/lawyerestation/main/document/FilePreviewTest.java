/*
 * Checks where tapping a file leads. Files in the document tabs and file cells on the case detail
 * screen open either DocumentViewActivity or WebActivity, depending on the file. A document whose
 * stored bytes are gone gives a failure toast and opens nothing. tapFile clicks a row found by its
 * text, waits until an activity start is queued and builds that screen with openNext. url reads
 * the address loaded in the screen's WebView. The tab helpers come from DocumentTest. The second
 * test walks from the main screen's title to the case list, a case's detail, its file list dialog
 * and the viewers.
 */
package com.renrerex.lawyerestation.main.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.bin.david.form.core.SmartTable;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseDetailActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.SmartTableActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.renrerex.lawyerestation.main.document.DocumentTest.openFolder;
import static com.renrerex.lawyerestation.main.document.DocumentTest.showTab;
import static com.renrerex.lawyerestation.main.document.DocumentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents and template file cells open in the document viewer or a web page, by kind. */
public class FilePreviewTest extends StandInTest {

    /** Taps the row showing that text and builds the screen it opens, once it has opened one. */
    private static <T extends Activity> T tapFile(Activity from, ListView list, String name, Class<T> opens) {
        shadowOf(list).performItemClick(rowOf(list, name));
        // peekNextStartedActivity leaves the intent queued, so openNext can still take it.
        await(name + " opened", () -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from, opens);
    }

    private static String url(Activity web) {
        // The view is the com.tencent.smtt WebView, not the android.webkit one.
        return ((WebView) web.findViewById(R.id.webView)).getUrl();
    }

    @Test
    public void documentsOpenInTheViewerOrAsWebPageByKind() throws Exception {
        MainActivity main = signIn();
        showTab(main, "document");
        ListView personal = tab(main, "个人文档");
        Activity text = tapFile(main, personal, "工作日志2023-07.txt", DocumentViewActivity.class);
        // The viewer shows the file name followed by a newline and then the text content.
        assertTrue(screenText(text).contains("工作日志2023-07.txt\n") && screenText(text).contains("2023-07工作日志：办理案件、接待咨询、整理案卷。"));

        Activity image = tapFile(main, personal, "律师执业证.jpg", WebActivity.class);
        // Images open as a web page; the pattern accepts any port on the local address.
        assertTrue(url(image), url(image).matches("http://127\\.0\\.0\\.1:\\d+/files/personal/1/license\\.jpg"));

        // law-office documents are opened by id (dmsfile/view)
        Activity pdf = tapFile(main, tab(main, "律所文档"), "律所简介.pdf", DocumentViewActivity.class);
        // The viewer receives a local file path in the "path" extra, and that file's bytes begin
        // with the PDF header.
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf.getIntent().getStringExtra("path")))).startsWith("%PDF-"));

        // a document whose stored bytes are gone
        ListView folder = openFolder(main, personal, "合同范本");
        // The folder list's context is the screen it belongs to, which is where a started activity
        // would be queued.
        Activity folderScreen = (Activity) folder.getContext();
        shadowOf(folder).performItemClick(rowOf(folder, "旧版合同模板.doc"));
        await("the failed download", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity returns null, so the failed download started no screen.
        assertNull(shadowOf(folderScreen).getNextStartedActivity());
    }

    @Test
    public void templateFileCellsOpenOneFileOrAListOfFiles() {
        MainActivity main = signIn();
        // The case count must be on screen before the title is tapped to open the case list.
        await("the case count", () -> screenText(main).contains("收案总数"));
        main.findViewById(R.id.Title_Layout).performClick();
        Activity caseList = openNext(main, CaseListActivity.class);
        // Waits for more than one row, because the test opens two different cases from this list.
        await("my cases", () -> ((ListView) caseList.findViewById(R.id.case_list)).getAdapter().getCount() > 1);
        ListView cases = caseList.findViewById(R.id.case_list);

        Activity detail = tapFile(caseList, cases, "王建国诉李志强", CaseDetailActivity.class);
        await("the case's sections", () -> screenText(detail).contains("委托合同"));
        // A cell holding two files opens a titled list dialog instead of a viewer.
        tapText(detail, "委托合同");
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件列表", shadowOf(files).getTitle());
        assertEquals("[委托代理合同.pdf, 委托代理合同签字页.jpg]", Arrays.toString(shadowOf(files).getItems()));
        shadowOf(files).clickOnItem(1);
        Intent toImage = shadowOf(detail).peekNextStartedActivity();
        // clickOnItem(1) picks the second file, and the started intent carries that same position
        // as fileIndex.
        assertEquals(1, toImage.getIntExtra("fileIndex", -1));
        Activity image = openNext(detail, WebActivity.class);
        assertTrue(url(image), url(image).endsWith("/files/case/101/contract-signed.jpg#inline"));
        // The header shows the file's position over the total file count, here 2/2.
        assertTrue(screenText(image).contains("(2/2)委托代理合同签字页.jpg"));
        image.findViewById(R.id.prevButton).performClick();
        // prevButton moves to the first file, shown as 1/2.
        assertTrue(screenText(image).contains("(1/2) 委托代理合同.pdf"));
        // The PDF is not shown in the page itself; its download leads to a second started
        // activity, which is then opened as DocumentViewActivity.
        await("the contract's download", () -> shadowOf(image).peekNextStartedActivity() != null);
        openNext(image, DocumentViewActivity.class);

        tapText(detail, "收费分配");
        SmartTable<?> table = openNext(detail, SmartTableActivity.class).findViewById(R.id.smartTableActivity_table);
        // The fee-allocation cell opens a table screen whose columns are lawyer, role, share in
        // percent and amount in yuan.
        assertEquals(Arrays.asList("律师", "角色", "比例(%)", "金额(元)"), table.getTableData().getColumnNames());

        // one file with an online preview page
        Activity other = tapFile(caseList, cases, "陈晓燕离婚纠纷", CaseDetailActivity.class);
        await("the case's sections", () -> screenText(other).contains("委托合同"));
        tapText(other, "委托合同");
        // A cell with one file skips the list dialog and opens its preview page straight away.
        Activity preview = openNext(other, WebActivity.class);
        assertTrue(url(preview), url(preview).endsWith("/files/preview/case/102/contract.html"));
    }
}
